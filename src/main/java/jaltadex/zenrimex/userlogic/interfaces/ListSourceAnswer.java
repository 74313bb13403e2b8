/*
 * Stores one list answer as a value, a display text and two other-specify flags, all set once in
 * the constructor and only read afterwards through getters.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class ListSourceAnswer {
    private String mValue;
    private String mDisplay;
    private boolean mIsOtherSpecify;
    /**
     * No setters exist, so changing any field needs a new instance.
     */
    private boolean mIsOtherSpecifyKey;

    public ListSourceAnswer(String inValue, String inDisplay, boolean inIsOtherSpecify, boolean inIsOtherSpecifyKey) {
        mValue = inValue;
        mDisplay = inDisplay;
        mIsOtherSpecify = inIsOtherSpecify;
        mIsOtherSpecifyKey = inIsOtherSpecifyKey;
    }

    public boolean getIsOtherSpecify() {
        return mIsOtherSpecify;
    }

    public boolean getIsOtherSpecifyKey() {
        return mIsOtherSpecifyKey;
    }

    public String getValue() {
        return mValue;
    }

    public String getDisplay() {
        return mDisplay;
    }
}
