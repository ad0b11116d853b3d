package com.selvalin.overseah5shellsdk;

import static org.junit.Assert.assertTrue;

import com.selvalin.overseah5shellsdk.conf.Constants;
import com.selvalin.overseah5shellsdk.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.BackendServer;

/**
 * Starts the app under Robolectric: the backend stand-in, then H5GameActivity through create,
 * start and resume, until the WebView has loaded the game address or 20 s have passed. It fails
 * when the game page was not loaded. Run it alone: mvn -q test -Dtest=H5GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        System.out.println("backend stand-in listening at " + TestSupport.serverUrl());
        try {
            TestSupport.grantNecessaryPermissions();
            H5GameActivity activity = TestSupport.launch().get();
            boolean loaded = TestSupport.idleUntil(() -> H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS, 20000,
                    Duration.ofMillis(20));
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("VelvonexSDK")) {
                if (log.msg.startsWith("jh oversea sdk init retCode")) {
                    System.out.println("SDK init: " + log.msg);
                } else if (log.msg.startsWith("GET_H5GAME_URL params")) {
                    System.out.println("game-URL request to " + Constants.getH5GameUrl(activity) + ": " + log.msg);
                } else if (log.msg.startsWith("response = ")) {
                    System.out.println("game-URL " + log.msg);
                }
            }
            System.out.println("WebView loaded: " + TestSupport.lastUrl(activity));
            System.out.println("NOTCHPROPERTY: " + DeviceUtil.getStringValue(activity, "NOTCHPROPERTY"));
            assertTrue("the game page was not loaded", loaded);
        } finally {
            backend.stop();
        }
    }
}
