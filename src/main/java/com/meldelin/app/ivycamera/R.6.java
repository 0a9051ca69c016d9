package com.meldelin.app.ivycamera;

public final class R {

    public static final class string {
        public static final int word_guide_2 = 0x7f0900b6;
        public static final int word_guide_3 = 0x7f0900b7;
        public static final int workday = 0x7f090192;
        public static final int wrong_parameter = 0x7f0902cf;
        public static final int xinlang_weibo = 0x7f090395;
        public static final int xlistview_header_hint_normal = 0x7f09016f;
        public static final int year = 0x7f09015f;
        public static final int your_friend = 0x7f090237;
    }

    public static final class style {
        public static final int AnimationPreview = 0x7f0a0014;
        public static final int AppBaseTheme = 0x7f0a0012;
        public static final int AppTheme = 0x7f0a0013;
        public static final int CustomDialog = 0x7f0a0021;
        public static final int CustomProgressDialog = 0x7f0a0022;
        public static final int DialogAnimation = 0x7f0a0015;
        public static final int NPWidget = 0x7f0a0019;
        public static final int NPWidget_Holo_CustomNumberPicker = 0x7f0a0027;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0a001c;
        public static final int NPWidget_Holo_Light_TimePicker = 0x7f0a001f;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0a001b;
        public static final int NPWidget_Holo_TimePicker = 0x7f0a001e;
        public static final int NPWidget_NumberPicker = 0x7f0a001a;
        public static final int NPWidget_TimePicker = 0x7f0a001d;
        public static final int SampleTheme = 0x7f0a0017;
        public static final int SampleTheme_Light = 0x7f0a0018;
        public static final int ShowcaseButton = 0x7f0a0000;
        public static final int ShowcaseView = 0x7f0a0002;
        public static final int ShowcaseView_Light = 0x7f0a0001;
        public static final int TextAppearance_Holo_CalendarViewWeekDayView = 0x7f0a0010;
        public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 0x7f0a0011;
        public static final int TextAppearance_ShowcaseView_Detail = 0x7f0a0004;
        public static final int TextAppearance_ShowcaseView_Detail_Light = 0x7f0a0005;
        public static final int TextAppearance_ShowcaseView_Title = 0x7f0a0003;
        public static final int TextAppearance_ShowcaseView_Title_Light = 0x7f0a0006;
        public static final int TextAppearance_Small_CalendarViewWeekDayView = 0x7f0a000f;
        public static final int Theme_Dialog_Alert = 0x7f0a0007;
        public static final int Widget = 0x7f0a0008;
        public static final int Widget_CalendarView = 0x7f0a000c;
        public static final int Widget_DatePicker = 0x7f0a0009;
        public static final int Widget_Holo_CalendarView = 0x7f0a000d;
        public static final int Widget_Holo_DatePicker = 0x7f0a000a;
        public static final int Widget_Holo_Light_CalendarView = 0x7f0a000e;
        public static final int Widget_Holo_Light_DatePicker = 0x7f0a000b;
        public static final int animationPreview = 0x7f0a003e;
        public static final int auth_message_list_action = 0x7f0a0039;
        public static final int auth_message_list_title = 0x7f0a003c;
        public static final int auth_user_list_delete = 0x7f0a003a;
        public static final int auth_user_list_normal = 0x7f0a003b;
        public static final int chat_content_date_style = 0x7f0a002b;
        public static final int chat_text_date_style = 0x7f0a002a;
        public static final int chat_text_name_style = 0x7f0a002c;
        public static final int content_page_small_text = 0x7f0a0020;
        public static final int custom_progress_style = 0x7f0a0026;
        public static final int customdialog = 0x7f0a0016;
        public static final int custompickerstyle = 0x7f0a0028;
        public static final int device_sd_mgmt_layout_item = 0x7f0a002d;
        public static final int device_sd_mgmt_layout_title = 0x7f0a002e;
        public static final int dialog_animation = 0x7f0a0023;
        public static final int inputdialog = 0x7f0a003d;
        public static final int item_single = 0x7f0a0024;
        public static final int navigate_right_tile = 0x7f0a0033;
        public static final int record_play_panel_anim = 0x7f0a0034;
        public static final int text_head_pulltorefresh = 0x7f0a003f;
        public static final int theme_dialog = 0x7f0a0040;
        public static final int translucent_dialog = 0x7f0a0025;
        public static final int user1_custompickerstyle = 0x7f0a0029;
        public static final int video_alarm_number_picker_style = 0x7f0a0037;
        public static final int video_alarm_setting_week = 0x7f0a0038;
        public static final int video_player_bottom_panel_anim = 0x7f0a0035;
        public static final int video_player_top_panel_anim = 0x7f0a0036;
        public static final int video_recod_setting_time_selected = 0x7f0a0042;
        public static final int video_recod_setting_time_unselected = 0x7f0a0041;
        public static final int video_record_list_item_disable = 0x7f0a002f;
        public static final int video_record_list_item_enable = 0x7f0a0030;
        public static final int video_record_setting_length_unit_selected = 0x7f0a0031;
        public static final int video_record_setting_length_unit_unselected = 0x7f0a0032;
    }

