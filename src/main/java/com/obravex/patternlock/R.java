package com.obravex.patternlock;

public final class R {
  public static final class color {
    public static final int accent_color=0x7f060018;
    public static final int notification_action_color_filter=0x7f060106;
    public static final int notification_icon_bg_color=0x7f060107;
    public static final int notification_material_background_media_default_color=0x7f060108;
    public static final int patternlock_locus_error_line=0x7f06010a;
    public static final int patternlock_locus_line=0x7f06010b;
    public static final int patternlock_text_primary=0x7f06010c;
    public static final int patternlock_text_secondary=0x7f06010d;
    public static final int patternlock_text_warning=0x7f06010e;
    public static final int patternlock_theme_color=0x7f06010f;
    public static final int primary_text_default_material_dark=0x7f060118;
    public static final int ripple_material_light=0x7f060129;
    public static final int secondary_text_default_material_dark=0x7f06012b;
    public static final int secondary_text_default_material_light=0x7f06012c;
  }

  public static final class drawable {
    public static final int ic_fingerprint=0x7f080285;
    public static final int ic_fingerprint_error=0x7f080286;
    public static final int ic_fingerprint_success=0x7f080287;
    public static final int ic_pattern_round_original=0x7f080300;
    public static final int ic_pattern_round_selected=0x7f080301;
    public static final int ic_pattern_round_selected_error=0x7f080302;
    public static final int ic_titlebar_back=0x7f080323;
    public static final int notification_action_background=0x7f08035d;
    public static final int notification_bg=0x7f08035e;
    public static final int notification_bg_low=0x7f08035f;
    public static final int notification_bg_low_normal=0x7f080360;
    public static final int notification_bg_low_pressed=0x7f080361;
    public static final int notification_bg_normal=0x7f080362;
    public static final int notification_bg_normal_pressed=0x7f080363;
    public static final int notification_icon_background=0x7f080364;
    public static final int notification_template_icon_bg=0x7f080365;
    public static final int notification_template_icon_low_bg=0x7f080366;
    public static final int notification_tile_bg=0x7f080367;
    public static final int notify_panel_notification_icon_bg=0x7f080368;
  }

  public static final class id {
    public static final int action0=0x7f09000b;
    public static final int action_container=0x7f090024;
    public static final int action_divider=0x7f090026;
    public static final int action_image=0x7f090027;
    public static final int action_text=0x7f09002e;
    public static final int actions=0x7f09002f;
    public static final int async=0x7f090043;
    public static final int blocking=0x7f09005f;
    public static final int bottom=0x7f090063;
    public static final int buttonPanel=0x7f090097;
    public static final int cancel_action=0x7f0900a5;
    public static final int cancel_button=0x7f0900a7;
    public static final int chronometer=0x7f0900c3;
    public static final int end=0x7f090127;
    public static final int end_padder=0x7f090128;
    public static final int fingerprint_container=0x7f09015c;
    public static final int fingerprint_description=0x7f09015d;
    public static final int fingerprint_icon=0x7f09015e;
    public static final int fingerprint_status=0x7f09015f;
    public static final int fl_titlebar=0x7f09016a;
    public static final int forever=0x7f090170;
    public static final int icon=0x7f09022a;
    public static final int icon_group=0x7f090231;
    public static final int info=0x7f090244;
    public static final int italic=0x7f090256;
    public static final int iv_back_icon=0x7f090276;
    public static final int left=0x7f090294;
    public static final int line1=0x7f09029a;
    public static final int line3=0x7f09029b;
    public static final int ll_back=0x7f0902bf;
    public static final int ll_root=0x7f0902c3;
    public static final int ll_titlebar=0x7f0902c4;
    public static final int locusPatternView=0x7f0902cb;
    public static final int media_actions=0x7f0902d8;
    public static final int none=0x7f09030a;
    public static final int normal=0x7f09030b;
    public static final int notification_background=0x7f09030c;
    public static final int notification_main_column=0x7f09030d;
    public static final int notification_main_column_container=0x7f09030e;
    public static final int right=0x7f090365;
    public static final int right_icon=0x7f090367;
    public static final int right_side=0x7f090368;
    public static final int second_dialog_button=0x7f090395;
    public static final int spacer=0x7f0903cb;
    public static final int start=0x7f0903d4;
    public static final int status_bar_latest_event_content=0x7f0903e3;
    public static final int statusbarutil_fake_status_bar_view=0x7f0903e4;
    public static final int statusbarutil_translucent_view=0x7f0903e5;
    public static final int tag_transition_group=0x7f0903f3;
    public static final int text=0x7f0903fa;
    public static final int text2=0x7f0903fd;
    public static final int time=0x7f09041d;
    public static final int title=0x7f09042c;
    public static final int top=0x7f090451;
    public static final int tv_back=0x7f09045e;
    public static final int tv_forget=0x7f090463;
    public static final int tv_tip=0x7f09046a;
  }

