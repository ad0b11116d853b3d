/*
 * Each test starts from a launched activity with the game page loaded and the bridge taken from
 * it, then calls bridge methods with the JSON strings a page would pass. A result is checked both
 * by what reaches the page, through callback, and by what reaches the analytics logs. Where a test
 * needs a server answer the backend doesn't give, the backend is stopped, a scripted server
 * answers on the same port, and the backend is started again in finally.
 */
package com.selvalin.overseah5shellsdk;

import static com.selvalin.overseah5shellsdk.TestSupport.callback;
import static com.selvalin.overseah5shellsdk.TestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.logic.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The bridge, called as the page calls it, with the page's callbacks read from the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameJsImplTest {

    /**
     * A buy request for the onBuy callback; real_pay_money 1999 is later reported as revenue
     * 19.99, that is, divided by 100.
     */
    private static final String ORDER = "{\"callback\":\"onBuy\",\"params\":{\"order_id\":\"o-1\","
            + "\"product_id\":\"gems_100\",\"product_name\":\"100 gems\",\"currency\":\"USD\",\"real_pay_money\":1999}}";

    private BackendServer backend;
    private H5GameActivity activity;
    private H5GameJsImpl bridge;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.grantNecessaryPermissions();
        activity = TestSupport.launch().get();
        // Every test relies on SDK init having succeeded and the page having loaded.
        assertTrue(TestSupport.gameLoaded());
        bridge = TestSupport.bridge(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * True when any line logged under tag so far starts with start, so a false result covers every
     * earlier line.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void initLoginLogoutAndUserType() throws Exception {
        bridge.init("{\"callback\":\"onInit\"}");
        // With init done at launch, the page's init answers ret 1.
        assertEquals(1, callback(activity, "onInit").getInt("ret"));

        backend.stop();
        // Every /login request gets ret 0, so the login callback reports ret 0.
        HttpServer refusing = TestSupport.serve(TestSupport.serverPort(), "/login", body -> "{\"ret\":0,\"content\":\"banned\"}");
        try {
            bridge.login("{\"callback\":\"onRefused\"}");
            assertEquals(0, callback(activity, "onRefused").getInt("ret"));
        } finally {
            refusing.stop(0);
            backend = TestSupport.startBackend();
        }

        // The saved offset is read at login: the welcome toast sits at the top with y offset 48,
        // and the mask drops horizontal gravity bits before comparing.
        activity.getSharedPreferences("velvonex_file", Context.MODE_PRIVATE).edit().putString("auto_dialog_y", "48").commit();
        bridge.login("{\"callback\":\"onLogin\"}");
        JSONObject login = callback(activity, "onLogin");
        assertEquals(1, login.getInt("ret"));
        String uid = login.getJSONObject("content").getString("uid");
        Toast welcome = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, welcome.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(48, welcome.getYOffset());

        // The page's login response with the returned uid sets the AccountManager user and logs a
        // login to both analytics.
        bridge.onLoginRsp("{\"params\":{\"code\":0,\"loginInfo\":{\"uid\":\"" + uid + "\",\"token\":\"t\"}}}");
        assertEquals(uid, AccountManager.newInstance().getUser().getUid());
        assertTrue(logged("AppsFlyer", "trackEvent: af_login"));
        assertTrue(logged("FirebaseAnalytics", "logEvent: login"));
        bridge.getUserType("{\"callback\":\"onType\"}");
        // user_type is "1" while a user is set; after logout getUserType answers ret 0.
        assertEquals("1", callback(activity, "onType").getJSONObject("content").getString("user_type"));

        bridge.logout("{\"callback\":\"onLogout\"}");
        // Logout posts two tasks, and running them one at a time lets each loaded URL be read
        // before the next replaces it: first the onLogout callback, then mir_on_logout.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The regex strips javascript:onLogout( and the closing parenthesis, leaving the JSON
        // argument.
        assertEquals(1, new JSONObject(lastUrl(activity).replaceAll("^javascript:onLogout\\((.*)\\)$", "$1")).getInt("ret"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:mir_on_logout()", lastUrl(activity));
        assertNull(AccountManager.newInstance().getUser());
        bridge.getUserType("{\"callback\":\"onType2\"}");
        assertEquals(0, callback(activity, "onType2").getInt("ret"));
    }

    @Test
    public void buyIsUnpaidUnlessTheServerSaysPaid() throws Exception {
        bridge.buy(ORDER);
        // The backend's pay answer leaves the order unpaid: ret 0 and no af_purchase event.
        assertEquals(0, callback(activity, "onBuy").getInt("ret"));
        assertFalse(logged("AppsFlyer", "trackEvent: af_purchase"));

        backend.stop();
        // A paid answer, in the test alone: the backend stand-in never answers paid.
        HttpServer paid = TestSupport.serve(TestSupport.serverPort(), "/pay", body -> "{\"ret\":1,\"content\":{}}");
        try {
            // A new callback name keeps callback from reading the earlier onBuy result.
            bridge.buy(ORDER.replace("onBuy", "onPaid"));
            assertEquals(1, callback(activity, "onPaid").getInt("ret"));
            assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream()
                    .anyMatch(log -> log.msg.startsWith("trackEvent: af_purchase") && log.msg.contains("af_revenue=19.99")));
            assertTrue(logged("FirebaseAnalytics", "logEvent: ecommerce_purchase"));
        } finally {
            paid.stop(0);
            backend = TestSupport.startBackend();
        }
    }

    @Test
    public void roleDataAndTrackedEventsReachAnalytics() {
        bridge.uploadUserData("{\"params\":{\"action\":2,\"role_id\":\"r-7\",\"role_name\":\"Hero\",\"server_id\":\"s1\",\"role_level\":\"3\"}}");
        // Action 2 with role fields logs complete_create_role with role_id; idle runs the posted
        // logging before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent: complete_create_role") && log.msg.contains("role_id=r-7")));
        bridge.uploadUserData("{\"params\":{\"action\":1,\"role_id\":\"r-7\"}}");
        // Every action from 13 to 28 is sent, so all their event names reach the name check below.
        for (int action = 13; action <= 28; action++) {
            bridge.uploadUserData("{\"params\":{\"action\":" + action + ",\"role_id\":\"r-7\"}}");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FirebaseAnalytics", "logEvent: enter_server"));
        // Firebase takes an event name of at most 40 letters, digits and underscores, from a letter.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .allMatch(log -> log.msg.matches("logEvent: [A-Za-z]\\w{0,39} Bundle\\[.*")));

        // A page event reaches both analytics; af_purchase sent this way reaches Firebase but not
        // AppsFlyer.
        bridge.trackEvent("{\"params\":{\"event_name\":\"tutorial_done\"}}");
        assertTrue(logged("AppsFlyer", "trackEvent: tutorial_done"));
        assertTrue(logged("FirebaseAnalytics", "logEvent: tutorial_done"));
        bridge.trackEvent("{\"params\":{\"event_name\":\"af_purchase\"}}");
        assertTrue(logged("FirebaseAnalytics", "logEvent: af_purchase"));
        assertFalse(logged("AppsFlyer", "trackEvent: af_purchase"));
    }

    @Test
    public void deviceSdkInfoShareAndIpAddress() throws Exception {
        // getDevice and getSdkInfo return JSON strings; device_id matches DeviceInfo's UUID, and
        // package matches the app id.
        JSONObject device = new JSONObject(bridge.getDevice());
        assertEquals(DeviceInfo.getInstance(activity).getDeviceUUID(activity), device.getString("device_id"));
        assertEquals(BuildConfig.APPLICATION_ID, device.getString("package"));
        JSONObject sdk = new JSONObject(bridge.getSdkInfo());
        assertEquals("10086", sdk.getString("game_id"));
        assertEquals("1.0.0", sdk.getString("sdk_ver"));

        // Template for a share request: the first %s is the callback name, the second the content
        // URL.
        String share = "{\"callback\":\"%s\",\"params\":{\"contentTitle\":\"Join me\",\"contentUrl\":\"%s\"}}";
        bridge.facebookShare(String.format(share, "onShare", "https://example.com/game"));
        // Confirming the share dialog answers ret 1, and declining it answers ret 2.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, callback(activity, "onShare").getInt("ret"));
        bridge.facebookShare(String.format(share, "onCancel", "https://example.com/game"));
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, callback(activity, "onCancel").getInt("ret"));
        // With earlier dialogs cleared, a null latest dialog shows that the empty URL opened none
        // and was answered ret 0.
        ShadowAlertDialog.reset();
        bridge.facebookShare(String.format(share, "onEmpty", ""));
        assertEquals(0, callback(activity, "onEmpty").getInt("ret"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // getIPAddress stores the device address where a new Model picks it up; it must be a
        // dotted IPv4 address other than loopback.
        bridge.getIPAddress();
        String ip = new JSONObject(new Model(activity).toString()).getString("ip");
        assertTrue(ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
    }
}
