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
 * activity current, calls each AndroidUtil job, launches ADView with a web ad and a video ad, and
 * prints what each job gives. Not part of the test suite: run it with mvn -B -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String PAGE = "https://ads.example.com/page.html";
    private static final String VIDEO = "https://ads.example.com/video.mp4";

    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ActivityController<ADView> launch(int adType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", new com.dallero.sdk.b.a.a(adType, 0, PAGE, VIDEO));
        return Robolectric.buildActivity(ADView.class, new Intent(UnityPlayer.currentActivity, ADView.class).putExtra("bundle", bundle));
    }

    private static ViewGroup screen(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String started(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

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
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AndroidUtil util = new AndroidUtil();

        print("1 GetPackageName", util.GetPackageName());
        print("1 GetAppName", util.GetAppName());
        print("1 GetAppVersion", util.GetAppVersion());

        util.OpenRatePage("bazaar://details?id=com.obreno.game");
        print("2 OpenRatePage starts", started(game));
        util.OpenRatePageEdit("bazaar://details?id=com.obreno.game");
        print("2 OpenRatePageEdit starts", started(game));

        util.AddImageToGallery("/sdcard/Pictures/shot.jpg");
        util.AddVideoToGallery("/sdcard/Movies/clip.mp4", "video/mp4");
        for (Intent scan : shadowOf(game.getApplication()).getBroadcastIntents()) {
            print("3 gallery scan", scan.toUri(0));
        }

        print("4 CheckPatcher3, CheckPatcher", util.CheckPatcher3() + ", " + util.CheckPatcher());
        install(game, "com.android.vending.InAppBillingService.LUCK");
        print("4 with a LUCK package, CheckPatcher3, CheckPatcher", util.CheckPatcher3() + ", " + util.CheckPatcher());
        install(game, "com.obreno.othergame");

        print("5 PackageExists(com.obreno.othergame)", util.PackageExists("com.obreno.othergame"));
        print("5 GetAppVersionName, GetAppVersionCode", util.GetAppVersionName("com.obreno.othergame") + ", " + util.GetAppVersionCode("com.obreno.othergame"));
        print("5 not installed", util.PackageExists("com.obreno.none") + ", \"" + util.GetAppVersionName("com.obreno.none") + "\", " + util.GetAppVersionCode("com.obreno.none"));

        StoreServiceStandIn store = new StoreServiceStandIn();
        store.list("com.obreno.game", 42);
        Intent login = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND").setPackage("com.farsitel.bazaar");
        Intent update = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar");
        ComponentName storeService = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.Service");
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(login, storeService, store);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(update, storeService, store);
        util.InitLoginCheckService();
        shadowOf(Looper.getMainLooper()).idle();
        print("6 IsBazzarLoggedIn once bound", util.IsBazzarLoggedIn());
        util.ReleaseLoginCheckService();
        print("6 bound after ReleaseLoginCheckService", shadowOf(game.getApplication()).getBoundServiceConnections().size());

        UpdateServiceConnection updates = new UpdateServiceConnection();
        print("7 GetVersionCode unconnected", updates.GetVersionCode("com.obreno.game"));
        game.bindService(update, updates, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        print("7 GetVersionCode, IsLoggedIn", updates.GetVersionCode("com.obreno.game") + ", " + updates.IsLoggedIn());

        ADView web = launch(0).setup().get();
        WebView page = web.getWebLayout().getWebView();
        print("8 web ad loads", shadowOf(page).getLastLoadedUrl() + ", shown: " + (screen(web).getChildCount() == 1));
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        print("8 page finished, shown", screen(web).getChildAt(0) == web.getWebLayout());
        web.onBackPressed();
        print("8 back leaves", web.isFinishing());
        ArrayList<View> close = new ArrayList<>();
        web.getWebLayout().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        print("8 close control leaves", web.isFinishing());
        print("12 asks for", shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 100));
        ActivityController<ADView> controller = launch(1).setup();
        com.dallero.sdk.d.d.a video = (com.dallero.sdk.d.d.a) screen(controller.get()).getChildAt(0);
        idle(3100);
        print("9 video plays, at ms", video.getMediaPlayer().isPlaying() + ", " + video.getMediaPlayer().getCurrentPosition());
        controller.pause().stop();
        print("9 player after pause and stop", video.getMediaPlayer());
        controller.restart().resume();
        idle(100);
        print("9 resumed, plays at ms", video.getMediaPlayer().isPlaying() + ", " + video.getMediaPlayer().getCurrentPosition());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        print("11 saved", "type " + saved.getInt("AD_TYPE") + ", closeEnable " + saved.getBoolean("closeEnable") + ", ad kept " + (saved.get("KEY_AD_OBJECT") != null));
        ADView restored = launch(0).setup(saved).get();
        print("11 a web ad's activity restored from it shows", screen(restored).getChildAt(0).getClass().getName());

        idle(10000);
        print("10 video ended, shown", (video.getVisibility() == View.GONE) + ", page " + shadowOf(controller.get().getWebLayout().getWebView()).getLastLoadedUrl());
    }
}
