/*
 * Holds an integer ID and a name, both fixed by the constructor and exposed only through getters.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class ListSourceHeader {
    public ListSourceHeader(int inID, String inName) {
        mID = inID;
        mName = inName;
    }

    private int mID;

    public int getID() {
        return mID;
    }

    private String mName;

    public String getName() {
        return mName;
    }
}
