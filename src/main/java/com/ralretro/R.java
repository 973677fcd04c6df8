package com.ralretro;

public final class R {
    public static final class color {
        public static final int red = 2131034128;
    }

    public static final class drawable {
        public static final int btn_browser = 2130837664;
        public static final int btn_browser2 = 2130837665;
        public static final int child_image = 2130837687;
        public static final int default_bg = 2130837723;
        public static final int expander_ic_maximized = 2130837741;
        public static final int expander_ic_minimized = 2130837742;
        public static final int ic_launcher = 2130837753;
        public static final int qq_arrow = 2130837875;
        public static final int user_group = 2130838012;
    }

    public static final class id {
        public static final int childto = 2131296558;
        public static final int groupIcon = 2131296557;
        public static final int groupto = 2131296585;
        public static final int home_expandableListView = 2131296752;
    }

    public static final class layout {
        public static final int child = 2130903109;
        public static final int group = 2130903118;
        public static final int group_header = 2130903119;
        public static final int main = 2130903153;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello = 2131099669;
    }
}
