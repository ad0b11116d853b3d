/*
 * Robolectric tests of H5GameActivity against a local backend that setUp starts fresh for each
 * test, with the necessary permissions granted before launch. They cover the splash-then-WebView
 * start, retries on bad game-URL answers, the WebView's bridge and link handling, SDK init
 * failure, first-launch preferences, the exit dialog, pause and resume calls into the page, and
 * analytics at start. Tests that need an answer the backend doesn't give stop it and serve that
 * path on the same port.
 */
package com.selvalin.overseah5shellsdk;

import static com.selvalin.overseah5shellsdk.TestSupport.gameLoaded;
import static com.selvalin.overseah5shellsdk.TestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.selvalin.overseah5shellsdk.utils.DeviceUtil;
import com.selvalin.overseah5shellsdk.wiget.H5CacheWebView;
import com.sun.net.httpserver.HttpServer;
import com.velvonex.sdk.configuration.CoreConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    /**
     * Reassigned when a test restarts the server, so tearDown stops the current one.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Granting first keeps the launch from starting PermissionAty, the path that
        // PermissionAtyTest covers.
        TestSupport.grantNecessaryPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void launchShowsSplashThenLoadsGameAddress() throws Exception {
        // With no server up, the game-address request can't succeed, so the activity stays on its
        // splash ImageView and starts nothing else.
        backend.stop();
        H5GameActivity activity = TestSupport.launch().get();
        assertTrue(shadowOf(activity).getContentView() instanceof ImageView);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Bringing the server back lets a later request succeed; the content view then turns from
        // the splash into the WebView.
        backend = TestSupport.startBackend();
        assertTrue(gameLoaded());
        assertEquals(TestSupport.serverUrl() + "game/index.html", lastUrl(activity));
        assertEquals(activity.mWebView, shadowOf(activity).getContentView());
    }

    @Test
    public void badAnswersAreAskedAgainUntilAGoodOne() throws Exception {
        backend.stop();
        // Served in order, one per request: ret 0, then ret 1 with an empty game_address, then a
        // usable address. poll returns null once they run out.
        LinkedList<String> answers = new LinkedList<>(Arrays.asList(
                "{\"ret\":0,\"content\":\"busy\"}",
                "{\"ret\":1,\"content\":{\"game_address\":\"\"}}",
                "{\"ret\":1,\"content\":{\"game_address\":\"http://127.0.0.1/game.html\"}}"));
        List<String> bodies = new ArrayList<>();
        HttpServer server = TestSupport.serve(TestSupport.serverPort(), "/game_url", body -> {
            // Keeps each request body so the count and the sign can be checked.
            bodies.add(body);
            return answers.poll();
        });
        try {
            H5GameActivity activity = TestSupport.launch().get();
            // A bad answer is asked again only after a delay: not while the looper's clock stands.
            assertTrue(TestSupport.idleUntil(() -> H5GameActivity.isInit == H5GameActivity.INIT_FAIL, 10000));
            assertFalse(TestSupport.idleUntil(() -> bodies.size() > 1, 1000));
            assertTrue(gameLoaded());
            assertEquals("http://127.0.0.1/game.html", lastUrl(activity));
            // Three requests in all: the empty address was asked again just like ret 0, and
            // nothing followed the usable one.
            assertEquals(3, bodies.size());
            // The sign is 32 lower-case hex digits, the form Cryptography.md5 returns.
            assertTrue(new JSONObject(bodies.get(0)).getString("sign").matches("[0-9a-f]{32}"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void inflatedWebViewGetsTheBridgeAndKeepsOnlyTheGameSite() {
        H5GameActivity activity = TestSupport.launch().get();
        // Built with the two-argument constructor that layout inflation uses, here with null
        // attributes.
        H5CacheWebView view = new H5CacheWebView(activity, null);
        assertNotNull(shadowOf(view).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        String game = TestSupport.serverUrl() + "game/index.html";
        view.loadUrl(game);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link off the game's server goes out as an ACTION_VIEW intent, while the view keeps the
        // game page.
        client.shouldOverrideUrlLoading(view, "https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertEquals(game, shadowOf(view).getLastLoadedUrl());
        // A link under the game's server loads in the view itself.
        client.shouldOverrideUrlLoading(view, TestSupport.serverUrl() + "game/level2.html");
        assertEquals(TestSupport.serverUrl() + "game/level2.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void initFailureShowsToastAndPageInitGetsRetZero() throws Exception {
        // Reflection reaches CoreConfig's private Properties; removing app_id makes the SDK init
        // fail at launch, and finally puts the value back.
        Field field = CoreConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(CoreConfig.getInstance(RuntimeEnvironment.getApplication()));
        String appId = (String) properties.remove("app_id");
        try {
            H5GameActivity activity = TestSupport.launch().get();
            assertEquals("channel init fail", ShadowToast.getTextOfLatestToast());
            assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);
            // A page init after the failure answers ret 0, seen in the callbackParams line under
            // the VelvonexSDK tag.
            TestSupport.bridge(activity).init("{\"callback\":\"onInit\"}");
            assertTrue(ShadowLog.getLogsForTag("VelvonexSDK").stream()
                    .anyMatch(log -> log.msg.startsWith("callbackParams = {\"ret\":0")));
        } finally {
            properties.setProperty("app_id", appId);
        }
    }

    @Test
    public void notchPropertyIsSavedAndDialogOffsetSetOnFirstLaunchOnly() throws Exception {
        H5GameActivity activity = TestSupport.launch().get();
        // The first launch saves the notch JSON under NOTCHPROPERTY, sets zjxjfirst and writes
        // auto_dialog_y as "0".
        String notch = TestSupport.bridge(activity).getNotchProperty();
        assertEquals(DeviceUtil.getStringValue(activity, "NOTCHPROPERTY"), notch);
        assertEquals(0, new JSONObject(notch).getInt("mMarginBottom"));
        assertTrue(DeviceUtil.getBooleanValue(activity, "zjxjfirst"));
        android.content.SharedPreferences sdkPrefs = activity.getSharedPreferences("velvonex_file", Context.MODE_PRIVATE);
        assertEquals("0", sdkPrefs.getString("auto_dialog_y", null));

        // commit writes synchronously, so the relaunch sees 42, and finding the first-launch flag
        // set it leaves the value alone.
        sdkPrefs.edit().putString("auto_dialog_y", "42").commit();
        TestSupport.launch();
        assertEquals("42", sdkPrefs.getString("auto_dialog_y", null));
    }

    @Test
    public void backAsksBeforeExit() {
        // Back opens a confirm dialog: its negative button keeps the game running, and its
        // positive one finishes the activity.
        H5GameActivity activity = TestSupport.launch().get();
        activity.onBackPressed();
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeCallThePageOnceLoaded() {
        ActivityController<H5GameActivity> controller = TestSupport.launch();
        assertTrue(gameLoaded());
        // idle runs the posted work after each lifecycle step, so the last URL is the javascript
        // call into the page.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mir_on_pause()", lastUrl(controller.get()));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mir_on_resume()", lastUrl(controller.get()));
    }

    @Test
    public void appStartReachesBothAnalytics() {
        TestSupport.launch();
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.startsWith("startTracking")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("logEvent: app_open")));
    }
}
