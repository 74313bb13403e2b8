package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * The functions scripts call by name that are not functions of the script itself, and the
 * categorical comparisons of the runner's operators. Only the plain functions are here; any other
 * name throws, which the caller reports as "Function not found".
 */
public class DimGlobalFunctions {

	private DimScriptRunner mRunner;

	public DimGlobalFunctions(DimScriptRunner inRunner) {
		mRunner = inRunner;
	}

	/**
	 * Names match ignoring case. For a member-style call (Q1.ContainsAny(...)) the object comes
	 * first in inArgs.
	 */
	public RunnerOperand CallFunction(String inName, RunnerOperand[] inArgs) {
		Object retVal;
		String name = inName.toLowerCase(Locale.ENGLISH);
		if (name.equals("containsany")) {
			retVal = ContainsAny(Arg(inArgs, 0), Arg(inArgs, 1), ArgBool(inArgs, 2, false));
		} else if (name.equals("containsall")) {
			retVal = ContainsAll(Arg(inArgs, 0), Arg(inArgs, 1), ArgBool(inArgs, 2, false));
		} else if (name.equals("answercount")) {
			retVal = ToCodings(Arg(inArgs, 0)).size();
		} else if (name.equals("isempty")) {
			retVal = IsEmpty(Arg(inArgs, 0));
		} else if (name.equals("len")) {
			retVal = ArgString(inArgs, 0).length();
		} else if (name.equals("left")) {
			String s = ArgString(inArgs, 0);
			retVal = s.substring(0, Clamp(ArgInt(inArgs, 1, 0), s.length()));
		} else if (name.equals("right")) {
			String s = ArgString(inArgs, 0);
			retVal = s.substring(s.length() - Clamp(ArgInt(inArgs, 1, 0), s.length()));
		} else if (name.equals("mid")) {
			// the start is 0-based; without a length the rest of the text
			String s = ArgString(inArgs, 0);
			int start = Clamp(ArgInt(inArgs, 1, 0), s.length());
			retVal = s.substring(start, start + Clamp(ArgInt(inArgs, 2, s.length()), s.length() - start));
		} else if (name.equals("lcase")) {
			retVal = ArgString(inArgs, 0).toLowerCase(Locale.getDefault());
		} else if (name.equals("ucase")) {
			retVal = ArgString(inArgs, 0).toUpperCase(Locale.getDefault());
		} else if (name.equals("trim")) {
			retVal = ArgString(inArgs, 0).trim();
		} else if (name.equals("find")) {
			// 0-based position, -1 when missing
			retVal = ArgString(inArgs, 0).indexOf(ArgString(inArgs, 1));
		} else if (name.equals("ctext")) {
			IDimScriptable value = Arg(inArgs, 0);
			retVal = value != null ? value.toString() : "";
		} else if (name.equals("clong")) {
			DVar value = ArgDVar(inArgs, 0);
			retVal = DVar.IsNullOrEmpty(value) ? 0 : value.ToInt();
		} else if (name.equals("cdouble")) {
			DVar value = ArgDVar(inArgs, 0);
			retVal = DVar.IsNullOrEmpty(value) ? 0.0 : value.ToDec();
		} else if (name.equals("cboolean")) {
			DVar value = ArgDVar(inArgs, 0);
			retVal = !DVar.IsNullOrEmpty(value) && value.CastToBool();
		} else if (name.equals("format")) {
			IDimScriptable value = Arg(inArgs, 0);
			retVal = Format(value instanceof ScriptableDvar ? (ScriptableDvar) value : new ScriptableDvar(mRunner, value != null ? value.toString() : null),
					ArgString(inArgs, 1));
		} else {
			throw new RuntimeException(String.format("Unknown function [%1$s]", inName));
		}
		return new RunnerOperand(mRunner, retVal);
	}

	// ////////////////////////////////////////
	// Categorical comparisons
	// ////////////////////////////////////////

	/**
	 * inValue holds every category of inAnswers; with inExactly it holds no others.
	 */
	public boolean ContainsAll(IDimScriptable inValue, IDimScriptable inAnswers, boolean inExactly) {
		LinkedHashSet<String> value = ToCodings(inValue);
		LinkedHashSet<String> answers = ToCodings(inAnswers);
		return value.containsAll(answers) && (!inExactly || answers.containsAll(value));
	}

