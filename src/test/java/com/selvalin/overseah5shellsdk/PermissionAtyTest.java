/*
 * Launches the game without granting the necessary permissions, so it starts PermissionAty. setUp
 * builds that activity from the started intent, and answer feeds it results for phone state and
 * storage in that order. The tests cover all granted, a plain denial with retry and then exit, and
 * don't-ask-again with the trip to the settings page.
 */
package com.selvalin.overseah5shellsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.velvonex.sdk.permission.activity.PermissionAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer;

/**
 * PermissionAty as the SDK's init starts it, when the necessary permissions are denied.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAtyTest {

    /**
     * Order matters: answer's result array matches this one index for index.
     */
    private static final String[] NECESSARY = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private BackendServer backend;
    private H5GameActivity game;
    private PermissionAty aty;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        game = TestSupport.launch().get();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionAty.class.getName(), started.getComponent().getClassName());
        aty = Robolectric.buildActivity(PermissionAty.class, started).setup().get();
        // The same request code is used for the settings page below.
        assertEquals(9191, shadowOf(aty).getLastRequestedPermission().requestCode);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void answer(int phone, int storage) {
        aty.onRequestPermissionsResult(9191, NECESSARY, new int[]{phone, storage});
    }

    @Test
    public void grantingAllAnswersZeroAndTheGameGoesOn() {
        // Granting in the package manager as well makes later permission checks agree with the
        // granted results.
        TestSupport.grantNecessaryPermissions();
        answer(GRANTED, GRANTED);
        assertTrue(aty.isFinishing());
        assertTrue(TestSupport.gameLoaded());
    }

    @Test
    public void aDenialOffersRetryThenSettingsOrExit() {
        // With a rationale to show, a denial takes the retry path rather than the don't-ask-again
        // one.
        for (String permission : NECESSARY) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(DENIED, DENIED);
        ShadowActivity.PermissionsRequest first = shadowOf(aty).getLastRequestedPermission();
        // Retry requests again, so a new request object replaces the first.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(aty).getLastRequestedPermission());

        answer(DENIED, DENIED);
        // Cancel on the retry dialog leads to a second dialog, and Exit there finishes both
        // PermissionAty and the game.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(aty.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void neverAskAgainLeadsToTheSettingsPageAndBack() {
        // Phone denied with no rationale counts as don't-ask-again: its name, followed by '#', is
        // saved in velvonex_file, and the granted storage permission is left out.
        answer(DENIED, GRANTED);
        String neverAsk = RuntimeEnvironment.getApplication().getSharedPreferences("velvonex_file", Context.MODE_PRIVATE)
                .getString(PermissionAty.VELVONEX_NEVER_ASK_PERMISSION, "");
        assertEquals(Manifest.permission.READ_PHONE_STATE + "#", neverAsk);
        // Settings opens the app's details settings page for a result, under the same request
        // code.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(aty).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(9191, settings.requestCode);

        ShadowActivity.PermissionsRequest before = shadowOf(aty).getLastRequestedPermission();
        // Returning with the permission still denied requests it again.
        shadowOf(aty).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(before, shadowOf(aty).getLastRequestedPermission());

        TestSupport.grantNecessaryPermissions();
        // Returning after a grant finishes PermissionAty, and the game goes on to load.
        shadowOf(aty).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(aty.isFinishing());
        assertTrue(TestSupport.gameLoaded());
    }
}
