/*
 * Keeps InstanceBucket rows in a SurveyObjectCollection tied to the "InstanceBuckets" table name,
 * and supplies blank buckets for the collection to fill. Remove checks the index before delegating
 * to the list removal.
 */
package jaltadex.zenrimex.logic;

public class InstanceBuckets extends SurveyObjectCollection<InstanceBucket> {

    /**
     * The field is public and not final; GetTableName returns whatever value it holds at the time
     * of the call.
     */
    public static String sTableName = "InstanceBuckets";

    public String GetTableName() {
        return sTableName;
    }

    @Override
    protected InstanceBucket CreateNewObject() {
        return new InstanceBucket();
    }

    @Override
    public void Remove(int index) {
        // Valid indexes are 0 to size-1; for example, with three buckets, index 3 or -1 throws
        // with the message "Bucket does not exist".
        if (index > this.size() - 1 || index < 0 ) {
            throw new IndexOutOfBoundsException("Bucket does not exist");
        }
        super.remove(index);
    }
}
