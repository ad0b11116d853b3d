/*
 * Stand-in for the notchtools library, which no registry here serves: only the members that the
 * shell calls, written from its callers.
 */
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {

    void onNotchPropertyCallback(NotchProperty notchProperty);
}
