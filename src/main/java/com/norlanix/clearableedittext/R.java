package com.norlanix.clearableedittext;

public final class R {
    public static final class drawable {
        public static final int clear = 2130837688;
        public static final int common_input_box_clear = 2130837697;
        public static final int ic_launcher = 2130837753;
        public static final int orca_login_inputfield = 2130837831;
        public static final int orca_login_inputfield_background = 2130837832;
        public static final int orca_login_inputfield_pressed = 2130837833;
    }

    public static final class id {
        public static final int clearable_button_clear = 2131296560;
        public static final int clearable_edit = 2131296559;
    }

    public static final class layout {
        public static final int clearable_edit_text = 2130903110;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int AppTheme = 2131230727;
        public static final int default_font = 2131230826;
    }
}