  public static final class layout {
    public static final int activity_pattern_lock=0x7f0b0042;
    public static final int notification_action=0x7f0b00f4;
    public static final int notification_action_tombstone=0x7f0b00f5;
    public static final int notification_media_action=0x7f0b00f6;
    public static final int notification_media_cancel_action=0x7f0b00f7;
    public static final int notification_template_big_media=0x7f0b00f8;
    public static final int notification_template_big_media_custom=0x7f0b00f9;
    public static final int notification_template_big_media_narrow=0x7f0b00fa;
    public static final int notification_template_big_media_narrow_custom=0x7f0b00fb;
    public static final int notification_template_custom_big=0x7f0b00fc;
    public static final int notification_template_icon_group=0x7f0b00fd;
    public static final int notification_template_lines_media=0x7f0b00fe;
    public static final int notification_template_media=0x7f0b00ff;
    public static final int notification_template_media_custom=0x7f0b0100;
    public static final int notification_template_part_chronometer=0x7f0b0101;
    public static final int notification_template_part_time=0x7f0b0102;
    public static final int view_fingerprint_dialog=0x7f0b011e;
    public static final int view_titlebar_layout=0x7f0b012a;
  }

  public static final class string {
    public static final int app_name=0x7f0e0029;
    public static final int patternlock_action_change=0x7f0e0346;
    public static final int patternlock_action_set=0x7f0e0347;
    public static final int patternlock_action_validate=0x7f0e0348;
    public static final int patternlock_cancel=0x7f0e0349;
    public static final int patternlock_change_input_old=0x7f0e034a;
    public static final int patternlock_fingerprint_description=0x7f0e034b;
    public static final int patternlock_fingerprint_error_too_many=0x7f0e034c;
    public static final int patternlock_fingerprint_init_error=0x7f0e034d;
    public static final int patternlock_fingerprint_not_recognized=0x7f0e034e;
    public static final int patternlock_fingerprint_sign_in=0x7f0e034f;
    public static final int patternlock_fingerprint_success=0x7f0e0350;
    public static final int patternlock_fingerprint_touch=0x7f0e0351;
    public static final int patternlock_fingerprint_use_password=0x7f0e0352;
    public static final int patternlock_set_new_first=0x7f0e0353;
    public static final int patternlock_set_new_second=0x7f0e0354;
    public static final int patternlock_set_not_match=0x7f0e0355;
    public static final int patternlock_set_success=0x7f0e0356;
    public static final int patternlock_set_too_short=0x7f0e0357;
    public static final int patternlock_titlebar_back=0x7f0e0358;
    public static final int patternlock_validate_default_hint=0x7f0e0359;
    public static final int patternlock_validate_fail_times=0x7f0e035a;
    public static final int patternlock_validate_forget=0x7f0e035b;
    public static final int status_bar_notification_info_overflow=0x7f0e03ba;
  }
}
