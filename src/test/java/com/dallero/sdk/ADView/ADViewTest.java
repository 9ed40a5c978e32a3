/*
 * Launches ADView through an intent, as an app would, and checks what lands in its content
 * container. The tests cover when the web layout appears, its single landscape reload and its
 * closing, and how the video player is released and re-prepared across pause, stop and resume.
 * They also check surface sizing, an ended video giving way to its page, state surviving a Parcel
 * round trip, and the coarse-location request. Main-looper time is advanced by hand, so each idle
 * sets how far player preparation and playback have gone.
 */
package com.dallero.sdk.ADView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallero.sdk.d.a.h;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** ADView launched by an intent, as an app launches it, with Robolectric as Android. */
@RunWith(RobolectricTestRunner.class)
public class ADViewTest {
    /**
     * The page URL; the shadow WebView only records loads, so pageFinished fires the finish by
     * hand.
     */
    private static final String PAGE = "https://ads.example.com/page.html";
    private static final String VIDEO = "https://ads.example.com/video.mp4";

    /**
     * Runs before each test because ShadowMediaPlayer only accepts a data source registered first.
     * Here the video lasts 10000 ms and becomes ready 100 ms after prepareAsync.
     */
    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    /**
     * Returns an unstarted controller so a test can choose setup() or setup(saved). Orientation 0
     * makes both layouts fall back to the current configuration's orientation.
     */
    private static ActivityController<ADView> launch(int adType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", new com.dallero.sdk.b.a.a(adType, 0, PAGE, VIDEO));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADView.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(ADView.class, intent);
    }

    /**
     * The container ADView fills: the content view's first child.
     */
    private static ViewGroup screen(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ArrayList<View> closeControls(View view) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Moves the main looper's clock forward, running due callbacks such as onPrepared and
     * completion.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pageFinished(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
    }

    @Test
    public void webAdShowsItsPageWhenLoadedAndClosesOnlyThroughItsControl() {
        // Type 2 shows that any type other than 1 is a web ad. 5894 is the exact system UI
        // visibility the activity is expected to set.
        ADView activity = launch(2).setup().get();
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        h web = activity.getWebLayout();
        assertEquals(PAGE, shadowOf(web.getWebView()).getLastLoadedUrl());
        // The page is loaded but not yet shown: the container stays empty until a page finishes.
        assertEquals(0, screen(activity).getChildCount());

        pageFinished(web.getWebView());
        assertSame(web, screen(activity).getChildAt(0));
        // A second finish neither adds the layout again nor reloads in portrait.
        pageFinished(web.getWebView());
        assertEquals(1, screen(activity).getChildCount());
        assertEquals(0, shadowOf(web.getWebView()).getReloadInvocations());

        // Back is ignored; only the close control finishes, and it exists because the default
        // settings allow closing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        closeControls(web).get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void webAdReloadsOnceInLandscape() {
        ADView activity = launch(0).setup().get();
        ShadowWebView page = shadowOf(activity.getWebLayout().getWebView());
        pageFinished(activity.getWebLayout().getWebView());
        pageFinished(activity.getWebLayout().getWebView());
        // In landscape, two finishes give exactly one reload and still one shown layout.
        assertEquals(1, page.getReloadInvocations());
        assertEquals(1, screen(activity).getChildCount());
    }

    @Test
    public void videoAdPlaysAndPauseStopResumeReleaseAndResumeThePlayer() {
        ActivityController<ADView> controller = launch(1).setup();
        com.dallero.sdk.d.d.a video = (com.dallero.sdk.d.d.a) screen(controller.get()).getChildAt(0);
        // One close control, since closeEnable is true for this launch.
        assertEquals(1, closeControls(video).size());
        // 100 ms to prepare, then about 2000 ms of play.
        idle(2100);
        assertTrue(video.getMediaPlayer().isPlaying());
        // Pause releases the player and resume prepares a new one, so 100 ms must pass before it
        // plays again.
        controller.pause().resume();
        idle(100);
        assertTrue(video.getMediaPlayer().isPlaying());

        MediaPlayer player = video.getMediaPlayer();
        // Gives the shadow player a 640x360 video so resizing has real dimensions to work with.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
        // The surface is expected to resize from 640x360 with scale = min(W/640, H/360). In the
        // default portrait screen W/640 is the smaller ratio, so the width fills and the height is
        // W*360/640; for W = 320 that is 0.5, giving 320 by 180.
        controller.configurationChange();
        View surface = video.getChildAt(0);
        int screenWidth = controller.get().getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, surface.getLayoutParams().width);
        assertEquals(screenWidth * 360 / 640, surface.getLayoutParams().height);

        controller.pause();
        // Pause already released it, so stop finds nothing more to release.
        assertNull(video.getMediaPlayer());
        controller.stop();
        assertNull(video.getMediaPlayer());
        controller.restart().resume();
        idle(100);
        assertTrue(video.getMediaPlayer().isPlaying());
        // The new player seeks to the position kept at pause, about 2000 ms, before starting.
        assertTrue(video.getMediaPlayer().getCurrentPosition() >= 2000);
        controller.pause().stop().destroy();
        assertNull(video.getMediaPlayer());
    }

    @Test
    public void endedVideoIsReplacedByThePageThatReloadsOnceInLandscape() {
        ActivityController<ADView> controller = launch(1).setup();
        ADView activity = controller.get();
        com.dallero.sdk.d.d.a video = (com.dallero.sdk.d.d.a) screen(activity).getChildAt(0);
        // 100 ms of preparation plus the 10000 ms duration, with margin, reaches onCompletion,
        // which swaps in the web layout.
        idle(10200);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(1, screen(activity).getChildCount());
        assertSame(activity.getWebLayout(), screen(activity).getChildAt(0));
        WebView page = activity.getWebLayout().getWebView();
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        // After switching to landscape, two configuration changes must still reload the page only
        // once.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        controller.configurationChange();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // a(true) skips a GONE video, so the ended video is not played again and the container
        // keeps one child.
        controller.pause().stop().restart().resume();
        idle(200);
        assertEquals(1, screen(activity).getChildCount());
    }

    @Test
    public void savedAdComesBackOnRecreation() {
        Bundle saved = new Bundle();
        launch(1).setup().saveInstanceState(saved);
        assertEquals(1, saved.getInt("AD_TYPE"));
        assertTrue(saved.getBoolean("closeEnable"));
        // Turned off before restoring, to show the flag is read back from saved state.
        saved.putBoolean("closeEnable", false);
        // The Parcel round trip mimics a process restart, so the ad must survive real
        // unparcelling.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without ADView's class loader the Bundle could not rebuild the ad object stored under
        // KEY_AD_OBJECT.
        restored.setClassLoader(ADView.class.getClassLoader());

        // The intent says web, but the restored AD_TYPE of 1 wins: there is no web layout, and the
        // video plays without a close control.
        ADView activity = launch(0).setup(restored).get();
        assertNull(activity.getWebLayout());
        View video = screen(activity).getChildAt(0);
        assertTrue(video instanceof com.dallero.sdk.d.d.a);
        assertEquals(0, closeControls(video).size());
        idle(200);
        assertTrue(((com.dallero.sdk.d.d.a) video).getMediaPlayer().isPlaying());
    }

    @Test
    public void coarseLocationIsAskedForOnlyWhenLacking() {
        ADView activity = launch(0).setup().get();
        // Without the permission, the launch asks for coarse location alone.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Answers request code 100 as granted; the web layout still exists afterwards.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.getWebLayout());

        // Once the application holds the permission, a new launch requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(shadowOf(launch(0).setup().get()).getLastRequestedPermission());
    }
}
