/*
 * Maps question dependency kinds to codes 0 to 5 in declaration order via a map each constructor
 * fills; forValue returns null for codes outside that range.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eQuestionDependencyType {
    eqdtEntrance(0),
    eqdtJump(1),
    eqdtValidation(2),
    eqdtExpression(3),
    eqdtStart(4),
    eqdtEnd(5);

    /**
     * Has no initializer, so the constructors' entries, added before any static field initializer
     * would run, are kept.
     */
    private static java.util.HashMap<Integer, eQuestionDependencyType> mappings;

    private static java.util.HashMap<Integer, eQuestionDependencyType> getMappings() {
        synchronized (eQuestionDependencyType.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eQuestionDependencyType>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eQuestionDependencyType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static eQuestionDependencyType forValue(int value) {
        return getMappings().get(value);
    }
}
