/*
 * Holds one order as plain string fields, which the game sets and the purchase event reads back.
 * Gson turns the whole object, minus unset fields, into the body of the pay request. Amount, count
 * and rate are strings, so the server receives them as JSON strings, such as "amount":"4.99".
 */
package com.velvonex.sdk.bean;

/**
 * An order, as the game hands it to the SDK. Its JSON is what the pay endpoint gets.
 */
public class PayInfo {

    private String orderId;
    private String currencyCode;
    private String productName;
    private String productId;
    private String velvonexProductId;
    private String productDescribe;
    private String count;
    private String amount;
    private String notifyUrl;
    private String rate;
    /**
     * Nested as a JSON object in the pay body when set.
     */
    private RoleInfo roleInfo;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVelvonexProductId(String velvonexProductId) {
        this.velvonexProductId = velvonexProductId;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
