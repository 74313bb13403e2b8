package jaltadex.zenrimex;

public final class R {

    public static final class dimen {
        /**
         * Standard size of keyboard button
         */
        public static final int keyboardButton = 0x7f040028;
        public static final int keyboardButtonText = 0x7f040029;
        public static final int keyboardButtonTextLong = 0x7f04002a;
        public static final int keyboardmargin = 0x7f04002b;

        /**
         * Size of navigation button at full size
         */
        public static final int navButton_full_height = 0x7f04002e;
        public static final int navButton_full_width = 0x7f04002f;

        public static final int questionFormPadding = 0x7f04003a;

        public static final int questionFormMaxImageHeight = 0x7f040038;
        public static final int spaceBetweenImages = 0x7f04003e;
        public static final int quesMultiMediaImageWidth = 0x7f040037;
        public static final int quesMultiMediaImageHeight = 0x7f040035;
        public static final int quesFreeTextImageWidth = 0x7f040032;
        public static final int quesFreeTextImageHeight = 0x7f040030;
        public static final int quesFreeTextSigWidth = 0x7f040034;
        public static final int quesFreeTextSigHeight = 0x7f040033;
        public static final int quesFreeTextImageReduction = 0x7f040031;
        public static final int quesMultiMediaImageReduction = 0x7f040036;

        public static final int dsize0 = 0x7f040003;
        public static final int dsize1 = 0x7f040004;
        public static final int dsize2 = 0x7f04000e;
        public static final int dsize3 = 0x7f040013;
        public static final int dsize4 = 0x7f040016;
        public static final int dsize5 = 0x7f040018;
        public static final int dsize6 = 0x7f04001a;
        public static final int dsize8 = 0x7f04001d;
        public static final int dsize10 = 0x7f040005;
        public static final int dsize14 = 0x7f040009;
        public static final int dsize15 = 0x7f04000a;
        public static final int dsize18 = 0x7f04000d;
        public static final int dsize20 = 0x7f04000f;
        public static final int dsize23 = 0x7f040010;
        public static final int dsize24 = 0x7f040011;
        public static final int dsize28 = 0x7f040012;
        public static final int dsize30 = 0x7f040014;
        public static final int dsize35 = 0x7f040015;
        public static final int dsize40 = 0x7f040017;
        public static final int dsize50 = 0x7f040019;
        public static final int dsize60 = 0x7f04001b;
        public static final int dsize65 = 0x7f04001c;
        public static final int dsize80 = 0x7f04001e;
        public static final int dsize90 = 0x7f04001f;
        public static final int dsize100 = 0x7f040006;
        public static final int dsize150 = 0x7f04000b;
        public static final int dsize160 = 0x7f04000c;
        public static final int dsize12 = 0x7f040007;
        public static final int dsize128 = 0x7f040008;
        public static final int tsize12 = 0x7f040045;
        public static final int tsize14 = 0x7f040046;
        public static final int tsize15 = 0x7f040047;
        public static final int tsize17 = 0x7f040048;
        public static final int tsize19 = 0x7f040049;
        public static final int tsize20 = 0x7f04004a;
        public static final int tsize22 = 0x7f04004b;
        public static final int tsize23 = 0x7f04004c;
        public static final int tsize40 = 0x7f04004f;
        public static final int tsize30 = 0x7f04004e;
        public static final int tsize25 = 0x7f04004d;

        /**
         * Size of spacing between question text and possible answers
         */
        public static final int spaceUnderQuestionText = 0x7f040041;

        /**
         * Minimal height for an answer panel
         */
        public static final int questionMinAnswerPanelHeight = 0x7f04003b;

        /**
         * Size of spacing between two adjacent questions
         */
        public static final int spaceBetweenQuestions = 0x7f04003f;

        /**
         * Size of spacing between two adjacent answer panels
         */
        public static final int spaceBetweenAnswers = 0x7f04003c;

        /**
         * Default space between two adjacent elements
         */
        public static final int default_gap = 0x7f040001;

        /**
         * the size of the form's banners at most
         */
        public static final int questionFormMaxTopBannerHeight = 0x7f040039;

