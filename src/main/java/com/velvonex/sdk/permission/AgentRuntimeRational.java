/*
 * Splits a list of permission entries into those the checker reports as granted and those it
 * reports as denied, keeping the input order. It also turns entries into a plain array of
 * permission names.
 */
package com.velvonex.sdk.permission;

import android.content.Context;

import com.velvonex.sdk.permission.checker.PermissionChecker;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.ArrayList;
import java.util.List;

public class AgentRuntimeRational {

    public static String[] getPermissionsArray(List<PermissionParam> permissions) {
        String[] names = new String[permissions.size()];
        // One slot per entry, so an empty list gives an empty array.
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getPermission();
        }
        return names;
    }

    public static List<PermissionParam> getDeniedPermissions(PermissionChecker checker, Context context, List<PermissionParam> permissions) {
        return filter(checker, context, permissions, false);
    }

    public static List<PermissionParam> getGrantedPermissions(PermissionChecker checker, Context context, List<PermissionParam> permissions) {
        return filter(checker, context, permissions, true);
    }

    private static List<PermissionParam> filter(PermissionChecker checker, Context context, List<PermissionParam> permissions, boolean granted) {
        List<PermissionParam> result = new ArrayList<>();
        for (PermissionParam permission : permissions) {
            // An entry is kept when its grant state equals the wanted flag; duplicates in the
            // input stay duplicated.
            if (checker.isGranted(context, permission.getPermission()) == granted) {
                result.add(permission);
            }
        }
        return result;
    }
}
