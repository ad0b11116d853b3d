/*
 * Entry point that the game activity drives. init checks the settings and permissions, login and
 * pay post JSON to the configured server, and exit, sharing and events report back through
 * callbacks with numeric result codes. The activity given to init is kept and used by most later
 * calls, so init must run first. The current user lives here as userType and in AccountManager.
 * Events go to the observers as EventMessage values whose what code marks the kind: 1 on create, 4
 * on payment, 5 on login response and 12 for a custom event.
 */
package com.velvonex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.AppsFlyerObserver;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.GoogleAnalyticsObserver;
import com.velvonex.sdk.permission.AgentRuntimeRational;
import com.velvonex.sdk.permission.activity.PermissionAty;
import com.velvonex.sdk.permission.api.PermissionRequestCallback;
import com.velvonex.sdk.permission.checker.PermissionChecker;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FacebookShareDialog;

/**
 * The SDK: one instance, which keeps the game activity and tells its observers of its events.
 */
public class VelvonexSDK implements ISDKInterfaces, IObservable {

    /**
     * Same file name that DeviceInfo and Model hard-code as "velvonex_file", so the three share
     * one preferences file.
     */
    private static final String SP_FILE = "velvonex_file";
    private static final VelvonexSDK INSTANCE = new VelvonexSDK();

    /**
     * Copy-on-write, so notifyObservers iterates without a lock, and an observer added during a
     * pass is not seen by that pass.
     */
    private final List<IObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Set by init, and needed by the calls that show UI, read settings or post requests.
     */
    private Activity activity;
    /**
     * Told only of logout; when it is null, nobody is told.
     */
    private IAccountActionCallback accountActionCallback;
    /**
     * The user_type from the last login reply; it is 0 before any login and after logout.
     */
    private int userType;

    /**
     * Returns the one shared instance despite its name, so every caller shares the activity, the
     * observers and userType.
     */
    public static VelvonexSDK newInstance() {
        return INSTANCE;
    }

