/*
 * Stand-in for the notchtools library, which no registry here serves: only the members that the
 * shell calls, written from its callers. It measures the notch from the window's display cutout.
 */
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class NotchTools {

    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    /**
     * Measures the notch for a full-screen window, where the content starts below the notch.
     * The notch is the cutout's safe inset at the top, on API 28+ once the decor view has insets.
     */
    public void fullScreenUseStatus(Activity activity, OnNotchCallBack callBack) {
        int statusBarHeight = 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
        int notchHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                notchHeight = cutout.getSafeInsetTop();
            }
        }
        callBack.onNotchPropertyCallback(new NotchProperty(notchHeight > 0, notchHeight, statusBarHeight, notchHeight));
    }
}
