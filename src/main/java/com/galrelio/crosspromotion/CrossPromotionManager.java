/*
 * Decides when to show a cross-promotion banner and keeps its state across launches in the default
 * SharedPreferences: the campaign config as JSON, the number of times it was shown and the day of
 * the year it was last shown. On the first init it restores the saved config, starts the image
 * download and requests a fresh config from the server. It requests again at most once an hour
 * after a config was saved. A new or changed config replaces the saved one and rebuilds the
 * dialog. A response of another type, or a null one, clears the config, the dialog and the count.
 * The dialog is ready only after its image has downloaded on a background thread and been handed
 * back on the main thread. checkAndShowOnActivity shows it when the count is below the campaign
 * maximum, enough days have passed and a network is connected.
 */
package com.galrelio.crosspromotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.gazeus.canasta.R;
import com.google.gson.Gson;
import com.galrelio.crosspromotion.request.CrossPromotionConfigData;
import com.galrelio.crosspromotion.request.CrossPromotionConfigRequest;
import com.galrelio.crosspromotion.request.ICrossPromotionRequestCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public enum CrossPromotionManager {
    INSTANCE;

    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final int CONFIG_UPDATE_REFRESH_TIME_IN_MILLISECONDS = 1 * 60 * 60 * 1000; //1h
    /**
     * Only a config of this type is kept; any other type removes the saved campaign.
     */
    private static final String CROSS_PROMOTION_TYPE_DIRECT_LINK = "DIRECT_LINK";

    /**
     * Stores a day of the year, 1 to 366, with no year attached.
     */
    private static final String SAVED_LAST_DAY_WAS_SHOWN_KEY = "cpSavedLastDayWasShownKey";
    private static final String SAVED_CONFIG_DATA_KEY = "cpSavedConfigDataKey";
    private static final String SAVED_NUM_VISUALIZATIONS_KEY = "cpSavedNumVisualizations";

    private static final Gson GSON = new Gson();

    private Context context;

    /**
     * Guards the one-time setup in init for the life of the process. The context is still
     * reassigned on every call.
     */
    private boolean isFirstTime = true;

    //State control
    private CrossPromotionBannerDialog popupBanner;
    /**
     * Mirrors the JSON saved under SAVED_CONFIG_DATA_KEY. createPopupBanner compares this
     * reference to drop image downloads that belong to a replaced campaign.
     */
    private CrossPromotionConfigData savedConfigData;
    /**
     * Kept in memory only, so it is 0 at each process start and the first call always requests.
     * Only saveNewConfigData sets it, so a response equal to the saved config leaves it unchanged.
     */
    private long lastTimeConfigWasUpdated;
    /**
     * Count of banners shown, reset to 0 only by clearNumVisualizations.
     */
    private int numVisualizations;

    public void init(Context context) {

        this.context = context;

        //do this only the first time
        if (isFirstTime) {
            loadData();
            updateConfigJson();
            // If no day was ever recorded, today counts as the last day shown. With an interval of
            // 3 days and a first run on day 100, the first banner can appear on day 103.
            checkAndSaveFirstTimeBannerShown();
            isFirstTime = false;
        }

    }

    public void checkAndShowOnActivity(FragmentActivity activity) {

        // Passing the application context means the singleton keeps that context rather than the
        // activity.
        init(activity.getApplicationContext());

        // popupBanner is non-null only once an image has been downloaded and decoded, so nothing
        // can show before that.
        if (popupBanner != null) {

            if (isVisualizationAllowed() && isDisplayIntervalConditionMet() && isInternetAvailable()) {
                showBanner(activity);
            }
        }

        // The refresh runs after the check, so a newly received config only affects later calls.
        updateConfigJson();
    }

    private void showBanner(FragmentActivity activity) {
        if (popupBanner != null && activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            popupBanner.show(fm, "fragment_crosspromotion");
            // The day and the count are recorded only when the dialog was actually shown.
            saveBannerShownToday();
            updateNumVisualizations();
        }
    }

    private void updateConfigJson() {

        long currentTime = System.currentTimeMillis();
        //check if was never updated or if the refresh timeout was reached
        if (lastTimeConfigWasUpdated == 0 ||
                (currentTime - lastTimeConfigWasUpdated >= CONFIG_UPDATE_REFRESH_TIME_IN_MILLISECONDS)) {
            // The request sends the application id from the string resources and the device
            // language code, such as "en".
            CrossPromotionConfigRequest.INSTANCE.loadConfigJson(context.getResources().getString(R.string.application_id), Locale.getDefault().getLanguage(), new ICrossPromotionRequestCallback() {
                @Override
                public void onResponseReceived(CrossPromotionConfigData response) {
                    processReceivedConfigData(response);
                }

                @Override
                public void onError() {
                    //nothing to do
                }
            });
        }
    }

    private void checkAndSaveFirstTimeBannerShown() {
        // -1 is the marker for no recorded day.
        int lastDayBannerWasShown = PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_LAST_DAY_WAS_SHOWN_KEY, -1);
        if (lastDayBannerWasShown < 0) {
            saveBannerShownToday();
        }
    }

    private void loadData() {
        //load the number os visualizations
        numVisualizations = PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_NUM_VISUALIZATIONS_KEY, 0);

        String savedConfigFile = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_CONFIG_DATA_KEY, null);

        if (savedConfigFile != null) {
            savedConfigData = GSON.fromJson(savedConfigFile, CrossPromotionConfigData.class);
            // This starts the image download for the restored campaign, so a banner can be ready
            // before the server answers.
            createPopupBanner();
        }
    }

    private void processReceivedConfigData(CrossPromotionConfigData configData) {

        if (configData != null && configData.getCrossPromotionTypeEnum().equals(CROSS_PROMOTION_TYPE_DIRECT_LINK)) {

            //if is the first time that we are receiving a configData
            if (savedConfigData == null) {
                saveNewConfigData(configData);
            } else { //if we are receiving a different configData

                // Only these four fields count as a change. A different maxVisualization or type
                // alone keeps the old config.
                if (savedConfigData.getCampaignId() != configData.getCampaignId()
                        || !savedConfigData.getImageURL().equals(configData.getImageURL())
                        || !savedConfigData.getCrossPromotionValue().equals(configData.getCrossPromotionValue())
                        || savedConfigData.getDisplayInterval() != configData.getDisplayInterval()) {

                    saveNewConfigData(configData);
                }
            }
        } else {
            //configuration is not of type direct link, should remove it
            savedConfigData = null;
            // Dropping the dialog makes checkAndShowOnActivity skip showing until a new
            // direct-link config arrives.
            popupBanner = null;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(SAVED_CONFIG_DATA_KEY);
            editor.commit();
            clearNumVisualizations();
        }
    }

    private void saveNewConfigData(CrossPromotionConfigData configData) {
        savedConfigData = configData;
        // The config is replaced in memory before the download starts, so a download still running
        // for the previous config fails the identity check when it finishes.
        createPopupBanner();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SAVED_CONFIG_DATA_KEY, configData.toJsonString());
        editor.commit();
        lastTimeConfigWasUpdated = System.currentTimeMillis();
    }

    private void createPopupBanner() {
        if (context != null) {
            // The old dialog is cleared right away, so the previous campaign cannot be shown while
            // the new image loads.
            popupBanner = null;
            final CrossPromotionBannerDialog banner = new CrossPromotionBannerDialog();
            final CrossPromotionConfigData config = savedConfigData;
            final String imageURL = savedConfigData.getImageURL();
            final String clickURL = savedConfigData.getCrossPromotionValue();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            //download the image off the main thread; on the main thread the banner is kept for showing
            //once it has its image, if its campaign is still the saved one
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(imageURL).openConnection();
                        // decodeStream returns null for data it cannot decode, and the check below
                        // then leaves no banner.
                        final Bitmap imageBitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        connection.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageBitmap != null && savedConfigData == config) {
                                    banner.loadBanner(imageBitmap, clickURL);
                                    popupBanner = banner;
                                }
                            }
                        });
                    } catch (Exception e) {
                        // On failure popupBanner stays null, and nothing is shown until another
                        // config triggers a new download.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Only the day of the year is returned, so differences jump across New Year;
     * isDisplayIntervalConditionMet treats a negative difference as enough time passed.
     */
    private int getCurrentDayValue() {
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return dayOfYear;
    }

    private void saveBannerShownToday() {
        int today = getCurrentDayValue();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SAVED_LAST_DAY_WAS_SHOWN_KEY, today);
        editor.commit();
    }

    private void updateNumVisualizations() {
        numVisualizations++;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SAVED_NUM_VISUALIZATIONS_KEY, numVisualizations);
        editor.commit();
    }

    private void clearNumVisualizations() {
        numVisualizations = 0;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(SAVED_NUM_VISUALIZATIONS_KEY, numVisualizations);
        editor.commit();
    }

    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isDisplayIntervalConditionMet() {

        boolean isConditionMet = false;

        int lastDayBannerWasShown = PreferenceManager.getDefaultSharedPreferences(context).getInt(SAVED_LAST_DAY_WAS_SHOWN_KEY, -1);

        //if there is a saved value for last day was shown and there is configData
        if (lastDayBannerWasShown > 0 && savedConfigData != null) {
            int today = getCurrentDayValue();

            // With last day 100, today 102 and an interval of 3, the difference is 2 and the
            // banner waits. With last day 360 and today 5, the difference is -355, which counts as
            // met.
            int amountOfDaysAfterLastDayWasShown = today - lastDayBannerWasShown;

            isConditionMet = (amountOfDaysAfterLastDayWasShown < 0
                    || amountOfDaysAfterLastDayWasShown >= savedConfigData.getDisplayInterval());
        }

        return isConditionMet;
    }

    private boolean isVisualizationAllowed() {

        boolean isAllowed = true;

        if (savedConfigData != null) {
            // With a maximum of 3, shows happen at counts 0, 1 and 2; after the third show the
            // count is 3 and the banner is blocked. Without a config this returns true, but the
            // interval check then fails.
            isAllowed = (numVisualizations < savedConfigData.getMaxVisualization());
        }

        return isAllowed;
    }
}
