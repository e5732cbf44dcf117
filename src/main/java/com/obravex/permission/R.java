package com.obravex.permission;

public final class R {
    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131689876;
        public static final int TextAppearance_Compat_Notification_Info = 2131689877;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689878;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689879;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689880;
        public static final int TextAppearance_Compat_Notification_Media = 2131689881;
        public static final int TextAppearance_Compat_Notification_Time = 2131689882;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689883;
        public static final int TextAppearance_Compat_Notification_Title = 2131689884;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689885;
        public static final int Widget_Compat_NotificationActionContainer = 2131690034;
        public static final int Widget_Compat_NotificationActionText = 2131690035;
        public static final int Widget_Support_CoordinatorLayout = 2131690050;
        public static final int Permission_Dialog = 2131689769;
        public static final int Permission_Transparent = 2131689770;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131624890;
        public static final int permission_cancel = 2131624796;
        public static final int permission_confirm = 2131624797;
        public static final int permission_title = 2131624799;
    }

    public static final class layout {

        public static final int view_permission_dialog = 2131427621;
        public static final int permission_check_activity = 2131427588;
        public static final int notification_action = 2131427572;
        public static final int notification_action_tombstone = 2131427573;
        public static final int notification_media_action = 2131427574;
        public static final int notification_media_cancel_action = 2131427575;
        public static final int notification_template_big_media = 2131427576;
        public static final int notification_template_big_media_custom = 2131427577;
        public static final int notification_template_big_media_narrow = 2131427578;
        public static final int notification_template_big_media_narrow_custom = 2131427579;
        public static final int notification_template_custom_big = 2131427580;
        public static final int notification_template_icon_group = 2131427581;
        public static final int notification_template_lines_media = 2131427582;
        public static final int notification_template_media = 2131427583;
        public static final int notification_template_media_custom = 2131427584;
        public static final int notification_template_part_chronometer = 2131427585;
        public static final int notification_template_part_time = 2131427586;
    }

    public static final class id {
        public static final int btn_positive = 2131296404;
        public static final int btn_negative = 2131296403;
        public static final int tag_transition_group = 2131297267;
        public static final int icon_group = 2131296817;
        public static final int action_divider = 2131296294;
        public static final int notification_background = 2131297036;
        public static final int action_image = 2131296295;
        public static final int media_actions = 2131296984;
        public static final int cancel_action = 2131296421;
        public static final int end_padder = 2131296552;
        public static final int chronometer = 2131296451;
        public static final int title = 2131297324;
        public static final int line1 = 2131296922;
        public static final int text2 = 2131297277;
        public static final int right_icon = 2131297127;
        public static final int left = 2131296916;
        public static final int forever = 2131296624;
        public static final int italic = 2131296854;
        public static final int line3 = 2131296923;
        public static final int right = 2131297125;
        public static final int action0 = 2131296267;
        public static final int async = 2131296323;
        public static final int info = 2131296836;
        public static final int action_container = 2131296292;
        public static final int icon = 2131296810;
        public static final int end = 2131296551;
        public static final int buttonLayout = 2131296406;
        public static final int status_bar_latest_event_content = 2131297251;
        public static final int right_side = 2131297128;
        public static final int time = 2131297309;
        public static final int notification_main_column_container = 2131297038;
        public static final int bottom = 2131296355;
        public static final int top = 2131297361;
        public static final int none = 2131297034;
        public static final int actions = 2131296303;
        public static final int contentView = 2131296482;
        public static final int text = 2131297274;
        public static final int start = 2131297236;
        public static final int message_content_root = 2131297006;
        public static final int notification_main_column = 2131297037;
        public static final int message = 2131297003;
        public static final int blocking = 2131296351;
        public static final int normal = 2131297035;
        public static final int message_content_view = 2131297007;
        public static final int action_text = 2131296302;
    }

}
