/*
 * Lists extra interview fields, each given a code that the constructor stores in a public map;
 * codes run 0 to 14 and then 18 to 35. getValue and forValue do not read that map but use
 * declaration position, so forValue(15) returns CustomDataPII1, getMappings().get(18) returns the
 * same constant, and getMappings().get(15) returns null.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eInterviewExtraField {

    AttemptsPerCompletedInterview(0),
    AdherenceToMethodology(1),
    CustomData1(2),
    CustomData2(3),
    CustomData3(4),
    CustomData4(5),
    CustomData5(6),
    CustomData6(7),
    CustomDataInt1(8),
    CustomDataInt2(9),
    CustomDataInt3(10),
    CustomDataInt4(11),
    CustomDataInt5(12),
    CustomDataInt6(13),
    InterviewStopComment(14),
    CustomDataPII1(18),
    CustomDataPII2(19),
    CustomDataPII3(20),
    CustomDataPIIInt1(21),
    CustomDataPIIInt2(22),
    CustomDataPIIInt3(23),
    CustomData7(24),
    CustomData8(25),
    CustomData9(26),
    CustomData10(27),
    CustomData11(28),
    CustomData12(29),
    CustomDataInt7(30),
    CustomDataInt8(31),
    CustomDataInt9(32),
    CustomDataInt10(33),
    CustomDataInt11(34),
    CustomDataInt12(35)
    ;

    private static java.util.HashMap<Integer, Enum> mappings;

    public static java.util.HashMap<Integer, Enum> getMappings() {
        synchronized (eInterviewExtraField.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, Enum>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eInterviewExtraField(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    /**
     * Returns the position in the declaration, e.g. 14 for InterviewStopComment and 15 for
     * CustomDataPII1.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static eInterviewExtraField forValue(int value) {
        return values()[value];
    }
}
