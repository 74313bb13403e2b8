package jaltadex.zenrimex;

public final class R
{

    public static final class xml
    {
        public static final int decimalkeyboard = 0x7f0e0000;
        public static final int file_paths = 0x7f0e0001;
        public static final int numerickeyboard = 0x7f0e0002;
        public static final int preferences = 0x7f0e0003;
    }

    public static final class styleable
    {
        public static final int AnimatorSet[] = {
                0x7f020030
        };

        public static final int AnimatorSet_ordering = 0;
        public static final int Animator[] = {
                0x7f02004f, 0x7f020050, 0x7f020051
        };

        public static final int Animator_valueFrom = 0;
        public static final int Animator_valueTo = 1;
        public static final int Animator_valueType = 2;

        public static final int FlowLayout[] = {
                0x7f020000, 0x7f020014, 0x7f020015, 0x7f020052
        };

        public static final int FlowLayout_FlowLayout_orientation = 0;
        public static final int FlowLayout_LayoutParams[] = {
                0x7f020026, 0x7f020027, 0x7f02002b
        };

        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 0;
        public static final int FlowLayout_LayoutParams_layout_newLine = 1;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int FlowLayout_debugDraw = 1;
        public static final int FlowLayout_horizontalSpacing = 2;
        public static final int FlowLayout_verticalSpacing = 3;
        public static final int GridLayout[] = {
                0x7f020001, 0x7f020010, 0x7f020011, 0x7f020031, 0x7f020037, 0x7f020038, 0x7f02004d
        };

        public static final int GridLayout_alignmentMode = 0;
        public static final int GridLayout_columnCount = 1;
        public static final int GridLayout_columnOrderPreserved = 2;
        public static final int GridLayout_orientation = 3;
        public static final int GridLayout_rowCount = 4;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_useDefaultMargins = 6;
        public static final int GridLayout_Layout[] = {
                android.R.attr.layout_width,
                        android.R.attr.layout_height,
                        android.R.attr.layout_margin,
                        android.R.attr.layout_marginLeft,
                        android.R.attr.layout_marginTop,
                        android.R.attr.layout_marginRight,
                        android.R.attr.layout_marginBottom,
                        0x7f020022, 0x7f020023, 0x7f020024, 0x7f020025, 0x7f020028, 0x7f020029, 0x7f02002a
        };

        public static final int GridLayout_Layout_android_layout_height = 1;
        public static final int GridLayout_Layout_android_layout_margin = 2;
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        public static final int GridLayout_Layout_android_layout_width = 0;
        public static final int GridLayout_Layout_layout_column = 7;
        public static final int GridLayout_Layout_layout_columnSpan = 8;
        public static final int GridLayout_Layout_layout_columnWeight = 9;
        public static final int GridLayout_Layout_layout_gravity = 10;
        public static final int GridLayout_Layout_layout_row = 11;
        public static final int GridLayout_Layout_layout_rowSpan = 12;
        public static final int GridLayout_Layout_layout_rowWeight = 13;
        public static final int ImageCaptureLegacy_IconIndicator[] = {
                0x7f020016, 0x7f02002e
        };

        public static final int ImageCaptureLegacy_IconIndicator_icons = 0;
        public static final int ImageCaptureLegacy_IconIndicator_modes = 1;
        public static final int LoadingImageView[] = {
                0x7f02000e, 0x7f020017, 0x7f020018
        };

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int MapAttrs[] = {
                0x7f020002, 0x7f020007, 0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c, 0x7f02000d, 0x7f02001e, 0x7f02001f, 0x7f020020,
                        0x7f020021, 0x7f02002c, 0x7f02002d, 0x7f020046, 0x7f020047, 0x7f020048, 0x7f020049, 0x7f02004a, 0x7f02004b, 0x7f02004c, 0x7f02004e,
                        0x7f020054
        };

        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;
        public static final int NumberPicker[] = {
                0x7f020019, 0x7f02001a, 0x7f02001b, 0x7f02001c, 0x7f02001d, 0x7f02003a, 0x7f02003b, 0x7f02003c, 0x7f02003f, 0x7f020053
        };

        public static final int NumberPicker_internalLayout = 0;
        public static final int NumberPicker_internalMaxHeight = 1;
        public static final int NumberPicker_internalMaxWidth = 2;
        public static final int NumberPicker_internalMinHeight = 3;
        public static final int NumberPicker_internalMinWidth = 4;
        public static final int NumberPicker_selectionDivider = 5;
        public static final int NumberPicker_selectionDividerHeight = 6;
        public static final int NumberPicker_selectionDividersDistance = 7;
        public static final int NumberPicker_solidColor = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int PropertyAnimator[] = {
                0x7f020035
        };

