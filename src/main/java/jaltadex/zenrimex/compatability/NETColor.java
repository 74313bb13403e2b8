/*
 * Supplies named colours as packed Android colour ints and maps each subject status to one of them
 * for display. Each constant is an int in 0xAARRGGBB form, alpha byte first, so it can be used
 * wherever an Android colour int is expected. GetSubjectStatusColor is the only method; it reads
 * nothing but these constants and returns White for any status it does not list.
 */
package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.logic.eSubjectStatus;

/**
 * Emulates System.Drawing.Color
 */

public class NETColor {

    /**
     * The alpha byte is 0x00, so this is fully see-through; the white RGB bits underneath only
     * matter if alpha is later raised.
     */
    public static final int Transparent = 0x00FFFFFF;
    /**
     * Every named colour from here on has alpha 0xFF, fully opaque; for example AliceBlue
     * 0xFFF0F8FF splits into alpha FF, red F0, green F8, blue FF.
     */
    public static final int AliceBlue = 0xFFF0F8FF;
    public static final int AntiqueWhite = 0xFFFAEBD7;
    public static final int Aqua = 0xFF00FFFF;
    public static final int Aquamarine = 0xFF7FFFD4;
    public static final int Azure = 0xFFF0FFFF;
    public static final int Beige = 0xFFF5F5DC;
    public static final int Bisque = 0xFFFFE4C4;
    public static final int Black = 0xFF000000;
    public static final int BlanchedAlmond = 0xFFFFEBCD;
    /**
     * Blue 0xFF0000FF sets only the lowest byte, which shows the layout: blue in bits 0 to 7,
     * green in 8 to 15, red in 16 to 23.
     */
    public static final int Blue = 0xFF0000FF;
    public static final int BlueViolet = 0xFF8A2BE2;
    public static final int Brown = 0xFFA52A2A;
    public static final int BurlyWood = 0xFFDEB887;
    public static final int CadetBlue = 0xFF5F9EA0;
    public static final int Chartreuse = 0xFF7FFF00;
    public static final int Chocolate = 0xFFD2691E;
    public static final int Coral = 0xFFFF7F50;
    public static final int CornflowerBlue = 0xFF6495ED;
    public static final int Cornsilk = 0xFFFFF8DC;
    public static final int Crimson = 0xFFDC143C;
    /**
     * Cyan has the same value as Aqua, so the two names compare equal as ints and cannot be told
     * apart by value.
     */
    public static final int Cyan = 0xFF00FFFF;

    /**
     * DarkBlue 0xFF00008B has blue byte 0x8B, 139 of 255, against Blue's 0xFF. Names alone do not
     * order brightness, though: DarkGray 0xA9A9A9 is lighter than Gray 0x808080 below.
     */
    public static final int DarkBlue = 0xFF00008B;
    public static final int DarkCyan = 0xFF008B8B;
    public static final int DarkGoldenrod = 0xFFB8860B;
    public static final int DarkGray = 0xFFA9A9A9;
    public static final int DarkGreen = 0xFF006400;
    public static final int DarkKhaki = 0xFFBDB76B;
    public static final int DarkMagenta = 0xFF8B008B;
    public static final int DarkOliveGreen = 0xFF556B2F;
    public static final int DarkOrange = 0xFFFF8C00;
    public static final int DarkOrchid = 0xFF9932CC;
    public static final int DarkRed = 0xFF8B0000;
    public static final int DarkSalmon = 0xFFE9967A;
    public static final int DarkSeaGreen = 0xFF8FBC8B;
    public static final int DarkSlateBlue = 0xFF483D8B;
    public static final int DarkSlateGray = 0xFF2F4F4F;
    public static final int DarkTurquoise = 0xFF00CED1;
    public static final int DarkViolet = 0xFF9400D3;
    public static final int DeepPink = 0xFFFF1493;
    public static final int DeepSkyBlue = 0xFF00BFFF;
    /**
     * DimGray shares its value with the system colour ControlDarkDark further down.
     */
    public static final int DimGray = 0xFF696969;
    public static final int DodgerBlue = 0xFF1E90FF;
    public static final int Firebrick = 0xFFB22222;
    public static final int FloralWhite = 0xFFFFFAF0;
    public static final int ForestGreen = 0xFF228B22;
    /**
     * Fuchsia equals Magenta below, another pair of names for one int.
     */
    public static final int Fuchsia = 0xFFFF00FF;

