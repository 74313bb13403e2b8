package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabel;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabelInsert;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabelInserts;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotSupportedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation for Dimensions ILabel
 *
 */
public class DimLabel extends DimBasePropertiesObject implements ILabel
{
	private static Pattern sRegexWithFormatting = Pattern.compile("(?<=\\{)[^@#][\\w:]*(?=\\})");

	public DimLabel(DimQuestion inQuestion)
	{
		super(inQuestion);
		mText = null;
		Init(inQuestion);
	}

	public DimLabel(DimQuestion inQuestion, DimCategory inCategory)
	{
		super(inQuestion);
		mCategory = inCategory;
		Init(inQuestion);
	}

	/**
	 * used for simply representing strings as labels
	 */
	public DimLabel(DimScriptRunner inRunner)
	{
		super(inRunner);
		mText = "";
		Init(null);
	}

	/**
	 * used for simply representing strings as labels
	 */
	public DimLabel(String inText, DimQuestion inQuestion)
	{
		super(inQuestion);
		mText = inText;
		Init(inQuestion);
	}

	private void Init(DimQuestion inQuestion)
	{
		// mQuestion must be set before scanning, since getOriginalText reads it. Placeholders are
		// scanned here, and by setText while the label has no inserts; mInserts stays null when
		// the text has none.
		mQuestion = inQuestion;

		Matcher matchPlaceholders = sRegexWithFormatting.matcher(getOriginalText());
		RefObject<String> formatMatch = new RefObject<String>(null);
		while (matchPlaceholders.find())
		{
			if (mInserts == null)
			{
				mInserts = new DimLabelInserts(this);
			}
			mInserts.Add(DimUtils.GetNonFormattedName(matchPlaceholders.group(), formatMatch));
		}
	}

	public final void RefreshText()
	{
		// A category's answer or topic takes precedence over the question's display text.
		if (mCategory != null && mCategory.getIAnswer() != null)
		{
			if (mCategory.getIAnswer() instanceof Answer)
			{
				((Answer) mCategory.getIAnswer()).setProgramatticText(getText());
			}
			else if (mCategory.getIAnswer() instanceof Topic)
			{
				((Topic) mCategory.getIAnswer()).setProgramatticText(getText());
			}
		}
		else if (mQuestion != null && mQuestion.getExecuteQuestion() != null)
		{
			// in case there are inserts, and my source question was shown as EMPTY, make sure to ALSO
			// show an empty label
			if (getText().length() == 0 && mInserts != null && mInserts.getCount() > 0)
			{
				mQuestion.getExecuteQuestion().SetDisplayText(" ");
			}
			else
			{
				mQuestion.getExecuteQuestion().SetDisplayText(getText());
			}
		}
	}

	protected String GetDefaultMember(RunnerOperand[] args)
	{
		return "Text";
	}

	@Override
	public final String getName()
	{
		return mName;
	}

	private DimLabelInserts mInserts;
	private DimCategory mCategory;
	private DimStyle mStyle;
	private DimQuestion mQuestion;

	private String mName = "";
	private String mText;

	private String getOriginalText()
	{
		// Source order: a non-empty mText, then the category's answer or topic text, then the
		// question's own text; "" when none applies, so an empty mText counts as unset.
		String retVal = "";

		if (!DotNetToJavaStringHelper.isNullOrEmpty(mText))
		{
			retVal = mText;
		}
		else if (mCategory != null && mCategory.getIAnswer() != null)
		{
			if (mQuestion != null && mQuestion.getExecuteQuestion() != null)
			{
				if (mCategory.getIAnswer() instanceof Answer)
				{
					retVal = mQuestion.getExecuteQuestion().GetOriginalAnswerText(mCategory.getIAnswer().getIndex(), null, null);
				}
				else
				{
					retVal = mQuestion.getExecuteQuestion().GetOriginalTopicText(mCategory.getIAnswer().getIndex(), null, null);
				}
			}
			else
			{
				// Without an executing question, HTML text is preferred unless the survey disables
				// HTML or the HTML text is empty.
				if (!getRunner().getEngine().getSurvey().getDoNotUseHtml()
						&& !DotNetToJavaStringHelper.isNullOrEmpty(mCategory.getIAnswer().getTranslatedHtmlText()))
					retVal = mCategory.getIAnswer().getTranslatedHtmlText();
				else
					retVal = mCategory.getIAnswer().getTranslatedText();
			}
		}
		else
		{
			if (mQuestion != null && mQuestion.getExecuteQuestion() != null)
			{
				// An iterated child question shows its iteration text, except as a super grid
				// sub-question.
				if (mQuestion.getAskedAsChild() && mQuestion.getExecuteQuestion().getLogicChapter().getHasIteration()
						&& !mQuestion.getIsSuperGridSubQuestion())
				{
					retVal = mQuestion.getIterationText();
				}
				else
				{
					// take the original text the Dim question is based on
					retVal = mQuestion.getExecuteQuestion().getOriginalText();
				}
			}
		}
		return retVal;
	}

