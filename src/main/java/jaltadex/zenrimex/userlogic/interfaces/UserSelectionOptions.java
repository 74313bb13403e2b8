/*
 * Carries a tag fixed at construction plus a settable title and context; the title stays null
 * until set, while the context starts as an empty string.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class UserSelectionOptions {
    public UserSelectionOptions(String inTag) {
        mTag = inTag;
    }

    String mTag;

    public String getTag() {
        return mTag;
    }

    String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    String mContext = "";

    public String getContext() {
        return mContext;
    }

    public void setContext(String value) {
        mContext = value;
    }
}