        /**
         * Spacing between radio button and text
         */
        public static final int spaceBetweenRadioAndText = 0x7f040040;

        /**
         * Padding of the check box in the possible answers lists
         */
        public static final int myCheckPadding = 0x7f04002c;
        public static final int myCheckPaddingLeft = 0x7f04002d;

        /**
         * Space between check button and answer text
         */
        public static final int spaceBetweenCheckAndText = 0x7f04003d;

        /**
         * Size of the top banner text
         */
        public static final int topBannerTextSize = 0x7f040044;

        public static final int aRatio = 0x7f040000;
        public static final int tablePadding = 0x7f040043;
        public static final int tableBorder = 0x7f040042;

        public static final int frm_extend_screen_table_padding = 0x7f040021;

        /**
         * This is the padding between the items in the summary part of extend mode
         */
        public static final int frm_extend_screen_answers_summary_padding = 0x7f040020;

        /**
         * Login form component sizes
         */
        public static final int frm_login_EditWidth = 0x7f040023;
        public static final int frm_login_formPadding = 0x7f040026;
        public static final int frm_login_btnWidth = 0x7f040025;
        public static final int frm_login_btnHeight = 0x7f040024;
        public static final int frm_login_EditHeight = 0x7f040022;
        public static final int frm_login_passcode_EditRadius = 0x7f040027;
        public static final int dimTest = 0x7f040002;
    }

    public static final class color {
        /**
         * Just the default
         */
        public static final int default_bg = 0x7f030010;
        public static final int cool_blue = 0x7f03000f;

        /**
         * Colors for status bar, buttons etc...
         */
        public static final int navigator_background = 0x7f03001f;
        public static final int button_textcolor = 0x7f030003;
        public static final int line_color = 0x7f030019;
        public static final int jaltadex_green = 0x7f030015;
        public static final int jaltadex_gray = 0x7f030014;

        /**
         * Colors for dialogs
         */
        public static final int dialog_border = 0x7f030011;
        public static final int dialog_text = 0x7f030013;
        public static final int dialog_focused = 0x7f030012;

        /**
         * Font colors
         */
        public static final int text_bl_regular = 0x7f030032;
        public static final int text_wh_regular = 0x7f030033;
        public static final int text_white_disable_only = 0x7f030034;

        /**
         * Colors for list items
         */
        public static final int list_alt_bg = 0x7f03001a;
        public static final int alt_bg = 0x7f030000;

        /**
         * For nice checkbox
         */
        public static final int mychk_colorBG = 0x7f03001b;
        public static final int mychk_colorFG = 0x7f03001e;
        public static final int mychk_colorCheckedBG = 0x7f03001c;
        public static final int mychk_colorCheckedFG = 0x7f03001d;

        /**
         * Standard transparent color
         */
        public static final int transparent = 0x7f030035;

        /**
         * Background for the form's top banner
         */
        public static final int questionform_topbanner_defaultbg = 0x7f030023;
        public static final int bg_gray = 0x7f030001;

        public static final int window_background = 0x7f030039;

        public static final int border_color = 0x7f030002;

        public static final int pin_circle_filled_text_color = 0x7f030020;
        public static final int pin_circle_text_color = 0x7f030021;
        public static final int status_text = 0x7f030030;

        public static final int viewfinder_mask = 0x7f030038;

        public static final int viewfinder_laser = 0x7f030037;

        public static final int viewfinder_frame = 0x7f030036;

        public static final int possible_result_points = 0x7f030022;

        public static final int result_view = 0x7f030028;

        public static final int result_points = 0x7f030026;

        public static final int result_image_border = 0x7f030024;

        public static final int result_text = 0x7f030027;

        public static final int result_minor_text = 0x7f030025;

        public static final int status_view = 0x7f030031;

        public static final int contents_text = 0x7f03000e;

        public static final int share_text = 0x7f03002f;

        public static final int encode_view = 0x7f030016;

