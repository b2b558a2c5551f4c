package com.galrelio.bi.mobile_tracker;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f01001f;
        public static final int adSizes=0x7f010020;
        public static final int adUnitId=0x7f010021;
        public static final int imageAspectRatio=0x7f0100a6;
        public static final int imageAspectRatioAdjust=0x7f0100a5;
        public static final int circleCrop=0x7f0100a7;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020061;
        public static final int common_ic_googleplayservices = 0x7f020076;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0e001e;
        public static final int adjust_width = 0x7f0e001f;
        public static final int none = 0x7f0e0010;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0b0007;
    }
    public static final class string {
        public static final int accept = 0x7f070100;

        public static final int auth_google_play_services_client_facebook_display_name = 0x7f070111;
        public static final int auth_google_play_services_client_google_display_name = 0x7f070112;

        public static final int common_google_play_services_api_unavailable_text = 0x7f070024;
        public static final int common_google_play_services_enable_button = 0x7f070025;
        public static final int common_google_play_services_enable_text = 0x7f070026;
        public static final int common_google_play_services_enable_title = 0x7f070027;
        public static final int common_google_play_services_install_button = 0x7f070028;
        public static final int common_google_play_services_install_text_phone = 0x7f070029;
        public static final int common_google_play_services_install_text_tablet = 0x7f07002a;
        public static final int common_google_play_services_install_title = 0x7f07002b;
        public static final int common_google_play_services_invalid_account_text = 0x7f07002c;
        public static final int common_google_play_services_invalid_account_title = 0x7f07002d;
        public static final int common_google_play_services_network_error_text = 0x7f07002e;
        public static final int common_google_play_services_network_error_title = 0x7f07002f;
        public static final int common_google_play_services_notification_ticker = 0x7f070030;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070033;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070034;
        public static final int common_google_play_services_unknown_issue = 0x7f070035;
        public static final int common_google_play_services_unsupported_text = 0x7f070036;
        public static final int common_google_play_services_unsupported_title = 0x7f070037;
        public static final int common_google_play_services_update_button = 0x7f070038;
        public static final int common_google_play_services_update_text = 0x7f070039;
        public static final int common_google_play_services_update_title = 0x7f07003a;
        public static final int common_google_play_services_updating_text = 0x7f07003b;
        public static final int common_google_play_services_updating_title = 0x7f07003c;

        public static final int common_open_on_phone = 0x7f07003e;

        public static final int create_calendar_message = 0x7f070113;

        public static final int create_calendar_title = 0x7f070114;

        public static final int decline = 0x7f070117;

        public static final int store_picture_message = 0x7f07011d;

        public static final int store_picture_title = 0x7f07011e;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0a0103;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f01001f, 0x7f010020, 0x7f010021
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
            0x7f0100a5, 0x7f0100a6, 0x7f0100a7
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    };
}
