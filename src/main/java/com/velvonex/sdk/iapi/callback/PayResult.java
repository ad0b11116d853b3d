/*
 * Wraps the order that was sent, for both the paid answer 200 and the failed answer 201.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.bean.PayInfo;

public class PayResult {

    private final PayInfo payInfo;

    public PayResult(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
