package jaltadex.zenrimex.userlogic.interfaces;

/**
 * Lists comparison operators coded by declaration position, Lesser 0 through Any 10; inserting or
 * reordering constants changes every later code.
 */
public enum eComparisonOps {
    Lesser,
    Greater,
    EqualsLesser,
    EqualsGreater,
    Equals,
    NotEquals,
    Contains,
    NotContains,
    Answered,
    NotAnswered,
    Any,
    ;

    public int getValue() {
        return this.ordinal();
    }

    public static eComparisonOps forValue(int value) {
        return values()[value];
    }
}
