/*
 * Holds the named inserts of one label. They are kept in a case-insensitive map, plus a list of
 * names in the order they were added, so an insert can be fetched either by name or by numeric
 * position. getItem tries the name first and then the position. If neither matches, it reports a
 * missing insert to the runner and returns a new insert that is not stored. Save writes each
 * insert's saved data under its name, and Restore passes saved entries back to the stored inserts
 * with the same name.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabelInsert;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabelInserts;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The type Dim label inserts.
 */
public class DimLabelInserts extends DimBaseObject implements ILabelInserts {
    private DimLabel mLabel;
    /**
     * Lookup is case-insensitive, so "Title" and "TITLE" reach the same entry. Iteration follows
     * case-insensitive name order, not the order of Add.
     */
    private TreeMap<String, ILabelInsert> mInserts;
    /**
     * Names in the order Add was called, used by getItem to resolve a numeric index. Add appends
     * here even when the name already exists, so a repeated name takes two positions but only one
     * map entry.
     */
    private ArrayList<String> mInsertsKeys;

    /**
     * Instantiates a new Dim label inserts.
     *
     * @param inLabel the in label
     */
    public DimLabelInserts(DimLabel inLabel) {
        super(inLabel);
        mLabel = inLabel;
        mInserts = new TreeMap<String, ILabelInsert>(String.CASE_INSENSITIVE_ORDER);
        mInsertsKeys = new ArrayList<String>();
    }

    /**
     * Gets default member.
     *
     * @param inArgs the in args
     * @return the default member
     */
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Item";
    }

    /**
     * Add.
     *
     * @param inName the in name
     */
    public final void Add(String inName) {
        mInsertsKeys.add(inName);
        // A name equal ignoring case to an existing one replaces that insert in the map.
        mInserts.put(inName, new DimLabelInsert(this, inName));
    }

    @Override
    public final ILabelInsert getItem(Object Index) {
        ILabelInsert insert;
        if (mInserts.size() > 0) {
            // A name match wins over a position, so an insert actually named "1" is found by name
            // before "1" is tried as an index.
            if (mInserts.containsKey(Index.toString()))
                insert = mInserts.get(Index.toString());
            else {
                try {
                    // With names added as [A, B], an Index of "1" yields B. Text that is not a
                    // number, or an index outside the list, throws and falls to the catch.
                    int idx = Integer.parseInt(Index.toString());
                    insert = mInserts.get(mInsertsKeys.get(idx));
                } catch (Exception e) {
                    getRunner().DoEmulatorMissingInsert(Index.toString());
                    // The fallback insert is not added to the map or list, so getCount and
                    // iteration never include it.
                    insert = new DimLabelInsert(this, Index.toString());
                }
            }
        } else {
            getRunner().DoEmulatorMissingInsert(Index.toString());
            insert = new DimLabelInsert(this, Index.toString());
        }
        return insert;
    }


    @Override
    public boolean getSupportsIndexer() {
        return true;
    }

    @Override
    protected Object CallGetIndexer(RunnerOperand[] args) {
        return getItem(args[0]);
    }

    @Override
    public final int getCount() {
        // Counts map entries, which can be fewer than the positions in mInsertsKeys after a name
        // is added twice.
        return mInserts.size();
    }

    @Override
    public DimSaveableData Save() {
        DimSaveableData retVal = super.Save();
        for (Map.Entry<String, ILabelInsert> kvp : mInserts.entrySet())
            retVal.setItem(kvp.getKey(), ((DimLabelInsert) kvp.getValue()).Save());
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        // Each saved key is expected to name an insert already added under that name, so Add must
        // run before Restore.
        for (String key : data.getKeys()) {
            if (data.ContainsKey(key))
                ((DimLabelInsert) mInserts.get(key)).Restore((DimSaveableData) data.getItem(key));
        }
    }

    @Override
    public final Iterator<ILabelInsert> iterator() {
        return mInserts.values().iterator();
    }
}
