/*
 * Checks how request signs are built and that the device id persists. Both tests use the
 * "velvonex_file" preferences, where the test puts the device_uuid and ip_address that the Model
 * is expected to pick up.
 */
package com.velvonex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.UrlParamsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignAndDeviceIdTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("velvonex_file", Context.MODE_PRIVATE);

    @Test
    public void theSignIsTheMd5OfTheSortedFieldsAndTheKey() throws Exception {
        // commit writes at once, so the values are in place before the Model reads them.
        prefs.edit().putString("device_uuid", "dev-1").putString("ip_address", "10.0.0.5").commit();
        Model model = new Model(context);
        // The time is read back from the model so that the expected string uses the same
        // timestamp.
        long time = new JSONObject(model.toString()).getLong("time");
        // Fields are joined as key=value in alphabetical key order with "&", and the key follows
        // the time with no separator.
        String expected = Cryptography.md5("app_id=10086&device_id=dev-1&ip=10.0.0.5&sdk_version=1.0.0&time="
                + time + "h5shell-dev-key");
        assertEquals(expected, UrlParamsUtil.getSign(context, model));
        // Setting the sign leaves the result the same, so the sign field is not part of what gets
        // signed.
        model.setSign(expected);
        assertEquals(expected, UrlParamsUtil.getSign(context, model));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.md5("abc"));
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKept() {
        // A second call answers the same id, and the id is found stored under device_uuid.
        String first = DeviceInfo.getInstance(context).getDeviceUUID(context);
        assertEquals(first, DeviceInfo.getInstance(context).getDeviceUUID(context));
        assertEquals(first, prefs.getString("device_uuid", null));
    }
}
