package com.welratra.ui.actionsheet;

public final class R {
    public static final class anim {
        public static final int selectsheet_push_bottom_in = 2130968588;
        public static final int selectsheet_push_bottom_in2 = 2130968589;
        public static final int selectsheet_push_bottom_out = 2130968590;
    }

    public static final class dimen {
        public static final int padding_large = 2131165196;
        public static final int padding_medium = 2131165195;
        public static final int padding_small = 2131165194;
    }
 
    public static final class drawable {
        public static final int ic_launcher = 2130837753;
        public static final int selectsheet_background = 2130837894;
        public static final int selectsheet_button = 2130837895;
        public static final int selectsheet_button_normal = 2130837896;
        public static final int selectsheet_button_pressed = 2130837897;
        public static final int selectsheet_cancel = 2130837898;
        public static final int selectsheet_cancel_normal = 2130837899;
        public static final int selectsheet_special = 2130837900;
        public static final int selectsheet_special_normal = 2130837901;
        public static final int selectsheet_special_pressed = 2130837902;
    }

    public static final class id {
        public static final int btn_pick_photo = 2131296745;
        public static final int btn_take_photo = 2131296744;
        public static final int select_sheet_list_item_btn = 2131296741;
        public static final int selectsheet_dialog_cancel_btn = 2131296740;
        public static final int selectsheet_dialog_content_LV = 2131296737;
        public static final int selectsheet_dialog_content_viewgroup = 2131296736;
        public static final int selectsheet_dialog_menu_viewgroup = 2131296738;
        public static final int selectsheet_dialog_ok_btn = 2131296739;
        public static final int selectsheet_dialog_title_TV = 2131296735;
        public static final int selectsheet_popupwindow_cancel_btn = 2131296747;
        public static final int selectsheet_popupwindow_content_viewgroup = 2131296743;
        public static final int selectsheet_popupwindow_menu_viewgroup = 2131296746;
        public static final int selectsheet_popupwindow_title_TV = 2131296742;
    }

    public static final class layout {
        public static final int activity_main = 2130903071;
        public static final int select_sheet_dialog_layout = 2130903173;
        public static final int select_sheet_list_item_layout = 2130903174;
        public static final int select_sheet_popupwindow_layout = 2130903175;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int Actionsheet_Theme = 2131230730;
        public static final int AnimBottom = 2131230728;
        public static final int AppTheme = 2131230727;
        public static final int PopupAnimation = 2131230729;
    }
}
