package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SurveyInternalProps.eColumns;

public class Survey extends SurveyObject {

	/**
	 * A new Survey starts with AcceptMultimedia, DoNotAllowSurveyorSave and
	 * DontAllowEarlyCompletion already set, so those getters read true until mFlags is
	 * overwritten. The other bits in mFlags start cleared.
	 */
	protected int mFlags = eSurveyFlags.AcceptMultimedia.getValue() | eSurveyFlags.DoNotAllowSurveyorSave.getValue() | eSurveyFlags.DontAllowEarlyCompletion.getValue();

	/**
	 * Read-only in this class: there is no setter for these bits here, and they start cleared.
	 */
	protected int mSurveyFlags3 = 0;

	/**
	 * Held as a long, unlike mFlags and mSurveyFlags3, so its bit values can lie above bit 31.
	 */
	protected long mSurveyFlags4 = 0L;
	

	/**
	 * Built from an empty string, so until real values are loaded every getter that reads
	 * mInternalProps returns its own fallback (false, 0, -1, 3, 30, 300 and so on).
	 */
	private SurveyInternalProps mInternalProps = new SurveyInternalProps("");

	///{ $region Properties

    public boolean getAllowDurationForEmptyQuestions(){
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.AllowDurationForEmptyQuestions.getValue());
    }
    public boolean getFlagIfNoGPS()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.FlagIfNoGPS.getValue());
    }
    public boolean getFlagIfFakeGPS()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.FlagIfFakeGPS.getValue());
    }
    public boolean getHideInterviewStatistics()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.HideInterviewStatistics.getValue());
    }
    public boolean getRunButtonColorEnabled()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.RunButtonColorEnabled.getValue());
    }
    public boolean getExpressionsInTheirOwnPage()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ExpressionsInTheirOwnPage.getValue());
    }
    public boolean getDoNotStartInterviewIfQuotasAreFull()
    {
        return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DoNotStartInterviewIfQuotasAreFull.getValue());
    }

    public int getFlagIfFreeTextCharLessThan()
    {
        // This GetInt overload takes no fallback and can return null, so a missing value is mapped
        // to 0 here and not unboxed directly.
        Integer val = mInternalProps.GetInt(eColumns.FlagIfOpenEndedTextLenLessThan);
        return (val != null) ? val : 0;
    }
    
    public boolean getFlagClockChanged()
    {
		return mInternalProps.GetBoolean(eColumns.FlagClockChanged, false);
    }

    public boolean getFlagQuestionTakingTooLong()
    {
		return mInternalProps.GetBoolean(eColumns.FlagQuestionTakingTooLong, false);
    }

    public int getFlagQuestionTakingTooLongLength()
    {
		// Falls back to 300 when nothing is stored.
		return mInternalProps.GetInt(eColumns.FlagQuestionTakingTooLongLength, 300);
    }

    public int getGDPRLimitGPSAccuracyValue()
    {
		// Falls back to 3 when nothing is stored.
		return mInternalProps.GetInt(eColumns.GDPRLimitGPSAccuracyValue, 3);
    }
    
    public int getFlagByPartialRacingCount()
    {
    	// Falls back to 30 when nothing is stored. The companion seconds value below falls back to
    	// 3.
    	return mInternalProps.GetInt(eColumns.FlagByPartialRacingCount, 30);
    }

    public eFlagByPartialRacingType getFlagByPartialRacingType(){
    	// When nothing is stored, forValue receives 0.
    	return eFlagByPartialRacingType.forValue(mInternalProps.GetInt(eColumns.FlagByPartialRacingType, 0));
    }

    public int getFlagByPartialRacingSeconds()
    {
    	return mInternalProps.GetInt(eColumns.FlagByPartialRacingSeconds, 3);
    }
    
    public boolean FlagGPSTimeDifferenceDate()
    {
    	return mInternalProps.GetBoolean(eColumns.FlagGPSTimeDifferenceDate, false);
    }

    public boolean getFlagGPSTimeDifferenceStale()
    {
    	return mInternalProps.GetBoolean(eColumns.FlagGPSTimeDifferenceStale, false);
    }

    public int FlagGPSAccuracyThreshold()
    {
    	// A missing threshold reads as -1.
    	return mInternalProps.GetInt(eColumns.GPSAccuracyThreshold, -1);
    }

    public boolean getFlagGPSServicesOff()
    {
    	// The stored property is the negative (DoNotFlagGPSServicesOff), so a missing value means
    	// this returns true.
    	return ! mInternalProps.GetBoolean(eColumns.DoNotFlagGPSServicesOff, false);
    }

    /**
     * Returns 0 when the property is missing, so every bit of the quality-control mask reads as
     * cleared.
     */
    private long getInternalQualityControlFlagNew()
    {
    	return mInternalProps.GetLong(eColumns.eQualityControlFlagNew, 0L);
    }

    public boolean getFlagNoSilentRecordings()
    {
        // Not inverted, unlike the getters below: this is true only when the ByNoSilentRecordings
        // bit is set, so it is false when nothing is stored.
        return Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByNoSilentRecordings.getValue());
    }

    /**
     * Inverted: a set ByDeviceRooted bit turns this check off. With the default stored value of 0,
     * this and the other "FlagBy" checks below return true.
     */
    public boolean getFlagByDeviceRooted()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByDeviceRooted.getValue());
    }    

    public boolean getFlagByBacktracking()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByBacktracking.getValue());
    } 
    
    public boolean getFlagByGPSCapturedAtEnd()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.ByGPSCapturedAtEnd.getValue());
    } 

    public boolean getFlagByPartialRacing()
    {
        return !Utils.IsFlagSet(this.getInternalQualityControlFlagNew(), eQualityControlFlagNew.FlaggedByPartialRacing.getValue());
    } 

    public boolean getApplyOpenEndedFlagForGrid()
    {
        // This GetBoolean overload can return null, and a missing value is treated as false.
        Boolean val = this.mInternalProps.GetBoolean(eColumns.ApplyOpenEndedFlagForGrid);
        return (val != null) ? val.booleanValue() : false;
    }

    /**
     * A missing value reads as false, as in getApplyOpenEndedFlagForGrid.
     */
    public boolean getUseProgressBarInNavigation()
    {
        Boolean val = this.mInternalProps.GetBoolean(eColumns.UsePrpgressBarInNavigation);
        return (val != null) ? val.booleanValue() : false;
    }


    public boolean getFlagSingleChoice()
    {
		return mInternalProps.GetBoolean(eColumns.FlagSingleChoice, false);
    }

    /**
     * A missing value maps to 0, the same as the free-text length threshold.
     */
    public int getFlagIfSessionsAmountOver()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagIfSessionsAmountOver);
        return (val != null) ? val : 0;
    }

	public boolean getContinueSubjectsFromLastPageOnSmallChange() {
		return Utils.IsFlagSet(this.mSurveyFlags4,
				eSurveyFlags4.ContinueSubjectsFromLastPageOnSmallChange.getValue());
	}

	public boolean getLimitConcurrentInterviews()
	{
		return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.LimitConcurrentInterviews.getValue());
	}

    public int getContinueSubjectsFromBeginningLastVer()
    {
        // A missing value reads as -1.
        return this.mInternalProps.GetInt(eColumns.ContinueSubjectsFromBeginningLastVer, -1);
    }

    /**
     * Falls back to 1 when nothing is stored.
     */
    public int getLimitConcurrentInterviewsCount()
    {
        return this.mInternalProps.GetInt(eColumns.LimitConcurrentInterviewsCount, 1);
    }
	
    /**
     * A missing value maps to -1, not 0. The same holds for getFlagIfConductedBefore.
     */
    public double getFlagIfConductedAfter()
    {
        Double val = mInternalProps.GetDouble(eColumns.FlagIfConductedAfter);
        return (val != null) ? val : -1;
    }

    public double getFlagIfConductedBefore()
    {
        Double val = mInternalProps.GetDouble(eColumns.FlagIfConductedBefore);
        return (val != null) ? val : -1;
    }
    
    /**
     * A missing code maps to -1, so 0 remains a distinct stored code.
     */
    public int getFlagByAnswerCodeCode()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagByAnswerCodeCode);
        return (val != null) ? val : -1;
    }

    /**
     * A missing percentage also maps to -1, not 0.
     */
    public int getFlagByAnswerCodePrecentage()
    {
        Integer val = mInternalProps.GetInt(eColumns.FlagByAnswerCodePrecentage);
        return (val != null) ? val : -1;
    }

    /**
     * A missing value reads as 0, and so does the video limit below.
     */
    public int getSilentRecordingLimitInSeconds(){
    	return this.mInternalProps.GetInt(eColumns.SilentRecordingLimitInSeconds, 0);
    }

    public int getSilentVideoLimitInSeconds(){
    	return this.mInternalProps.GetInt(eColumns.SilentVideoLimitInSeconds,0);
    }

    /**
     * RunAsDimensions forces true whatever the flag bits hold. Otherwise either
     * UseAdvancedQuotasDisableUL or UseAdvancedQuotasHandling is enough.
     */
    public boolean getEffectiveUseAdvancedQuotasDisableULGeneration()
    {
    	final boolean retVal;
    	if (this.getRunAsDimensions())
    	{ retVal = true; }
    	else
    	{
        	retVal = Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasDisableUL.getValue())  
        			|| Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasHandling.getValue());
    	}
    	return retVal;
    }
    
    public boolean getEffectiveUseAdvancedQuotas()
    {
    	// True if the rule above holds or if either the Dimensions or the NoExpressionRules bit is
    	// set. So with RunAsDimensions true this is always true.
    	return this.getEffectiveUseAdvancedQuotasDisableULGeneration() || Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasDimensions.getValue()) || Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.UseAdvancedQuotasNoExpressionRules.getValue());
    }
    
    public boolean getShowInReviewer_CustomData1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData1, false);
    }
    public boolean getShowInReviewer_CustomData2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData2, false);
    }
    public boolean getShowInReviewer_CustomData3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData3, false);
    }
    public boolean getShowInReviewer_CustomData4()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData4, false);
    }
    public boolean getShowInReviewer_CustomData5()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData5, false);
    }
    public boolean getShowInReviewer_CustomData6()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomData6, false);
    }
    public boolean getShowInReviewer_CustomDataInt1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt1, false);
    }
    public boolean getShowInReviewer_CustomDataInt2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt2, false);
    }
    public boolean getShowInReviewer_CustomDataInt3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt3, false);
    }
    public boolean getShowInReviewer_CustomDataInt4()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt4, false);
    }
    public boolean getShowInReviewer_CustomDataInt5()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt5, false);
    }
    public boolean getShowInReviewer_CustomDataInt6()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataInt6, false);
    }
    public boolean getShowInReviewer_CustomDataPII1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII1, false);
    }
    public boolean getShowInReviewer_CustomDataPII2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII2, false);
    }
    public boolean getShowInReviewer_CustomDataPII3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPII3, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt1()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt1, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt2()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt2, false);
    }
    public boolean getShowInReviewer_CustomDataPIIInt3()
    {
        return this.mInternalProps.GetBoolean(eColumns.ShowInReviewer_CustomDataPIIInt3, false);
    }

    /**
     * Unlike flags 3 and 4, these bits live in mInternalProps rather than in a field, and they
     * read as 0 when the property is missing.
     */
    private long getSurveyFlags5() {
    	return this.mInternalProps.GetLong(eColumns.SurveyFlags5, 0L);
    }
    
    public boolean getContinueNetDurationCounting() {
    	return Utils.IsFlagSet(this.getSurveyFlags5(), eSurveyFlags5.ContinueNetDurationCounting.getValue());
    }

    public boolean getHideLanguageMenu()
    {
        return this.mInternalProps.GetBoolean(eColumns.HideLanguageMenu, false);
    }

    public boolean getHideBack()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.HideBack.getValue());
    }

    public void setHideBack(boolean value)
    {
        // Java passes the int by value, so the flags are boxed into a RefObject for UpdateFlags to
        // change. The result must be copied back to mFlags or the change is lost. Every setter
        // below repeats these three steps.
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideBack.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getHideEnd()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.HideEnd.getValue());
    }

    public void setHideEnd(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.HideEnd.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getChpaterJumpsAreWild()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ChpaterJumpsAreWild.getValue());
    }

    public void setChpaterJumpsAreWild(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ChpaterJumpsAreWild.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    } 

    public boolean getUseDescriptionInTitle()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.UseDescriptionInTitle.getValue());
    }

    public void setUseDescriptionInTitle(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.UseDescriptionInTitle.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowChapterLocation()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowChapterLocation.getValue());
    }

    public void setShowChapterLocation(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowChapterLocation.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getRunInLoop()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.RunInLoop.getValue());
    }

    public void setRunInLoop(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.RunInLoop.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getNotVisibleInList()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.NotVisibleInList.getValue());
    }

    public void setNotVisibleInList(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.NotVisibleInList.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowQuestionIndices()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowQuestionIndices.getValue());
    }

    public void setShowQuestionIndices(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowQuestionIndices.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getUseShortIDAsIdx()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.UseShortIDAsIdx.getValue());
    }

    public void setUseShortIDAsIdx(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.UseShortIDAsIdx.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getDontAllowEdit()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.DontAllowEdit.getValue());
    }

    /**
     * Reads mSurveyFlags3, while the two viewing checks after it read mSurveyFlags4. Keep each bit
     * name with its own field.
     */
    public boolean getDisallowViewingIncompleteInterviews()
    {
        return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.DisallowViewingIncompleteInterviews.getValue());
    }


    public boolean getDisallowViewingInterviews()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DisallowViewingInterviews.getValue());			
    }
    public boolean getDisallowViewingSurveys()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.DisallowViewingSurveys.getValue());			
    }
    
    public boolean getRequestStopComment()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.RequestStopComment.getValue()); 				
    }
    public boolean getShowStopCommentInInterviewList()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ShowStopCommentInInterviewList.getValue()); 				
    }

    public boolean getQuotasRemainWithOriginalSurveyor(){
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.QuotasRemainWithOriginalSurveyor.getValue());
    }
    
    public boolean getShowQAChaptersWithRestricted()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags4, eSurveyFlags4.ShowQAChaptersWithRestricted.getValue());
    }

    public boolean getAllowEmptyHtmlText() {
        return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.AllowEmptyHtmlText.getValue());
    }

    public boolean getUseAnswerTopicIDForVarName()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.UseAnswerTopicIDForVarName.getValue());
    }
    
    /**
     * Large is tested before ExtraLarge, so if both bits are set the result is Large. If neither
     * is set the result is Regular.
     */
    public eNavButtonsSize getNavButtonsSize()
    {
    	eNavButtonsSize retVal = eNavButtonsSize.Regular;
    	if ( Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.NavButtonsSizeLarge.getValue()))
    	{ retVal = eNavButtonsSize.Large; }
    	else if ( Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.NavButtonsSizeExtraLarge.getValue()))
    	{ retVal = eNavButtonsSize.ExtraLarge; }
    	
    	return retVal;
    }

    public boolean getUseAdvancedImageLoading()
    {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.UseAdvancedImageLoading.getValue());
    }

    public boolean getWatermarkPicturesWithDateAndTime() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithDateAndTime.getValue());
    }

    public boolean getWatermarkPicturesWithSubjectDetails() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithSubjectDetails.getValue());
    }

    public boolean getWatermarkPicturesWithOrganizationName() {
    	return Utils.IsFlagSet(this.mSurveyFlags3, eSurveyFlags3.WatermarkPicturesWithOrganizationName.getValue());
    }

    /**
     * Same copy-in and copy-back steps as setHideBack, and it must stay in step with the
     * getDontAllowEdit getter above.
     */
    public void setDontAllowEdit(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.DontAllowEdit.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getShowSerialIndicator()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.ShowSerialIndicator.getValue());
    }

    public void setShowSerialIndicator(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.ShowSerialIndicator.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getNoAutomaticReportIndexGen()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.NoAutomaticReportIndexGen.getValue());
    }

    public void setNoAutomaticReportIndexGen(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.NoAutomaticReportIndexGen.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }

    public boolean getPromptOnCancel()
    {
        return Utils.IsFlagSet(mFlags, eSurveyFlags.PromptOnCancel.getValue());
    }

    public void setPromptOnCancel(boolean value)
    {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eSurveyFlags.PromptOnCancel.getValue(), value);
        mFlags = tempRef_mFlags.argvalue;
    }
    ///} $endregion
}
