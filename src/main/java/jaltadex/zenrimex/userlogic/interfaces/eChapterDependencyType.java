/*
 * Maps chapter dependency kinds to explicit codes 1 to 4 through a lookup map each constructor
 * fills, so forValue(0) or any other unlisted code returns null.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eChapterDependencyType {
    ecdtEntrance(1), ecdtLoop(2), ecdtStart(3), ecdtEnd(4);

    /**
     * Left without an initializer so the map created by the constructors, which run first, is not
     * replaced afterwards.
     */
    private static java.util.HashMap<Integer, eChapterDependencyType> mappings;

    private static java.util.HashMap<Integer, eChapterDependencyType> getMappings() {
        synchronized (eChapterDependencyType.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eChapterDependencyType>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eChapterDependencyType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static eChapterDependencyType forValue(int value) {
        return getMappings().get(value);
    }
}
