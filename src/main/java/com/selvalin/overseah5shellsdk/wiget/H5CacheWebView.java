/*
 * Sets up a WebView for an H5 game. Both constructors expose a JavaScript bridge object, turn on
 * JavaScript, DOM storage, databases and app cache stored in private app directories, hide
 * scrolling, and install this class's own clients. The navigation client splits requests three
 * ways: javascript: URLs run in the current page, web links to another host open through an
 * external ACTION_VIEW activity, and everything else loads through the shared
 * WebViewCacheInterceptorInst singleton. That singleton also answers resource requests.
 */
package com.selvalin.overseah5shellsdk.wiget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvalin.overseah5shellsdk.H5GameJsImpl;
import com.selvalin.overseah5shellsdk.H5GameJsInterface;
import com.selvalin.overseah5shellsdk.cache.WebViewCacheInterceptorInst;
import com.velvonex.sdk.utils.Log;

public class H5CacheWebView extends WebView {

    public H5CacheWebView(Context context) {
        super(context);
        initSetting();
    }

    public H5CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetting();
    }

    /**
     * Both constructors call this after super() returns, and field initializers have already run
     * by then, so mWebViewClient and mWebChromeClient are non-null when they are installed below.
     */
    private void initSetting() {
        // The bridge is given this view before it is registered, so its methods can act on the
        // page. Page scripts reach it under INTERFACE_NAME.
        H5GameJsInterface h5GameJsInterface = new H5GameJsImpl();
        h5GameJsInterface.setWebView(this);
        addJavascriptInterface(h5GameJsInterface, H5GameJsInterface.INTERFACE_NAME);

        WebSettings webSettings = this.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Long.MAX_VALUE leaves the app cache with no practical size limit.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Context.getDir creates the directory if it is missing, so both paths exist before the
        // WebView writes to them.
        webSettings.setAppCachePath(this.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollContainer(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        this.setWebViewClient(mWebViewClient);
        this.setWebChromeClient(mWebChromeClient);

        // Remote WebView debugging only for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo applicationInfo = this.getContext().getApplicationInfo();
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                this.setWebContentsDebuggingEnabled(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With this mode, an HTTPS page cannot load any HTTP subresource.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    WebViewClient mWebViewClient = new WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d("jh oversea h5 url start with javascript: (shouldOverrideUrlLoading)" + request.getUrl().toString());
            // The javascript: check must come first. Such a URL is not a network URL, so it would
            // otherwise fall through to the cache loader.
            if (request.getUrl().toString().startsWith("javascript:")) {
                Log.d("jh oversea h5 url start with javascript: (shouldOverrideUrlLoading)");
                view.loadUrl(request.getUrl().toString());
            } else if (isOtherSite(view, request.getUrl().toString())) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
            } else {
                WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
            }
            // Returning true tells WebView not to navigate by itself, because each branch above
            // has already dealt with the URL.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("dddddd" + url);
            if (url.startsWith("javascript:")) {
                Log.d("jh oversea h5 url start with javascript: (shouldOverrideUrlLoading)");
                view.loadUrl(url);
            } else if (isOtherSite(view, url)) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith("javascript:")) {
                Log.d("jh oversea h5 url start with javascript: (shouldInterceptRequest)");
                return super.shouldInterceptRequest(view, request);
            } else {
                // Any URL other than javascript: goes to the cache interceptor. When this method
                // returns null, WebView fetches the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d("dddddd" + url);
            if (url.startsWith("javascript:")) {
                Log.d("jh oversea h5 url start with javascript: (shouldInterceptRequest)");
                return super.shouldInterceptRequest(view, url);
            } else {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }
        }
    };

    /**
     * A web link to another host than the current page's opens in the browser, so that only the
     * game's own site is shown with H5GameAndroid.
     */
    private static boolean isOtherSite(WebView view, String url) {
        return URLUtil.isNetworkUrl(url)
                && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost());
    }

    /**
     * This is a default WebChromeClient with nothing overridden.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient();

}
