/*
 * Maps chapter handler kinds to codes 0 to 8, matching declaration order, via a map each
 * constructor fills as the constants are created. forValue returns null for codes outside that
 * range, such as 9.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eChapterHandlerType {
    echtLoopCondition(0), echtEntranceRule(1), echtStart(2), echtEnd(3), echtStartIteration(4), echtEndIteration(5), echtBreakIteration(6), echtEnterIteration(7), echtLast(8);

    private static java.util.HashMap<Integer, eChapterHandlerType> mappings;

    /**
     * The null check creates the map on the first constructor's call; later calls reuse it.
     */
    private static java.util.HashMap<Integer, eChapterHandlerType> getMappings() {
        synchronized (eChapterHandlerType.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eChapterHandlerType>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eChapterHandlerType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static eChapterHandlerType forValue(int value) {
        return getMappings().get(value);
    }
}
