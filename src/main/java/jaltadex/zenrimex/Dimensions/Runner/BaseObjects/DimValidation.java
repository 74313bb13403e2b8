/*
 * Holds the validation settings of one question: an optional script function, a validate
 * expression, min and max limits, precision and scale. Each setting falls back to the question's
 * logic definition while it is unset locally. The constructor takes the expression from the
 * free-text validation property, or else from the REV property, which it marks as not to be run.
 * Validate runs the function first and then the expression, and it counts failed attempts to pass
 * to the function. Save and Restore use the constructor's values as defaults.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ValidateActions;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IValidation;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;

public class DimValidation extends DimBaseObject implements IValidation {

	private String mFunction;
	protected Object mMaxValue;
	protected Object mMinValue;
	/**
	 * -1 means unset, so getPrecision and getScale read the question's logic definition instead;
	 * the same holds for mScale.
	 */
	protected int mPrecision = -1;
	protected int mScale = -1;
	/**
	 * Starts at 1 and is passed to the validation function as its third argument. It rises by one
	 * after each failed Validate and returns to 1 after a pass.
	 */
	private int mAttempts = 1;
	private DimQuestion mQuestion;
	private String mValidateExpression;
	/**
	 * The expression read at construction. It is the default for Save and Restore and is compared
	 * with the current expression to tell whether that expression was changed.
	 */
	private String mOrigValidateExpression;
	/**
	 * Set only when the expression came from the REV property.
	 */
	boolean mValidateExpNotSupported;

	public DimValidation(DimQuestion inQuestion) {
		super(inQuestion);
		mQuestion = inQuestion;
		String propName = eDimProps_QuestionInternal.Jaltadex_FreeText_Validation_Expression.toString();
		if (mQuestion.getExecuteQuestion() != null && mQuestion.getExecuteQuestion().getLogicQuestion().getProperties().Contains(propName)) {
			mOrigValidateExpression = mValidateExpression = (String) mQuestion.getExecuteQuestion().getLogicQuestion().getProperties().get(propName);
		}
		// fall back to the REV property, whose expression is kept but not run as validation
		propName = eDimProps_QuestionInternal.Jaltadex_REV.toString();
		// REV is consulted only when the free-text validation property is absent or empty.
		if (DotNetToJavaStringHelper.isNullOrEmpty(mOrigValidateExpression) && mQuestion.getExecuteQuestion() != null && mQuestion.getExecuteQuestion().getLogicQuestion().getProperties().Contains(propName)) {
			mOrigValidateExpression = mValidateExpression = (String) mQuestion.getExecuteQuestion().getLogicQuestion().getProperties().get(propName);
			mValidateExpNotSupported = true;
		}
	}

	@Override
	public final String getFunction() {
		return mFunction;
	}

	@Override
	public final void setFunction(String value) {
		mFunction = value;
	}

	@Override
	public Object getMaxValue() {
		ScriptableDvar retVal = null;
		// A set value that is not IDimScriptable is not returned; the question's limits are used
		// in its place.
		if (mMaxValue != null && mMaxValue instanceof IDimScriptable) {
			// Super ugly logic, the FreeTextMax is a link to DVAR, but
			// when RangeMax is accessed it's a numeric
			Object res = ((IDimScriptable) mMaxValue).getBaseScriptable().getValue();
			// The scriptable's value may be a RunnerOperand that wraps the dvar, or the dvar
			// itself. Any other type leaves the result null.
			if (res instanceof RunnerOperand) {
				retVal = (ScriptableDvar) ((RunnerOperand) res).getScriptable();
			} else if (res instanceof ScriptableDvar) {
				retVal = (ScriptableDvar) res;
			}
		} else if (mQuestion.getExecuteQuestion() != null) {
			// Get the value from the logical question
			switch (mQuestion.getExecuteQuestion().getQuestionType()) {
				// Text questions report their character limit as an Integer, and every other type
				// reports its numeric range as a Double.
				case eqtFreeText:
				case eqtMultiText:
					retVal = new ScriptableDvar(getRunner(), Integer.valueOf(mQuestion.getExecuteQuestion().getLogicQuestion().getFreeTextLimit()));
					break;
				default:
					retVal = new ScriptableDvar(getRunner(), Double.valueOf(mQuestion.getExecuteQuestion().getLogicQuestion().getRangeMax()));
					break;
			}
		}
		// Null when no scriptable limit is set and the question has no execute question.
		return retVal;
	}

	@Override
	public final void setMaxValue(Object value) {
		mMaxValue = value;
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
		} else if (mQuestion.getExecuteQuestion() != null) {
			// Get the value from the logical question
			switch (mQuestion.getExecuteQuestion().getQuestionType()) {
				case eqtFreeText:
				case eqtMultiText:
					retVal = new ScriptableDvar(getRunner(), Integer.valueOf(mQuestion.getExecuteQuestion().getLogicQuestion().getFreeTextLimitMin()));
					break;
				default:
					retVal = new ScriptableDvar(getRunner(), Double.valueOf(mQuestion.getExecuteQuestion().getLogicQuestion().getRangeMin()));
					break;
			}
		}
		return retVal;
	}

	@Override
	public final void setMinValue(Object value) {
		mMinValue = value;
	}

	@Override
	public int getPrecision() {
		return (mPrecision != -1) ? mPrecision : mQuestion.getExecuteQuestion().getLogicQuestion().getNumericPrecision();
	}

	@Override
	public final void setPrecision(int value) {
		mPrecision = value;
	}

	@Override
	public int getScale() {
		return (mScale != -1) ? mScale : mQuestion.getExecuteQuestion().getLogicQuestion().getNumericScale();
	}

	@Override
	public final void setScale(int value) {
		mScale = value;
	}

	@Override
	public final String getValidateExpression() {
		String s;
		// A range expression is built only when there is no original expression and none has been
		// set, so setting null brings back the built range.
		if (DotNetToJavaStringHelper.isNullOrEmpty(mOrigValidateExpression) && mValidateExpression == null && mQuestion.getExecuteQuestion() != null) {
			// build a range expression from the question's limits
			if (mQuestion.getExecuteQuestion().getLogicQuestion().getLimitFreeText()) {
				String min, max;
				// With a minimum of 2 enabled and a limit of 50, the result is "[2 .. 50]".
				// Without an enabled minimum it is "[ .. 50]".
				if (mQuestion.getLimitFreeTextMin()) {
					min = Integer.toString(mQuestion.getFreeTextLimitMin());
				} else {
					min = "";
				}
				max = Integer.toString(mQuestion.getFreeTextLimit());
				s = String.format("[%s .. %s]", min, max);
			} else {
				String min;
				// Integer.MIN_VALUE and Integer.MAX_VALUE act as "no bound", and either one leaves
				// its side of the range empty.
				if (mQuestion.getExecuteQuestion().getRangeMin() > -2147483648) {
					min = XMLConvert.ToString(mQuestion.getExecuteQuestion().getRangeMin());
				} else {
					min = "";
				}
				s = String.format("[%s .. %s]", min,
						(mQuestion.getExecuteQuestion().getRangeMax() < 2147483647) ? XMLConvert.ToString(mQuestion.getExecuteQuestion().getRangeMax()) : "");
			}
		} else {
			// Once an original expression exists, the current field is returned as it is, even if
			// it was set to null.
			s = mValidateExpression;
		}
		return s;
	}

	@Override
	public final void setValidateExpression(String value) {
		mValidateExpression = value;
	}

	@Override
	public boolean Validate() {
		return Validate(ValidateActions.vaAssignDefault);
	}

	@Override
	public final boolean Validate(ValidateActions inActions) {
		boolean retVal = true;
		// The override is forced on during validation, and the finally block puts back the earlier
		// value, including when an exception is thrown.
		boolean oldTakeNullIntoAccountOverride = false;
		try {
			oldTakeNullIntoAccountOverride = mQuestion.getTakeNullIntoAccountOverride();
			mQuestion.setTakeNullIntoAccountOverride(true);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(getFunction())) {
				// The function receives the question, the IOM and the current attempt count.
				RunnerOperand res = getRunner().CallFunction(getFunction(),
						new RunnerOperand[] { new RunnerOperand(mQuestion),
								new RunnerOperand(getRunner().getIOM()),
								new RunnerOperand(getRunner(), Integer.valueOf(mAttempts)) }, -1);
				// A null result counts as a pass; only a result whose ToBool is false fails.
				if (res != null && !res.ToBool()) {
					retVal = false;
				} else {
					retVal = true;
				}
			}
			// The expression is skipped when the function already failed, or when it is the
			// unchanged REV expression.
			if (retVal && !DotNetToJavaStringHelper.isNullOrEmpty(getSupportedValidateExpression())) {
				Object op = mQuestion.getResponse().getCoded();
				// The expression is checked only when the coded response is missing, is not a
				// RunnerOperand, or is empty by the global IsEmpty.
				if (op == null || !(op instanceof RunnerOperand) || getRunner().getGlobalFunctions().IsEmpty(((RunnerOperand) op).getScriptable()))
				{
					retVal = getRunner().getGlobalFunctions().Validate((DimResponse) mQuestion.getResponse(), Double.NaN, Double.NaN,
							getSupportedValidateExpression());
					// A generic missing-answer error is added only if no error has been recorded
					// yet, so messages already set are not duplicated.
					if (!retVal && mQuestion.getErrors().getCount() == 0) {
						mQuestion.getErrors().AddNew("Validation Error",
								getRunner().getEngine().GetSurveyText(eUIPartsSubType.QuestionErrMissingAnswer));
					}
				}
			}
			// After two failures mAttempts is 3, and the next call passes 3 to the function. A
			// pass resets it to 1.
			mAttempts = !retVal ? (mAttempts + 1) : 1;
		} catch (Exception ex) {
			// An exception is reported to the emulator and rethrown wrapped. mAttempts is not
			// updated on that path.
			getRunner().DoEmulatorMessage(mQuestion, String.format("Validate failed to run, Exception[%1$s]", Utils.GetExceptionMessage(ex)));
			throw new RuntimeException(ex);
		} finally {
			mQuestion.setTakeNullIntoAccountOverride(oldTakeNullIntoAccountOverride);
		}
		return retVal;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "ValidateExpression";
	}

	@Override
	public DimSaveableData Save() {
		DimSaveableData data = super.Save();
		data.SaveWithDefault("MaxValue", mMaxValue, null);
		data.SaveWithDefault("MinValue", mMinValue, null);
		// The default is the constructor's original expression, which matches the default Restore
		// uses.
		data.SaveWithDefault("ValidateExpression", mValidateExpression, mOrigValidateExpression);
		data.SaveWithDefault("Function", mFunction, null);
		data.SaveWithDefault("Precision", mPrecision, -1);
		data.SaveWithDefault("Scale", mScale, -1);
		return data;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
		DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
		setMaxValue(data.LoadWithDefault("MaxValue", null));
		setMinValue(data.LoadWithDefault("MinValue", null));
		// If no entry was saved, the expression returns to the original read at construction.
		setValidateExpression(data.LoadWithDefault("ValidateExpression", mOrigValidateExpression));
		setFunction(data.LoadWithDefault("Function", (String) null));
		setPrecision(data.LoadWithDefault("Precision", -1));
		setScale(data.LoadWithDefault("Scale", -1));
	}

	@Override
	public IBlackHole getOptions() {
		getRunner().DoEmulatorNotImplemented("DimValidation", "Options");
		return new DimBlackHole(getRunner(), "Options");
	}

	String getSupportedValidateExpression() {
		// Returns "" while the expression is still the REV original. After
		// setValidateExpression("y") it returns "y". It reads the field rather than
		// getValidateExpression, so a range built from the question's limits is never run by
		// Validate.
		return DotNetToJavaStringHelper.stringsEqual(mValidateExpression, mOrigValidateExpression) && mValidateExpNotSupported ? "" : mValidateExpression;
	}

	/**
	 * Lets callers restart the attempt count that Validate passes to the function.
	 */
	public void setAttempts(int attempts) {
		mAttempts = attempts;
	}
}
