package com.example.imagescan;

public final class R {
    public static final class drawable {
        public static final int albums_bg = 2130837635;
        public static final int albums_icon_bg = 2130837636;
        public static final int friends_sends_pictures_no = 2130837743;
        public static final int friends_sends_pictures_select_icon_selected = 2130837744;
        public static final int friends_sends_pictures_select_icon_unselected = 2130837745;
        public static final int ic_launcher = 2130837753;
        public static final int pictures_select_icon = 2130837854;
    }

    public static final class id {
        public static final int child_grid = 2131296750;
        public static final int child_image = 2131296579;
        public static final int framelayout = 2131296577;
        public static final int group_count = 2131296581;
        public static final int group_image = 2131296580;
        public static final int group_title = 2131296582;
    }

    public static final class layout {
        public static final int activity_main = 2130903071;
        public static final int grid_child_item = 2130903115;
        public static final int grid_group_item = 2130903116;
        public static final int show_image_activity = 2130903180;
    }

    public static final class menu {
        public static final int activity_main = 2131558406;

    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099687;
        public static final int menu_settings = 2131099688;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230825;
        public static final int AppTheme = 2131230727;
    }
}
