/*
 * Runs under the Robolectric runner but asserts nothing: it makes a bare running activity current
 * for UnityPlayer, then drives AndroidUtil, the store connections and ADView in turn and prints
 * each outcome. The order matters. The activity must be current before the first AndroidUtil call,
 * and store bindings must be registered on the application shadow before anything binds.
 * Main-looper time only moves when run advances it, so each idle decides how far service
 * connections, player preparation and playback have gone before the next print.
 */
package com.obreno.androidutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallero.sdk.ADView.ADView;
import com.farsitel.bazaar.StoreServiceStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The start: plays Unity's and the game app's part, with Robolectric as Android. It makes a running
 * activity current, calls each AndroidUtil method, launches ADView with a web ad and a video ad, and
 * prints what each gives. Not part of the test suite: run it with mvn -B -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The page URL the web layout loads; onPageFinished is later fired with it by hand, since the
     * shadow WebView only records the load.
     */
    private static final String PAGE = "https://ads.example.com/page.html";
    /**
     * The video data source; ShadowMediaPlayer accepts it only once addMediaInfo has registered
     * it, which run does just before launching the video ad.
     */
    private static final String VIDEO = "https://ads.example.com/video.mp4";

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due, such as a player
     * finishing preparation or playing on.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds but does not create the activity, so the caller chooses setup() or setup(saved). The
     * ad travels as a Parcelable under KEY_AD_OBJECT inside the bundle extra. Orientation 0 makes
     * the layouts follow the current configuration, and adType 1 gives a video ad while any other
     * value gives a web ad.
     */
    private static ActivityController<ADView> launch(int adType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", new com.dallero.sdk.b.a.a(adType, 0, PAGE, VIDEO));
        return Robolectric.buildActivity(ADView.class, new Intent(UnityPlayer.currentActivity, ADView.class).putExtra("bundle", bundle));
    }

    /**
     * The content view's first child, the container into which ADView puts its web layout or video
     * view.
     */
    private static ViewGroup screen(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Pops the next started intent, so each call consumes exactly one start.
     */
    private static String started(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Registers a package with the shadow PackageManager as versionName 2.3 and versionCode 23,
     * which the version lookups below print back.
     */
    private static void install(Activity game, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.3";
        info.versionCode = 23;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it is already running
        // when it becomes current.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AndroidUtil util = new AndroidUtil();

        print("GetPackageName", util.GetPackageName());
        print("GetAppName", util.GetAppName());
        print("GetAppVersion", util.GetAppVersion());

        util.OpenRatePage("bazaar://details?id=com.obreno.game");
        print("OpenRatePage starts", started(game));
        util.OpenRatePageEdit("bazaar://details?id=com.obreno.game");
        print("OpenRatePageEdit starts", started(game));

        util.AddImageToGallery("/sdcard/Pictures/shot.jpg");
        util.AddVideoToGallery("/sdcard/Movies/clip.mp4", "video/mp4");
        // Each gallery call leaves a media-scanner broadcast; toUri(0) prints its action and data
        // URI together.
        for (Intent scan : shadowOf(game.getApplication()).getBroadcastIntents()) {
            print("gallery scan", scan.toUri(0));
        }

        print("CheckPatcher3, CheckPatcher", util.CheckPatcher3() + ", " + util.CheckPatcher());
        // The two checks differ here: the tests expect only CheckPatcher to report this package.
        install(game, "com.android.vending.InAppBillingService.LUCK");
        print("with a LUCK package, CheckPatcher3, CheckPatcher", util.CheckPatcher3() + ", " + util.CheckPatcher());
        // Installed for the lookups below; the uninstalled name then shows the fallbacks: false,
        // an empty name and a negative code.
        install(game, "com.obreno.othergame");

        print("PackageExists(com.obreno.othergame)", util.PackageExists("com.obreno.othergame"));
        print("GetAppVersionName, GetAppVersionCode", util.GetAppVersionName("com.obreno.othergame") + ", " + util.GetAppVersionCode("com.obreno.othergame"));
        print("not installed", util.PackageExists("com.obreno.none") + ", \"" + util.GetAppVersionName("com.obreno.none") + "\", " + util.GetAppVersionCode("com.obreno.none"));

        // One object serves both bind actions; list records 42 as the version code the update
        // service gives for the game.
        StoreServiceStandIn store = new StoreServiceStandIn();
        store.list("com.obreno.game", 42);
        Intent login = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND").setPackage("com.farsitel.bazaar");
        Intent update = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar");
        ComponentName storeService = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.Service");
        // From here, bindService with an intent equal to login or update, meaning the same action
        // and package, connects to store.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(login, storeService, store);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(update, storeService, store);
        util.InitLoginCheckService();
        // Connections are delivered through the main looper, so without this idle IsBazzarLoggedIn
        // would run before any service is connected.
        shadowOf(Looper.getMainLooper()).idle();
        print("IsBazzarLoggedIn once bound", util.IsBazzarLoggedIn());
        util.ReleaseLoginCheckService();
        // Counts the connections still bound once the login connection is released.
        print("bound after ReleaseLoginCheckService", shadowOf(game.getApplication()).getBoundServiceConnections().size());

        UpdateServiceConnection updates = new UpdateServiceConnection();
        // Before any bind, GetVersionCode answers with its not-connected value.
        print("GetVersionCode unconnected", updates.GetVersionCode("com.obreno.game"));
        // Bound here directly rather than through AndroidUtil; the idle that follows delivers
        // onServiceConnected before the queries.
        game.bindService(update, updates, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        print("GetVersionCode, IsLoggedIn", updates.GetVersionCode("com.obreno.game") + ", " + updates.IsLoggedIn());

        // Type 0 is a web ad, and the container stays empty until a page finishes, so shown prints
        // false.
        ADView web = launch(0).setup().get();
        WebView page = web.getWebLayout().getWebView();
        print("web ad loads", shadowOf(page).getLastLoadedUrl() + ", shown: " + (screen(web).getChildCount() == 1));
        // Fires the page-finish that the shadow never sends, which puts the web layout on screen.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        print("page finished, shown", screen(web).getChildAt(0) == web.getWebLayout());
        // Back does not end the ad. Only the close control finishes the activity, and it is
        // present because the settings allow closing by default.
        web.onBackPressed();
        print("back leaves", web.isFinishing());
        ArrayList<View> close = new ArrayList<>();
        web.getWebLayout().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        print("close control leaves", web.isFinishing());
        // Starting the web ad asked for coarse location, since no permission has been granted in
        // this run.
        print("asks for", shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);

        // Gives 10000 ms of video that becomes ready 100 ms after prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 100));
        ActivityController<ADView> controller = launch(1).setup();
        com.dallero.sdk.d.d.a video = (com.dallero.sdk.d.d.a) screen(controller.get()).getChildAt(0);
        // 100 ms of preparation plus 3000 ms of play leaves the position at about 3000.
        idle(3100);
        print("video plays, at ms", video.getMediaPlayer().isPlaying() + ", " + video.getMediaPlayer().getCurrentPosition());
        // Pausing keeps the position and releases the player, so the next print shows null.
        controller.pause().stop();
        print("player after pause and stop", video.getMediaPlayer());
        // Restart and resume prepare a new player; 100 ms later onPrepared seeks to the kept
        // position, about 3000, and starts.
        controller.restart().resume();
        idle(100);
        print("resumed, plays at ms", video.getMediaPlayer().isPlaying() + ", " + video.getMediaPlayer().getCurrentPosition());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        print("saved", "type " + saved.getInt("AD_TYPE") + ", closeEnable " + saved.getBoolean("closeEnable") + ", ad kept " + (saved.get("KEY_AD_OBJECT") != null));
        // The intent asks for a web ad, but the saved AD_TYPE of 1 wins, so the restored activity
        // shows the video view.
        ADView restored = launch(0).setup(saved).get();
        print("a web ad's activity restored from it shows", screen(restored).getChildAt(0).getClass().getName());

        // From about 3000 ms, roughly 7000 ms remain, so 10000 ms reaches the end; onCompletion
        // brings in the web layout and the video ends up GONE.
        idle(10000);
        print("video ended, shown", (video.getVisibility() == View.GONE) + ", page " + shadowOf(controller.get().getWebLayout().getWebView()).getLastLoadedUrl());
    }
}
