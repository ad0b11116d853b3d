/*
 * Checks that the shared web cache downloads a script URL once and then answers it itself, while
 * an HTML page and a javascript: URL are passed through. A local server counts every request it
 * gets, so the test can tell a cached answer from a fresh download.
 */
package com.selvalin.overseah5shellsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.selvalin.overseah5shellsdk.cache.WebViewCacheInterceptorInst;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebViewCacheInterceptorInstTest {

    /**
     * Reads the whole response body as UTF-8. A null response fails here with a
     * NullPointerException, not with an assertion.
     */
    private static String read(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aStaticResourceIsDownloadedOnceThenServedFromDisk() throws Exception {
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 takes any free port. Every path gets the same script, and each request adds one
        // to downloads.
        HttpServer server = TestSupport.serve(0, "/", body -> {
            downloads.incrementAndGet();
            return "var level = 1;";
        });
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A new address each run: the cache folder outlives the test.
        String script = base + "game.js?run=" + System.nanoTime();
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        try {
            assertEquals("var level = 1;", read(cache.interceptRequest(script)));
            // Null means the WebView loads the address itself, so nothing is downloaded for these
            // two.
            assertNull(cache.interceptRequest(base + "index.html"));
            assertNull(cache.interceptRequest("javascript:mir_on_pause()"));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so this text can only come from the first download. The count
        // staying at 1 shows no second request was made.
        assertEquals("var level = 1;", read(cache.interceptRequest(script)));
        assertEquals(1, downloads.get());
    }
}