    public static final class styleable {
        public static final int AnimProgressBar_progressbar_backgroud_color = 1;
        public static final int AnimProgressBar_progressbar_backgroud_second_color = 2;
        public static final int AnimProgressBar_progressbar_radius = 0;
        public static final int AnimProgressBar_progressbar_text_color = 3;
        public static final int AnimProgressBar_progressbar_text_covercolor = 4;

        public static final int CalendarView_cv_dateTextAppearance = 12;
        public static final int CalendarView_cv_dividerHorizontal = 13;
        public static final int CalendarView_cv_firstDayOfWeek = 0;
        public static final int CalendarView_cv_focusedMonthDateColor = 6;
        public static final int CalendarView_cv_maxDate = 3;
        public static final int CalendarView_cv_minDate = 2;
        public static final int CalendarView_cv_selectedDateVerticalBar = 10;
        public static final int CalendarView_cv_selectedWeekBackgroundColor = 5;
        public static final int CalendarView_cv_showWeekNumber = 1;
        public static final int CalendarView_cv_shownWeekCount = 4;
        public static final int CalendarView_cv_unfocusedMonthDateColor = 7;
        public static final int CalendarView_cv_weekDayTextAppearance = 11;
        public static final int CalendarView_cv_weekNumberColor = 8;
        public static final int CalendarView_cv_weekSeparatorLineColor = 9;

        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;

        public static final int CircleProgressView_SectorColor = 3;
        public static final int CircleProgressView_circleColor = 2;
        public static final int CircleProgressView_radius = 0;
        public static final int CircleProgressView_ringColor = 6;
        public static final int CircleProgressView_strokeWidth = 1;
        public static final int CircleProgressView_water_textColor = 5;
        public static final int CircleProgressView_water_textSize = 4;

        public static final int CustomTheme_showcaseViewStyle = 0;

        public static final int DatePicker_dp_calendarViewShown = 3;
        @Deprecated
        public static final int DatePicker_dp_endYear = 1;
        public static final int DatePicker_dp_internalLayout = 6;
        public static final int DatePicker_dp_maxDate = 5;
        public static final int DatePicker_dp_minDate = 4;
        public static final int DatePicker_dp_spinnersShown = 2;
        @Deprecated
        public static final int DatePicker_dp_startYear = 0;

        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;

        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;

        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundBarWidth = 2;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;

        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color1 = 7;
        public static final int RoundedImageView_border_width1 = 6;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_corner_radius_top_left = 2;
        public static final int RoundedImageView_corner_radius_top_right = 3;
        public static final int RoundedImageView_mutate_background = 8;
        public static final int RoundedImageView_oval = 9;
        public static final int RoundedImageView_tile_mode = 10;
        public static final int RoundedImageView_tile_mode_x = 11;
        public static final int RoundedImageView_tile_mode_y = 12;

