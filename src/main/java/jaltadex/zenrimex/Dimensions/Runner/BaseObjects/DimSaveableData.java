/*
 * Holds saved state as named values in a case-insensitive map, plus one optional object, and nests
 * by storing other instances as values. Save code writes through SaveWithDefault, which skips
 * values equal to their default. Restore code reads with LoadWithDefault, which returns the
 * default for a missing key, so default values round-trip without being stored. setItem ignores
 * null values and empty nested data, and GetSafe swaps a null instance for the shared empty one.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import java.util.ArrayList;
import java.util.TreeMap;

public class DimSaveableData {

	/**
	 * Every GetSafe call with null input gets this same instance, so nothing may be written into
	 * it.
	 */
	public static final DimSaveableData sEmpty = new DimSaveableData();

	public boolean getIsEmpty() {
		return (this.mData == null || this.mData.size() == 0) && this.mObject == null;
	}

	private Object mObject;

	final public Object getObject() {
		return this.mObject;
	}

	final public void setObject(Object value) {
		this.mObject = value;
	}

	private TreeMap<String, Object> mData;

	final public Object getItem(String inIndex) {
		return ContainsKey(inIndex) ? this.mData.get(inIndex) : null;
	}

	final public void setItem(String inIndex, Object value) {
		// A null value or empty nested data is ignored, and it does not remove an existing entry
		// under that key.
		if (value != null
				&& (!(value instanceof DimSaveableData) || !((DimSaveableData) value)
						.getIsEmpty())) {
			// The map is created on the first store, with case-insensitive ordering so that Hidden
			// and hidden name one entry.
			if (this.mData == null)
				this.mData = new TreeMap<String, Object>(
						String.CASE_INSENSITIVE_ORDER);
			this.mData.put(inIndex, value);
		}
	}

	// Saves the value only if it differs from its default.
	public void SaveWithDefault(String inName, boolean inValue,
			boolean inDefault) {
		// For example, SaveWithDefault("Hidden", false, false) stores nothing, and a later
		// LoadWithDefault("Hidden", false) still returns false.
		if (inDefault != inValue) {
			setItem(inName, inValue);
		}
	}

	// Saves the value only if it differs from its default.
	public void SaveWithDefault(String inName, int inValue, int inDefault) {
		if (inDefault != inValue) {
			setItem(inName, inValue);
		}
	}

	// Saves the value only if it differs from its default.
	public <T> void SaveWithDefault(String inName, T inValue, T inDefault) {
		boolean valIsNull = (inValue == null) ? true : false;
		boolean defIsNull = (inDefault == null) ? true : false;
		// Stores when exactly one side is null or the two are unequal. A null value with a
		// non-null default reaches setItem, which drops it, so loading yields the default rather
		// than null.
		if ((!valIsNull || !defIsNull) && (defIsNull || !inDefault.equals(inValue))) {
			setItem(inName, inValue);
		}
	}

	// Counterpart of SaveWithDefault
	public boolean LoadWithDefault(String inName, boolean inDefault) {
		boolean retVal = inDefault;
		if (ContainsKey(inName)) {
			// The stored value must be a Boolean, or the unboxing cast throws ClassCastException.
			retVal = (boolean) getItem(inName);
		}
		return retVal;
	}

	// Counterpart of SaveWithDefault
	public int LoadWithDefault(String inName, int inDefault) {
		int retVal = inDefault;
		if (ContainsKey(inName)) {
			retVal = (int) getItem(inName);
		}
		return retVal;
	}

	// Counterpart of SaveWithDefault
	@SuppressWarnings("unchecked")
	public <T> T LoadWithDefault(String inName, T inDefault) {
		T retVal = inDefault;
		if (ContainsKey(inName)) {
			retVal = (T) getItem(inName);
		}
		return retVal;
	}

	final public boolean ContainsKey(String inKey) {
		return this.mData != null ? this.mData.containsKey(inKey) : false;
	}

	/**
	 * Keys come back in the map's case-insensitive sorted order; with no map the array is empty.
	 */
	final public String[] getKeys() {
		ArrayList<String> retVal = new ArrayList<String>();
		if (this.mData != null) {
			for (String key : this.mData.keySet()) {
				retVal.add(key);
			}
		}
		return retVal.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return toString("");
	}

	/**
	 * Each nesting level adds one tab to the padding; the object line comes before the key lines,
	 * and each line ends in CR LF.
	 */
	public String toString(String inPadding) {
		StringBuilder retVal = new StringBuilder();
		if (this.mObject != null) {
			if (this.mObject instanceof DimSaveableData) {
				retVal.append(String.format("%2$s Object DimSaveableData: \r\n%1$s\r\n",
						((DimSaveableData) this.mObject).toString(inPadding + "\t"), inPadding));
			} else {
				retVal.append(String.format("%2$s Object: %1$s\r\n", this.mObject, inPadding));
			}
		}
		if (this.mData != null && this.mData.size() > 0) {
			for (String key : this.mData.keySet()) {
				if (this.mData.get(key) instanceof DimSaveableData) {
					retVal.append(String.format("%3$s Data: Key[%1$s], Val DimSaveableData:\r\n%2$s\r\n", key,
							((DimSaveableData) this.mData.get(key)).toString(inPadding + "\t"), inPadding));
				} else {
					retVal.append(String
							.format("%3$s Data: Key[%1$s], Val[%2$s]\r\n", key, this.mData.get(key), inPadding));
				}
			}
		}
		return retVal.toString();
	}

	public static DimSaveableData GetSafe(DimSaveableData inRestoreInformation) {
		return inRestoreInformation == null ? sEmpty : inRestoreInformation;
	}

}
