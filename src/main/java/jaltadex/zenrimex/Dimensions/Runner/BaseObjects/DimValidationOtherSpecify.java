/*
 * Validates the other-specify entry of one category. It behaves like DimValidation except for its
 * fallbacks: an unset min, max, precision or scale comes from the category answer's other-specify
 * settings instead of the question's. Its bounds are always Double, with no switch on question
 * type. getLimitRangeMin and getLimitRangeMax report whether a bound applies: either a scriptable
 * value was set locally or the answer's enable flag is on.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IValidation;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;

public class DimValidationOtherSpecify extends DimValidation implements IValidation {

	private final DimCategory mCategory;

	public DimValidationOtherSpecify(DimQuestion inQuestion, DimCategory inCategory) {
		super(inQuestion);
		mCategory = inCategory;
	}

	@Override
	public Object getMaxValue() {
		ScriptableDvar retVal = null;
		if (mMaxValue != null && mMaxValue instanceof IDimScriptable) {
			// Super ugly logic, the FreeTextMax is a link to DVAR, but
			// when RangeMax is accessed it's a numeric
			Object res = ((IDimScriptable) mMaxValue).getBaseScriptable().getValue();
			if (res instanceof RunnerOperand) {
				retVal = (ScriptableDvar) ((RunnerOperand) res).getScriptable();
			} else if (res instanceof ScriptableDvar) {
				retVal = (ScriptableDvar) res;
			}
		} else {
			// The answer's range maximum is used whatever the question type, wrapped as a Double.
			retVal = new ScriptableDvar(getRunner(), Double.valueOf(mCategory.getIAnswer().getOtherSpecRangeMax()));
		}
		return retVal;
	}

	@Override
	public Object getMinValue() {
		ScriptableDvar retVal = null;
		if (mMinValue != null && mMinValue instanceof IDimScriptable) {
			// Super ugly logic, the FreeTextMin is a link to DVAR, but
			// when RangeMin is accessed it's a numeric
			Object res = ((IDimScriptable) mMinValue).getBaseScriptable().getValue();
			if (res instanceof RunnerOperand) {
				retVal = (ScriptableDvar) ((RunnerOperand) res).getScriptable();
			} else if (res instanceof ScriptableDvar) {
				retVal = (ScriptableDvar) res;
			}
		} else {
			retVal = new ScriptableDvar(getRunner(), Double.valueOf(mCategory.getIAnswer().getOtherSpecRangeMin()));
		}
		return retVal;
	}

	public boolean getLimitRangeMin() {
		// A locally set scriptable minimum makes this true even when the answer's enable flag is
		// off.
		return (mMinValue != null && mMinValue instanceof IDimScriptable) || mCategory.getIAnswer().getOtherSpecRangeMinEnable();
	}

	public boolean getLimitRangeMax() {
		return (mMaxValue != null && mMaxValue instanceof IDimScriptable) || mCategory.getIAnswer().getOtherSpecRangeMaxEnable();
	}

	@Override
	public int getPrecision() {
		// -1 means unset, as in the base class, so the answer's other-specify precision is used;
		// getScale follows the same rule.
		return (mPrecision != -1) ? mPrecision : mCategory.getIAnswer().getOtherSpecNumericPrecision();
	}

	@Override
	public int getScale() {
		return (mScale != -1) ? mScale : mCategory.getIAnswer().getOtherSpecNumericScale();
	}

}
