package com.soltedex.localizedappnamelib;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130771970;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131034121;
        public static final int common_signin_btn_dark_text_default = 2131034112;
        public static final int common_signin_btn_dark_text_disabled = 2131034114;
        public static final int common_signin_btn_dark_text_focused = 2131034115;
        public static final int common_signin_btn_dark_text_pressed = 2131034113;
        public static final int common_signin_btn_default_background = 2131034120;
        public static final int common_signin_btn_light_text_default = 2131034116;
        public static final int common_signin_btn_light_text_disabled = 2131034118;
        public static final int common_signin_btn_light_text_focused = 2131034119;
        public static final int common_signin_btn_light_text_pressed = 2131034117;
        public static final int common_signin_btn_text_dark = 2131034122;
        public static final int common_signin_btn_text_light = 2131034123;
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int common_full_open_on_phone = 2130837505;
        public static final int common_ic_googleplayservices = 2130837506;
        public static final int common_signin_btn_icon_dark = 2130837507;
        public static final int common_signin_btn_icon_disabled_dark = 2130837508;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837509;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837510;
        public static final int common_signin_btn_icon_disabled_light = 2130837511;
        public static final int common_signin_btn_icon_focus_dark = 2130837512;
        public static final int common_signin_btn_icon_focus_light = 2130837513;
        public static final int common_signin_btn_icon_light = 2130837514;
        public static final int common_signin_btn_icon_normal_dark = 2130837515;
        public static final int common_signin_btn_icon_normal_light = 2130837516;
        public static final int common_signin_btn_icon_pressed_dark = 2130837517;
        public static final int common_signin_btn_icon_pressed_light = 2130837518;
        public static final int common_signin_btn_text_dark = 2130837519;
        public static final int common_signin_btn_text_disabled_dark = 2130837520;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837521;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837522;
        public static final int common_signin_btn_text_disabled_light = 2130837523;
        public static final int common_signin_btn_text_focus_dark = 2130837524;
        public static final int common_signin_btn_text_focus_light = 2130837525;
        public static final int common_signin_btn_text_light = 2130837526;
        public static final int common_signin_btn_text_normal_dark = 2130837527;
        public static final int common_signin_btn_text_normal_light = 2130837528;
        public static final int common_signin_btn_text_pressed_dark = 2130837529;
        public static final int common_signin_btn_text_pressed_light = 2130837530;
        public static final int ic_plusone_medium_off_client = 2130837531;
        public static final int ic_plusone_small_off_client = 2130837532;
        public static final int ic_plusone_standard_off_client = 2130837533;
        public static final int ic_plusone_tall_off_client = 2130837534;
        public static final int notify_panel_notification_icon_bg = 2130837535;
    }

    public static final class id {
        public static final int adjust_height = 2131296256;
        public static final int adjust_width = 2131296257;
        public static final int appIcon = 2131296276;
        public static final int approveCellular = 2131296269;
        public static final int buttonRow = 2131296272;
        public static final int cancelButton = 2131296268;
        public static final int description = 2131296282;
        public static final int downloaderDashboard = 2131296261;
        public static final int none = 2131296258;
        public static final int notificationLayout = 2131296275;
        public static final int pauseButton = 2131296267;
        public static final int progressAsFraction = 2131296262;
        public static final int progressAsPercentage = 2131296263;
        public static final int progressAverageSpeed = 2131296265;
        public static final int progressBar = 2131296264;
        public static final int progressTimeRemaining = 2131296266;
        public static final int progress_bar = 2131296281;
        public static final int progress_bar_frame = 2131296280;
        public static final int progress_text = 2131296277;
        public static final int resumeOverCellular = 2131296273;
        public static final int splashImage = 2131296259;
        public static final int statusText = 2131296260;
        public static final int textPausedParagraph1 = 2131296270;
        public static final int textPausedParagraph2 = 2131296271;
        public static final int time_remaining = 2131296279;
        public static final int title = 2131296278;
        public static final int wifiSettingsButton = 2131296274;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int status_bar_ongoing_event_progress_bar = 2130903041;
    }

    public static final class raw {
        public static final int gtm_analytics = 2130968576;
    }

    public static final class string {
        public static final int app_name = 2131099676;
        public static final int common_android_wear_notification_needs_update_text = 2131099651;
        public static final int common_android_wear_update_text = 2131099664;
        public static final int common_android_wear_update_title = 2131099662;
        public static final int common_google_play_services_enable_button = 2131099660;
        public static final int common_google_play_services_enable_text = 2131099659;
        public static final int common_google_play_services_enable_title = 2131099658;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099653;
        public static final int common_google_play_services_install_button = 2131099657;
        public static final int common_google_play_services_install_text_phone = 2131099655;
        public static final int common_google_play_services_install_text_tablet = 2131099656;
        public static final int common_google_play_services_install_title = 2131099654;
        public static final int common_google_play_services_invalid_account_text = 2131099668;
        public static final int common_google_play_services_invalid_account_title = 2131099667;
        public static final int common_google_play_services_needs_enabling_title = 2131099652;
        public static final int common_google_play_services_network_error_text = 2131099666;
        public static final int common_google_play_services_network_error_title = 2131099665;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099649;
        public static final int common_google_play_services_notification_needs_update_title = 2131099650;
        public static final int common_google_play_services_notification_ticker = 2131099648;
        public static final int common_google_play_services_unknown_issue = 2131099669;
        public static final int common_google_play_services_unsupported_text = 2131099671;
        public static final int common_google_play_services_unsupported_title = 2131099670;
        public static final int common_google_play_services_update_button = 2131099672;
        public static final int common_google_play_services_update_text = 2131099663;
        public static final int common_google_play_services_update_title = 2131099661;
        public static final int common_open_on_phone = 2131099675;
        public static final int common_signin_button_text = 2131099673;
        public static final int common_signin_button_text_long = 2131099674;
        public static final int kilobytes_per_second = 2131099708;
        public static final int notification_download_complete = 2131099688;
        public static final int notification_download_failed = 2131099689;
        public static final int state_completed = 2131099695;
        public static final int state_connecting = 2131099693;
        public static final int state_downloading = 2131099694;
        public static final int state_failed = 2131099707;
        public static final int state_failed_cancelled = 2131099706;
        public static final int state_failed_fetching_url = 2131099704;
        public static final int state_failed_sdcard_full = 2131099705;
        public static final int state_failed_unlicensed = 2131099703;
        public static final int state_fetching_url = 2131099692;
        public static final int state_idle = 2131099691;
        public static final int state_paused_by_request = 2131099698;
        public static final int state_paused_network_setup_failure = 2131099697;
        public static final int state_paused_network_unavailable = 2131099696;
        public static final int state_paused_roaming = 2131099701;
        public static final int state_paused_sdcard_unavailable = 2131099702;
        public static final int state_paused_wifi_disabled = 2131099700;
        public static final int state_paused_wifi_unavailable = 2131099699;
        public static final int state_unknown = 2131099690;
        public static final int text_button_cancel = 2131099686;
        public static final int text_button_cancel_verify = 2131099687;
        public static final int text_button_pause = 2131099684;
        public static final int text_button_resume = 2131099685;
        public static final int text_button_resume_cellular = 2131099679;
        public static final int text_button_wifi_settings = 2131099680;
        public static final int text_paused_cellular = 2131099677;
        public static final int text_paused_cellular_2 = 2131099678;
        public static final int text_validation_complete = 2131099682;
        public static final int text_validation_failed = 2131099683;
        public static final int text_verifying_download = 2131099681;
        public static final int time_remaining = 2131099709;
        public static final int time_remaining_notification = 2131099710;
    }

    public static final class style {
        public static final int ButtonBackground = 2131230723;
        public static final int NotificationText = 2131230720;
        public static final int NotificationTextSecondary = 2131230724;
        public static final int NotificationTextShadow = 2131230721;
        public static final int NotificationTitle = 2131230722;
        public static final int UnityThemeSelector = 2131230725;
    }

    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        static {
            int[] attrIds = new int[3];
            attrIds[0] = 2130771968;
            attrIds[1] = 2130771969;
            attrIds[2] = 2130771970;
            LoadingImageView = attrIds;
        }
    }
}
