/*
 * Exercises AndroidUtil the way the game's C# calls it, against a running activity made current
 * for UnityPlayer, and reads the results back from Robolectric shadows. The shadows record started
 * activities, content inserts, broadcasts, installed packages and bound services. Store services
 * are faked by registering StoreServiceStandIn for a bind intent on the application shadow, and
 * connections only arrive once the main looper idles. Each test gets fresh util and store objects
 * through a new instance, and setUp builds its activity.
 */
package com.obreno.androidutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.farsitel.bazaar.IUpdateCheckService;
import com.farsitel.bazaar.StoreServiceStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * AndroidUtil and the store connections, called as the game's C# calls them, with Robolectric as
 * Android.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
    /**
     * JUnit creates a new instance per test, so no state leaks between tests.
     */
    private final AndroidUtil util = new AndroidUtil();
    private final StoreServiceStandIn store = new StoreServiceStandIn();
    private Activity activity;

    /**
     * AndroidUtil is called only after this activity is current, and each check reads this
     * activity's or its application's shadow.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Registers a package with the shadow PackageManager, versionName 2.3 and versionCode 23,
     * which otherAppsAreLookedUp expects back.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.3";
        info.versionCode = 23;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * A later bindService with an equal intent, meaning the same action and the Bazaar package,
     * connects to store; the action doubles as the component's class name.
     */
    private void bindStore(String action) {
        Intent intent = new Intent(action).setPackage("com.farsitel.bazaar");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.farsitel.bazaar", action), store);
    }

    @Test
    public void identityComesFromTheManifest() {
        // These values are expected from the test manifest the runner loads.
        assertEquals("com.obreno.androidutility", util.GetPackageName());
        assertEquals("Android Utility", util.GetAppName());
        assertEquals("1.0", util.GetAppVersion());
    }

    @Test
    public void ratePageIsViewedOrEdited() {
        // Each start is popped right after its call, so view and edit are told apart by order.
        util.OpenRatePage("bazaar://details?id=com.obreno.game");
        Intent view = shadowOf(activity).getNextStartedActivity();
        util.OpenRatePageEdit("bazaar://details?id=com.obreno.game");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.parse("bazaar://details?id=com.obreno.game"), edit.getData());
    }

    @Test
    public void galleryInsertIsScannedWithItsUri() {
        util.AddImageToGallery("/sdcard/shot.png");
        util.AddVideoToGallery("/sdcard/clip.mp4", "video/mp4");
        // Insert statements are kept in call order: index 0 is the image, index 1 the video.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("/sdcard/shot.png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        assertEquals("video/mp4", inserts.get(1).getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
        List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        // The scan's data starts with the collection URI plus "/", meaning it names the inserted
        // row, not the file path.
        assertTrue(scans.get(0).getDataString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertTrue(scans.get(1).getDataString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void patchersAreFoundByNameOrByWalk() {
        // Without patcher packages both checks are false.
        assertFalse(util.CheckPatcher3());
        assertFalse(util.CheckPatcher());
        install("com.android.vending.InAppBillingService.LUCK");
        // CheckPatcher3 is expected to ignore this package and report only after
        // com.chelpus.lackypatch appears.
        assertFalse(util.CheckPatcher3());
        assertTrue(util.CheckPatcher());
        install("com.chelpus.lackypatch");
        assertTrue(util.CheckPatcher3());
    }

    @Test
    public void otherAppsAreLookedUp() {
        assertFalse(util.PackageExists("com.obreno.other"));
        // An unknown package gives false, an empty name and -9999999 rather than an exception.
        assertEquals("", util.GetAppVersionName("com.obreno.other"));
        assertEquals(-9999999, util.GetAppVersionCode("com.obreno.other"));
        install("com.obreno.other");
        assertTrue(util.PackageExists("com.obreno.other"));
        assertEquals("2.3", util.GetAppVersionName("com.obreno.other"));
        assertEquals(23, util.GetAppVersionCode("com.obreno.other"));
    }

    @Test
    public void loginCheckAsksTheBoundStoreUntilReleased() {
        bindStore("com.farsitel.bazaar.service.LoginCheckService.BIND");
        store.setLoggedIn(true);
        // Logged in at the store, but nothing is bound yet, so the answer is false.
        assertFalse(util.IsBazzarLoggedIn());
        util.InitLoginCheckService();
        // Binding alone is not enough; onServiceConnected arrives only when the main looper idles.
        assertFalse(util.IsBazzarLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(util.IsBazzarLoggedIn());

        // Releasing both unbinds and makes the answer false again, and Init can bind a second
        // time.
        util.ReleaseLoginCheckService();
        assertFalse(util.IsBazzarLoggedIn());
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
        util.InitLoginCheckService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(util.IsBazzarLoggedIn());
    }

    @Test
    public void updateCheckAnswersFromTheOneBinder() {
        UpdateServiceConnection connection = new UpdateServiceConnection();
        // Before a connection it answers -999999999.
        assertEquals(-999999999, connection.GetVersionCode("com.obreno.game"));
        bindStore("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        // The store reports 42 for the game once bound.
        store.list("com.obreno.game", 42);
        store.setLoggedIn(true);
        activity.bindService(new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND")
                .setPackage("com.farsitel.bazaar"), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, connection.GetVersionCode("com.obreno.game"));
        assertTrue(connection.IsLoggedIn());

        // Swapping in a binder that overrides only getVersionCode makes IsLoggedIn answer from the
        // new binder, so it now reads false.
        connection.onServiceConnected(null, new IUpdateCheckService.Stub() {
            @Override
            public long getVersionCode(String packageName) {
                return 42;
            }
        });
        assertFalse(connection.IsLoggedIn());
    }
}
