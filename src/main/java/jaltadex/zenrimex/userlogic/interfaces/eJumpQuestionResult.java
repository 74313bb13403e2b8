/*
 * Lists where to go after a question (next, submit, cancel, filter, none, index or chapter) with
 * codes 0 to 6 kept in a map built by the constructors.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eJumpQuestionResult {
    ejqrNext(0), ejqrSubmit(1), ejqrCancel(2), ejqrFilter(3), ejqrNone(4), ejqrIndex(5), ejqrChapter(6);

    private static java.util.HashMap<Integer, eJumpQuestionResult> mappings;

    private static java.util.HashMap<Integer, eJumpQuestionResult> getMappings() {
        synchronized (eJumpQuestionResult.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eJumpQuestionResult>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eJumpQuestionResult(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Returns null for any code outside 0 to 6, such as 7.
     */
    public static eJumpQuestionResult forValue(int value) {
        return getMappings().get(value);
    }
}
