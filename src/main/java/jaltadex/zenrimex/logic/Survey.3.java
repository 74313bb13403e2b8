package jaltadex.zenrimex.logic;
import jaltadex.zenrimex.compatability.RefObject;

/**
 * A survey's settings, most of which are single bits spread over four flag words. Each getter
 * tests one bit, and each setter changes only that bit and leaves the rest of the word as it was.
 */
public class Survey extends SurveyObject
{
	private Questions mQuestions;
	private SurveyScales mSurveyScales;

	/**
	 * A new survey starts with AcceptMultimedia, DoNotAllowSurveyorSave and
	 * DontAllowEarlyCompletion set. So getDoNotAllowSurveyorSave and getDontAllowEarlyCompletion
	 * return true until they are cleared. The values are combined with OR, so each one has to be a
	 * distinct bit for the defaults to be read back separately.
	 */
	protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue()
			| eSurveyFlags.DoNotAllowSurveyorSave.getValue()
			| eSurveyFlags.DontAllowEarlyCompletion.getValue(); // Flag over int32
	/**
	 * LiveQuotas is on by default, so getLiveQuotas returns true for a new survey until
	 * setLiveQuotas(false) is called.
	 */
	protected int mSurveyFlags2 = eSurveyFlags2.LiveQuotas.getValue(); // Flag over int32
	protected int mSurveyFlags3 = 0; // Flag over int32
	/**
	 * This word is a long, unlike the other three. eSurveyFlags4 values can therefore use bits
	 * above 31 and are tested with a long mask.
	 */
	protected long mSurveyFlags4 = 0; // Flag over int64
	/**
	 * Created up front, so getReviewFlaggedSubjects can read from it without a null check.
	 */
	private SurveyInternalProps mInternalProps = new SurveyInternalProps("");

