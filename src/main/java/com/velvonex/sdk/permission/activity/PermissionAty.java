/*
 * Runs a runtime-permission request inside its own Activity and reports the outcome through a
 * static callback. atyRequestPermission stores the permission list and callback in static fields
 * and starts this Activity, whose onCreate asks the system for all permissions at once. Each
 * result is recorded as never-ask names plus a "necessary_permission" flag. The flow then ends
 * with code 0 when everything is granted, or shows a dialog that retries, guides the user to
 * settings, or ends with code 4. The static fields are cleared when the finishing Activity is
 * destroyed.
 */
package com.velvonex.sdk.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velvonex.sdk.permission.AgentRuntimeRational;
import com.velvonex.sdk.permission.PermissionUISetting;
import com.velvonex.sdk.permission.api.DeniedExecutor;
import com.velvonex.sdk.permission.api.NeverAskSelectedExecutor;
import com.velvonex.sdk.permission.api.PermissionRequestCallback;
import com.velvonex.sdk.permission.api.SettingPageGuideExecutor;
import com.velvonex.sdk.permission.checker.PermissionChecker;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.permission.widget.DeniedDialogImpl;
import com.velvonex.sdk.permission.widget.NeverAskSelectedDialogImpl;
import com.velvonex.sdk.permission.widget.SettingPageGuideDialogImpl;
import com.velvonex.sdk.utils.SPUtil;

import java.util.List;

public final class PermissionAty extends Activity {

    private static final int REQUEST_CODE = 9191; // 运行时权限请求码
    /**
     * Both request codes are 9191, so the check in onActivityResult accepts any result that
     * carries 9191.
     */
    private static final int AGENT_PERMISSION_REQUEST_CODE = 9191; // 系统权限代理层请求码
    /**
     * These are static so the launcher can hand them over before the Activity exists, and every
     * instance shares them until onDestroy clears them.
     */
    private static PermissionRequestCallback requestCallback; // 回调
    private static List<PermissionParam> allPermissions; // 所有需要申请的权限

    public static final String VELVONEX_NEVER_ASK_PERMISSION = "VELVONEX_NEVER_ASK_PERMISSION"; // SP中保存不再提示的权限

    /**
     * 代理层权限请求入口
     */
    public static void atyRequestPermission(Activity activity, List<PermissionParam> permissions, PermissionRequestCallback callback) {
        // A second call before the first flow ends replaces the stored list and callback for
        // whichever instance is running.
        requestCallback = callback;
        allPermissions = permissions;
        Intent intent = new Intent(activity, PermissionAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先申请一次权限
        innerRequestPermission();
    }

    /**
     * 内部申请权限
     */
    private void innerRequestPermission() {

        // Without a stored list or callback, for example after onDestroy cleared them, the
        // Activity closes at once and no callback fires.
        if (allPermissions == null || requestCallback == null) {
            finish();
            return;
        }

        // Below Android 6.0 (API 23) no request is made, so this call produces no result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 申请权限
            requestPermissions(AgentRuntimeRational.getPermissionsArray(allPermissions), REQUEST_CODE);
        }

    }

    /**
     * 引导用户设置权限
     */
    public static void openPermissionSetting(Activity activity) {
        PermissionUISetting.getInstance().goToSettingPage(activity);
    }

