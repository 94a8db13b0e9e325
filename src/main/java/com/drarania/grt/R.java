package com.drarania.grt;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int activity_grt_debug = 2131558430;

        private layout() {
        }
    }

    public static final class id {
        public static int back_tv = 2131361943;
        public static int btn_buy_suc = 2131362066;
        public static int btn_change_installtime = 2131362067;
        public static int btn_ecpm_1 = 2131362070;
        public static int btn_ecpm_2 = 2131362071;
        public static int btn_recover_installtime = 2131362077;
        public static int edit_advalue = 2131362236;
        public static int edit_price = 2131362239;
        public static int tv_installTime = 2131363367;

        private id() {
        }
    }
}