        public static final int PropertyAnimator_propertyName = 0;
        public static final int RangeBar[] = {
                0x7f020003, 0x7f020004, 0x7f020005, 0x7f020012, 0x7f020013, 0x7f020032, 0x7f020033, 0x7f020034, 0x7f020036, 0x7f02003d, 0x7f02003e,
                        0x7f020040, 0x7f020041, 0x7f020042, 0x7f020043, 0x7f020044, 0x7f020045
        };

        public static final int RangeBar_barColor = 0;
        public static final int RangeBar_barPaddingBottom = 1;
        public static final int RangeBar_barWeight = 2;
        public static final int RangeBar_connectingLineColor = 3;
        public static final int RangeBar_connectingLineWeight = 4;
        public static final int RangeBar_pinColor = 5;
        public static final int RangeBar_pinPadding = 6;
        public static final int RangeBar_pinRadius = 7;
        public static final int RangeBar_rangeBar = 8;
        public static final int RangeBar_selectorColor = 9;
        public static final int RangeBar_selectorSize = 10;
        public static final int RangeBar_textColor = 11;
        public static final int RangeBar_tickColor = 12;
        public static final int RangeBar_tickEnd = 13;
        public static final int RangeBar_tickHeight = 14;
        public static final int RangeBar_tickInterval = 15;
        public static final int RangeBar_tickStart = 16;
        public static final int SignInButton[] = {
                0x7f020006, 0x7f02000f, 0x7f020039
        };

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int ViewfinderView[] = {};
        public static final int galleryFrame[] = {
                0x0101004c
        };

        public static final int galleryFrame_android_galleryItemBackground = 0;
    }

    public static final class style
    {
        public static final int AnswerText = 0x7f0c0000;
        public static final int AnswerText_Bold = 0x7f0c0001;
        public static final int AnswerText_BoldItalic = 0x7f0c0002;
        public static final int AnswerText_Default = 0x7f0c0003;
        public static final int AnswerText_Italic = 0x7f0c0004;
        public static final int AnswerText_Regular = 0x7f0c0005;
        public static final int DropDownItemSpinnerStyle = 0x7f0c0006;
        public static final int ErrorLabelText = 0x7f0c0007;
        public static final int ImageCaptureLegacy_IconIndicator = 0x7f0c0008;
        public static final int InstructionText = 0x7f0c0009;
        public static final int InstructionText_Bold = 0x7f0c000a;
        public static final int InstructionText_BoldItalic = 0x7f0c000b;
        public static final int InstructionText_Default = 0x7f0c000c;
        public static final int InstructionText_Italic = 0x7f0c000d;
        public static final int InstructionText_Regular = 0x7f0c000e;
        public static final int NPWidget = 0x7f0c000f;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0c0010;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0c0011;
        public static final int NPWidget_NumberPicker = 0x7f0c0012;
        public static final int QuestionText = 0x7f0c0013;
        public static final int QuestionText_Bold = 0x7f0c0014;
        public static final int QuestionText_BoldItalic = 0x7f0c0015;
        public static final int QuestionText_Default = 0x7f0c0016;
        public static final int QuestionText_Italic = 0x7f0c0017;
        public static final int QuestionText_Regular = 0x7f0c0018;
        public static final int RegularLabel = 0x7f0c0019;
        public static final int RegularLabelSlightlySmaller = 0x7f0c001a;
        public static final int RegularLabelSmaller = 0x7f0c001b;
        public static final int SpinnerItemStyle = 0x7f0c001c;
        public static final int SpinnerStyle = 0x7f0c001d;
        public static final int SpinnerStyle_DropDown = 0x7f0c001e;
        public static final int Theme_Blue = 0x7f0c001f;
        public static final int Theme_ZenriMex = 0x7f0c0020;
        public static final int Theme_ZenriMex_NoDisplay = 0x7f0c0021;
        public static final int Theme_ZenriMex_NoTitleBar_Fullscreen = 0x7f0c0022;
        public static final int Theme_ZenriMex_Transparent = 0x7f0c0023;
        public static final int Theme_White = 0x7f0c0024;
        public static final int TopicText = 0x7f0c0025;
        public static final int admin_button = 0x7f0c0026;
        public static final int admin_button_summary = 0x7f0c0027;
        public static final int admin_button_text = 0x7f0c0028;
        public static final int buttonStyle = 0x7f0c0029;
        public static final int checkBoxStyle = 0x7f0c002a;
        public static final int customAlertDialog = 0x7f0c002b;
        public static final int dropDownStyle = 0x7f0c002c;
        public static final int editTextStyle = 0x7f0c002d;
        public static final int listViewStyle = 0x7f0c002e;
        public static final int progressBar = 0x7f0c002f;
        public static final int progressBarHorizontal = 0x7f0c0030;
        public static final int radioButtonStyle = 0x7f0c0031;
        public static final int toggleButtonStyle = 0x7f0c0032;
        public static final int windowTitleStyle = 0x7f0c0033;
    }