    /**
     * Answers 100 when the SDK is ready, 101 when the settings have no app_id. The necessary
     * permissions that are denied are asked for once, through PermissionAty.
     */
    @Override
    public void init(final Activity activity, final ApiCallBack<InitResult> callBack) {
        // Kept before the app_id check, so even a failed init leaves the activity set.
        this.activity = activity;
        if (TextUtils.isEmpty(CoreConfig.getInstance(activity).getAppId())) {
            Log.e("velvonex.properties has no app_id");
            callBack.onFinished(101, new InitResult());
            return;
        }
        // Adding the two observers only when the list is empty keeps a second init from
        // registering them twice. An observer added before init stops both from being added at
        // all.
        if (observers.isEmpty()) {
            addObserver(new AppsFlyerObserver());
            addObserver(new GoogleAnalyticsObserver());
        }
        List<PermissionParam> necessary = Arrays.asList(
                new PermissionParam(Manifest.permission.READ_PHONE_STATE, "Phone: to tell your device's account apart"),
                new PermissionParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage: to keep the game's files"));
        // Only the denied ones among the two listed permissions are requested.
        List<PermissionParam> denied = AgentRuntimeRational.getDeniedPermissions(PermissionChecker.getInstance(), activity, necessary);
        // Init also succeeds at once when the "necessary_permission" flag is set in the
        // preferences file, even with permissions still denied.
        if (denied.isEmpty() || SPUtil.getBooleanFromSharedPreferences(activity, "necessary_permission", SP_FILE)) {
            callBack.onFinished(100, new InitResult());
            return;
        }
        PermissionAty.atyRequestPermission(activity, denied, new PermissionRequestCallback() {
            @Override
            public void callback(int code) {
                // Code 0 answers 100, just as when nothing was missing; code 4 closes the game
                // activity.
                if (code == 0) {
                    callBack.onFinished(100, new InitResult());
                } else if (code == 4) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void addObserver(IObserver observer) {
        observers.add(observer);
    }

    @Override
    public void notifyObservers(EventMessage message) {
        // Observers run synchronously, in the order they were added, on the caller's thread.
        for (IObserver observer : observers) {
            observer.update(this, message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Event 1 carries the activity itself as its data.
        notifyObservers(new EventMessage(1, activity));
    }

    @Override
    public void setScreenPortrait(boolean portrait) {
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The top offset of the SDK's toasts. It is kept, because the shell hands it over only on the
     * first launch.
     */
    @Override
    public void setAutoDialogY(int y) {
        // Stored as a string that showWelcome parses back with Integer.parseInt.
        SPUtil.saveToSharedPreferences(activity, "auto_dialog_y", String.valueOf(y), SP_FILE);
    }

    @Override
    public boolean getDebugModel() {
        return CoreConfig.getInstance(activity).isDebug();
    }

    @Override
    public void setAccountActionCallback(IAccountActionCallback callback) {
        accountActionCallback = callback;
    }

    /**
     * Asks whether to leave the game: Exit answers 14, Cancel 15.
     */
    public void exit(final ApiCallBack<ExitResult> callBack) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, here only Cancel, answers 15.
                callBack.onFinished(which == DialogInterface.BUTTON_POSITIVE ? 14 : 15, new ExitResult());
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", listener)
                .setNegativeButton("Cancel", listener)
                .show();
    }

    /**
     * Signs in with a guest account for this device. Answers 0 with the account, or 1.
     */
    public void login(final ApiCallBack<LoginResult> callBack) {
        // The Model holds the app id, device id, SDK version, stored IP and time. UrlParamsUtil
        // computes the sign over it before the post.
        Model model = new Model(activity);
        model.setSign(UrlParamsUtil.getSign(activity, model));
        // Only a server ret of 1 means success. Anything else, including 0 for a failed request,
        // is reported as 1 with a null result.
        post("login", model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int ret, JSONObject content) {
                if (ret != 1 || content == null) {
                    callBack.onFinished(1, null);
                    return;
                }
                User user = new User();
                user.setUid(content.optString("uid"));
                user.setSessionId(content.optString("token"));
                // optInt gives 0 when the reply has no user_type.
                userType = content.optInt("user_type");
                showWelcome(user);
                callBack.onFinished(0, new LoginResult(user));
            }
        });
    }

    private void showWelcome(User user) {
        // Empty when setAutoDialogY was never called, which puts the toast at the top edge. A
        // stored "120" places it 120 pixels lower.
        String y = SPUtil.getStringFromSharedPreferences(activity, "auto_dialog_y", SP_FILE);
        Toast toast = Toast.makeText(activity, "Welcome, " + user.getUid(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, TextUtils.isEmpty(y) ? 0 : Integer.parseInt(y));
        toast.show();
    }

    /**
     * Stores the user and sends event 5. login does not call this, so the caller chooses when to
     * record the user.
     */
    public void onLoginRsp(User user) {
        AccountManager.newInstance().setUser(user);
        notifyObservers(new EventMessage(5, activity));
    }

    public void logout(ApiCallBack<LoginResult> callBack) {
        // Clears the stored user and userType before answering 20, then tells the account callback
        // if one is set.
        AccountManager.newInstance().setUser(null);
        userType = 0;
        callBack.onFinished(20, new LoginResult(null));
        if (accountActionCallback != null) {
            accountActionCallback.onAccountLogout();
        }
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Answers 200 when the server says the order is paid, 201 otherwise.
     */
    public void pay(final PayInfo payInfo, final ApiCallBack<PayResult> callBack) {
        // The PayInfo itself is the JSON body, under Gson's default field names such as orderId.
        post("pay", payInfo, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int ret, JSONObject content) {
                // Only ret 1 counts as paid. A network failure arrives as ret 0 and answers 201.
                if (ret != 1) {
                    callBack.onFinished(201, new PayResult(payInfo));
                    return;
                }
                // Event 4's map holds the activity under "context" beside the order's amount,
                // product name, product id and currency. The observers run before the game hears
                // 200.
                HashMap<String, Object> params = new HashMap<>();
                params.put("context", activity);
                params.put("amount", payInfo.getAmount());
                params.put("product_name", payInfo.getProductName());
                params.put("product_id", payInfo.getProductId());
                params.put("currency_code", payInfo.getCurrencyCode());
                notifyObservers(new EventMessage(4, params));
                callBack.onFinished(200, new PayResult(payInfo));
            }
        });
    }

    /**
     * Posts the body's JSON to the server, and answers the reply's ret and content. A failed
     * request answers ret 0.
     */
    private void post(final String path, Object body, final ApiCallBack<JSONObject> callBack) {
        // Gson leaves out null fields by default, so a PayInfo with no role has no "roleInfo" in
        // the body.
        StringEntity entity = new StringEntity(new Gson().toJson(body), "utf-8");
        new AsyncHttpClient().post(activity, CoreConfig.getInstance(activity).getServerUrl() + path, entity,
                "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d(path + " response = " + response);
                        // A reply without ret reads as 0, the same as a failure, and a missing
                        // content object arrives as null.
                        callBack.onFinished(response.optInt("ret"), response.optJSONObject("content"));
                    }

                    // JsonHttpResponseHandler picks one of the two failure overloads by whether
                    // the error body parsed as JSON, so both report ret 0.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        Log.e(path + " failed: " + e);
                        callBack.onFinished(0, null);
                    }

                    // Taken when the error body is not JSON, or is empty.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        Log.e(path + " failed: " + e);
                        callBack.onFinished(0, null);
                    }
                });
    }

    /**
     * Tells the observers the role event in the bundle's "action".
     */
    public void uploadUserData(Bundle bundle) {
        // Missing bundle keys become null fields, and "role_rank" fills the role level.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(bundle.getString("role_id"));
        roleInfo.setRoleName(bundle.getString("role_name"));
        roleInfo.setServerId(bundle.getString("server_id"));
        roleInfo.setRoleLevel(bundle.getString("role_rank"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("context", activity);
        params.put("role_info", roleInfo);
        // The event code is the bundle's "action" taken as is; Bundle.getInt gives 0 when it is
        // absent.
        notifyObservers(new EventMessage(bundle.getInt("action"), params));
    }

    public void trackEvent(String eventName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("context", activity);
        params.put("event_name", eventName);
        // Every custom event uses code 12, with its name under "event_name".
        notifyObservers(new EventMessage(12, params));
    }

    /**
     * Shares the link: 300 when shared, 301 when cancelled, 302 when there is no link.
     */
    public void facebookShare(final String title, final String url, String desc, String quote,
                              final ApiCallBack<FacebookResult> callBack) {
        // Run on the UI thread, because the share dialog is UI.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookShareDialog.share(activity, title, url, callBack);
            }
        });
    }

    /**
     * Keeps the device's first non-loopback IPv4 address, which the next Model carries.
     */
    public void getIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // search stops at the first IPv4 address that is not loopback. A device with only
            // loopback or IPv6 addresses saves nothing and keeps any earlier value.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        SPUtil.saveToSharedPreferences(activity, "ip_address", address.getHostAddress(), SP_FILE);
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("no network interfaces: " + e.getMessage());
        }
    }

    /**
     * The lifecycle and result hooks from here on are empty and exist to satisfy ISDKInterfaces.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
