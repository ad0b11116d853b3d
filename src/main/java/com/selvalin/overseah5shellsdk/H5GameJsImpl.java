/*
 * Bridges an H5 game page to the native SDK. The page calls the JavaScript-exposed methods with a
 * JSON string holding a "params" value and a "callback" function name. Each method parses what it
 * needs and forwards it to the SDK; login, logout, purchase, login response and user-data upload
 * are forwarded on the UI thread. Results go back by building a {ret, msg, content} JSON string
 * and evaluating callback(json) in the WebView. ret 1 means success and 0 failure, with 2 for a
 * cancelled share. All methods share the WebView held by the base class.
 */
package com.selvalin.overseah5shellsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.selvalin.overseah5shellsdk.utils.DeviceUtil;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供SDK 给游戏端H5页面调用的公共方法，
 * 里面的方法都是运行在js线程中，注意自行处理主线程
 */
public class H5GameJsImpl extends H5GameJsInterface {

    // JS 回调格式
    private String makeCallbackParams(int ret, JSONObject json) {
        // Builds the string handed to a page callback. Example: ret 1 with no payload gives
        // {"ret":1,"msg":"success","content":"{}"}. A null payload stores the text "{}", not an
        // empty object, while a non-null payload is nested as an object. msg is "fail" only when
        // ret is 0, so a cancel result of 2 still reads "success".
        JSONObject object = new JSONObject();
        try {
            object.put("ret", ret);
            object.put("msg", ret != 0 ? "success" : "fail");
            object.put("content", json == null ? "{}" : json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("callbackParams = " + object);
        return object.toString();
    }

    // 解析参数
    private String getParams(String jsParams) {
        // Reads the "params" value from the request envelope as a string, which callers parse a
        // second time as JSON. If the request is not valid JSON or lacks the key, the exception is
        // logged and null is returned.
        String params = null;
        try {
            JSONObject object = new JSONObject(jsParams);
            params = object.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;

    }

    // 解析参数里面的 callback
    private String getCallback(String jsParams) {
        // Uses the same envelope as getParams but reads "callback", the name of the page function
        // to invoke with the result. Returns null on malformed input or a missing key.
        String callback = null;
        try {
            JSONObject object = new JSONObject(jsParams);
            callback = object.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callback;

    }

    // JS 回调
    private void onCallback(final String method, final String params) {
        // Bridge methods are not called on the UI thread, and the WebView must be driven from it,
        // so the call is posted. With method "onLogin" and a built result, the page evaluates
        // javascript:onLogin({"ret":1,...}). params is inserted as a raw JSON literal, which
        // JavaScript reads as an object argument.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("js callback method = " + method + ", params = " + params);
                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }
        });
    }

    @JavascriptInterface
    @Override
    public void init(final String jsParams) {
        Log.d("jh oversea h5 init -- sdk has init? " + H5GameActivity.isInit);
        Log.d("jh oversea h5 init js params = " + jsParams);
        //阻塞等待SDK初始化结果,接入方无需关注此
        while (H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT) {
            try {
                // Polls the init status every 100 ms. An interruption is logged and the wait
                // simply continues, so the call returns only once the status leaves the
                // not-initialised value.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only the success and failure states produce a callback, with ret 1 or 0 and empty
        // content. Any other status value ends the call without notifying the page.
        if (H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS) {
            Log.d("jh oversea h5 init success--");
            onCallback(getCallback(jsParams), makeCallbackParams(1, null));
        } else if (H5GameActivity.isInit == H5GameActivity.INIT_FAIL) {
            Log.d("jh oversea h5 init fail--");
            onCallback(getCallback(jsParams), makeCallbackParams(0, null));
        }

    }

    @JavascriptInterface
    @Override
    public void login(final String jsParams) {

        Log.d("jh oversea h5 login Params = " + jsParams);
        // The WebView's context is cast to Activity to reach runOnUiThread, so the WebView must be
        // created with an Activity as its context.
        final Context context = mWebView.getContext();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VelvonexSDK.newInstance().login(new ApiCallBack<LoginResult>() {
                    @Override
                    public void onFinished(int retCode, LoginResult data) {
                        Log.d("jh oversea h5 login retCode = " + retCode + ", data = " + data);
                        // The SDK signals login success with retCode 0. The account object's
                        // string form is parsed as JSON and returned as content. If that string
                        // isn't valid JSON, jsonObject stays null and the page receives content
                        // "{}" with ret still 1.
                        if (retCode == 0) {
                            Log.d("jh oversea h5 login success--");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(data.getAccount().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onCallback(getCallback(jsParams), makeCallbackParams(1, jsonObject));
                        } else {
                            Log.d("jh oversea h5 login fail--");
                            onCallback(getCallback(jsParams), makeCallbackParams(0, null));
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onLoginRsp(final String jsParams) {
        Log.d("jh oversea h5 onLoginRsp js params = " + jsParams);
        try {
            // Takes the game server's login result relayed by the page, expected as params
            // {"code":0,"loginInfo":{"uid":...,"token":...}}. A non-zero code only logs, and no
            // callback is sent to the page in either case.
            JSONObject jsonResponse = new JSONObject(getParams(jsParams));
            final int code = jsonResponse.getInt("code");
            Log.d("jh oversea h5 login response code: " + code);

            if (code != 0) {
                Log.d("jh oversea h5 login fail");
            } else {

                JSONObject info = jsonResponse.getJSONObject("loginInfo");
                String uid = info.getString("uid");
                String token = info.getString("token");

                // The token becomes the SDK session id and the name is the fixed text "username";
                // only uid and token are read from the response.
                final User user = new User();
                user.setUid(uid);
                user.setName("username");
                user.setSessionId(token);
                Log.d("jh oversea h5 login response user = " + user);

                Context context = mWebView.getContext();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VelvonexSDK.newInstance().onLoginRsp(user);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response, or a missing code, loginInfo, uid or token, ends here and the
            // SDK is never told about the login.
            Log.e("Fail to parse login response json: " + e.getMessage());
        }

    }

    @JavascriptInterface
    @Override
    public void logout(final String jsParams) {
        Log.d("jh oversea h5 logout js params = " + jsParams);
        final Context context = mWebView.getContext();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
                    @Override
                    public void onFinished(int retCode, LoginResult data) {
                        // Logout success is retCode 20 here, unlike 0 for login.
                        if (retCode == 20) {
                            Log.d("jh oversea h5 logout success");
                            onCallback(getCallback(jsParams), makeCallbackParams(1, null));
                        } else {
                            Log.d("jh oversea h5 logout fail");
                            onCallback(getCallback(jsParams), makeCallbackParams(0, null));
                        }
                    }
                });
            }
        });

    }

    @JavascriptInterface
    @Override
    public void buy(final String jsParams) {
        Log.d("jh oversea h5 buy js params = " + jsParams);
        try {
            // A malformed params string ends in the catch below with no callback to the page.
            JSONObject jsonParams = new JSONObject(getParams(jsParams));

            final PayInfo payInfo = new PayInfo();
            payInfo.setOrderId(jsonParams.optString("order_id")); //CP订单号
            payInfo.setCurrencyCode(jsonParams.optString("currency")); //订单支付货币简称, 如：USD
            payInfo.setProductName(jsonParams.optString("product_name"));       //商品名称
            payInfo.setProductId(jsonParams.optString("product_id"));        //商品id
            // The same product_id fills both the game's product id and the SDK's own product id
            // field.
            payInfo.setVelvonexProductId(jsonParams.optString("product_id"));        //商品id
            payInfo.setProductDescribe(jsonParams.optString("pay_info"));  //商品描述
            // optInt reduces these to integers before turning them into strings. A missing or
            // non-numeric value becomes "0", and a fractional amount such as 9.99 becomes "9".
            payInfo.setCount(String.valueOf(jsonParams.optInt("product_count")));    //商品数量
            payInfo.setAmount(String.valueOf(jsonParams.optInt("real_pay_money")));     //支付金额
            payInfo.setNotifyUrl(jsonParams.optString("notify_url")); // 支付结果回调地址
            payInfo.setRate(jsonParams.optString("currency_rate")); // 汇率
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(jsonParams.optString("role_uid"));
            roleInfo.setRoleName(jsonParams.optString("role_name"));
            roleInfo.setServerId(jsonParams.optString("server_id"));
            roleInfo.setRoleLevel(jsonParams.optString("role_level"));
            roleInfo.setServerName(jsonParams.optString("server_name"));
            payInfo.setRoleInfo(roleInfo);
            Log.d("jh oversea h5 pay info = " + new Gson().toJson(payInfo));
            final Context context = mWebView.getContext();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelvonexSDK.newInstance().pay(payInfo, new ApiCallBack<PayResult>() {
                        @Override
                        public void onFinished(int retCode, PayResult data) {
                            Log.d("startPay retCode = " + retCode + ", data = " + data.getPayInfo());
                            // Purchase success is retCode 200; any other code reports ret 0.
                            if (retCode == 200) {
                                Log.d("jh oversea h5 buy success--");
                                onCallback(getCallback(jsParams), makeCallbackParams(1, null));
                            } else {
                                Log.d("jh oversea h5 buy fail--");
                                onCallback(getCallback(jsParams), makeCallbackParams(0, null));
                            }
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    @Override
    public void uploadUserData(final String jsParams) {
        Log.d("jh oversea h5 uploadUserData js params = " + jsParams);
        try {
            // Role fields reach the SDK under its own keys; the page's role_level is stored as
            // role_rank.
            JSONObject jsonParams = new JSONObject(getParams(jsParams));
            final Bundle bundle = new Bundle();
            bundle.putString("role_id", jsonParams.optString("role_id"));
            bundle.putString("role_name", jsonParams.optString("role_name"));
            bundle.putString("server_id", jsonParams.optString("server_id"));
            bundle.putString("role_rank", jsonParams.optString("role_level"));

            // H5 的 action 转换为 SDK 的 action
            int action = jsonParams.optInt("action");
            // Page actions 1, 2 and 3 become SDK actions 8, 9 and 11, and 13 through 28 pass
            // through unchanged. Any other value, including a missing action that optInt reads as
            // 0, leaves no action key in the bundle, and the upload still goes ahead.
            switch (action) {

                case 1:
                    bundle.putInt("action", 8);
                    break;
                case 2:
                    bundle.putInt("action", 9);
                    break;
                case 3:
                    bundle.putInt("action", 11);
                    break;
                case 13:
                    bundle.putInt("action", 13);
                    break;
                case 14:
                    bundle.putInt("action", 14);
                    break;
                case 15:
                    bundle.putInt("action", 15);
                    break;
                case 16:
                    bundle.putInt("action", 16);
                    break;
                case 17:
                    bundle.putInt("action", 17);
                    break;
                case 18:
                    bundle.putInt("action", 18);
                    break;
                case 19:
                    bundle.putInt("action", 19);
                    break;
                case 20:
                    bundle.putInt("action", 20);
                    break;
                case 21:
                    bundle.putInt("action", 21);
                    break;
                case 22:
                    bundle.putInt("action", 22);
                    break;
                case 23:
                    bundle.putInt("action", 23);
                    break;
                case 24:
                    bundle.putInt("action", 24);
                    break;

                case 25:
                    bundle.putInt("action", 25);
                    break;

                case 26:
                    bundle.putInt("action", 26);
                    break;

                case 27:
                    bundle.putInt("action", 27);
                    break;

                case 28:
                    bundle.putInt("action", 28);
                    break;
            }

            Context context = mWebView.getContext();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelvonexSDK.newInstance().uploadUserData(bundle);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    @Override
    public String getDevice() {
        Log.d("jh oversea h5 getDevice--");
        // Returns synchronously to the page as the JavaScript return value rather than through a
        // callback.
        return DeviceUtil.getDevice(mWebView.getContext());
    }

    @JavascriptInterface
    @Override
    public String getNotchProperty() {
        // Returns the value DeviceUtil reads under "NOTCHPROPERTY" directly to the page.
        return DeviceUtil.getStringValue(mWebView.getContext(), "NOTCHPROPERTY");
    }

    @JavascriptInterface
    @Override
    public String getSdkInfo() {
        JSONObject jsonObject = new JSONObject();
        Log.d("jh oversea h5 getSdkInfo");
        try {
            // The result is a flat JSON string, e.g. {"game_id":<app id>,"sdk_ver":<version>}. If
            // a put fails, the partly filled object is still returned.
            jsonObject.put("game_id", CoreConfig.getInstance(mWebView.getContext()).getAppId());
            jsonObject.put("sdk_ver", SdkInfo.newInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("getSdkInfo = " + jsonObject.toString());
        return jsonObject.toString();
    }

    @JavascriptInterface
    @Override
    public void facebookShare(final String jsParams) {
        Log.d("jh oversea h5 facebookShare" + jsParams);
        String contentTitle = "";
        String contentUrl = "";
        String contentDesc="";
        String contentQuote="";

        try {
            // If params can't be parsed, all four fields stay empty strings and the share is still
            // requested.
            JSONObject jsonObject = new JSONObject(getParams(jsParams));
            contentTitle= jsonObject.optString("contentTitle");
            contentUrl= jsonObject.optString("contentUrl");
            contentDesc= jsonObject.optString("contentDesc");
            contentQuote= jsonObject.optString("contentTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Share result codes map to ret values: 300 (success) gives 1, 301 (cancel) gives 2 and
        // 302 (failure) gives 0. Any other code sends no callback.
        VelvonexSDK.newInstance().facebookShare(contentTitle, contentUrl, contentDesc, contentQuote,
                new ApiCallBack<FacebookResult>() {
                    @Override
                    public void onFinished(int retCode, FacebookResult data) {
                        Log.d("facebookShare retCode = " + retCode + ", data = " + data);
                        switch (retCode) {
                            case 300:
                                Log.d("jh oversea h5 facebookShare success");
                                onCallback(getCallback(jsParams), makeCallbackParams(1, null));
                                break;
                            case 301:
                                Log.d("jh oversea h5 facebookShare cancel");
                                onCallback(getCallback(jsParams), makeCallbackParams(2, null));
                                break;
                            case 302:
                                Log.d("jh oversea h5 facebookShare fail");
                                onCallback(getCallback(jsParams), makeCallbackParams(0, null));
                                break;
                        }
                    }
                });

    }

    @JavascriptInterface
    @Override
    public void getIPAddress() {
        // The SDK result is neither returned nor passed to a page callback from here.
        VelvonexSDK.newInstance().getIPAddress();
    }

    @JavascriptInterface
    @Override
    public void getUserType(String jsParams) {
        // The user type itself is used as ret and is also sent as the string content field
        // user_type. For example, type 3 gives
        // {"ret":3,"msg":"success","content":{"user_type":"3"}}, while type 0 yields msg "fail".
        final int userType = VelvonexSDK.newInstance().getUserType();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", String.valueOf(userType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jh oversea h5 userType json==> " + userType);
        onCallback(getCallback(jsParams), makeCallbackParams(userType, jsonObject));
    }

    @JavascriptInterface
    @Override
    public void trackEvent(String jsParams) {
        Log.d("jh oversea h5 trackEvent ==> " + jsParams);
        String eventName = "";
        try {
            JSONObject jsonObject = new JSONObject(getParams(jsParams));
            // A parse failure leaves the event name empty, and it is still sent to the SDK.
            eventName = jsonObject.optString("event_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VelvonexSDK.newInstance().trackEvent(eventName);
    }

    @JavascriptInterface
    @Override
    public void facebookInvite(String jsParams) {

    }

    @JavascriptInterface
    @Override
    public void getInvitableFriends(String jsParams) {

    }

    @JavascriptInterface
    @Override
    public void inviteFriend(String jsParams) {

    }

    @JavascriptInterface
    @Override
    public void showFacebookSocialDialog(String jsParams) {

    }
}
