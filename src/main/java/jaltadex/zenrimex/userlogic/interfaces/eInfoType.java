/*
 * Lists kinds of survey, surveyor, device and version information with codes 0 to 17 in
 * declaration order. Each constructor stores its constant in a map that forValue reads, returning
 * null for unlisted codes such as 18.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eInfoType {
    SurveyName(0),
    SurveyorName(1),
    Ticket(2),
    SID(3),
    SurveyIndex(4),
    DeviceIndex(5),
    DisplaySurveyIndex(6),
    DisplayDeviceIndex(7),
    SurveyID(8),
    SurveyDescription(9),
    SurveyClientData(10),
    SurveyorExtRefID(11),
    DeviceID(12),
    SurveyVersion(13),
    AppVersion(14),
    SurveyorFirstName(15),
    SurveyorLastName(16),
    SurveyMode(17),
    ;

    /**
     * Has no initializer, so the entries added while the constants are built stay in place.
     */
    private static java.util.HashMap<Integer, eInfoType> mappings;

    private static java.util.HashMap<Integer, eInfoType> getMappings() {
        synchronized (eInfoType.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eInfoType>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eInfoType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static eInfoType forValue(int value) {
        return getMappings().get(value);
    }
}
