/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): there is no store on this machine.
 * See BillingClient.
 */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static class Builder {

        private final BillingResult billingResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            billingResult.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            billingResult.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return billingResult;
        }
    }
}