    public static final int Gainsboro = 0xFFDCDCDC;
    public static final int GhostWhite = 0xFFF8F8FF;
    public static final int Gold = 0xFFFFD700;
    public static final int Goldenrod = 0xFFDAA520;
    /**
     * Gray uses 0x80, 128, in each channel; Silver, LightGray, DarkGray and DimGray are the other
     * equal-channel greys here.
     */
    public static final int Gray = 0xFF808080;
    /**
     * Green is 0xFF008000, half intensity; the full green channel 0xFF00FF00 is named Lime below.
     */
    public static final int Green = 0xFF008000;
    public static final int GreenYellow = 0xFFADFF2F;
    public static final int Honeydew = 0xFFF0FFF0;
    public static final int HotPink = 0xFFFF69B4;
    public static final int IndianRed = 0xFFCD5C5C;
    public static final int Indigo = 0xFF4B0082;
    public static final int Ivory = 0xFFFFFFF0;
    public static final int Khaki = 0xFFF0E68C;
    public static final int Lavender = 0xFFE6E6FA;
    public static final int LavenderBlush = 0xFFFFF0F5;
    public static final int LawnGreen = 0xFF7CFC00;
    public static final int LemonChiffon = 0xFFFFFACD;
    public static final int LightBlue = 0xFFADD8E6;
    public static final int LightCoral = 0xFFF08080;
    public static final int LightCyan = 0xFFE0FFFF;
    public static final int LightGoldenrodYellow = 0xFFFAFAD2;
    public static final int LightGray = 0xFFD3D3D3;
    public static final int LightGreen = 0xFF90EE90;
    public static final int LightPink = 0xFFFFB6C1;
    public static final int LightSalmon = 0xFFFFA07A;
    public static final int LightSeaGreen = 0xFF20B2AA;
    public static final int LightSkyBlue = 0xFF87CEFA;
    public static final int LightSlateGray = 0xFF778899;
    public static final int LightSteelBlue = 0xFFB0C4DE;
    public static final int LightYellow = 0xFFFFFFE0;
    public static final int Lime = 0xFF00FF00;
    public static final int LimeGreen = 0xFF32CD32;
    public static final int Linen = 0xFFFAF0E6;

    /**
     * Same int as Fuchsia, so a switch on colour values cannot use both as case labels.
     */
    public static final int Magenta = 0xFFFF00FF;
    public static final int Maroon = 0xFF800000;
    public static final int MediumAquamarine = 0xFF66CDAA;
    public static final int MediumBlue = 0xFF0000CD;
    public static final int MediumOrchid = 0xFFBA55D3;
    public static final int MediumPurple = 0xFF9370DB;
    public static final int MediumSeaGreen = 0xFF3CB371;
    public static final int MediumSlateBlue = 0xFF7B68EE;
    public static final int MediumSpringGreen = 0xFF00FA9A;
    public static final int MediumTurquoise = 0xFF48D1CC;
    public static final int MediumVioletRed = 0xFFC71585;
    public static final int MidnightBlue = 0xFF191970;

    public static final int MintCream = 0xFFF5FFFA;
    public static final int MistyRose = 0xFFFFE4E1;
    public static final int Moccasin = 0xFFFFE4B5;

    public static final int NavajoWhite = 0xFFFFDEAD;
    /**
     * Navy 0xFF000080 is half-intensity blue, as Maroon 0xFF800000 is half red and Olive
     * 0xFF808000 is half red plus half green.
     */
    public static final int Navy = 0xFF000080;

