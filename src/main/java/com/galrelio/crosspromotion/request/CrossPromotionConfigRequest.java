/*
 * Builds the campaign URL for an application and locale, fetches it with Fetcher and parses the
 * body into CrossPromotionConfigData. Both a missing body and malformed JSON end in onError; a
 * parsed result, including null, goes to onResponseReceived.
 */
package com.galrelio.crosspromotion.request;

import com.gazeus.currency.http.Fetcher;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public enum CrossPromotionConfigRequest {
    INSTANCE;

    /**
     * loadConfigJson replaces %APPLICATION% and %LOCALE% as plain text.
     */
    private static final String CONFIG_JSON_URL = "http://www.crosspromo.example/site/crosspromotion/getCampaign?applicationName=%APPLICATION%&locale=%LOCALE%";
    private static final Gson GSON = new Gson();

    private ICrossPromotionRequestCallback callback;

    public void loadConfigJson(String application, String locale, ICrossPromotionRequestCallback pCallback) {

        // The callback is a single shared field that the listener reads when the fetch completes,
        // so a newer call replaces the callback of a fetch still in progress.
        callback = pCallback;
        String url = CONFIG_JSON_URL.replace("%APPLICATION%", application);
        url = url.replace("%LOCALE%", locale);

        Fetcher fetcher = new Fetcher();
        fetcher.fetch(url, new Fetcher.FetcherListener() {
            @Override
            public void onFetchResponse(String content) {
                if (content != null) {
                    CrossPromotionConfigData configData;
                    try {
                        configData = GSON.fromJson(content, CrossPromotionConfigData.class);
                    } catch (JsonSyntaxException e) {
                        // The status code is not passed on, so the caller cannot tell a parse
                        // failure from a connection failure.
                        onFetchFailed(Fetcher.HttpStatusCode.UNKNOWN);
                        return;
                    }

                    if (callback != null) {
                        callback.onResponseReceived(configData);
                    }
                } else {
                    onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
            }

            @Override
            public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });

    }
}
