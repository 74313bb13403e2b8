/*
 * Two-column record of an instance ID (a double) and its full URL. It can be filled from an
 * Android Cursor through the inherited InitFromCursor, read and written by column index, or set
 * from text by field name. Equality and hashing both use the string from toString, and the XML
 * names are WebInstanceProp and WebInstanceProps.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

public class WebInstancePropLight extends SurveyObject
{
	/**
	 * Column 0 is Double and column 1 String; GetNumOfCols uses this array's length and
	 * GetColumnName reads sNames, so both arrays must keep the same length.
	 */
	private static Class[] sTypes = new Class[]{ Double.class, String.class};	
	
	private static String[] sNames = new String[]{ "InstanceID", "FullURL"};
	
	public WebInstancePropLight()
	{
	}
	
	/**
	 * Hands the cursor to the inherited InitFromCursor to fill the fields.
	 */
	public WebInstancePropLight( Cursor cursor )
	{
		InitFromCursor( cursor);
	}
	
	protected double mInstanceID = -1;
	protected String mFullURL = "";

    @Override
    public String GetXMLObjectName()
    {
        return "WebInstanceProp";
    }

    @Override
    public String GetXMLObjectCollectionName() { return "WebInstanceProps"; }

    public double getInstanceID()
	{
		return mInstanceID;
	}

	public void setInstanceID(double value)
	{
		mInstanceID = value;
	}

	public String getFullURL()
	{
		return mFullURL;
	}

    /**
     * Hashes the same string that equals compares, so objects that are equal under equals also get
     * equal hash codes.
     */
    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    /**
     * Any object whose toString gives the same text counts as equal, whatever its class; obj must
     * not be null, because its toString is called.
     */
    @Override
    public boolean equals(Object obj)
    {
        return DotNetToJavaStringHelper.stringsEqual(toString(), obj.toString());
    }

    /**
     * Joins the ID and URL with an underscore: ID 5 and URL "a" give "5.0_a", and the defaults
     * give "-1.0_".
     */
    @Override
	public String toString()
	{
		return String.format( "%1$s_%2$s", getInstanceID(), getFullURL());
	}

    /**
     * Each column checks the type first, so null or wrongly typed data leaves the field unchanged
     * yet still returns true; only indexes other than 0 and 1 return false.
     */
    public boolean SetColumnData(int inIdx, Object inData)
    {
        boolean RetVal = true;

        switch (inIdx)
        {
            case 0:
            {
                if (inData instanceof Double )
                {
                    setInstanceID( (Double) inData );
                }
            }
            break;

            case 1:
            {
                if (inData instanceof String )
                {
                    mFullURL = (String) inData;
                }
            }
            break;
            default:
            {
                RetVal = false;
            }
            break;
        }
        return RetVal;
    }

    @Override
    public Object GetColumnData(int inIdx)
    {
        Object RetVal = null;

        switch (inIdx)
        {
            case 0:
            {
                RetVal = getInstanceID();
            }
            break;

            case 1:
            {
                // lowercased when writing setting content
                if (mIsSettingContent)
                {
                    RetVal = Utils.toLowerInvariant(getFullURL());
                }
                else
                {
                    RetVal = getFullURL();
                }
            }
            break;

            // Any index other than 0 and 1 returns null.
            default:
            {
            }
            break;
        }
        return RetVal;
    }

    @Override
	public int GetNumOfCols()
	{
		return sTypes.length;
	}

	@Override
	public Class GetColumnType(int inIdx)
	{
		return sTypes[inIdx];
	}

	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue )
	{
		// inField must be a WebInstancePropLight.Fields value; the instance ID is parsed with
		// Double.parseDouble, which throws NumberFormatException on non-numeric text.
		Fields inLocalField = (Fields)inField;
		switch (inLocalField)
		{
			case FullURL:
			{
				mFullURL = inValue;
			}
			break;

            case InstanceID:
            {
                mInstanceID = Double.parseDouble( inValue);
            }
            break;
		}
	}

	@Override
	public String GetColumnName(int inIdx)
	{
		return sNames[inIdx];
	}

	private static enum Fields
	{
        InstanceID, FullURL;
    }
}