	/**
	 * inValue holds at least one category of inAnswers; with inExactly it holds no others.
	 */
	public boolean ContainsAny(IDimScriptable inValue, IDimScriptable inAnswers, boolean inExactly) {
		LinkedHashSet<String> value = ToCodings(inValue);
		LinkedHashSet<String> answers = ToCodings(inAnswers);
		boolean retVal = false;
		for (String coding : answers) {
			if (value.contains(coding)) {
				retVal = true;
				break;
			}
		}
		return retVal && (!inExactly || answers.containsAll(value));
	}

	/**
	 * The ">" operator: every category of inAnswers and at least one more.
	 */
	public boolean DBLContainsAllAndAnother(IDimScriptable inValue, IDimScriptable inAnswers) {
		LinkedHashSet<String> value = ToCodings(inValue);
		LinkedHashSet<String> answers = ToCodings(inAnswers);
		return value.containsAll(answers) && value.size() > answers.size();
	}

	/**
	 * The "<" operator: some of the categories of inAnswers, not all of them, and no others.
	 */
	public boolean DBLContainsSomeButNoOthers(IDimScriptable inValue, IDimScriptable inAnswers) {
		LinkedHashSet<String> value = ToCodings(inValue);
		LinkedHashSet<String> answers = ToCodings(inAnswers);
		return value.size() > 0 && answers.containsAll(value) && value.size() < answers.size();
	}

	/**
	 * The codings of a categorical value as comparable keys; a text value is read as categories
	 * ("{a,b}" or names), an empty one gives none.
	 */
	private LinkedHashSet<String> ToCodings(IDimScriptable inValue) {
		LinkedHashSet<String> retVal = new LinkedHashSet<String>();
		IDimScriptable base = inValue != null ? inValue.getBaseScriptable() : null;
		ScriptableCategories cats = null;
		if (base instanceof ScriptableCategories) {
			cats = (ScriptableCategories) base;
		} else if (base instanceof ScriptableDvar && !DimUtils.IsNullOrEmpty((ScriptableDvar) base)) {
			cats = new ScriptableCategories(mRunner, (ScriptableDvar) base);
		}
		if (cats != null) {
			for (ScriptableDvar coding : cats) {
				DVar d = coding.getDVar();
				if (!DVar.IsNullOrEmpty(d)) {
					retVal.add(d.getIsNumericType() ? Integer.toString(d.ToInt()) : d.ToString().toLowerCase(Locale.ENGLISH));
				}
			}
		}
		return retVal;
	}

	// ////////////////////////////////////////
	// Values
	// ////////////////////////////////////////

	/**
	 * Null, an empty or blank value and an empty category list are empty.
	 */
	public boolean IsEmpty(IDimScriptable inValue) {
		IDimScriptable base = inValue != null ? inValue.getBaseScriptable() : null;
		boolean retVal;
		if (base == null) {
			retVal = true;
		} else if (base instanceof ScriptableCategories) {
			retVal = ((ScriptableCategories) base).getCount() == 0;
		} else if (base instanceof ScriptableDvar) {
			retVal = DimUtils.IsNullOrEmpty((ScriptableDvar) base);
		} else {
			retVal = DotNetToJavaStringHelper.isNullOrEmpty(base.toString());
		}
		return retVal;
	}

	/**
	 * Formats an insert. Without a format the value's own text; "fN"/"nN" give N decimals, "dN" a
	 * whole number of at least N digits, any other format is a number pattern ("0.00"). A format
	 * that does not fit the value gives its text.
	 */
	public String Format(ScriptableDvar inValue, String inFormat) {
		String text = inValue != null ? inValue.toString() : "";
		if (DotNetToJavaStringHelper.isNullOrEmpty(inFormat) || inValue == null || DVar.IsNullOrEmpty(inValue.getDVar())) {
			return text;
		}
		String retVal = text;
		try {
			DVar d = inValue.getDVar();
			char kind = Character.toLowerCase(inFormat.charAt(0));
			String digits = inFormat.substring(1);
			if ((kind == 'f' || kind == 'n') && (digits.length() == 0 || digits.matches("\\d+"))) {
				int decimals = digits.length() == 0 ? 2 : Integer.parseInt(digits);
				retVal = String.format(Locale.getDefault(), kind == 'n' ? "%,." + decimals + "f" : "%." + decimals + "f", d.ToDec());
			} else if (kind == 'd' && (digits.length() == 0 || digits.matches("\\d+"))) {
				retVal = String.format(Locale.getDefault(), "%0" + (digits.length() == 0 ? 1 : Integer.parseInt(digits)) + "d", (long) d.ToDec());
			} else if (d.getIsNumericType()) {
				retVal = new DecimalFormat(inFormat).format(d.ToDec());
			}
		} catch (Exception ex) {
			retVal = text;
		}
		return retVal;
	}

