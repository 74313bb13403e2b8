/*
 * Manages the navigation controls of its owner as exactly six entries, one each for Next, Prev,
 * Stop, Goto, First and Last, all built in the constructor. Goto, First and Last start removed.
 * Add and Remove never change the map; they only switch the removed flag on the existing entry,
 * and getCount counts the entries that are not removed. The class also records a default type,
 * starting at Next, and a last selected type, starting at None. getItem resolves its argument
 * through GetKey, which accepts an enum value, a runner operand or a scriptable value holding
 * either a number or a lowercase-matched name. Save and Restore key each entry's data by the
 * type's string form.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.INavigation;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.INavigations;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotSupportedException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The type Dim navigations.
 */
public class DimNavigations extends DimBaseObject implements INavigations {
    /**
     * Hashtable order is unspecified, so iteration and Save visit the six entries in no fixed type
     * order.
     */
    private Hashtable<NavigationTypes, INavigation> mNavigations = new Hashtable<NavigationTypes, INavigation>();
    private NavigationTypes mDefault;
    private NavigationTypes mLastSelected;

    /**
     * Instantiates a new Dim navigations.
     *
     * @param inO the in o
     */
    public DimNavigations(DimBaseObject inO) {
        super(inO);
        // Each entry is given this collection as its base object.
        mNavigations.put(NavigationTypes.nvNext, new DimNavigation(this, NavigationTypes.nvNext, false));
        mNavigations.put(NavigationTypes.nvPrev, new DimNavigation(this, NavigationTypes.nvPrev, false));
        mNavigations.put(NavigationTypes.nvStop, new DimNavigation(this, NavigationTypes.nvStop, false));
        // these are removed by default!
        mNavigations.put(NavigationTypes.nvGoto, new DimNavigation(this, NavigationTypes.nvGoto, true));
        mNavigations.put(NavigationTypes.nvFirst, new DimNavigation(this, NavigationTypes.nvFirst, true));
        mNavigations.put(NavigationTypes.nvLast, new DimNavigation(this, NavigationTypes.nvLast, true));
        mDefault = NavigationTypes.nvNext;
        // nvNone has no entry in the map, so it serves only as the "nothing selected" marker.
        mLastSelected = NavigationTypes.nvNone;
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

    @Override
    public final INavigation Add(Object Index) {
        // The argument must be a ScriptableDvar whose integer value maps to one of the six stored
        // types. No name form is accepted here, unlike getItem.
        NavigationTypes navKey = NavigationTypes.forValue(((ScriptableDvar) Index).getDVar().ToInt());
        INavigation retVal = mNavigations.get(navKey);
        ((DimNavigation) retVal).setIsRemoved(false);
        return retVal;
    }

    @Override
    public final int getCount() {
        // A fresh collection counts 3 (Next, Prev, Stop). After Add for Goto it counts 4, and
        // after Remove for Stop it counts 3 again.
        int retVal = 0;
        for (INavigation nav : mNavigations.values()) {
            if (!((DimNavigation) nav).getIsRemoved())
                retVal++;
        }
        return retVal;
    }

    @Override
    public NavigationTypes getDefault() {
        return mDefault;
    }

    @Override
    public void setDefault(NavigationTypes inType) {
        mDefault = inType;
    }

    @Override
    public NavigationTypes getLastSelected() {
        return mLastSelected;
    }

    @Override
    public void setLastSelected(NavigationTypes inLast) {
        mLastSelected = inLast;
    }

    @Override
    public final void Remove(Object Index) {
        NavigationTypes navKey = NavigationTypes.forValue(((ScriptableDvar) Index).getDVar().ToInt());
        // The entry stays in the map, so getItem and iteration still return it after removal.
        INavigation retVal = mNavigations.get(navKey);
        ((DimNavigation) retVal).setIsRemoved(true);
    }

    @Override
    public final INavigation getItem(Object Index) {
        // An index that resolves to nvNone returns null, because no entry exists for it.
        return mNavigations.get(GetKey(Index));
    }

    private NavigationTypes GetKey(Object Index) {
        NavigationTypes retVal = NavigationTypes.nvNext;
        if (Index instanceof NavigationTypes) {
            retVal = (NavigationTypes) Index;
        } else {
            ScriptableDvar var;
            if (Index instanceof RunnerOperand) {
                // The operand's scriptable is expected to be a ScriptableDvar.
                var = (ScriptableDvar) ((RunnerOperand) Index).getScriptable();
            } else if (Index instanceof ScriptableDvar) {
                var = (ScriptableDvar) Index;
            } else {
                throw new NotSupportedException();
            }
            // Decimal values go through ToInt just like integers before the enum lookup.
            switch (var.getDVar().getType()) {
                case Deci:
                case Int:
                    retVal = NavigationTypes.forValue(var.getDVar().ToInt());
                    break;
                case Str:
                    // Lowercasing makes "Next", "NEXT" and "next" all resolve to nvNext.
                    String val = var.getDVar().ToStr().toLowerCase();
                    if (DotNetToJavaStringHelper.stringsEqual(val, "next"))
                        retVal = NavigationTypes.nvNext;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "first"))
                        retVal = NavigationTypes.nvFirst;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "goto"))
                        retVal = NavigationTypes.nvGoto;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "last"))
                        retVal = NavigationTypes.nvLast;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "none"))
                        retVal = NavigationTypes.nvNone;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "prev"))
                        retVal = NavigationTypes.nvPrev;
                    else if (DotNetToJavaStringHelper.stringsEqual(val, "stop"))
                        retVal = NavigationTypes.nvStop;
                    else
                        throw new NotSupportedException();
                    // Any other name throws NotSupportedException, as does any value type other
                    // than number or string below.
                    break;
                default:
                    throw new NotSupportedException();
            }
        }
        return retVal;
    }

    @Override
    public Iterator<INavigation> iterator() {
        return mNavigations.values().iterator();
    }

    @Override
    public DimSaveableData Save() {
        // Save starts from an empty container, not the base object's saved data, and stores one
        // sub-entry per navigation type.
        DimSaveableData retVal = new DimSaveableData();
        for (Map.Entry<NavigationTypes, INavigation> entry : mNavigations.entrySet())
            retVal.setItem(entry.getKey().toString(), ((DimNavigation) entry.getValue()).Save());
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);
        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        // Only types present in the data are restored; the others keep their current removed flag,
        // label and style.
        for (Map.Entry<NavigationTypes, INavigation> entry : mNavigations.entrySet())
            if (data.ContainsKey(entry.getKey().toString()))
                ((DimNavigation) entry.getValue()).Restore((DimSaveableData) data.getItem(entry.getKey().toString()));
    }
}
