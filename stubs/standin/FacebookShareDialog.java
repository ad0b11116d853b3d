/*
 * Stand-in for Facebook sharing, a social service that is not rebuilt here: a plain dialog that
 * previews the title and the link.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

public class FacebookShareDialog {

    /**
     * Share answers 300 and Cancel 301. An empty link answers 302 and shows no dialog.
     */
    public static void share(Activity activity, String title, String link, final ApiCallBack<FacebookResult> callBack) {
        if (TextUtils.isEmpty(link)) {
            callBack.onFinished(302, new FacebookResult());
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onFinished(which == DialogInterface.BUTTON_POSITIVE ? 300 : 301, new FacebookResult());
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Share to Facebook")
                .setMessage(title + "\n" + link)
                .setCancelable(false)
                .setPositiveButton("Share", listener)
                .setNegativeButton("Cancel", listener)
                .show();
    }
}