	/**
	 * Checks the response against a range expression such as "[1 .. 10]", "[ .. 5, 8, ^3]" (a
	 * leading ^ excludes), and against inMin/inMax unless they are NaN. Text is checked by its
	 * length, categories by their count, numbers by their value. An empty response passes: a
	 * missing answer is checked by MustAnswer.
	 */
	public boolean Validate(DimResponse inResponse, double inMin, double inMax, String inExpression) {
		Object value = inResponse.getValue();
		IDimScriptable base = value instanceof RunnerOperand && ((RunnerOperand) value).getScriptable() != null
				? ((RunnerOperand) value).getScriptable().getBaseScriptable() : null;
		if (IsEmpty(base)) {
			return true;
		}
		double number;
		if (base instanceof ScriptableCategories) {
			number = ((ScriptableCategories) base).getCount();
		} else {
			DVar d = ((ScriptableDvar) base).getDVar();
			boolean isText = d.getType() == DVar.eVT.Str;
			if (inResponse.getQuestion().getExecuteQuestion() != null) {
				switch (inResponse.getQuestion().getExecuteQuestion().getQuestionType()) {
					case eqtFreeText:
					case eqtMultiText:
						isText = true;
						break;
					default:
						break;
				}
			}
			number = isText ? d.ToString().length() : d.ToDec();
		}
		boolean retVal = (Double.isNaN(inMin) || number >= inMin) && (Double.isNaN(inMax) || number <= inMax);
		if (retVal && !DotNetToJavaStringHelper.isNullOrEmpty(inExpression)) {
			retVal = InRange(number, inExpression);
		}
		return retVal;
	}

	private boolean InRange(double inNumber, String inExpression) {
		String s = inExpression.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		boolean hasInclusions = false;
		boolean included = false;
		boolean excluded = false;
		for (String part : s.split(",")) {
			String item = part.trim();
			if (item.length() == 0) {
				continue;
			}
			boolean exclude = item.startsWith("^");
			if (exclude) {
				item = item.substring(1).trim();
			}
			boolean match;
			int sep = item.indexOf("..");
			if (sep != -1) {
				String low = item.substring(0, sep).trim();
				String high = item.substring(sep + 2).trim();
				match = (low.length() == 0 || inNumber >= Double.parseDouble(low)) && (high.length() == 0 || inNumber <= Double.parseDouble(high));
			} else {
				match = inNumber == Double.parseDouble(item);
			}
			if (exclude) {
				excluded |= match;
			} else {
				hasInclusions = true;
				included |= match;
			}
		}
		return (!hasInclusions || included) && !excluded;
	}

	// ////////////////////////////////////////
	// Arguments
	// ////////////////////////////////////////

	private static IDimScriptable Arg(RunnerOperand[] inArgs, int inIndex) {
		return inArgs != null && inArgs.length > inIndex && inArgs[inIndex] != null && inArgs[inIndex].getScriptable() != null
				? inArgs[inIndex].getScriptable().getBaseScriptable() : null;
	}

	private static DVar ArgDVar(RunnerOperand[] inArgs, int inIndex) {
		IDimScriptable value = Arg(inArgs, inIndex);
		return value instanceof ScriptableDvar ? ((ScriptableDvar) value).getDVar() : (value != null ? DVar.Create(value.toString()) : null);
	}

	private static String ArgString(RunnerOperand[] inArgs, int inIndex) {
		IDimScriptable value = Arg(inArgs, inIndex);
		return value != null ? value.toString() : "";
	}

	private static int ArgInt(RunnerOperand[] inArgs, int inIndex, int inDefault) {
		DVar value = ArgDVar(inArgs, inIndex);
		return DVar.IsNullOrEmpty(value) ? inDefault : value.ToInt();
	}

	private static boolean ArgBool(RunnerOperand[] inArgs, int inIndex, boolean inDefault) {
		DVar value = ArgDVar(inArgs, inIndex);
		return DVar.IsNullOrEmpty(value) ? inDefault : value.CastToBool();
	}

	private static int Clamp(int inValue, int inMax) {
		return Math.max(0, Math.min(inValue, inMax));
	}
}