        public static final int sbc_header_text = 0x7f030029;
        public static final int sbc_header_view = 0x7f03002a;
        public static final int sbc_layout_view = 0x7f03002b;
        public static final int sbc_list_item = 0x7f03002c;
        public static final int sbc_page_number_text = 0x7f03002d;
        public static final int sbc_snippet_text = 0x7f03002e;

        public static final int help_view = 0x7f030018;

        public static final int help_button_view = 0x7f030017;

        public static final int common_google_signin_btn_text_dark = 0x7f030004;
        public static final int common_google_signin_btn_text_light = 0x7f030009;
        public static final int common_google_signin_btn_text_dark_default = 0x7f030005;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f030006;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f030007;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f030008;
        public static final int common_google_signin_btn_text_light_default = 0x7f03000a;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f03000b;
        public static final int common_google_signin_btn_text_light_focused = 0x7f03000c;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f03000d;
    }

    public static final class attr {
        public static final int cameraBearing = 0x7f020007;
        public static final int cameraMaxZoomPreference = 0x7f020008;
        public static final int cameraMinZoomPreference = 0x7f020009;
        public static final int cameraTargetLat = 0x7f02000a;
        public static final int cameraTargetLng = 0x7f02000b;
        public static final int cameraTilt = 0x7f02000c;
        public static final int cameraZoom = 0x7f02000d;
        public static final int colorScheme = 0x7f02000f;
        public static final int liteMode = 0x7f02002c;
        public static final int mapType = 0x7f02002d;
        public static final int latLngBoundsSouthWestLatitude = 0x7f020020;
        public static final int latLngBoundsSouthWestLongitude = 0x7f020021;
        public static final int buttonSize = 0x7f020006;
        public static final int circleCrop = 0x7f02000e;
        public static final int imageAspectRatio = 0x7f020017;
        public static final int imageAspectRatioAdjust = 0x7f020018;
        public static final int ambientEnabled = 0x7f020002;
        public static final int latLngBoundsNorthEastLatitude = 0x7f02001e;
        public static final int latLngBoundsNorthEastLongitude = 0x7f02001f;
        public static final int selectionDivider = 0x7f02003a;
        public static final int selectionDividerHeight = 0x7f02003b;
        public static final int selectionDividersDistance = 0x7f02003c;
        public static final int internalMaxWidth = 0x7f02001b;
        public static final int internalMinWidth = 0x7f02001d;
        public static final int internalMaxHeight = 0x7f02001a;
        public static final int internalMinHeight = 0x7f02001c;
        public static final int selectorSize = 0x7f02003e;
        public static final int selectorColor = 0x7f02003d;
        public static final int debugDraw = 0x7f020014;
        public static final int internalLayout = 0x7f020019;
        public static final int alignmentMode = 0x7f020001;
        public static final int rowOrderPreserved = 0x7f020038;
        public static final int columnOrderPreserved = 0x7f020011;
        public static final int useDefaultMargins = 0x7f02004d;
        public static final int columnCount = 0x7f020010;
        public static final int rowCount = 0x7f020037;
        public static final int orientation = 0x7f020031;
        public static final int layout_gravity = 0x7f020025;
        public static final int layout_column = 0x7f020022;
        public static final int layout_columnSpan = 0x7f020023;
        public static final int layout_columnWeight = 0x7f020024;
        public static final int layout_horizontalSpacing = 0x7f020026;
        public static final int layout_newLine = 0x7f020027;
        public static final int layout_row = 0x7f020028;
        public static final int layout_rowSpan = 0x7f020029;
        public static final int layout_rowWeight = 0x7f02002a;
        public static final int layout_verticalSpacing = 0x7f02002b;
        public static final int propertyName = 0x7f020035;
        public static final int valueFrom = 0x7f02004f;
        public static final int valueTo = 0x7f020050;
        public static final int valueType = 0x7f020051;
        public static final int solidColor = 0x7f02003f;
        public static final int virtualButtonPressedDrawable = 0x7f020053;
        public static final int ordering = 0x7f020030;
        public static final int scopeUris = 0x7f020039;
        public static final int zOrderOnTop = 0x7f020054;
        public static final int uiCompass = 0x7f020046;
        public static final int uiMapToolbar = 0x7f020047;
        public static final int uiRotateGestures = 0x7f020048;
        public static final int uiScrollGestures = 0x7f020049;
        public static final int uiTiltGestures = 0x7f02004a;
        public static final int uiZoomControls = 0x7f02004b;
        public static final int uiZoomGestures = 0x7f02004c;
        public static final int useViewLifecycle = 0x7f02004e;
        public static final int FlowLayout_orientation = 0x7f020000;
        public static final int horizontalSpacing = 0x7f020015;
        public static final int verticalSpacing = 0x7f020052;
        public static final int barColor = 0x7f020003;
        public static final int barPaddingBottom = 0x7f020004;
        public static final int barWeight = 0x7f020005;
        public static final int connectingLineColor = 0x7f020012;
        public static final int connectingLineWeight = 0x7f020013;
        public static final int pinColor = 0x7f020032;
        public static final int pinPadding = 0x7f020033;
        public static final int pinRadius = 0x7f020034;
        public static final int rangeBar = 0x7f020036;
        public static final int textColor = 0x7f020040;
        public static final int tickColor = 0x7f020041;
        public static final int tickEnd = 0x7f020042;
        public static final int tickHeight = 0x7f020043;
        public static final int tickInterval = 0x7f020044;
        public static final int tickStart = 0x7f020045;
        public static final int icons = 0x7f020016;
        public static final int modes = 0x7f02002e;
        public static final int numberPickerStyle = 0x7f02002f;
    }

