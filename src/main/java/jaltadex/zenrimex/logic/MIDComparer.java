/*
 * One shared comparator, created on the first getInstance call, that orders MetaBucket objects by
 * ascending ID using the difference of their IDs.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class MIDComparer implements Comparator<MetaBucket> {

    private static MIDComparer sThis = null;

    public static MIDComparer getInstance() {
        if (sThis == null) {
            sThis = new MIDComparer();
        }
        return sThis;
    }

    private MIDComparer() {

    }


    @Override
    public int compare(MetaBucket x, MetaBucket y) {
        return x.getID() - y.getID();
    }
}