    public static final int OldLace = 0xFFFDF5E6;
    public static final int Olive = 0xFF808000;
    public static final int OliveDrab = 0xFF6B8E23;
    public static final int Orange = 0xFFFFA500;
    public static final int OrangeRed = 0xFFFF4500;
    public static final int Orchid = 0xFFDA70D6;

    public static final int PaleGoldenrod = 0xFFEEE8AA;
    public static final int PaleGreen = 0xFF98FB98;
    public static final int PaleTurquoise = 0xFFAFEEEE;
    public static final int PaleVioletRed = 0xFFDB7093;
    public static final int PapayaWhip = 0xFFFFEFD5;
    public static final int PeachPuff = 0xFFFFDAB9;
    public static final int Peru = 0xFFCD853F;
    public static final int Pink = 0xFFFFC0CB;
    public static final int Plum = 0xFFDDA0DD;
    public static final int PowderBlue = 0xFFB0E0E6;
    public static final int Purple = 0xFF800080;

    /**
     * Red keeps only bits 16 to 23 set below the alpha byte.
     */
    public static final int Red = 0xFFFF0000;
    public static final int RosyBrown = 0xFFBC8F8F;
    public static final int RoyalBlue = 0xFF4169E1;

    public static final int SaddleBrown = 0xFF8B4513;
    public static final int Salmon = 0xFFFA8072;
    public static final int SandyBrown = 0xFFF4A460;
    public static final int SeaGreen = 0xFF2E8B57;
    public static final int SeaShell = 0xFFFFF5EE;
    public static final int Sienna = 0xFFA0522D;
    public static final int Silver = 0xFFC0C0C0;
    public static final int SkyBlue = 0xFF87CEEB;
    public static final int SlateBlue = 0xFF6A5ACD;
    public static final int SlateGray = 0xFF708090;
    public static final int Snow = 0xFFFFFAFA;
    public static final int SpringGreen = 0xFF00FF7F;
    public static final int SteelBlue = 0xFF4682B4;

    public static final int Tan = 0xFFD2B48C;
    public static final int Teal = 0xFF008080;
    public static final int Thistle = 0xFFD8BFD8;
    public static final int Tomato = 0xFFFF6347;
    public static final int Turquoise = 0xFF40E0D0;

    public static final int Violet = 0xFFEE82EE;

    public static final int Wheat = 0xFFF5DEB3;
    /**
     * White has all 32 bits set, which as a signed Java int is -1; every opaque constant here is
     * negative for the same reason.
     */
    public static final int White = 0xFFFFFFFF;
    public static final int WhiteSmoke = 0xFFF5F5F5;

    public static final int Yellow = 0xFFFFFF00;
    public static final int YellowGreen = 0xFF9ACD32;

    /**
     * From here the constants are system UI element colours rather than colour names, and several
     * reuse values, such as ActiveCaptionText equal to Black.
     */
    public static final int ActiveBorder = 0xFFB4B4B4;
    public static final int ActiveCaption = 0xFF99B4D1;
    public static final int ActiveCaptionText = 0xFF000000;
    public static final int AppWorkspace = 0xFFABABAB;

    public static final int Control = 0xFFF0F0F0;
    public static final int ControlDark = 0xFFA0A0A0;

    public static final int ControlLight = 0xFFE3E3E3;
    /**
     * ButtonFace and ButtonShadow are defined from Control and ControlDark, so changing those two
     * also changes these aliases.
     */
    public static final int ButtonFace = Control;
    /**
     * ButtonHighlight, ControlLightLight, HighlightText and Window all hold the same value as
     * White.
     */
    public static final int ButtonHighlight = 0xFFFFFFFF;
    public static final int ButtonShadow = ControlDark;

    public static final int GradientActiveCaption = 0xFFB9D1EA;
    public static final int GradientInactiveCaption = 0xFFD7E4F2;

