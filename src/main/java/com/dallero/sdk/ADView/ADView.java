/*
 * Full-screen activity that shows one ad, read as a parcelable from the intent's "bundle" extra,
 * either as a video panel (ad type 1) or as a web panel (any other type), inside a single
 * RelativeLayout content view. onCreate builds that layout and calls setData only on a fresh
 * start; on re-creation, onRestoreInstanceState reads back what onSaveInstanceState stored and
 * calls setData itself. An orientation of 0 means unknown, and each panel supplies its own once
 * built. The lifecycle callbacks forward pause, resume, stop and destroy to the video panel and to
 * a shared SDK instance, and initFullImagePanel(false) swaps a prepared web layout in for the
 * video.
 */
package com.dallero.sdk.ADView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.d.a.b;
import com.dallero.sdk.d.a.h;
import com.dallero.sdk.d.a.i;

public class ADView extends Activity {
    private static final String TAG = "ADView";

    /**
     * These keys are shared by onSaveInstanceState and onRestoreInstanceState; KEY_AD_OBJECT is
     * also the key getAdObject reads from the intent's bundle.
     */
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";

    private static final String KEY_RESULT_LISTENER = "resultListener";
    private static final String KEY_CLOSE_ENABLE = "closeEnable";

    /**
     * 0 means not yet known; the value is filled from the ad object, then from whichever panel is
     * built if still 0.
     */
    private int mOrientation;
    /**
     * 1 selects the video panel in setData; every other value selects the web panel.
     */
    private int mAdType;

    private boolean mIsFirstTime = false;

    private com.dallero.sdk.b.a.a mAdObject;

    b.a viewType;
    private ADResultListener mListener;

    /**
     * Set to 1 when the video panel is built and to 2 when a web layout is built.
     */
    private int currentState = 0;

    private com.dallero.sdk.d.d.a adVideo;
    private h webLayout;
    private Activity mActivity;
    private com.dallero.sdk.d.b.a adImage;
    private b listener;

    /**
     * Holds the player position captured in onPause, only when the video was playing at that
     * moment.
     */
    private int lastPosition = 0;

    private RelativeLayout contentLayout;
    /**
     * Both flags are flipped rather than set; onResume flips isPaused back, so it is true only
     * between a pause and the next resume.
     */
    private boolean isStopped = false;
    private boolean isPaused = false;

    private boolean isCloseEnable;

    /**
     * imageLoadOneTime keeps the web-finish callback from adding webLayout twice;
     * imageVideoLoadOneTime limits the post-video landscape reload to one.
     */
    private boolean isImageLoaded = false;
    private boolean imageLoadOneTime = false;
    private boolean imageVideoLoadOneTime = false;

    //getting our Ad Object from intent, ad type and orientation
    private void getAdObject() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mAdObject = bundle.getParcelable(KEY_AD_OBJECT);

