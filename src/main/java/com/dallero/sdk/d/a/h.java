package com.dallero.sdk.d.a;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The web layout: a WebView with the ad's page, and a close control when the SDK's settings allow
 * closing. The page-finish listener is called each time a page finishes loading.
 */
public class h extends RelativeLayout {
    private final int a;
    private final WebView b;
    private i c;

    public h(Activity activity, int orientation, com.dallero.sdk.b.a.a adObject, com.dallero.sdk.a.a instance) {
        super(activity);
        a = orientation;
        b = new WebView(activity);
        b.getSettings().setJavaScriptEnabled(true);
        b.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (c != null) {
                    c.a();
                }
            }
        });
        addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (instance.a().i()) {
            a(this, activity);
        }
        b.loadUrl(adObject.b());
    }

    /**
     * Adds the close control, which finishes the activity, at the top right of parent.
     */
    public static void a(RelativeLayout parent, final Activity activity) {
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        parent.addView(close, params);
    }

    public WebView getWebView() {
        return b;
    }

    /** The orientation it was given, or the current configuration's when that is 0. */
    public int getOrientation() {
        return a != 0 ? a : getResources().getConfiguration().orientation;
    }

    public void setOnWebFinishListener(i listener) {
        c = listener;
    }
}
