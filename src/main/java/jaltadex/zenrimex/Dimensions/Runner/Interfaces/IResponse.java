/*
 * Declares a response with get/set pairs for data type, default, initial, value, coded and raw
 * values and a dirty flag, plus a read-only label and name.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.DataTypeConstants;

public interface IResponse {
	DataTypeConstants getDataType();

	void setDataType(DataTypeConstants value);

	Object getDefault();

	void setDefault(Object value);

	Object getInitial();

	void setInitial(Object value);

	boolean getIsDirty();

	void setIsDirty(boolean value);

	String getLabel();

	String getName();

	/**
	 * getOther returns an IResponses collection, so one response can reach further responses
	 * through that collection's getItem.
	 */
	IResponses getOther();

	Object getValue();

	void setValue(Object value);

	IBlackHole getValueObj();

	void setValueObj(IValue value);

	void SetValueAsCatchProp(Object value);

	Object getCoded();

	void setCoded(Object value);

	Object getRawValue();

	void setRawValue(Object value);
}