        // This reads the shared instance, so instance must be assigned first; onCreate does that
        // before its own getAdObject call.
        isCloseEnable = instance.a().i();
        // With no ad object, orientation and type keep their previous values; on the first call
        // both are 0, so setData takes the web path.
        if (mAdObject != null) {
            mOrientation = mAdObject.k();
            mAdType = mAdObject.a();
        }
    }

    //initializing the video layout
    private void initFullVideoPanel() {
        currentState = 1;
        // If the ad gives orientation 0, the panel's own orientation replaces it below.
        adVideo = new com.dallero.sdk.d.d.a(this, mOrientation, mAdObject, mListener, isCloseEnable);
        if (mOrientation == 0) {
            mOrientation = adVideo.getOrientation();
        }
        // listener is created in onCreate before setData runs, so the view type is recorded here
        // as VideoView.
        listener.a(b.a.VideoView);
        contentLayout.addView(adVideo);
    }

    /**
     * Chooses the panel from mAdType: 1 builds the video panel, any other value, such as 0 from a
     * missing ad object, builds a new web layout.
     */
    private void setData() {
        if (mAdType == 1) {
            mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            mIsFirstTime = true;
            initFullImagePanel(true);
        }
    }

    /**
     * The argument is not read; the call only runs setData.
     */
    private void setOrientation(int orientation) {
        setData();
    }

    public h getWebLayout() {
        return webLayout;
    }

    /**
     * With newLayout true, a new web layout is built and attached when its page finishes loading.
     * With newLayout false, the existing webLayout replaces the video, so both webLayout and adVideo
     * must already exist.
     */
    public void initFullImagePanel(final boolean newLayout) {
        // The ad is re-read from the intent, so mOrientation is reset to the ad's value before the
        // 0 check below.
        getAdObject();
        currentState = 2;
        if (newLayout) {
            webLayout = new h(this, mOrientation, mAdObject, instance);
        }

        //getting orientation from webLayout view
        if (mOrientation == 0) {
            mOrientation = webLayout.getOrientation();
        }

        //getting the load of html to reload ad on orientation change
        if (newLayout) {
            // The page can finish more than once, for example after the landscape reload inside
            // this callback; the flag is set on the first finish so later ones neither reload nor
            // add the same view to contentLayout again.
            webLayout.setOnWebFinishListener(new i() {
                @Override
                public void a() {
                    //checking if ad has already been loaded then we should not reload
                    if (!imageLoadOneTime) {
                        //reload ad
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            webLayout.getWebView().reload();
                        }
                        imageLoadOneTime = true;
                        contentLayout.addView(webLayout);
                    }
                }
            });
        } else {
            // Setting adVideo to GONE is what onConfigurationChanged later checks to choose the
            // reload branch over the video resize.
            contentLayout.addView(webLayout);
            contentLayout.removeView(adVideo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                webLayout.getWebView().reload();
            }
            adVideo.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the web layout without adding it to contentLayout.
     */
    public void initWebLayout() {
        // Same setup as initFullImagePanel(true), but with no finish listener and no addView, so
        // the caller decides when to attach it.
        getAdObject();
        currentState = 2;
        webLayout = new h(this, mOrientation, mAdObject, instance);

        //getting orientation from webLayout view
        if (mOrientation == 0) {
            mOrientation = webLayout.getOrientation();
        }
    }

    public void makeFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The same value is applied again by the listener below and in onWindowFocusChanged.
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();

            // Reapplies 5894 whenever the reported visibility no longer has SYSTEM_UI_FLAG_FULLSCREEN
            // set, so the flags come back after the system clears them.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(5894);
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // While video is visible, it is resized to the media player's video size. Once it is GONE,
        // the page is reloaded a single time in landscape. webLayout always exists here,
        // because only initFullImagePanel(false) hides adVideo, and it adds webLayout first.
        if (adVideo != null) {
            if (adVideo.getVisibility() != View.GONE) {
                if (adVideo.getMediaPlayer() != null)
                    adVideo.a(adVideo.getMediaPlayer().getVideoWidth(),
                            adVideo.getMediaPlayer().getVideoHeight());
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    if (!imageVideoLoadOneTime) {
                        webLayout.getWebView().reload();
                        imageVideoLoadOneTime = true;
                    }
            }
        }
    }

    private com.dallero.sdk.a.a instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        makeFullScreen();

        // Assigned before getAdObject runs, since getAdObject reads isCloseEnable through it.
        instance = com.dallero.sdk.a.a.a(ADView.this);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
                int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100; onRequestPermissionsResult re-reads the ad object whatever
                    // the user answers.
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
                }
            }
        } catch (NoSuchMethodError e) {
            com.dallero.sdk.a.b.a("<<<------ Exception on Ad : Error 20100 ------>>>", Log.WARN);
            com.dallero.sdk.a.b.a("Your support-v4 library does not have \"checkSelfPermission method\". " +
                    " you should use at least version \"23.0.0\" of the support library.", Log.WARN);

            com.dallero.sdk.c.h.a(ADView.this, e);
        } catch (Exception e) {
            com.dallero.sdk.a.b.a("<<<------ Exception on Ad : Error 15100 ------>>>", Log.WARN);
            com.dallero.sdk.c.h.a(mActivity, e);
        }

        // Only records the view type a panel reports into viewType.
        listener = new b() {
            @Override
            public void a(b.a type) {
                viewType = type;
            }
        };

        contentLayout = new RelativeLayout(mActivity);
        contentLayout.setBackgroundColor(Color.parseColor(com.dallero.sdk.c.a.c(this)));
        setContentView(contentLayout);
        // Values read here seed setData on a fresh start; after re-creation onRestoreInstanceState
        // overwrites them.
        getAdObject();
        // A re-created activity builds its panel in onRestoreInstanceState, from the saved ad.
        if (savedInstanceState == null)
            setOrientation(mOrientation);
    }

    @Override
    protected void onDestroy() {
        if (adVideo != null) {
            adVideo.a();
            com.dallero.sdk.a.b.a("onDestroy");
        }

        super.onDestroy();
        // The shared instance gets false after teardown, as in onStop; onResume gives it true.
        com.dallero.sdk.a.a.a(this).a(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flipped here and flipped back in onResume, which uses it to decide whether to re-prepare
        // the video.
        isPaused = !isPaused;
        com.dallero.sdk.a.b.a("On Paused");
        if (adVideo != null) {
            com.dallero.sdk.a.b.a("ad video is not null");

            if (adVideo.getMediaPlayer() != null) {
                com.dallero.sdk.a.b.a("media player is not null");
                if (adVideo.getMediaPlayer().isPlaying()) {
                    com.dallero.sdk.a.b.a("video is playing...");
                    // The position is read before pause so it reflects where playback stopped.
                    lastPosition = adVideo.getMediaPlayer().getCurrentPosition();
                    adVideo.getMediaPlayer().pause();
                    com.dallero.sdk.a.b.a("video Paused");
                }

                // Runs whenever a player exists, playing or not.
                adVideo.a();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs on grant or denial alike, refreshing the ad fields from the intent.
        getAdObject();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved values replace those read from the intent, and setData then builds the layout
            // from them.
            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);

            isCloseEnable = savedInstanceState.getBoolean(KEY_CLOSE_ENABLE);
            setData();
        }
        // super runs after setData, so the panel already exists when view state is restored.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        makeFullScreen();
        // onPause released the player, so it is prepared again on every resume that follows one.
        if (adVideo != null && isPaused) {
            isPaused = !isPaused;
            com.dallero.sdk.a.b.b("ad video is not null", Log.ERROR);
            com.dallero.sdk.a.a.a(this).a(true);
            adVideo.a(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These four values are exactly what onRestoreInstanceState reads back; they are written
        // before super.
        outState.putParcelable(KEY_AD_OBJECT, mAdObject);
        outState.putInt(KEY_ORIENTATION, mOrientation);
        outState.putInt(KEY_AD_TYPE, mAdType);
        outState.putBoolean(KEY_CLOSE_ENABLE, isCloseEnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStopped is flipped rather than set.
        isStopped = !isStopped;
        if (adVideo != null) {
            adVideo.a(7);
        }
        com.dallero.sdk.a.b.b("OnStop", Log.DEBUG);
        // Marks the shared instance false on every stop; onResume sets it true again only after a
        // pause.
        com.dallero.sdk.a.a.a(this).a(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // Reapplied on each focus gain, since dialogs and the system bars can clear it.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Lets other code supply the layout that initFullImagePanel(false) attaches in place of the
     * video.
     */
    public void setWebLayout(h webLayout) {
        this.webLayout = webLayout;
    }
}