    public static final int ControlDarkDark = 0xFF696969;

    public static final int ControlLightLight = 0xFFFFFFFF;
    /**
     * The text colours ActiveCaptionText, ControlText, InactiveCaptionText, InfoText, MenuText and
     * WindowText all equal Black.
     */
    public static final int ControlText = 0xFF000000;

    public static final int Desktop = 0xFF787878;
    public static final int GrayText = 0xFF6D6D6D;
    public static final int Highlight = 0xFF0078D7;

    public static final int HighlightText = 0xFFFFFFFF;

    public static final int HotTrack = 0xFF0066CC;

    public static final int InactiveBorder = 0xFFF4F7FC;
    public static final int InactiveCaption = 0xFFBFCDDB;
    public static final int InactiveCaptionText = 0xFF000000;

    public static final int Info = 0xFFFFFFE1;
    public static final int InfoText = 0xFF000000;
    public static final int Menu = 0xFFF0F0F0;

    /**
     * MenuBar copies Menu, whose value also equals Control.
     */
    public static final int MenuBar = Menu;

    public static final int MenuHighlight = 0xFF3399FF;
    public static final int MenuText = 0xFF000000;
    public static final int ScrollBar = 0xFFC8C8C8;

    public static final int Window = 0xFFFFFFFF;

    public static final int WindowFrame = 0xFF646464;

    public static final int WindowText = 0xFF000000;

    /**
     * Maps a status to a display colour with a switch, and any status not listed falls to the
     * default and gets White. A null status throws NullPointerException, since switching on a null
     * enum does so.
     */
    public static int GetSubjectStatusColor(eSubjectStatus inStatus) {
        // Every path overwrites this starting White, because the default branch also assigns
        // White.
        int retVal = White;
        switch (inStatus) {
            case Canceled:
                retVal = Tomato;
                break;
            case ObserverInProgress:
                retVal = SlateGray;
                break;
            case Expired:
                retVal = Wheat;
                break;
            case InternalApproved:
                retVal = MediumSeaGreen;
                break;
            // InternalProcess1 and InternalProcess2 share SandyBrown, so the colour alone cannot
            // tell them apart.
            case InternalProcess1:
                retVal = SandyBrown;
                break;
            case InternalProcess2:
                retVal = SandyBrown;
                break;
            case MoveToReports:
                retVal = Salmon;
                break;
            case ObservationGood:
                retVal = LightGreen;
                break;
            case ObservationInProgress:
                // ObservationInProgress gets Silver while ObserverInProgress above gets SlateGray;
                // the similar names map to different colours.
                retVal = Silver;
                break;
            case OfficeHandeling:
                retVal = MediumPurple;
                break;
            case PendingReview:
                retVal = Goldenrod;
                break;
            // ObserverHandling falls through to ReturnedToObserver, so both get DarkGray.
            case ObserverHandling:
            case ReturnedToObserver:
                retVal = DarkGray;
                break;
            case FilledByNonAssignedSurveyor:
                retVal = Khaki;
                break;
            // The CustomRO cases use one set of five colours and the CustomRW cases another; none
            // of the ten colours is shared.
            case CustomRO1:
                retVal = Orchid;
                break;
            case CustomRO2:
                retVal = DarkSeaGreen;
                break;
            case CustomRO3:
                retVal = LightPink;
                break;
            case CustomRO4:
                retVal = LightSeaGreen;
                break;
            case CustomRO5:
                retVal = LightYellow;
                break;
            case CustomRW1:
                retVal = SlateBlue;
                break;
            case CustomRW2:
                retVal = LightSalmon;
                break;
            case CustomRW3:
                retVal = LightCoral;
                break;
            case CustomRW4:
                retVal = LightBlue;
                break;
            case CustomRW5:
                retVal = MediumTurquoise;
                break;
            default:
                retVal = White;
                break;
        }
        return retVal;
    }
}