	public boolean getPromptOnFilter()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnFilter.getValue());
	}

	public void setPromptOnFilter(boolean value)
	{
		{
			// Java passes the int by value, so the flag word is boxed into a RefObject for
			// UpdateFlags to change. The assignment back to mFlags is what stores the result;
			// without it the update is silently lost. Every setter in this class follows these
			// same three steps.
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnFilter.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getPromptOnSubmit()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnSubmit.getValue());
	}

	public void setPromptOnSubmit(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnSubmit.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotAllowSurveyorSave()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DoNotAllowSurveyorSave.getValue());
	}

	public void setDoNotAllowSurveyorSave(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DoNotAllowSurveyorSave.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotClearInvisible()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DoNotClearInvisible.getValue());
	}

	public void setDoNotClearInvisible(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DoNotClearInvisible.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}

	}

	/**
	 * The AcceptMultimedia bit is set by default in mFlags but is not read here, so clearing it
	 * changes nothing for callers of this getter.
	 */
	public boolean getEffectiveAcceptMultimedia()
	{
		// Multimedia is always accepted
		return true;
	}

	public boolean getDontAllowEarlyCompletion()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowEarlyCompletion.getValue());
	}

	public void setDontAllowEarlyCompletion(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowEarlyCompletion.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getReview()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.Review.getValue());
	}

	public void setReview(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.Review.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getReviewFlaggedSubjects()
	{
		// Unlike the flag getters, this reads from mInternalProps, with true passed as the
		// default. No bit in the four flag words affects it.
		return mInternalProps.GetBoolean(SurveyInternalProps.eColumns.ReviewFlaggedSubjects, true);
	}

	public boolean getAddShortcut()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.AddShortcut.getValue());
	}

	public boolean getHideYellowNote()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.HideYellowNote.getValue());
	}

	public void setHideYellowNote(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideYellowNote.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getHideSaveButton()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.HideSaveButton.getValue());
	}

	public void setHideSaveButton(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideSaveButton.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getDoNotAllowCancel()
	{
		// The getter and setter named DoNotAllowCancel both act on the
		// eSurveyFlags.DontAllowCancel bit.
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowCancel.getValue());
	}

	public void setDoNotAllowCancel(boolean value)
	{
		{
			RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
			Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowCancel.getValue(), value);
			mFlags = tempRef_mFlags.argvalue;
		}
	}

	public boolean getShowAndroidFFFB()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowAndroidFFFB.getValue());
	}

	public boolean getUseSheetNameInFirstSheetQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.UseSheetNameInFirstSheetQuotas.getValue());
	}

	public boolean getINTERNALDefaultUseCustomQPanelHeight()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DefaultUseCustomQPanelHeight.getValue());
	}

	/**
	 * Same boxed read-modify-write as the other setters, without the extra inner block.
	 */
	public void setINTERNALDefaultUseCustomQPanelHeight(boolean value)
	{
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DefaultUseCustomQPanelHeight.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	public boolean getINTERNALDefaultUseCustomAPanelHeight()
	{
		return Utils.IsFlagSet(mFlags, eSurveyFlags.DefaultUseCustomAPanelHeight.getValue());
	}

	public void setINTERNALDefaultUseCustomAPanelHeight(boolean value)
	{
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DefaultUseCustomAPanelHeight.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	public boolean getPrintRules()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.PrintRules.getValue());
	}

	public void setPrintRules(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.PrintRules.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotPrintQuestionNumbers()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPrintQuestionNumbers.getValue());
	}

	public void setDoNotPrintQuestionNumbers(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotPrintQuestionNumbers.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getHideQuestionInstructions()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideQuestionInstructions.getValue());
	}

	public void setHideQuestionInstructions(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideQuestionInstructions.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getShowSurveyorInstructionsAboveQuestion()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.ShowSurveyorInstructionsAboveQuestion.getValue());
	}

	public void setShowSurveyorInstructionsAboveQuestion(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.ShowSurveyorInstructionsAboveQuestion.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getDoNotStretchLogo()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotStretchLogo.getValue());
	}

	public boolean getDoNotScaleAndroidImages()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotScaleAndroidImages.getValue());
	}

	/**
	 * Drops the execution providers held by every question and by every answer of every scale. A
	 * null question list or scale list is skipped, so on a survey with nothing loaded this does
	 * nothing. Any exception is caught and ignored. A failure partway therefore leaves earlier
	 * items cleared and later ones untouched, and the caller gets no signal.
	 */
	public void ClearExecutionProviders()
	{
		try
		{
			if (mQuestions != null)
			{
				for (Question q : mQuestions)
				{
					q.ClearExecutionProviders();
				}
			}
			if (mSurveyScales != null)
			{
				for (SurveyScale scale : mSurveyScales)
				{
					for (Answer answer : scale.getAnswers())
					{
						answer.setExecutionProviderWritable(null);
					}
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	public boolean getShowHTMLEditor()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ShowHTMLEditor.getValue());
	}

	public void setShowHTMLEditor(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.ShowHTMLEditor.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotUseHtml()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotUseHtml.getValue());
	}

	public void setDoNotUseHtml(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.DoNotUseHtml.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getDoNotUseHtmlInAnswersAndTopics()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.DoNotUseHtmlInAnswersAndTopics.getValue());
	}

	public void setDoNotUseHtmlInAnswersAndTopics(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
			Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.DoNotUseHtmlInAnswersAndTopics.getValue(), value);
			mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
		}
	}

	public boolean getAcceptNFC()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.AcceptNFC.getValue());
	}

	public boolean getUseAdvancedRenderingMode()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.UseAdvancedRenderingMode.getValue());
	}

	/**
	 * The stored bit is the negative form, DoNotUseAdvancedAnswerTopicAlignment. With
	 * mSurveyFlags4 at its default of zero this returns true, and setting the bit turns the
	 * feature off.
	 */
	public boolean getUseAdvancedAnswerTopicAlignment()
	{
		return !Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.DoNotUseAdvancedAnswerTopicAlignment.getValue());
	}

	/**
	 * Same inversion as the alignment getter: true unless DoNotEnforceHtmlForMixedAnswersAndTopics
	 * is set.
	 */
	public boolean getEnforceHtmlForMixedAnswersAndTopics()
	{
		return !Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.DoNotEnforceHtmlForMixedAnswersAndTopics.getValue());
	}

	public boolean getTreatIsNullAnswersAsNull()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.TreatIsNullAnswersAsNull.getValue());
	}

	/**
	 * Returns the raw bit regardless of the current survey mode.
	 * getEffectiveMDDShowNamesInTestMode adds the mode check.
	 */
	public boolean getMDDShowNamesInTestMode()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInTestMode.getValue());
	}

	/**
	 * True only when the survey is not in Production mode and the test-mode bit is set. The
	 * production-mode bit plays no part here.
	 */
	public boolean getEffectiveMDDShowNamesInTestMode()
	{
		return (getSurveyMode() != eSurveyMode.Production)
				&& Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInTestMode.getValue());
	}

	public boolean getMDDShowNamesInProductionMode()
	{
		return Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInProductionMode.getValue());
	}

	/**
	 * Mirror of the test-mode check: true only in Production mode with the production-mode bit
	 * set. For a given mode, at most one of the two effective getters can be true.
	 */
	public boolean getEffectiveMDDShowNamesInProductionMode()
	{
		return (getSurveyMode() == eSurveyMode.Production)
				&& Utils.IsFlagSet(mSurveyFlags4, eSurveyFlags4.MDDShowNamesInProductionMode.getValue());
	}

	public boolean getKeepPreviousGpsCitySearch()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.KeepPreviousGpsCitySearch.getValue());
	}

	public void setAcceptNFC(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
		Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.AcceptNFC.getValue(), value);
		mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
	}

	public boolean getAllowDeleteOfIncompleteInterviewsOnly()
	{
		return Utils.IsFlagSet(mSurveyFlags3, eSurveyFlags3.AllowDeleteOfIncompleteInterviewsOnly.getValue());
	}

	public void setAllowDeleteOfIncompleteInterviewsOnly(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags3 = new RefObject<Integer>(mSurveyFlags3);
		Utils.UpdateFlags(tempRef_mSurveyFlags3, eSurveyFlags3.AllowDeleteOfIncompleteInterviewsOnly.getValue(), value);
		mSurveyFlags3 = tempRef_mSurveyFlags3.argvalue;
	}

	public boolean getHideQuestionInstructionsPrint()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideQuestionInstructionsPrint.getValue());
	}

	public void setHideQuestionInstructionsPrint(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideQuestionInstructionsPrint.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getHideChildSurveyMenu()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.HideChildSurveyMenu.getValue());
	}

	public void setHideChildSurveyMenu(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.HideChildSurveyMenu.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getResultAttachmentStartAsDoNotReport()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.ResultAttachmentStartAsDoNotReport.getValue());
	}

	public void setResultAttachmentStartAsDoNotReport(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.ResultAttachmentStartAsDoNotReport.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getGlobalQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.GlobalQuotas.getValue());
	}

	public void setGlobalQuotas(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
		Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.GlobalQuotas.getValue(), value);
		mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
	}

	public boolean getLiveQuotas()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.LiveQuotas.getValue());
	}

	public void setLiveQuotas(boolean value)
	{
		RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
		Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.LiveQuotas.getValue(), value);
		mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
	}

	public boolean getDoNotModifyFiltered()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotModifyFiltered.getValue());
	}

	public void setDoNotModifyFiltered(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotModifyFiltered.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDoNotShowNumOfQuestions()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotShowNumOfQuestions.getValue());
	}

	public void setDoNotShowNumOfQuestions(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.DoNotShowNumOfQuestions.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getIsSurveyRTL()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.IsSurveyRTL.getValue());
	}

	public void setIsSurveyRTL(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.IsSurveyRTL.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getMainScoreIsFromSubScores()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.MainScoreIsFromSubScores.getValue());
	}

	public void setMainScoreIsFromSubScores(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.MainScoreIsFromSubScores.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getSubScoresAreFlat()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.SubScoresAreFlat.getValue());
	}

	public void setSubScoresAreFlat(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.SubScoresAreFlat.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getAllowFastSwitch()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.AllowFastSwitch.getValue());
	}

	public void setAllowFastSwitch(boolean value)
	{
		{
			RefObject<Integer> tempRef_mSurveyFlags2 = new RefObject<Integer>(mSurveyFlags2);
			Utils.UpdateFlags(tempRef_mSurveyFlags2, eSurveyFlags2.AllowFastSwitch.getValue(), value);
			mSurveyFlags2 = tempRef_mSurveyFlags2.argvalue;
		}
	}

	public boolean getDisallowDeleteSubjects()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DisallowDeleteSubjects.getValue());
	}

	public boolean getWasEverInProduction()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.WasEverInProduction.getValue());
	}

	public boolean getDoNotPromptAnyMsgOnCancel()
	{
		return Utils.IsFlagSet(mSurveyFlags2, eSurveyFlags2.DoNotPromptAnyMsgOnCancel.getValue());
	}

}
