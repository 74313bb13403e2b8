/*
 * Child buckets of one parent bucket: loading uses CreateNewObject and GetSelectStatment, and Add
 * reattaches each bucket so it points at the owning bucket and carries that bucket's ID.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class MetaBuckets extends SurveyObjectCollection<MetaBucket> {
    public static String sTableName = "MetaBuckets";

    public MetaBuckets(MetaBucket inParent) {
        mParent = inParent;
    }
    protected MetaBucket mParent = null;
    
    
    @Override
	protected MetaBucket CreateNewObject() {
		return new MetaBucket(mParent);
	}

    public final void Add(MetaBucket inMetaBucket) {
        super.Add(inMetaBucket);
        inMetaBucket.mParent = mParent;
        inMetaBucket.mParentID = mParent.mID;
    }

    protected String GetTableName() {
        return sTableName;
    }

    /**
     * Example: a parent with ID 4 gives "... ParentID = 4 and Type <> 0", which excludes
     * Unassigned buckets.
     */
    protected String GetSelectStatment() {
        return String.format("SurveyID = '%1$s' AND ParentID = %2$s and Type <> %3$s", mParent.getSurveyID(), mParent.getID(), MetaBucket.eMetaBucketType.Unassigned.getValue());
    }

    public Comparator<MetaBucket> GetIDComparer() {
        return MIDComparer.getInstance();
    }

}
