/*
 * Holds one key/value pair of strings and exposes it as a two-column row, with Value at column 0
 * and Key at column 1, through the column accessors it overrides from SurveyObject.
 */
package jaltadex.zenrimex.logic;

public class ProfileSetting extends SurveyObject {
	String mValue;
	String mKey;
	
	public String getKey() {
		return mKey;
	}	
	
	public void setKey(String inKey) {
		mKey = inKey;
	}
	
	public String getValue() {
		return mValue;
	}	
	
	public void setValue(String inValue) {
		mValue = inValue;
	}
	
	// Group Columns
	static final int ValueColIndex = 0;
	static final int KeyColIndex = 1;

	// Column Types
	static Class[] sColumnTypes = new Class[] { String.class, String.class };
	/**
	 * Both arrays are indexed by the column constants, so their order must match ValueColIndex and
	 * KeyColIndex; GetNumOfCols takes the count of 2 from sColumnTypes.
	 */
	static String[] sColumnNames = new String[] { "Value", "Key" };
	
	@Override
	public int GetNumOfCols() {
		return sColumnTypes.length;
	}

	@Override
	public String GetColumnName(int inIdx) {
		return sColumnNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sColumnTypes[inIdx];
	}

	@Override
	public Object GetColumnData(int inIdx) {
		Object result = null;
		switch (inIdx) {			
			case ValueColIndex:
				result = mValue;
				break;
			case KeyColIndex:
				result = mKey;
				break;					
		}
		return result;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		// Data that is not a String, including null, leaves the field unchanged, and the method
		// returns true for any index.
		switch (inIdx) {
			case ValueColIndex:
				if (inData instanceof String)
					mValue = (String)inData;
				break;
			case KeyColIndex:
				if (inData instanceof String)
					mKey = (String)inData;
				break;	
		}
		return true;
	}	

}
