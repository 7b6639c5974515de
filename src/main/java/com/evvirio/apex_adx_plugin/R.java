package com.evvirio.apex_adx_plugin;

public final class R {
    private R() {}

    public static final class id {
        public static int progress_bar_id = 2131297631;

        private id() {}
    }

    public static final class layout {
        public static int progress_bar_layout = 2131493184;

        private layout() {}
    }

    public static final class color {
        public static int black = 2131099695;
        public static int blue = 2131099696;
        public static int collect = 2131099715;
        public static int gold = 2131099725;
        public static int gold_light = 2131099726;
        public static int main_color = 2131099771;
        public static int purple_200 = 2131099795;
        public static int purple_500 = 2131099796;
        public static int purple_700 = 2131099797;
        public static int teal_200 = 2131099829;
        public static int teal_700 = 2131099830;
        public static int white = 2131099834;

        private color() {}
    }

    public static final class drawable {
        public static int background_with_rounded_corners = 2131230826;
        public static int btn_back = 2131230983;
        public static int btn_close = 2131230988;
        public static int btn_reward = 2131230993;
        public static int btn_reward_bg = 2131230994;
        public static int button_background = 2131230995;
        public static int circular_progress_drawable = 2131230996;
        public static int icon_back = 2131231015;
        public static int icon_hongbao = 2131231016;
        public static int icon_money = 2131231017;
        public static int icon_reward_tips = 2131231018;
        public static int icon_withdraw = 2131231019;
        public static int reward_bg = 2131231373;
        public static int rounded_rect_background = 2131231375;

        private drawable() {}
    }

    public static final class style {
        public static int Base_Theme_ApexAdxAdPlugin = 2131820606;
        public static int Theme_ApexAdxAdPlugin = 2131820843;

        private style() {}
    }

}