	public final ILabelInserts getInserts()
	{
		// With no placeholders a new empty collection is returned on each call and is not kept on
		// the label.
		return mInserts != null ? mInserts : new DimLabelInserts(this);
	}

	public final IStyle getStyle()
	{
		if (mStyle == null)
		{
			// The style attaches to the category, else the question, else this label, and is
			// created once on first use.
			DimBasePropertiesObject ParentObject =
					(mCategory != null ? (DimBasePropertiesObject) mCategory : (mQuestion != null ? (DimBasePropertiesObject) mQuestion : this));
			mStyle = new DimStyle(ParentObject, ControlTypes.ctStatic);
		}
		return mStyle;
	}

	/** Returns the full label string with inserts already placed. */
	public final String getText()
	{
		// A hidden label yields a single space, not an empty string.
		String retVal = " ";

		if (mStyle == null || !mStyle.getHidden())
		{
			retVal = getOriginalText();
			final boolean wasEmpty = DotNetToJavaStringHelper.isNullOrEmpty(retVal);

			// look for inserts placeholders...
			if (mInserts != null && mInserts.getCount() > 0)
			{
				String formatString = null;

				// Rebuilds the braced placeholder from the match, format included: "Total:0"
				// becomes "{Total:0}", which is replaced by the insert text formatted with the
				// captured format.
				String matchMaskPlaceHolder = "{%1$s}";
				Matcher matchPlaceholders = sRegexWithFormatting.matcher(getOriginalText());
				while (matchPlaceholders.find())
				{
					RefObject<String> formatMatch = new RefObject<String>(formatString);
					String placeholder = DimUtils.GetNonFormattedName(matchPlaceholders.group(), formatMatch);
					formatString = formatMatch.argvalue;
					// Text equal to the name is how DimLabelInsert marks an insert as unset.
					ILabelInsert insert = mInserts.getItem(placeholder);
					// only inserts whose text was set replace their placeholder
					if (!DotNetToJavaStringHelper.stringsEqual(insert.getName(), insert.getText().toString()))
					{
						// replace the placeholder with the formatted insert text
						String finalText = insert.getText().toString();
						retVal = retVal.replace(String.format(matchMaskPlaceHolder, matchPlaceholders.group()), getRunner().getGlobalFunctions()
								.Format(new ScriptableDvar(getRunner(), finalText), formatString));
					}
				}
			}

			if (mQuestion != null)
			{
				retVal = DimUtils.Format(mQuestion, retVal);
				// If formatting emptied a text that was not empty, a space is returned instead, so
				// the label is not shown as empty.
				if (DotNetToJavaStringHelper.isNullOrEmpty(retVal) && !wasEmpty)
				{
					retVal = " ";
				}
			}
		}
		return retVal;
	}

	public final void setText(String value)
	{
		mText = value;
		if (mInserts == null)
		{
			Init(mQuestion);
		}
	}

	public Object CastTo(DVar.eVT type)
	{
		switch (type)
		{
			case Str:
				Object retVal = getText();
				return retVal;
		}
		// Only string conversion is supported; every other type throws.
		throw new NotSupportedException("Cannot cast Label to " + type);
	}

	public DimSaveableData Save()
	{
		DimSaveableData retVal = super.Save();
		// Inserts and style are saved only once they exist.
		if (mInserts != null)
		{
			retVal.setItem("Inserts", mInserts.Save());
		}
		if (mStyle != null)
		{
			retVal.setItem("Style", mStyle.Save());
		}
		return retVal;
	}

	public void Restore(DimSaveableData inRestoreInformation)
	{
		super.Restore(inRestoreInformation);

		DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
		// Saved inserts are restored only when placeholders created mInserts. Saved style data is
		// applied to the style, created first if needed; without saved style data the style is
		// reset to null and rebuilt on the next getStyle.
		if (mInserts != null && data.ContainsKey("Inserts"))
		{
			mInserts.Restore((DimSaveableData) data.getItem("Inserts"));
		}
		if (data.ContainsKey("Style"))
		{
			getStyle();
			mStyle.Restore((DimSaveableData) data.getItem("Style"));
		}
		else
		{
			mStyle = null;
		}
	}

	@Override
	protected DimProperties DoCreateProps()
	{
		return new DimProperties(getRunner());
	}

	/**
	 * Gets the Hidden Style property - don't force Style creation
	 * 
	 * @return Hidden Style value
	 */
	@SuppressWarnings("unused")
	public boolean getHidden()
	{
		return mStyle != null ? getStyle().getHidden() : false;
	}

	/**
	 * Gets access to style without creating an instance.
	 */
	public DimStyle getStyleOrNull()
	{
		return mStyle;
	}
}
