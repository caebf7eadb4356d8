package com.dou361.update;

public final class R {
    public R() {
    }

    public static final class drawable {
        public static final int jjdxm_common_gradient_green = 2130837605;
        public static final int jjdxm_common_gradient_orange = 2130837606;
        public static final int jjdxm_common_gradient_red = 2130837607;
        public static final int jjdxm_update_btn_check_off_focused_holo_light = 2130837608;
        public static final int jjdxm_update_btn_check_off_holo_light = 2130837609;
        public static final int jjdxm_update_btn_check_off_pressed_holo_light = 2130837610;
        public static final int jjdxm_update_btn_check_on_focused_holo_light = 2130837611;
        public static final int jjdxm_update_btn_check_on_holo_light = 2130837612;
        public static final int jjdxm_update_btn_check_on_pressed_holo_light = 2130837613;
        public static final int jjdxm_update_button_cancel_bg_selector = 2130837614;
        public static final int jjdxm_update_button_check_selector = 2130837615;
        public static final int jjdxm_update_button_close_bg_selector = 2130837616;
        public static final int jjdxm_update_button_ok_bg_selector = 2130837617;
        public static final int jjdxm_update_close_bg_normal = 2130837618;
        public static final int jjdxm_update_close_bg_tap = 2130837619;
        public static final int jjdxm_update_dialog_bg = 2130837620;
        public static final int jjdxm_update_title_bg = 2130837621;
        public static final int jjdxm_update_wifi_disable = 2130837622;

        public drawable() {
        }
    }

    public static final class string {
        public static final int jjdxm_update_action_cancel = 2131165262;
        public static final int jjdxm_update_action_continue = 2131165263;
        public static final int jjdxm_update_action_pause = 2131165264;
        public static final int jjdxm_update_dialog_installapk = 2131165265;
        public static final int jjdxm_update_gprscondition = 2131165266;
        public static final int jjdxm_update_ignore = 2131165267;
        public static final int jjdxm_update_installnow = 2131165268;
        public static final int jjdxm_update_newversion = 2131165269;
        public static final int jjdxm_update_notnow = 2131165270;
        public static final int jjdxm_update_targetsize = 2131165271;
        public static final int jjdxm_update_updatecontent = 2131165272;
        public static final int jjdxm_update_updatenow = 2131165273;
        public static final int jjdxm_update_updatetitle = 2131165274;

        public string() {
        }
    }

    public static final class layout {
        public static final int jjdxm_download_notification = 2130968637;
        public static final int jjdxm_update_dialog = 2130968638;

        public layout() {
        }
    }

    public static final class id {
        public static final int jjdxm_update_content = 2131624221;
        public static final int jjdxm_update_frame = 2131624218;
        public static final int jjdxm_update_icon_view = 2131624210;
        public static final int jjdxm_update_id_cancel = 2131624224;
        public static final int jjdxm_update_id_check = 2131624222;
        public static final int jjdxm_update_id_close = 2131624220;
        public static final int jjdxm_update_id_ok = 2131624223;
        public static final int jjdxm_update_notification = 2131624214;
        public static final int jjdxm_update_notification_controller = 2131624211;
        public static final int jjdxm_update_progress_bar = 2131624217;
        public static final int jjdxm_update_progress_text = 2131624216;
        public static final int jjdxm_update_rich_notification_cancel = 2131624213;
        public static final int jjdxm_update_rich_notification_continue = 2131624212;
        public static final int jjdxm_update_title = 2131624215;
        public static final int jjdxm_update_wifi_indicator = 2131624219;

        public id() {
        }
    }
}
