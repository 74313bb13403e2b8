/*
 * Declares a value holder whose item get/set takes a boolean original flag. It has read-only
 * attributes, a dirty flag, a data type, Clear, and chunked AppendChunk and GetChunk methods,
 * where GetChunk takes an int length.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.DataTypeConstants;

public interface IValue {
	Object getItem(boolean original);

	void setItem(boolean original, Object value);

	IValueAttributes getAttributes();

	boolean getIsDirty();

	void setIsDirty(boolean value);

	DataTypeConstants getType();

	void setType(DataTypeConstants value);

	void Clear();

	void AppendChunk(Object val);

	Object GetChunk(int Length);
}
