/*
 * Stores label texts for a question, keyed by eQuestionExtraLabel, and returns "" for labels never
 * set. It also folds the wider eExtraLabel set onto the five question labels.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.eExtraLabel;

import java.util.Hashtable;

public class QuestionExtraLabels 
{
	private Hashtable<eQuestionExtraLabel, String> mText = new Hashtable<eQuestionExtraLabel, String>();
	public String get(eQuestionExtraLabel index)
	{
		String retVal; 
		// The containsKey check makes a missing label give "" rather than null.
		if (mText.containsKey(index))
		{
			retVal = mText.get(index);
		}
		else
		{
			retVal = "";
		}
		return retVal;
	}

	public void set(eQuestionExtraLabel  inLabel, String inValue) 
	{
		// Hashtable throws NullPointerException for a null label or value; setting the same label
		// twice keeps the last value.
		mText.put(inLabel, inValue);
	}

	public static eQuestionExtraLabel ConvertToQuestionLabel(eExtraLabel  inExtraLabel)
	{
		// Any eExtraLabel not listed below falls through to Lower.
		eQuestionExtraLabel retVal = eQuestionExtraLabel.Lower;
		switch (inExtraLabel)
		{
			// Scale and matrix ranges share Lower, Middle and Upper, and counters and numeric grid
			// share Total and Remaining, so the source kind is lost; for example, MatrixUpper and
			// ScaleUpper both give Upper.
			case ScaleLower:
				retVal = eQuestionExtraLabel.Lower;
				break;
			case ScaleMiddle:
				retVal = eQuestionExtraLabel.Middle;
				break;
			case ScaleUpper:
				retVal = eQuestionExtraLabel.Upper;
				break;
			case CountersTotal:
				retVal = eQuestionExtraLabel.Total;
				break;
			case CountersRemaining:
				retVal = eQuestionExtraLabel.Remaining;
				break;
			case MatrixLower:
				retVal = eQuestionExtraLabel.Lower;
				break;
			case MatrixMiddle:
				retVal = eQuestionExtraLabel.Middle;
				break;
			case MatrixUpper:
				retVal = eQuestionExtraLabel.Upper;
				break;
			case MatrixIrrelevant:
				retVal = eQuestionExtraLabel.Irrelevant;
				break;
			case NumericGridTotal:
				retVal = eQuestionExtraLabel.Total;
				break;
			case NumericGridRemaining:
				retVal = eQuestionExtraLabel.Remaining;
				break;
			default:
				break;
		}
		return retVal;
	}
}
