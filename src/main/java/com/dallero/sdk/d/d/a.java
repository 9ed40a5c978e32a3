package com.dallero.sdk.d.d;

import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils;
import com.dallero.sdk.ADView.ADView;

import java.io.IOException;

/**
 * The video view: plays the ad's video with a MediaPlayer on a SurfaceView, with a close control
 * when closeEnable is true. When the video completes, ADView's web layout replaces it.
 */
public class a extends RelativeLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private final ADView a;
    private final int b;
    private final com.dallero.sdk.b.a.a c;
    private final SurfaceView d;
    private MediaPlayer e;
    private SurfaceHolder f;
    private int g;
    private int h;

    public a(ADView adView, int orientation, com.dallero.sdk.b.a.a adObject,
             ADUtils.ADResultListener listener, boolean closeEnable) {
        super(adView);
        a = adView;
        b = orientation;
        c = adObject;
        d = new SurfaceView(adView);
        d.getHolder().addCallback(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(d, params);
        if (closeEnable) {
            com.dallero.sdk.d.a.h.a(this, adView);
        }
        b();
    }

    /** Prepares a new player, asynchronously; onPrepared starts it from the kept position. */
    private void b() {
        e = new MediaPlayer();
        e.setOnPreparedListener(this);
        e.setOnCompletionListener(this);
        if (f != null) {
            e.setDisplay(f);
        }
        try {
            e.setDataSource(c.c());
            e.prepareAsync();
        } catch (IOException ex) {
            com.dallero.sdk.c.h.a(a, ex);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return e;
    }

    /** The orientation it was given, or the current configuration's when that is 0. */
    public int getOrientation() {
        return b != 0 ? b : getResources().getConfiguration().orientation;
    }

    /** Keeps the position and releases the player. */
    public void a() {
        if (e != null) {
            g = e.getCurrentPosition();
            e.release();
            e = null;
        }
    }

    /**
     * With z, prepares a new player that goes on from the kept position. A video that has ended, and
     * so is hidden behind its page, is not played again.
     */
    public void a(boolean z) {
        if (z && getVisibility() != GONE) {
            b();
        }
    }

    /** Keeps the activity's state as it reports it (7: stopped). */
    public void a(int i) {
        h = i;
    }

    /** Sizes the video to width by height, scaled to fit within the screen. */
    public void a(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = Math.min((float) metrics.widthPixels / width, (float) metrics.heightPixels / height);
        ViewGroup.LayoutParams params = d.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        d.setLayoutParams(params);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        a(mp.getVideoWidth(), mp.getVideoHeight());
        mp.seekTo(g);
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        a.initWebLayout();
        a.initFullImagePanel(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        f = holder;
        if (e != null) {
            e.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        f = null;
    }
}
