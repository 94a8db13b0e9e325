package com.syvora.game;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int empty = 2131231166;
        public static int notification_small_icon = 2131231666;
        public static int splash_bg = 2131231714;

        private drawable() {
        }
    }

    public static final class id {
        public static int splash_image_layout = 2131363243;

        private id() {
        }
    }

    public static final class layout {
        public static int splash_image = 2131558929;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131755012;
        public static int icon_background = 2131755013;
        public static int icon_foreground = 2131755014;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int push_sound_g1_eve = 2131886094;
        public static int push_sound_g1_noon = 2131886095;
        public static int push_sound_g2_eve = 2131886096;
        public static int push_sound_g2_noon = 2131886097;
        public static int push_sound_g3_eve = 2131886098;
        public static int push_sound_g3_noon = 2131886099;
        public static int push_sound_g4_eve = 2131886100;
        public static int push_sound_g4_noon = 2131886101;
        public static int push_sound_g5_eve = 2131886102;
        public static int push_sound_g5_noon = 2131886103;

        private raw() {
        }
    }

    public static final class string {
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951742;
        public static int default_web_client_id = 2131951833;
        public static int gcm_defaultSenderId = 2131951924;
        public static int godot_project_name_string = 2131951925;
        public static int google_api_key = 2131951926;
        public static int google_app_id = 2131951927;
        public static int google_crash_reporting_api_key = 2131951928;
        public static int google_storage_bucket = 2131951929;
        public static int project_id = 2131952187;

        private string() {
        }
    }

    public static final class style {
        public static int GodotAppMainTheme = 2132017515;
        public static int GodotAppSplashTheme = 2132017516;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148226;
        public static int data_extraction_rules = 2132148228;
        public static int network_security_config = 2132148238;

        private xml() {
        }
    }
}
