/*
 * Declares validation settings as get/set pairs for min and max values, precision, scale,
 * expression and function. It also has a read-only options getter and two Validate overloads that
 * return a boolean, one of which takes a ValidateActions value.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ValidateActions;

public interface IValidation {
	boolean Validate();

	boolean Validate(ValidateActions action);

	Object getMinValue();

	void setMinValue(Object value);

	Object getMaxValue();

	void setMaxValue(Object value);

	int getPrecision();

	void setPrecision(int value);

	int getScale();

	void setScale(int value);

	String getValidateExpression();

	void setValidateExpression(String value);

	String getFunction();

	void setFunction(String value);

	IBlackHole getOptions();
}
