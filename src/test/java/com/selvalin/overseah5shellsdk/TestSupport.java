package com.selvalin.overseah5shellsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velvonex.sdk.configuration.CoreConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.BackendServer;

/**
 * Starts the game activity as Android does, and runs the main looper while the tests wait.
 */
final class TestSupport {

    static String serverUrl() {
        return CoreConfig.getInstance(RuntimeEnvironment.getApplication()).getServerUrl();
    }

    static BackendServer startBackend() throws IOException {
        return BackendServer.start(serverUrl());
    }

    static void grantNecessaryPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates, starts and resumes H5GameActivity. It is never destroyed: onDestroy ends the JVM.
     */
    static ActivityController<H5GameActivity> launch() {
        H5GameActivity.isInit = H5GameActivity.IS_NOT_INIT;
        return Robolectric.buildActivity(H5GameActivity.class).setup();
    }

    /**
     * Runs the main looper until done, or until the time is up. Answers done's last answer.
     */
    static boolean idleUntil(BooleanSupplier done, long millis) {
        return idleUntil(done, millis, Duration.ZERO);
    }

    /**
     * As idleUntil, and the looper's clock moves on by clockStep each round, so delayed tasks run.
     */
    static boolean idleUntil(BooleanSupplier done, long millis, Duration clockStep) {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Clicks a button of the latest dialog, and runs what the click posted.
     */
    static void clickDialogButton(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the game page. A refused or failed request is asked again after a delay, so the
     * looper's clock runs five times as fast as the wait.
     */
    static boolean gameLoaded() {
        return idleUntil(() -> H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS, 10000, Duration.ofMillis(100));
    }

    static String lastUrl(H5GameActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    static H5GameJsImpl bridge(H5GameActivity activity) {
        return (H5GameJsImpl) shadowOf(activity.mWebView).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME);
    }

    /**
     * Waits for the page's callback method, and answers the JSON that it was called with.
     */
    static JSONObject callback(H5GameActivity activity, String method) throws JSONException {
        String prefix = "javascript:" + method + "(";
        idleUntil(() -> String.valueOf(lastUrl(activity)).startsWith(prefix), 10000);
        String url = lastUrl(activity);
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    /**
     * A server of the test's own on 127.0.0.1 (port 0: any free port). It answers each request to
     * the path with the text that answer makes of its body.
     */
    static HttpServer serve(int port, String path, Function<String, String> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = answer.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static int serverPort() {
        return URI.create(serverUrl()).getPort();
    }
}
