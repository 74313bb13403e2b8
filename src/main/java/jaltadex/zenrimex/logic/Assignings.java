/*
 * Collection of Assigning rows for the SurveyorsInstancesSubjects table; CreateNewObject supplies
 * the blank Assigning the base collection fills.
 */
package jaltadex.zenrimex.logic;

public class Assignings extends SurveyObjectCollection<Assigning> {
    private static String sTableName = "SurveyorsInstancesSubjects";

    @Override
    public String GetTableName() {
        return sTableName;
    }

    @Override
    protected Assigning CreateNewObject() {
        return new Assigning();
    }

    /**
     * Adds a Assigning to the Assignings collection
     */
    @Override
    public void Add(Assigning inAssigning) {
        super.Add(inAssigning);
    }

    /**
     * Removes a Assigning at specific index
     *
     */
    @Override
    public void Remove(int index) {
        // Rejects indexes outside 0..size()-1 before delegating, so an empty collection throws for
        // any index.
        if (index > size() - 1 || index < 0) {
            throw new IndexOutOfBoundsException("Assigning does not exist");
        }
        super.Remove(index);
    }

}
