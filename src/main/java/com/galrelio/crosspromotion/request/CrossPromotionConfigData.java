/*
 * Holds one campaign's settings, filled by Gson from the server response and written back as JSON
 * for storage; the JSON keys match the field names.
 */
package com.galrelio.crosspromotion.request;

import com.google.gson.Gson;

import java.io.Serializable;

public class CrossPromotionConfigData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so Gson leaves it out of the JSON, like serialVersionUID.
     */
    private static final Gson GSON = new Gson();

    /**
     * Upper bound on how many times the banner is shown, compared with the stored count.
     */
    private int maxVisualization;
    private int campaignId;
    /**
     * The manager keeps a campaign only when this equals "DIRECT_LINK".
     */
    private String crossPromotionTypeEnum;
    /**
     * Number of days between shows, compared with a day-of-year difference.
     */
    private int displayInterval;
    /**
     * For a direct link, this is the URL opened when the banner is tapped.
     */
    private String crossPromotionValue;
    private String imageURL;

    public int getMaxVisualization() {
        return maxVisualization;
    }

    public void setMaxVisualization(int maxVisualization) {
        this.maxVisualization = maxVisualization;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getCrossPromotionTypeEnum() {
        return crossPromotionTypeEnum;
    }

    public void setCrossPromotionTypeEnum(String crossPromotionTypeEnum) {
        this.crossPromotionTypeEnum = crossPromotionTypeEnum;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    public String getCrossPromotionValue() {
        return crossPromotionValue;
    }

    public void setCrossPromotionValue(String crossPromotionValue) {
        this.crossPromotionValue = crossPromotionValue;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Gives the string the manager saves and later parses back with fromJson.
     */
    public String toJsonString(){
        return GSON.toJson(this);
    }

}
