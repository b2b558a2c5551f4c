/*
 * Receives the outcome of a config request: either the parsed data or a failure with no details.
 */
package com.galrelio.crosspromotion.request;

public interface ICrossPromotionRequestCallback {
    public void onResponseReceived(CrossPromotionConfigData response);
    public void onError();
}