    /**
     * Android6.0以后的运行时权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Never-ask choices are recorded before the request code is checked, so every result
        // updates the stored string.
        saveNeverAskPermission(permissions, grantResults);
        // 如果不是运行时权限申请的回调
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result, as when the request is cancelled, leaves the screen open with no
        // callback and no dialog.
        if (grantResults.length <= 0) {
            return;
        }
        // 标识必要权限已经申请过一次
        SPUtil.saveToSharedPreferences(getApplicationContext(), "necessary_permission", true, "velvonex_file");

        // Denials are re-read from the checker for the whole stored list rather than taken from
        // grantResults.
        List<PermissionParam> deniedAtyPermissions = AgentRuntimeRational.getDeniedPermissions(PermissionChecker.getInstance(), this, allPermissions);
        if (deniedAtyPermissions.size() == 0) {
            // 全部权限都已经申请成功
            finish();

            // finish() only schedules destruction, so the static callback is still set when it
            // runs right after.
            requestCallback.callback(0);
        } else if (neverAskSelected(this, deniedAtyPermissions)) {
            // 权限被禁提示是否去系统设置页面设置
            handleNeverAskSelected(this, deniedAtyPermissions);
        } else {
            // 提示是否继续申请权限
            showDeniedDialog(this, deniedAtyPermissions);
        }

    }

    /**
     * Appends a permission name plus "#" to the stored string when that permission was denied and
     * the system no longer shows a rationale for it. Because of the break, at most one name is
     * added per result: two such denials add only the first.
     */
    private void saveNeverAskPermission(String[] permissions, int[] grantResults) {

        String str = SPUtil.getStringFromSharedPreferences(getApplicationContext(), VELVONEX_NEVER_ASK_PERMISSION, "velvonex_file");
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                str += permissions[i] + "#";
                break;
            }

        }
        SPUtil.saveToSharedPreferences(getApplicationContext(), VELVONEX_NEVER_ASK_PERMISSION, str, "velvonex_file");

    }

    /**
     * 处理用户选择过被再也不提示的权限
     */
    private void handleNeverAskSelected(final Context context, final List<PermissionParam> deniedAtyPermissions) {
        // Resume opens the settings page; cancel ends the flow with code 4.
        NeverAskSelectedDialogImpl.getInstance().showDialog(context, deniedAtyPermissions, new NeverAskSelectedExecutor() {
            @Override
            public void resume() {
                openPermissionSetting(PermissionAty.this);
            }

            @Override
            public void cancel() {
                exitGame();
            }
        });
    }

    /**
     * 提示是否继续授权
     * @param context
     * @param deniedAtyPermissions
     */
    private void showDeniedDialog(final Context context, final List<PermissionParam> deniedAtyPermissions) {
        // Resume repeats the request; cancel leads to a second dialog offering the settings page,
        // so the user sees two prompts before the flow exits.
        DeniedDialogImpl.getInstance().showDialog(context, deniedAtyPermissions, new DeniedExecutor() {
            @Override
            public void resume() {
                innerRequestPermission();
            }

            @Override
            public void cancel() {
                settingPageGuiding(context, deniedAtyPermissions);
            }
        });
    }

    /**
     * 引导用户设置权限
     * @param context
     * @param deniedAtyPermissions
     */
    private void settingPageGuiding(final Context context, final List<PermissionParam> deniedAtyPermissions) {
        SettingPageGuideDialogImpl.getInstance().showDialog(context, deniedAtyPermissions, new SettingPageGuideExecutor() {
            @Override
            public void resume() {
                openPermissionSetting(PermissionAty.this);
            }

            @Override
            public void cancel() {
                exitGame();
            }
        });
    }

    /**
     * 退出游戏
     */
    private void exitGame() {
        // Finishes first and then reports code 4; as on success, the callback fires before
        // onDestroy clears it.
        finish();
        requestCallback.callback(4);
    }

    /**
     * 判断权限是否被再也不提示
     *
     * @param context
     * @return 如果用户选中不在提示过某个权限返回true，否则返回false
     */
    public static boolean neverAskSelected(Context context, List<PermissionParam> permission) {
        boolean result = false;
        String str = SPUtil.getStringFromSharedPreferences(context, VELVONEX_NEVER_ASK_PERMISSION, "velvonex_file");
        if (str == null || TextUtils.isEmpty(str)) {
            return result;
        }
        for (int i = 0; i < permission.size(); i++) {
            // Matching is a substring test against the "#"-joined string, and the first match
            // returns true.
            if (str.contains(permission.get(i).getPermission())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 系统权限代理层Activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果不是系统权限代理层的回调
        if (requestCode != AGENT_PERMISSION_REQUEST_CODE) {
            return;
        }

        List<PermissionParam> deniedPermissions = AgentRuntimeRational.getDeniedPermissions(PermissionChecker.getInstance(), this, allPermissions);
        List<PermissionParam> grantedPermissions = AgentRuntimeRational.getGrantedPermissions(PermissionChecker.getInstance(), this, allPermissions);

        // Permissions are rechecked after returning, for instance from the settings page. Any
        // remaining denial starts a new request whether or not some were granted, since both later
        // branches do the same.
        if (deniedPermissions.size() == 0) {
            // 设置过后，全部权限都已经申请成功
            finish();
            requestCallback.callback(0);
        } else if (grantedPermissions.size() == 0) {
            // 设置过后，还是有权限未授权，继续申请
            innerRequestPermission();
        } else {
            // 设置过后，有权限未授权，有权限已授权，继续申请
            innerRequestPermission();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the flow has ended, the caller's list and callback are let go.
        if (isFinishing()) {
            requestCallback = null;
            allPermissions = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so back cannot dismiss the screen; the flow ends through a
        // grant or a dialog choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
