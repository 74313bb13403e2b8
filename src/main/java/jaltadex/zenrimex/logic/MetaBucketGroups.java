/*
 * Collection of groups for the MetaBucketGroups table, where CreateNewObject supplies empty groups
 * for loading and no selection filter is returned.
 */
package jaltadex.zenrimex.logic;

public class MetaBucketGroups extends SurveyObjectCollection<MetaBucketGroup> {
    public static String sTableName = "MetaBucketGroups";

    public final void Add(MetaBucketGroup inMetaBucket) {
        super.Add(inMetaBucket);
    }

    protected String GetTableName() {
        return sTableName;
    }
    
    
    @Override
	protected MetaBucketGroup CreateNewObject() {
		return new MetaBucketGroup();
	}
    
    

    protected String GetSelectStatment() {
        return null;
    }

}
