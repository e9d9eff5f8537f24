/*
 * Shows a web page in a full-screen activity with back and close buttons, and can expose a script
 * object built by reflection. onCreate first checks the URL, then inflates the layout and wires
 * the buttons. It installs a client that shows a loading tip on each page start and dismisses it
 * on finish, then adds the object and loads the page. Back steps through web history before it
 * closes the activity.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Constructor;

/**
 * SDK web page. Extras: "url" the page, "objectName" the class of the page's script object,
 * added as JS_NAME, "userInfo" a JSON string handed to that object, "layout" the layout name
 * (default "lt_custom_webview").
 */
public class SdkActivity extends Activity {
    public static final String JS_NAME = "pritatix";
    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        // Missing extras and a missing URL both end at the finish below, so later reads of extras
        // never see null.
        String url = extras == null ? null : extras.getString("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String layout = extras.getString("layout");
        setContentView(ResUtil.getLayoutId(this, TextUtils.isEmpty(layout) ? "lt_custom_webview" : layout));
        // The chosen layout must contain views with the ids lt_webview, lt_webview_back and
        // lt_webview_close, or these lookups return null.
        mWebView = findViewById(ResUtil.getId(this, "lt_webview"));
        // Routed through onBackPressed, so the button walks back through page history first.
        findViewById(ResUtil.getId(this, "lt_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ResUtil.getId(this, "lt_webview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressUtil.showTipSupportCancelable(SdkActivity.this,
                        ResUtil.getString(SdkActivity.this, "lt_wait_page_load_msg"), true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtil.dismiss();
            }
        });
        String objectName = extras.getString("objectName");
        if (!TextUtils.isEmpty(objectName)) {
            try {
                // Added before loadUrl because a WebView exposes a new script object only from the
                // next page load. If building the object fails, the error is logged and the page
                // loads without it.
                mWebView.addJavascriptInterface(newJsObject(objectName, extras.getString("userInfo")), JS_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWebView.loadUrl(url);
    }

    /**
     * Builds the script object with its first public constructor, giving each parameter by type:
     * this activity (Activity / Context), the web view, or the user info (String).
     */
    private Object newJsObject(String className, String userInfo) throws Exception {
        // Uses whichever constructor comes first in the public list. A class with no public
        // constructor throws here, and onCreate catches it.
        Constructor<?> constructor = Class.forName(className).getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // Example: a constructor (Context, String) gets this activity and the userInfo extra. A
        // parameter of any other type is passed as null.
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(this)) {
                args[i] = this;
            } else if (types[i].isInstance(mWebView)) {
                args[i] = mWebView;
            } else if (types[i] == String.class) {
                args[i] = userInfo;
            }
        }
        return constructor.newInstance(args);
    }

    @Override
    public void onBackPressed() {
        // mWebView stays null when onCreate finished early, hence this check and the one in
        // onDestroy.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ProgressUtil.dismiss();
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
