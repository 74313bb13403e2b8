/*
 * Keeps a set of typed field values as strings in one Properties store. Each key is the enum
 * field's class simple name, an underscore and the field's text, so a field eStatus.Open is stored
 * under "eStatus_Open". Public methods take an enum field, build that key and call a private
 * String-keyed overload. That overload converts the value through XMLConvert, Boolean, Long or
 * Guid on the way in and out. Getters return null for an absent key, default-taking overloads
 * substitute their default, and the OrClear setters remove the key instead of storing a default or
 * empty value. Subclasses supply GetColumnType to say which type each field holds.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Date;
import java.util.Map;

// stores typed values as strings, keyed by "<EnumType>_<EnumValue>"
public abstract class InternalPropsColumn {

    /**
     * Shared with subclasses; every value written by this class is a String, and InnerGet casts on
     * read, so any other object put in directly would fail that cast.
     */
    protected Properties mProperties; // this is the internal collection that stores the properties

    public InternalPropsColumn(String inValues) {
        // Hands the serialized text to Properties to build the store.
        mProperties = new Properties(inValues);
    }

    public InternalPropsColumn(InternalPropsColumn inClone) {
        // Entries are copied into a fresh store, so later puts or removes on either object leave
        // the other unchanged, while the value objects themselves are shared; a source whose store
        // is null yields an empty store here.
        mProperties = new Properties();
        if (inClone.mProperties != null) {
            for (Map.Entry<String, Object> kvp : inClone.mProperties.entrySet()) {
                mProperties.put(kvp.getKey(), kvp.getValue());
            }
        }
    }


    /**
     * Returns the class a field's value uses; GetValue relies on it to pick the matching getter.
     */
    public abstract Class GetColumnType(Enum inField);


    /**
     * Tests the column type against int, double, Date, boolean, Guid and String in that order and
     * reports whether that getter found a value. The primitive checks match only the primitive
     * class itself, so a column typed Integer.class or long matches no branch and the result is
     * false. A column typed Object matches the Date branch first, since Object is assignable from
     * Date.
     */
    public boolean GetValue(Enum inField, Object outValue) {
        Object val2 = null;
        Class type = this.GetColumnType(inField);
        if (type.isAssignableFrom(Integer.TYPE)) {
            val2 = this.GetInt(inField);
        } else if (type.isAssignableFrom(Double.TYPE)) {
            val2 = this.GetDouble(inField);

        } else if (type.isAssignableFrom(Date.class)) {
            val2 = this.GetDateTime(inField);

        } else if (type.isAssignableFrom(Boolean.TYPE)) {
            val2 = this.GetBoolean(inField);

        } else if (type.isAssignableFrom(Guid.class)) {
            val2 = this.GetGuid(inField);

        } else if (type.isAssignableFrom(String.class)) {
            val2 = this.GetString(inField);

        }
        return val2 != null;
    }

    public Integer GetInt(Enum inField) {
        // Every enum-taking getter and setter builds the key from the enum's toString, so an enum
        // that overrides toString changes the stored key.
        return this.GetInt(inField.getClass().getSimpleName() + "_" + inField);
    }

    public Double GetDouble(Enum inField) {
        return this.GetDouble(inField.getClass().getSimpleName() + "_" + inField);
    }

    public String GetString(Enum inField) {
        return this.GetString(inField.getClass().getSimpleName() + "_" + inField);
    }

    public Boolean GetBoolean(Enum inField) {
        return this.GetBoolean(inField.getClass().getSimpleName() + "_" + inField);
    }

    public Date GetDateTime(Enum inField) {
        return this.GetDateTime(inField.getClass().getSimpleName() + "_" + inField);
    }

    public Guid GetGuid(Enum inField) {
        return this.GetGuid(inField.getClass().getSimpleName() + "_" + inField);
    }

    public Long GetLong(Enum inField) {
        return this.GetLong(inField.getClass().getSimpleName() + "_" + inField);
    }

    // sets methods

    public void SetInt(Enum inField, int inValue) {
        this.SetInt(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetDouble(Enum inField, double inValue) {
        this.SetDouble(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetString(Enum inField, String inValue) {
        this.SetString(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetBoolean(Enum inField, boolean inValue) {
        this.SetBoolean(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetDateTime(Enum inField, Date inValue) {
        this.SetDateTime(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetGuid(Enum inField, Guid inValue) {
        this.SetGuid(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    public void SetLong(Enum inField, long inValue) {
        this.SetLong(inField.getClass().getSimpleName() + "_" + inField, inValue);
    }

    /**
     * Equal to the default means the key is removed, keeping defaults out of the store;
     * SetIntOrClear(f, 0, 0) removes f, and GetInt(f, 0) then still returns 0.
     */
    public void SetIntOrClear(Enum inField, int inValue, int inDefault) {
        if (inValue == inDefault) {
            this.Clear(inField);
        } else {
            this.SetInt(inField, inValue);
        }
    }

    public void SetBooleanOrClear(Enum inField, boolean inValue, boolean inDefault) {
        if (inValue == inDefault) {
            this.Clear(inField);
        } else {
            this.SetBoolean(inField, inValue);
        }
    }

    /**
     * Stores only when the value differs from the default and at least one of the two is
     * non-empty; otherwise removes the key. inValue must not be null, since equals is called on
     * it. Value "" with default null is cleared because both count as empty, and value "x" with
     * default "x" is cleared as equal.
     */
    public void SetStringOrClear(Enum inFeild, String inValue, String inDefault) {
        if (!inValue.equals(inDefault) && (!DotNetToJavaStringHelper.isNullOrEmpty(inValue) || !DotNetToJavaStringHelper.isNullOrEmpty(inDefault))) {
            this.SetString(inFeild, inValue);
        } else {
            this.Clear(inFeild);
        }
    }

    public int GetInt(Enum inField, int inDefaultValue) {
        Integer val = this.GetInt(inField.getClass().getSimpleName() + "_" + inField);
        // Only an absent key gives the default; a stored value is returned as parsed.
        return val != null ? val : inDefaultValue;
    }


    public long GetLong(Enum inField, long inDefaultValue) {
        Long val = this.GetLong(inField.getClass().getSimpleName() + "_" + inField);
        return val != null ? val : inDefaultValue;
    }

    public Double GetDouble(Enum inField, double inDefaultValue) {
        Double val = this.GetDouble(inField.getClass().getSimpleName() + "_" + inField);
        return val != null ? val : inDefaultValue;
    }

    public String GetString(Enum inField, String inDefaultValue) {
        String val = this.GetString(inField.getClass().getSimpleName() + "_" + inField);
        if (val == null) {
            val = inDefaultValue;
        }
        return val;
    }


    public Boolean GetBoolean(Enum inField, boolean inDefualtValue) {
        Boolean val = this.GetBoolean(inField.getClass().getSimpleName() + "_" + inField);
        return val != null ? val : inDefualtValue;
    }


    public Date GetDateTime(Enum inField, Date inDefaultValue) {
        Date val = this.GetDateTime(inField.getClass().getSimpleName() + "_" + inField);
        if (val == null) {
            val = inDefaultValue;
        }
        return val;
    }


    public Guid GetGuid(Enum inField, Guid inDefaultValue) {
        Guid val = this.GetGuid(inField.getClass().getSimpleName() + "_" + inField);
        if (val == null) {
            val = inDefaultValue;
        }
        return val;
    }

    public void SetStringOrClear(Enum inField, String inValue) {
        // Null and empty are treated alike, so this method never stores an empty string.
        if (DotNetToJavaStringHelper.isNullOrEmpty(inValue)) {
            this.Clear(inField);
        } else {
            this.SetString(inField, inValue);
        }
    }

    public void SetGuidOrClear(Enum inField, Guid inValue) {
        // Guid.IsNullOrEmpty decides what counts as empty here.
        if (Guid.IsNullOrEmpty(inValue)) {
            this.Clear(inField);
        } else {
            this.SetGuid(inField, inValue);
        }
    }


    private String InnerGet(String inKey) {
        // Returns null for an absent key, which each typed getter passes on as its own null
        // result.
        return mProperties.Contains(inKey) ? (String) mProperties.get(inKey) : null;
    }

    private void InnerSet(String inKey, String inValue) {
        // Overwrites any earlier value under the same key.
        mProperties.put(inKey, inValue);
    }

    private Integer GetInt(String inKey) {
        String val = InnerGet(inKey);
        Integer outVal = null;
        if (val != null) {
            outVal = XMLConvert.ToInt(val);
        }
        return outVal;
    }


    private Double GetDouble(String inKey) {
        String val = InnerGet(inKey);
        Double outVal = null;
        if (val != null) {
            outVal = XMLConvert.ToDecimal(val);
        }
        return outVal;
    }

    private String GetString(String inKey) {
        return InnerGet(inKey);
    }

    private Boolean GetBoolean(String inKey) {
        String val = InnerGet(inKey);
        Boolean outVal = null;
        if (val != null) {
            // parseBoolean gives true only for "true" in any letter case; any other stored text
            // reads as false.
            outVal = Boolean.parseBoolean(val);
        }
        return outVal;
    }

    public void Clear(Enum inVal) {
        String name = inVal.getClass().getSimpleName() + "_" + inVal;
        // Checking presence first makes clearing an absent field do nothing.
        if (mProperties.Contains(name)) {
            mProperties.Remove(name);
        }
    }

    private Date GetDateTime(String inKey) {
        // Unlike the other getters, an absent key reaches StringToDate as null instead of being
        // checked here.
        return XMLConvert.StringToDate(this.InnerGet(inKey));
    }

    private Guid GetGuid(String inKey) {
        String val = InnerGet(inKey);
        Guid outVal = null;
        if (val != null) {
            outVal = new Guid(val);
        }
        return outVal;
    }

    private Long GetLong(String inKey) {
        String val = InnerGet(inKey);
        Long outVal = null;
        if (val != null) {
            // Long.parseLong throws NumberFormatException if the stored text is not a decimal
            // long.
            outVal = Long.parseLong(val);
        }
        return outVal;
    }

    // sets methods
    private void SetInt(String inKey, Integer inValue) {
        InnerSet(inKey, XMLConvert.ToString(inValue));
    }

    private void SetDouble(String inKey, Double inValue) {
        InnerSet(inKey, XMLConvert.ToString(inValue));
    }

    private void SetString(String inKey, String inValue) {
        InnerSet(inKey, inValue);
    }

    private void SetBoolean(String inKey, Boolean inValue) {
        // Stores "true" or "false", which GetBoolean parses back to the same value.
        InnerSet(inKey, inValue.toString());
    }

    private void SetDateTime(String inKey, Date inValue) {
        InnerSet(inKey, XMLConvert.DateToString(inValue));
    }

    private void SetGuid(String inKey, Guid inValue) {
        // Stores the Guid's text form, which GetGuid hands back to the Guid constructor.
        InnerSet(inKey, inValue.toString());
    }

    private void SetLong(String inKey, Long inValue) {
        InnerSet(inKey, XMLConvert.ToString(inValue));
    }

    @Override
    public String toString() {
        return this.mProperties.toString();
    }

    public String Print(boolean inAlter) {
        return this.mProperties.Print(inAlter);
    }

    public int getCount() {
        // Counts stored entries only, so cleared fields are not included.
        return this.mProperties.getCount();
    }

}
