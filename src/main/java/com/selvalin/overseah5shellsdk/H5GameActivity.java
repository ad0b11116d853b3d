/*
 * Hosts an HTML5 game in full screen. onCreate hides the system bars, stores notch data, shows a
 * loading image and starts the SDK. When the SDK reports init code 100, the activity installs a
 * logout hook and posts for the game address. A good reply loads that address into the
 * H5CacheWebView and swaps it in as the content view, while any failure asks again after a delay.
 * The static isInit flag decides whether pause and resume reach the page as JavaScript calls, and
 * each lifecycle, result and permission callback is forwarded to mVelvonexSDK.
 */
package com.selvalin.overseah5shellsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.selvalin.overseah5shellsdk.conf.Constants;
import com.selvalin.overseah5shellsdk.utils.DeviceUtil;
import com.selvalin.overseah5shellsdk.wiget.H5CacheWebView;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.UrlParamsUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameActivity extends Activity {


    /**
     * Values of isInit; only INIT_SUCCESS lets onPause and onResume call into the page.
     */
    public static final int IS_NOT_INIT = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    /**
     * Wait before asking for the game address again: 3000 ms, that is 3 seconds.
     */
    private static final long RETRY_DELAY_MILLIS = 3000;
    /**
     * Built in initContentView but only put on screen once a game address has loaded, so lifecycle
     * calls can reach it before the page exists.
     */
    H5CacheWebView mWebView;
    /**
     * Static, so it is shared by every instance of this activity and lasts for the process, which
     * onDestroy ends with System.exit.
     */
    public static int isInit = IS_NOT_INIT;
    private ISDKInterfaces mVelvonexSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
        setNotchInfo();
        // openFullScreenModel calls requestWindowFeature, which Android accepts only before
        // content is set, so it must stay ahead of initContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            openFullScreenModel();
        }
        initContentView();
        initSDK();
        // mVelvonexSDK is assigned in initSDK, so this call and every later lifecycle forward depend
        // on initSDK running first.
        mVelvonexSDK.onCreate(savedInstanceState);
    }


    private void initContentView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ImageView imageView = new ImageView(this);//新建ImageView对象
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.loadingbg);
        setContentView(imageView);
        // Created here rather than on success, so onPause, onResume and onDestroy always find a
        // view to call.
        mWebView = new H5CacheWebView(H5GameActivity.this);

    }


    private void initSDK() {
        mVelvonexSDK = VelvonexSDK.newInstance();
        Log.d("jh oversea sdk init begin--");
        //初始化SDK
        mVelvonexSDK.init(this, new ApiCallBack<InitResult>() {
            @Override
            public void onFinished(int resultCode, InitResult initResult) {
                Log.d("jh oversea sdk init retCode = " + resultCode);
                // Only codes 100 and 101 are handled; any other code leaves isInit at IS_NOT_INIT
                // and loads no page.
                switch (resultCode) {
                    case 100:
                        Log.d("jh oversea sdk init success-- loading url--");
                        mVelvonexSDK.setScreenPortrait(true);
                        setAutoDialogYOnFirstStart();
                        handleInitSuccess();
                        break;
                    case 101:
                        Log.d("jh oversea sdk init fail--");
                        showInitFailedToast();
                        isInit = INIT_FAIL;
                        break;
                }
            }
        });
    }

    private void setAutoDialogYOnFirstStart() {
        // The notch library reports through a callback. The notch height becomes the SDK dialog
        // offset only while the saved "zjxjfirst" flag is false, and the flag is then set, so
        // later launches skip the call.
        NotchTools.getFullScreenTools().fullScreenUseStatus(this, new OnNotchCallBack() {
            @Override
            public void onNotchPropertyCallback(NotchProperty notchProperty) {
                int marginTop = notchProperty.geNotchHeight();
                boolean firstStartDone = DeviceUtil.getBooleanValue(H5GameActivity.this, "zjxjfirst");
                if (!firstStartDone) {
                    mVelvonexSDK.setAutoDialogY(marginTop);
                    DeviceUtil.saveBoolean(H5GameActivity.this, "zjxjfirst", true);
                }
            }
        });
    }

    private void setNotchInfo() {
        NotchTools.getFullScreenTools().fullScreenUseStatus(this, new OnNotchCallBack() {
            @Override
            public void onNotchPropertyCallback(NotchProperty notchProperty) {
                // Bottom, left and right margins are fixed at 0 here; controlView may overwrite
                // the whole record with cutout insets once the page view is shown.
                JSONObject notchProp = new JSONObject();
                try {
                    notchProp.put("mMarginTop", notchProperty.getMarginTop());
                    notchProp.put("mIsNotch", notchProperty.isNotch());
                    notchProp.put("mNotchHeight", notchProperty.geNotchHeight());
                    notchProp.put("mStatusBarHeight", notchProperty.getStatusBarHeight());
                    notchProp.put("mMarginBottom", 0);
                    notchProp.put("mMarginLeft", 0);
                    notchProp.put("mMarginRight", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved as a JSON string under NOTCHPROPERTY, e.g.
                // {"mMarginTop":80,"mIsNotch":true,"mNotchHeight":80,"mStatusBarHeight":60,"mMarginBottom":0,...};
                // if put throws, the partly filled object is still saved.
                DeviceUtil.saveString(H5GameActivity.this, "NOTCHPROPERTY", notchProp.toString());
            }
        });
    }


    private void handleInitSuccess() {
        // The logout hook is installed before the page is requested, so it is in place whenever
        // the game address arrives.
        setAccountActionCallback();
        requestGameUrl();
    }

    private void requestGameUrl() {
        // The request body is a Model built from this activity and signed with
        // UrlParamsUtil.getSign over that same model, then serialized by Gson as UTF-8 JSON.
        Model model = new Model(this);
        model.setSign(UrlParamsUtil.getSign(H5GameActivity.this, model));
        Log.d("debug mod  = " + mVelvonexSDK.getDebugModel());
        Log.d("get game URL address is= " + mVelvonexSDK.getDebugModel());
        Log.d("GET_H5GAME_URL params = " + model);
        Gson gson = new Gson();
        StringEntity entity = new StringEntity(gson.toJson(model), "utf-8");

        AsyncHttpClient client = new AsyncHttpClient();
        // The expected reply is {"ret":1,"content":{"game_address":"..."}}. Any other shape, an
        // empty address, or an HTTP failure sends the same request again after RETRY_DELAY_MILLIS,
        // with no attempt limit.
        client.post(H5GameActivity.this, Constants.getH5GameUrl(H5GameActivity.this), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("response = " + response);
                try {
                    int ret = response.getInt("ret");
                    if (ret == 1) {
                        Log.d("请求成功");
                        String url = response.getJSONObject("content").getString("game_address");
                        if (!TextUtils.isEmpty(url)) {
                            Log.d("游戏路径： " + url);
                            // The page is loaded and then the web view replaces the loading image.
                            // getRootWindowInsets returns null until a view is attached, and in
                            // that case controlView only logs.
                            mWebView.loadUrl(url);
                            setContentView(mWebView);
                            controlView(mWebView);
                            // From here on, onPause and onResume also notify the page through
                            // JavaScript.
                            isInit = INIT_SUCCESS;
                        } else {
                            Log.d("game_address is empty");
                            isInit = INIT_FAIL;
                            retryGameUrl();
                        }

                    } else {
                        Log.d("ret不为1 : " + response.getString("content"));
                        isInit = INIT_FAIL;
                        retryGameUrl();
                    }
                } catch (JSONException e) {
                    Log.d("数据json解析失败");
                    isInit = INIT_FAIL;
                    retryGameUrl();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                Log.d("请求失败");
                retryGameUrl();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("请求失败");
                retryGameUrl();
            }
        });
    }

    /**
     * Asks for the game address again after RETRY_DELAY_MILLIS, on the main thread.
     */
    private void retryGameUrl() {
        // Posting to the main looper lets the retry be scheduled from whichever thread the
        // response callback runs on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestGameUrl();
            }
        }, RETRY_DELAY_MILLIS);
    }

    private void setAccountActionCallback() {
        mVelvonexSDK.setAccountActionCallback(new IAccountActionCallback() {
            @Override
            public void onAccountLogout() {
                // Posting runs the loadUrl call on the web view's UI thread, which WebView
                // requires; the page receives mir_on_logout().
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("javascript:mir_on_logout()");
                        mWebView.loadUrl("javascript:mir_on_logout()");
                    }
                });
            }
        });
    }

    private void showInitFailedToast() {
        Toast.makeText(this, "channel init fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        //处理返回键点击事件
        //当返回键被点击，调用SDK的退出接口，修改exit方法的回调为自己的退出逻辑
        Log.d("jh oversea h5 exit");
        // A new instance is asked to exit rather than mVelvonexSDK. Code 14 closes the activity,
        // code 15 keeps the game running, and any other code does nothing.
        VelvonexSDK.newInstance().exit(new ApiCallBack<ExitResult>() {
            @Override
            public void onFinished(int resultCode, ExitResult exitResult) {
                switch (resultCode) {
                    case 14:
                        //开发者需要执行的游戏自己的退出逻辑并且需要调用finish方法
                        Log.d("jh oversea h5 exit game ");
                        // finish leads to onDestroy, which ends the process.
                        H5GameActivity.this.finish();
                        break;
                    case 15:
                        // 接入方需在此处编写游戏继续流程。
                        Log.d("jh oversea h5 continue game");

                        break;
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        mVelvonexSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVelvonexSDK.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVelvonexSDK.onPause();
        // The posted script is queued, so it runs after mWebView.onPause below has already
        // returned; the web view itself is paused whether or not a page loaded.
        if (isInit == INIT_SUCCESS) {

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("javascript:mir_on_pause()");
                    mWebView.loadUrl("javascript:mir_on_pause()");
                }
            });

        }
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars shown while the activity was in the background are hidden again on each resume.
        hideBottomUIMenu();
        mVelvonexSDK.onResume();
        // mWebView.onResume below runs first, synchronously, and the queued mir_on_resume() call
        // follows it.
        if (isInit == INIT_SUCCESS) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("javascript:mir_on_resume()");
                    mWebView.loadUrl("javascript:mir_on_resume()");
                }
            });
        }
        mWebView.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("jh oversea h5 H5GameActivity onDestroy");
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Ends the whole process after the web view is destroyed, which also drops the static
        // isInit value and any retry still waiting in the main looper.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SDK screens started for a result get their replies through this forward.
        mVelvonexSDK.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 权限处理相关
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mVelvonexSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //隐藏虚拟按键
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // API 12 to 18 only get the hide-navigation and fullscreen flags. On API 11 or lower
            // neither branch runs, because the first test is strictly greater than HONEYCOMB.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars only briefly before they hide again, and
            // the LAYOUT flags let content draw under where the bars were.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Sets the same translucent-status flag that addFlags already added, leaving the
            // window flags unchanged.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void openFullScreenModel() {
        try {
            // Any exception from the feature request or attribute change is caught below and only
            // printed, so start-up continues without these settings.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the cutout area along the short edges of the
            // screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
            int flags = this.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the display cutout from an attached view. On API 28 and up with a cutout present, it
     * sets the SDK dialog offset to the top inset and overwrites NOTCHPROPERTY; otherwise it only
     * logs or does nothing.
     */
    public void controlView(View viewRoot) {

        if (viewRoot != null) {

            try {
                WindowInsets windowInsets = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    windowInsets = viewRoot.getRootWindowInsets();
                }

                if (windowInsets != null) {
                    int safeInsetTop = 0;
                    int safeInsetBottom = 0;
                    int safeInsetLeft = 0;
                    int safeInsetRight = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        // With no cutout, the record saved by setNotchInfo stays as it was.
                        if (displayCutout != null) {
                            safeInsetTop = displayCutout.getSafeInsetTop();
                            safeInsetBottom = displayCutout.getSafeInsetBottom();
                            safeInsetLeft = displayCutout.getSafeInsetLeft();
                            safeInsetRight = displayCutout.getSafeInsetRight();

                            Log.d("displayCutout", "**safeInsetBottom**" + safeInsetBottom);
                            Log.d("displayCutout", "**safeInsetLeft**" + safeInsetLeft);
                            Log.d("displayCutout", "**getSafeInsetRight**" + safeInsetRight);
                            Log.d("displayCutout", "**safeInsetTop**" + safeInsetTop);
                            JSONObject notchProp = new JSONObject();
                            // Unlike setAutoDialogYOnFirstStart, this offset is applied every time
                            // a page is shown. For example, a top inset of 84 and a bottom inset
                            // of 0 give setAutoDialogY(84) and
                            // {"mMarginTop":84,"mIsNotch":true,"mNotchHeight":0,...,"mMarginBottom":0}.
                            mVelvonexSDK.setAutoDialogY(safeInsetTop);
                            notchProp.put("mMarginTop", safeInsetTop);
                            notchProp.put("mIsNotch", true);
                            notchProp.put("mNotchHeight", 0);
                            notchProp.put("mStatusBarHeight", 0);
                            notchProp.put("mMarginBottom", safeInsetBottom);
                            notchProp.put("mMarginLeft", safeInsetLeft);
                            notchProp.put("mMarginRight", safeInsetRight);
                            DeviceUtil.saveString(this, "NOTCHPROPERTY", notchProp.toString());
                        }
                    }
                } else {
                    Log.d("displayCutout", "**controlView null");
                }

            } catch (Exception exception) {
                // A JSONException from put or any failure reading insets is only printed, and the
                // page stays shown.
                exception.printStackTrace();
            }

        }
    }
}