    public static final class array {
        public static final int preference_sync_entries = 0x7f01001f;
        public static final int preference_sync_entriesValues = 0x7f010020;
        public static final int preference_theme_entries = 0x7f010021;
        public static final int preference_theme_entriesValues = 0x7f010022;
        public static final int pref_fontSize_entries = 0x7f01000e;
        public static final int pref_fontSize_values = 0x7f01000f;
        public static final int tasksFilter_spinner_status = 0x7f010023;
        public static final int audio_diagnostics_type = 0x7f010000;
        public static final int fileEndingPackage = 0x7f010004;
        public static final int fileEndingGeoPosition = 0x7f010002;
        public static final int fileEndingImage = 0x7f010003;
        public static final int fileEndingAudio = 0x7f010001;
        public static final int fileEndingVideo = 0x7f010007;
        public static final int fileEndingWebText = 0x7f010008;
        public static final int fileEndingText = 0x7f010006;
        public static final int fileEndingStd = 0x7f010005;
        public static final int preference_key_audio_multi_file_length_entries = 0x7f010017;
        public static final int preference_key_audio_multi_file_length_entries_values = 0x7f010018;
        public static final int pref_questionTextMargin_values = 0x7f010010;
        public static final int preference_autosave_freq_entries = 0x7f010011;
        public static final int preference_autosave_freq_entriesValues = 0x7f010012;
        public static final int preference_captureGPS_entries = 0x7f010013;
        public static final int preference_captureGPS_entriesValues = 0x7f010014;
        public static final int preference_mainform_ListsTextSize_entries = 0x7f01001d;
        public static final int preference_mainform_ListsTextSize_entriesValues = 0x7f01001e;
        public static final int preference_gps_staletimeout_entries = 0x7f010015;
        public static final int preference_gps_staletimeout_entriesValues = 0x7f010016;
        public static final int preference_key_navigationButtonsSize_entries = 0x7f01001b;
        public static final int preference_key_navigationButtonsSize_entriesValues = 0x7f01001c;
        public static final int preference_key_cameraDeleteFileNew_entries = 0x7f010019;
        public static final int preference_key_cameraDeleteFileNew_entries_values = 0x7f01001a;
        public static final int legacy_camera_default_resolutions = 0x7f010009;
        public static final int legacy_camera_focus_modes = 0x7f01000d;
        public static final int legacy_camera_flash_modes = 0x7f01000b;
        public static final int legacy_camera_flash_icons = 0x7f01000a;
        public static final int legacy_camera_focus_icons = 0x7f01000c;
    }
}
