/*
 * Stand-in for the notchtools library, which no registry here serves: only the members that the
 * shell calls, written from its callers.
 */
package notchtools.geek.com.notchtools.core;

/**
 * The screen's notch, in pixels.
 */
public class NotchProperty {

    private final boolean notch;
    private final int notchHeight;
    private final int statusBarHeight;
    private final int marginTop;

    public NotchProperty(boolean notch, int notchHeight, int statusBarHeight, int marginTop) {
        this.notch = notch;
        this.notchHeight = notchHeight;
        this.statusBarHeight = statusBarHeight;
        this.marginTop = marginTop;
    }

    public boolean isNotch() {
        return notch;
    }

    public int geNotchHeight() {
        return notchHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getMarginTop() {
        return marginTop;
    }
}
