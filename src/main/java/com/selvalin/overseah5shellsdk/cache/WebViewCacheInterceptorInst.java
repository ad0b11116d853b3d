/*
 * Serves WebView requests for static files from a disk cache in the temp directory, and downloads
 * each file into the cache the first time it is asked for. interceptRequest(WebResourceRequest)
 * passes only GET requests on to the URL overload. That overload filters by scheme and extension,
 * maps the URL to a cache file, downloads the file if it is absent, and wraps it in a
 * WebResourceResponse. Answering null hands the request back to the WebView. A file already in the
 * cache is served without asking the server again.
 */
package com.selvalin.overseah5shellsdk.cache;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A disk cache for the game's static resources. A GET for an http(s) script, style, image, audio
 * file or font is answered from the cache, and downloaded into it on a miss. Anything else is
 * left to the WebView.
 */
public class WebViewCacheInterceptorInst {

    /**
     * The extension is lower-cased before this lookup, so "APP.JS" matches "js".
     */
    private static final Set<String> STATIC_EXTENSIONS = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico",
            "mp3", "ogg", "wav", "m4a", "ttf", "otf", "woff", "woff2"));
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (!STATIC_EXTENSIONS.contains(extension)) {
            return null;
        }
        try {
            // The cache file is keyed on the whole URL, query included, so "app.js?v=3" and
            // "app.js?v=4" are cached as separate files.
            File file = cacheFile(url, extension);
            // A non-200 answer returns null, so the WebView fetches the resource itself. An
            // IOException reaches the catch below and has the same result.
            if (!file.exists() && !download(url, file)) {
                return null;
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new WebResourceResponse(mimeType, null, new FileInputStream(file));
        } catch (IOException e) {
            Log.e("cache of " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * On Android, java.io.tmpdir is the app's cache folder.
     */
    private File cacheFile(String url, String extension) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "webview_cache");
        return new File(dir, Cryptography.md5(url) + "." + extension);
    }

    /**
     * Downloads into a temporary file beside the cache file, then moves it in. Answers false
     * when the server does not answer 200.
     */
    private boolean download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            // createTempFile gives each download its own .part name in the cache folder, so two
            // requests for the same URL never write into one file. The cache file appears only
            // through the rename, once the data is complete.
            File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // When the rename fails, the part file is dropped, and the download still counts as
            // done if a cache file exists anyway.
            if (!part.renameTo(file)) {
                part.delete();
                return file.exists();
            }
            Log.d("cached " + url);
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