    public static final class string
    {
        public static final int DBG_SbjAns = 0x7f0b0000;
        public static final int ERROR_AA001E = 0x7f0b0001;
        public static final int ERROR_AA002E = 0x7f0b0002;
        public static final int ERROR_AA003E = 0x7f0b0003;
        public static final int ERROR_AA004E = 0x7f0b0004;
        public static final int ERROR_AA005E = 0x7f0b0005;
        public static final int ERROR_AA006E = 0x7f0b0006;
        public static final int ERROR_AM001E = 0x7f0b0007;
        public static final int ERROR_AM002E = 0x7f0b0008;
        public static final int ERROR_AM003E = 0x7f0b0009;
        public static final int ERROR_AM004E = 0x7f0b000a;
        public static final int ERROR_AM005E = 0x7f0b000b;
        public static final int ERROR_AM006E = 0x7f0b000c;
        public static final int ERROR_AM007E = 0x7f0b000d;
        public static final int ERROR_AM008E = 0x7f0b000e;
        public static final int ERROR_AM009E = 0x7f0b000f;
        public static final int ERROR_AM010E = 0x7f0b0010;
        public static final int ERROR_AM011E = 0x7f0b0011;
        public static final int ERROR_AM012I = 0x7f0b0012;
        public static final int ERROR_AS001E = 0x7f0b0013;
        public static final int ERROR_AS002I = 0x7f0b0014;
        public static final int ERROR_AS003I = 0x7f0b0015;
        public static final int ERROR_AS004I = 0x7f0b0016;
        public static final int ERROR_AS005E = 0x7f0b0017;
        public static final int ERROR_AS006E = 0x7f0b0018;
        public static final int ERROR_AS007E = 0x7f0b0019;
        public static final int ERROR_AS008E = 0x7f0b001a;
        public static final int ERROR_AS009E = 0x7f0b001b;
        public static final int ERROR_AS010E = 0x7f0b001c;
        public static final int ERROR_AS011E = 0x7f0b001d;
        public static final int ERROR_AS012E = 0x7f0b001e;
        public static final int ERROR_AS013E = 0x7f0b001f;
        public static final int ERROR_AS014E = 0x7f0b0020;
        public static final int ERROR_AS015E = 0x7f0b0021;
        public static final int ERROR_AS016E = 0x7f0b0022;
        public static final int ERROR_BM001E = 0x7f0b0023;
        public static final int ERROR_DB001I = 0x7f0b0024;
        public static final int ERROR_DB002E = 0x7f0b0025;
        public static final int ERROR_DB003E = 0x7f0b0026;
        public static final int ERROR_DB004E = 0x7f0b0027;
        public static final int ERROR_DB005E = 0x7f0b0028;
        public static final int ERROR_DB006E = 0x7f0b0029;
        public static final int ERROR_DB007E = 0x7f0b002a;
        public static final int ERROR_DB008E = 0x7f0b002b;
        public static final int ERROR_DB009E = 0x7f0b002c;
        public static final int ERROR_DB010E = 0x7f0b002d;
        public static final int ERROR_DB011E = 0x7f0b002e;
        public static final int ERROR_DB012E = 0x7f0b002f;
        public static final int ERROR_DB013E = 0x7f0b0030;
        public static final int ERROR_DB014I = 0x7f0b0031;
        public static final int ERROR_DB015E = 0x7f0b0032;
        public static final int ERROR_DB016E = 0x7f0b0033;
        public static final int ERROR_DB017E = 0x7f0b0034;
        public static final int ERROR_DB018E = 0x7f0b0035;
        public static final int ERROR_DB019E = 0x7f0b0036;
        public static final int ERROR_DEAS001E = 0x7f0b0037;
        public static final int ERROR_DEAS002E = 0x7f0b0038;
        public static final int ERROR_DEAS003E = 0x7f0b0039;
        public static final int ERROR_DEAS004E = 0x7f0b003a;
        public static final int ERROR_DEAS005E = 0x7f0b003b;
        public static final int ERROR_DEAS006E = 0x7f0b003c;
        public static final int ERROR_DEAV001E = 0x7f0b003d;
        public static final int ERROR_DEAV002E = 0x7f0b003e;
        public static final int ERROR_DEAV003E = 0x7f0b003f;
        public static final int ERROR_DEAV004E = 0x7f0b0040;
        public static final int ERROR_DEBS001E = 0x7f0b0041;
        public static final int ERROR_DEBS002E = 0x7f0b0042;
        public static final int ERROR_DEBS003E = 0x7f0b0043;
        public static final int ERROR_DEBS004E = 0x7f0b0044;
        public static final int ERROR_DEBS005E = 0x7f0b0045;
        public static final int ERROR_DEBS006E = 0x7f0b0046;
        public static final int ERROR_DEBS007E = 0x7f0b0047;
        public static final int ERROR_DEBS008E = 0x7f0b0048;
        public static final int ERROR_DEBS009E = 0x7f0b0049;
        public static final int ERROR_DEBS010E = 0x7f0b004a;
        public static final int ERROR_DEDGS001E = 0x7f0b004b;
        public static final int ERROR_DEDGS002E = 0x7f0b004c;
        public static final int ERROR_DEDGS003E = 0x7f0b004d;
        public static final int ERROR_DEDGS004E = 0x7f0b004e;
        public static final int ERROR_DEDGS005E = 0x7f0b004f;
        public static final int ERROR_DEDI001E = 0x7f0b0050;
        public static final int ERROR_DEDI002E = 0x7f0b0051;
        public static final int ERROR_DEDI003E = 0x7f0b0052;
        public static final int ERROR_DEDI004E = 0x7f0b0053;
        public static final int ERROR_DEDI005E = 0x7f0b0054;
        public static final int ERROR_DEIB001E = 0x7f0b0055;
        public static final int ERROR_DEIB002E = 0x7f0b0056;
        public static final int ERROR_DEIB003E = 0x7f0b0057;
        public static final int ERROR_DEIB004E = 0x7f0b0058;
        public static final int ERROR_DEIB005E = 0x7f0b0059;
        public static final int ERROR_DEIB006E = 0x7f0b005a;
        public static final int ERROR_DEIB007E = 0x7f0b005b;
        public static final int ERROR_DEMD001E = 0x7f0b005c;
        public static final int ERROR_DEMD002E = 0x7f0b005d;
        public static final int ERROR_DEMD003E = 0x7f0b005e;
        public static final int ERROR_DEMD004E = 0x7f0b005f;
        public static final int ERROR_DEMD005E = 0x7f0b0060;
        public static final int ERROR_DEMD006E = 0x7f0b0061;
        public static final int ERROR_DEMD007E = 0x7f0b0062;
        public static final int ERROR_DEMD008E = 0x7f0b0063;
        public static final int ERROR_DEPV001E = 0x7f0b0064;
        public static final int ERROR_DEPV002E = 0x7f0b0065;
        public static final int ERROR_DEPV003E = 0x7f0b0066;
        public static final int ERROR_DEPV004E = 0x7f0b0067;
        public static final int ERROR_DES001E = 0x7f0b0068;
        public static final int ERROR_DES002E = 0x7f0b0069;
        public static final int ERROR_DES003E = 0x7f0b006a;
        public static final int ERROR_DES004E = 0x7f0b006b;
        public static final int ERROR_DES005E = 0x7f0b006c;
        public static final int ERROR_DES006E = 0x7f0b006d;
        public static final int ERROR_DES007E = 0x7f0b006e;
        public static final int ERROR_DES008E = 0x7f0b006f;
        public static final int ERROR_DES009E = 0x7f0b0070;
        public static final int ERROR_DES010E = 0x7f0b0071;
        public static final int ERROR_DES011E = 0x7f0b0072;
        public static final int ERROR_DESA001E = 0x7f0b0073;
        public static final int ERROR_DESA002E = 0x7f0b0074;
        public static final int ERROR_DESA003E = 0x7f0b0075;
        public static final int ERROR_DESA004E = 0x7f0b0076;
        public static final int ERROR_DESA005E = 0x7f0b0077;
        public static final int ERROR_DESA006E = 0x7f0b0078;
        public static final int ERROR_DESA007I = 0x7f0b0079;
        public static final int ERROR_DESA008I = 0x7f0b007a;
        public static final int ERROR_DESA009E = 0x7f0b007b;
        public static final int ERROR_DESA010E = 0x7f0b007c;
        public static final int ERROR_DESA011E = 0x7f0b007d;
        public static final int ERROR_DESA012E = 0x7f0b007e;
        public static final int ERROR_DESA013E = 0x7f0b007f;
        public static final int ERROR_DESA014E = 0x7f0b0080;
        public static final int ERROR_DESA015E = 0x7f0b0081;
        public static final int ERROR_DESA016E = 0x7f0b0082;
        public static final int ERROR_DESA017E = 0x7f0b0083;
        public static final int ERROR_DESA018E = 0x7f0b0084;
        public static final int ERROR_DESA019E = 0x7f0b0085;
        public static final int ERROR_DESA020E = 0x7f0b0086;
        public static final int ERROR_DESA021E = 0x7f0b0087;
        public static final int ERROR_DESA022E = 0x7f0b0088;
        public static final int ERROR_DESAH001E = 0x7f0b0089;
        public static final int ERROR_DESAH002E = 0x7f0b008a;
        public static final int ERROR_DESAH003E = 0x7f0b008b;
        public static final int ERROR_DESAH004E = 0x7f0b008c;
        public static final int ERROR_DESAH005E = 0x7f0b008d;
        public static final int ERROR_DESAH006E = 0x7f0b008e;
        public static final int ERROR_DESAH007E = 0x7f0b008f;
        public static final int ERROR_DESAH008E = 0x7f0b0090;
        public static final int ERROR_DESAH009E = 0x7f0b0091;
        public static final int ERROR_DESAH010E = 0x7f0b0092;
        public static final int ERROR_DESAH011E = 0x7f0b0093;
        public static final int ERROR_DESANS001E = 0x7f0b0094;
        public static final int ERROR_DESANS002E = 0x7f0b0095;
        public static final int ERROR_DESANS003E = 0x7f0b0096;
        public static final int ERROR_DESANS004E = 0x7f0b0097;
        public static final int ERROR_DESANS005E = 0x7f0b0098;
        public static final int ERROR_DESANS006E = 0x7f0b0099;
        public static final int ERROR_DESANS007E = 0x7f0b009a;
        public static final int ERROR_DESANS008E = 0x7f0b009b;
        public static final int ERROR_DESANS009E = 0x7f0b009c;
        public static final int ERROR_DESBJ001E = 0x7f0b009d;
        public static final int ERROR_DESBJ002E = 0x7f0b009e;
        public static final int ERROR_DESBJ003E = 0x7f0b009f;
        public static final int ERROR_DESBJ004E = 0x7f0b00a0;
        public static final int ERROR_DESBJ005E = 0x7f0b00a1;
        public static final int ERROR_DESBJ006E = 0x7f0b00a2;
        public static final int ERROR_DESBJ007E = 0x7f0b00a3;
        public static final int ERROR_DESBJ008E = 0x7f0b00a4;
        public static final int ERROR_DESBJ009E = 0x7f0b00a5;
        public static final int ERROR_DESBJ010E = 0x7f0b00a6;
        public static final int ERROR_DESBJ011E = 0x7f0b00a7;
        public static final int ERROR_DESBJ012E = 0x7f0b00a8;
        public static final int ERROR_DESBJ013E = 0x7f0b00a9;
        public static final int ERROR_DESBJ014E = 0x7f0b00aa;
        public static final int ERROR_DESBJ015E = 0x7f0b00ab;
        public static final int ERROR_DESBJ016E = 0x7f0b00ac;
        public static final int ERROR_DESBJ017E = 0x7f0b00ad;
        public static final int ERROR_DESBJ018E = 0x7f0b00ae;
        public static final int ERROR_DESBJ019E = 0x7f0b00af;
        public static final int ERROR_DESBJ020E = 0x7f0b00b0;
        public static final int ERROR_DESBJ021E = 0x7f0b00b1;
        public static final int ERROR_DESBJ022E = 0x7f0b00b2;
        public static final int ERROR_DESBJ023E = 0x7f0b00b3;
        public static final int ERROR_DESBJ024E = 0x7f0b00b4;
        public static final int ERROR_DESBJ025E = 0x7f0b00b5;
        public static final int ERROR_DESBJ026E = 0x7f0b00b6;
        public static final int ERROR_DESBJ027E = 0x7f0b00b7;
        public static final int ERROR_DESBJ028E = 0x7f0b00b8;
        public static final int ERROR_DESBJ029E = 0x7f0b00b9;
        public static final int ERROR_DESBJ030E = 0x7f0b00ba;
    }

}
