/*
 * Collection of LocationProp rows for the LocationProps table, creating blank LocationProp objects
 * when the base class needs new entries.
 */
package jaltadex.zenrimex.logic;

public class LocationProps extends SurveyObjectCollection<LocationProp> {

    public static String sTableName = "LocationProps";

    @Override
    public String GetTableName() {
        return sTableName;
    }

    @Override
    protected LocationProp CreateNewObject() {
        return new LocationProp();
    }

    @Override
    public void Add(LocationProp inAssigning) {
        super.Add(inAssigning);
    }

    @Override
    public void Remove(int index) {
        // Rejects an index outside 0 to size minus 1 before the base class sees it.
        if (index > (this.size() - 1) || index < 0) {
            throw new IndexOutOfBoundsException("Assigning does not exist");
        }
        super.Remove(index);
    }
}
