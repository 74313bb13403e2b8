/*
 * Defines platforms as bit flags, with combined members built by OR-ing earlier members' values,
 * and a public map from value to constant filled by the constructors. Xamarin is 64|128|256 = 448,
 * MAUI is 512|1024|2048 = 3584, AllWindows is 31, AllJSEnabled is 2|32|448 = 482 and All is 482|31
 * = 511, which leaves out MAUI's bits.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum ePlatform {
    Web(1),
    PC(2),
    PDA(4),
    MobileWeb(8),
    SmartPhone(16),
    Android(32),
    XAndroid(64),
    XIOS(128),
    XUWP(256),
    Xamarin(XAndroid.intValue | XIOS.intValue | XUWP.intValue),
    MAndroid(512),
    MIOS(1024),
    MUWP(2048),
    MAUI(MAndroid.intValue | MIOS.intValue | MUWP.intValue),
    AllWindows(Web.intValue | PC.intValue | PDA.intValue | MobileWeb.intValue | SmartPhone.intValue),
    AllJSEnabled(PC.intValue | Android.intValue | Xamarin.intValue),
    All(AllJSEnabled.intValue | AllWindows.intValue),
    ;

    private static java.util.HashMap<Integer, Enum> mappings;

    public static java.util.HashMap<Integer, Enum> getMappings() {
        synchronized (ePlatform.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, Enum>();
            }
        }
        return mappings;
    }

    private int intValue;

    private ePlatform(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Only exact member values resolve, so a mix such as Web|PC = 3 returns null.
     */
    public static ePlatform forValue(int value) {
        return (ePlatform) getMappings().get(value);
    }
}
