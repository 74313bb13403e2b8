/*
 * Holds named properties in a case-insensitive map, plus a list of names in insertion order, so
 * Item can find a property by name or by numeric position. A collection can be seeded from a logic
 * Properties object, with each entry wrapped in a new DimProperty. Item goes through TryGetValue,
 * and on a miss it reports to the runner and returns a blank property that is not stored. CopyTo
 * and getCopy rebuild each property as a new DimProperty with the same name and value in another
 * collection.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperty;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The type Dim properties.
 */
public class DimProperties extends DimBaseObject implements IProperties {

    private TreeMap<String, IProperty> mProperties;
    /**
     * Add order decides numeric positions. Remove deletes from this list by exact, case-sensitive
     * name, while the map removes ignoring case.
     */
    private ArrayList<String> mPropertiesKeys;

    /**
     * Instantiates a new Dim properties.
     *
     * @param inRunner the in runner
     */
    public DimProperties(DimScriptRunner inRunner) {
        super(inRunner);
        mProperties = new TreeMap<String, IProperty>(String.CASE_INSENSITIVE_ORDER);
        mPropertiesKeys = new ArrayList<String>();
    }

    /**
     * Instantiates a new Dim properties.
     *
     * @param inRunner        the in runner
     * @param inProperties the in properties
     */
    public DimProperties(DimScriptRunner inRunner, Properties inProperties) {
        this(inRunner);
        // A null or empty source leaves the collection empty.
        if ((inProperties != null) && (inProperties.getCount() > 0)) {
            for (Map.Entry<String, Object> kvp : inProperties.entrySet()) {
                // add property key and keep reference by index
                mPropertiesKeys.add(kvp.getKey());
                mProperties.put(kvp.getKey(), new DimProperty(inRunner, kvp.getKey(), kvp.getValue()));
            }
        }
    }

    public IProperty Item(Object Index) {
        RefObject<IProperty> retVal = new RefObject<IProperty>(null);
        if (!TryGetValue(Index, retVal)) {
            getRunner().DoEmulatorMessage("Property not found: " + Index.toString());
            // The blank fallback is not added, so later lookups of the same missing index report
            // again.
            retVal.argvalue = new DimProperty(getRunner(), "", "");
        }
        return retVal.argvalue;
    }

    boolean TryGetValue(Object inIndex, RefObject<IProperty> outValue) {
        boolean retVal;
        // Cleared first so the caller always sees null when false is returned.
        outValue.argvalue = null;
        if (inIndex instanceof ScriptableDvar) {
            ScriptableDvar var = (ScriptableDvar) inIndex;
            if (var.getDVar().getIsNumericType()) {
                // With three names added, index 2 returns the third one added, while -1 or 3
                // returns false. Decimal values are truncated through ToInt.
                if (var.getDVar().ToInt() >= 0 && var.getDVar().ToInt() < this.mPropertiesKeys.size())
                    retVal = true;
                else retVal = false;
                if (retVal)
                    outValue.argvalue = mProperties.get(this.mPropertiesKeys.get(var.getDVar().ToInt()));
            } else {
                // A scriptable string is looked up by its value, ignoring case.
                retVal = mProperties.containsKey(var.getDVar().ToString());
                if (retVal)
                    outValue.argvalue = mProperties.get(var.getDVar().ToString());
            }
        } else {
            // Any other object, such as a plain String, is looked up by its toString.
            retVal = mProperties.containsKey(inIndex.toString());
            if (retVal)
                outValue.argvalue = mProperties.get(inIndex.toString());
        }
        return retVal;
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
     * Gets count.
     *
     * @return the count
     */
    public int getCount() {
        return mProperties.size();
    }

    /**
     * Add.
     *
     * @param inProperty the in property
     */
    public void Add(IProperty inProperty) {
        mProperties.put(inProperty.getName(), inProperty);
        // A name added twice replaces the map entry but appends another position, so positions can
        // outnumber getCount.
        mPropertiesKeys.add(inProperty.getName());
    }

    /**
     * Copy to.
     *
     * @param inCopy the in copy
     */
    public void CopyTo(IProperties inCopy) {
        for (IProperty property : mProperties.values())
            inCopy.Add(new DimProperty(getRunner(), property.getName(), property.getValue()));
    }

    /**
     * Create property iproperty.
     *
     * @return the iproperty
     */
    public IProperty CreateProperty() {
        // The new property is not added to this collection; pass it to Add to store it.
        return new DimProperty(getRunner(), "", null);
    }

    @Override
    public void Remove(IProperty Property) {
        mProperties.remove(Property.getName());
        mPropertiesKeys.remove(Property.getName());

    }

    public IProperties getCopy() {
        DimProperties copy = new DimProperties(getRunner());
        // Positions in the copy follow this map's case-insensitive name order, not the original
        // Add order. For example, names added as [b, A] sit at [A, b] in the copy.
        CopyTo(copy);
        return copy;
    }

    public Iterator<IProperty> iterator() {
        // Iteration runs in case-insensitive name order, which can differ from the numeric
        // positions Item uses.
        return mProperties.values().iterator();
    }
}