        public static final int ShowcaseView_sv_backgroundColor = 0;
        public static final int ShowcaseView_sv_buttonBackgroundColor = 3;
        public static final int ShowcaseView_sv_buttonForegroundColor = 4;
        public static final int ShowcaseView_sv_buttonText = 5;
        public static final int ShowcaseView_sv_detailTextAppearance = 6;
        public static final int ShowcaseView_sv_detailTextColor = 1;
        public static final int ShowcaseView_sv_showcaseColor = 8;
        public static final int ShowcaseView_sv_tintButtonColor = 9;
        public static final int ShowcaseView_sv_titleTextAppearance = 7;
        public static final int ShowcaseView_sv_titleTextColor = 2;

        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;

        public static final int SlidingUpPanelLayout_anchorPoint = 7;
        public static final int SlidingUpPanelLayout_dragView = 5;
        public static final int SlidingUpPanelLayout_fadeColor = 3;
        public static final int SlidingUpPanelLayout_flingVelocity = 4;
        public static final int SlidingUpPanelLayout_initialState = 8;
        public static final int SlidingUpPanelLayout_overlay = 6;
        public static final int SlidingUpPanelLayout_panelHeight = 0;
        public static final int SlidingUpPanelLayout_paralaxOffset = 2;
        public static final int SlidingUpPanelLayout_shadowHeight = 1;

        public static final int TabBar_icon_above_title = 2;
        public static final int TabBar_icons = 0;
        public static final int TabBar_seperator = 3;
        public static final int TabBar_text_color = 5;
        public static final int TabBar_text_size = 4;
        public static final int TabBar_titles = 1;

        public static final int TextAppearanceCompatStyleable_android_textSize = 0;

        public static final int TimePicker_internalLayout = 0;

        public static final int customImageView_roundHeight = 1;
        public static final int customImageView_roundWidth = 0;

        public static final int customswitch_height = 1;
        public static final int customswitch_width = 0;

        public static final int customview_modeset = 0;
        public static final int customview_week1 = 1;
        public static final int customview_week2 = 2;
        public static final int customview_week3 = 3;
        public static final int customview_week4 = 4;
        public static final int customview_week5 = 5;
        public static final int customview_week6 = 6;
        public static final int customview_week7 = 7;

        public static final int[] AnimProgressBar = {
                0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080
        };
        public static final int[] CalendarView = {
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
                0x7f010016, 0x7f010017
        };
        public static final int[] CircleImageView = {
                0x7f01006b, 0x7f01006c
        };
        public static final int[] CircleProgressView = {
                0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072,
                0x7f010073
        };
        public static final int[] CustomTheme = {
                0x7f01004d
        };
        public static final int[] DatePicker = {
                0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008
        };
        public static final int[] HorizontalListView = {
                0x010100e0, 0x01010129, 0x010103a5, 0x7f010039
        };
        public static final int[] NumberPicker = {
                0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054,
                0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058
        };
        public static final int[] PullToRefresh = {
                0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
                0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
                0x7f010038
        };
        public static final int[] RoundProgressBar = {
                0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079,
                0x7f01007a, 0x7f01007b
        };
        public static final int[] RoundedImageView = {
                0x0101011d, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
                0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b,
                0x7f01008c
        };
        public static final int[] ShowcaseView = {
                0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c
        };
        public static final int[] SlidingMenu = {
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
                0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025
        };
        public static final int[] SlidingUpPanelLayout = {
                0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
                0x7f010040, 0x7f010041, 0x7f010042
        };
        public static final int[] TabBar = {
                0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a
        };
        public static final int[] TextAppearanceCompatStyleable = {
                0x01010095
        };
        public static final int[] TimePicker = {
                0x7f010057
        };
        public static final int[] customImageView = {
                0x7f010063, 0x7f010064
        };
        public static final int[] customswitch = {
                0x7f010061, 0x7f010062
        };
        public static final int[] customview = {
                0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e,
                0x7f01005f, 0x7f010060
        };
    }
}
