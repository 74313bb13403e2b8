/*
 * Defines the typed keys for a subject's custom column values and tells the base
 * InternalPropsColumn which Java type each key holds. eColumns and ePrivateValues pair each
 * constant with its value type only. eInterviewExtraField also carries a PII mark, a
 * SurveyInternalProps column, an optional sub-flag and an eUIPartsSubType. GetColumnType is the
 * one place that maps a constant of any of the three enums to its value type, so any further enum
 * used as a key must be handled there as well, or it resolves to null.
 */
package jaltadex.zenrimex.logic;

public class SubjectCustomColumns extends InternalPropsColumn {
	/**
	 * Builds the columns from a string handed unchanged to the base class. SubjectHeader passes an
	 * empty string here when its database column is null.
	 */
	public SubjectCustomColumns(String inValues) {
		super(inValues);
	}
	
	/**
	 * Builds a new instance from an existing one through the matching base-class constructor.
	 */
	public SubjectCustomColumns(SubjectCustomColumns inClone) {
		super(inClone);
	}	

	/**
	 * Keys whose only attached data is the boxed Java type of their value, for example Integer for
	 * BatteryLevel and Long for QualityControlFlagNew. GetColumnType reads that type back.
	 */
	public static enum eColumns {
		BatteryLevel(java.lang.Integer.class),
		DeviceModel(java.lang.String.class),
		FollowupSurveyID(java.lang.String.class),
		HasSilentRecordingAudio(java.lang.Boolean.class),
		QualityControlFlagNew(java.lang.Long.class),
		FlaggedByScriptComment(java.lang.String.class),
		FlaggedByReviewComment(java.lang.String.class),
		FlaggedByFakeGPSComment(java.lang.String.class),
		FlaggedByShortOpenEnededAnswerComment(java.lang.String.class),
		FlaggedByStaightLiningComment(java.lang.String.class),
		OriginalUserID(java.lang.String.class),
		FlaggedByRuntimeScriptErrorComment(java.lang.String.class),
		FlaggedByClockChangedComment(java.lang.String.class),
		ClockChangedMidRun(java.lang.Boolean.class),
		FlaggedByQuestionTakingTooLongComment(java.lang.String.class),
		FlaggedByGPSTimeDifferenceDateComment(java.lang.String.class),
		FlaggedByGPSTimeDifferenceStaleComment(java.lang.String.class),
		FlaggedByDeviceRootedComment(java.lang.String.class),		
		FlaggedByBacktrackingComment(java.lang.String.class),
		FlaggedByGPSCapturedAtEndComment(java.lang.String.class),
		FlaggedByPartialRacingComment(java.lang.String.class),
		IdleDuration(java.lang.Integer.class),
		NumberOfSessions(java.lang.Integer.class),

		DeviceType(java.lang.Integer.class),
		LastUsedLanguage(java.lang.String.class),
		FlaggedByGPSAccuracyComment(java.lang.String.class);		
		
		/**
		 * The value type of the key, returned as-is by GetColumnType.
		 */
		public Class Class;
		eColumns(Class inClass) {
			Class = inClass;
		}
	}
	
	/**
	 * Keys that carry their value type plus a PII mark, the SurveyInternalProps column held in
	 * Flag and the matching eUIPartsSubType. None in either of the last two slots means no link.
	 */
	public static enum eInterviewExtraField {
		AttemptsPerCompletedInterview(java.lang.Integer.class, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		AdherenceToMethodology(java.lang.Boolean.class, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		CustomData1(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData1, eUIPartsSubType.ShowInReviewer_CustomData1),
		CustomData2(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData2, eUIPartsSubType.ShowInReviewer_CustomData2),
		CustomData3(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData3, eUIPartsSubType.ShowInReviewer_CustomData3),
		CustomData4(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData4, eUIPartsSubType.ShowInReviewer_CustomData4),
		CustomData5(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData5, eUIPartsSubType.ShowInReviewer_CustomData5),
		CustomData6(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomData6, eUIPartsSubType.ShowInReviewer_CustomData6),
		CustomDataInt1(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt1, eUIPartsSubType.ShowInReviewer_CustomDataInt1),
		CustomDataInt2(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt2, eUIPartsSubType.ShowInReviewer_CustomDataInt2),
		CustomDataInt3(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt3, eUIPartsSubType.ShowInReviewer_CustomDataInt3),
		CustomDataInt4(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt4, eUIPartsSubType.ShowInReviewer_CustomDataInt4),
		CustomDataInt5(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt5, eUIPartsSubType.ShowInReviewer_CustomDataInt5),
		CustomDataInt6(java.lang.Integer.class, false, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataInt6, eUIPartsSubType.ShowInReviewer_CustomDataInt6),
		InterviewStopComment(java.lang.String.class, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.InterviewStopComment),
		/**
		 * These three constants have no value type, so GetColumnType returns null for them, just
		 * as it does for an enum it does not recognise.
		 */
		TrackedAnswerCodeNum(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		TrackedAnswerCodePercent(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		SimID(null, false, SurveyInternalProps.eColumns.None, eUIPartsSubType.None),
		/**
		 * These six constants are the only ones built with IsPII set to true, and each still has
		 * its own ShowInReviewer column.
		 */
		CustomDataPII1(java.lang.String.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII1, eUIPartsSubType.ShowInReviewer_CustomDataPII1),
		CustomDataPII2(java.lang.String.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII2, eUIPartsSubType.ShowInReviewer_CustomDataPII2),
		CustomDataPII3(java.lang.String.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPII3, eUIPartsSubType.ShowInReviewer_CustomDataPII3),
		CustomDataPIIInt1(java.lang.Integer.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt1, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt1),
		CustomDataPIIInt2(java.lang.Integer.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt2, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt2),
		CustomDataPIIInt3(java.lang.Integer.class, true, SurveyInternalProps.eColumns.ShowInReviewer_CustomDataPIIInt3, eUIPartsSubType.ShowInReviewer_CustomDataPIIInt3),
		
		/**
		 * From here to the end, all twelve constants share the ShowInReviewer_Flags column and are
		 * told apart by a SubFlag taken from eShowInReviewerFlags. For them, Flag and SubFlag
		 * together identify the setting, not Flag alone.
		 */
		CustomData7(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData7, SurveyInternalProps.eShowInReviewerFlags.CustomData7.getValue()),
		CustomData8(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData8, SurveyInternalProps.eShowInReviewerFlags.CustomData8.getValue()),
		CustomData9(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData9, SurveyInternalProps.eShowInReviewerFlags.CustomData9.getValue()),
		CustomData10(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData10, SurveyInternalProps.eShowInReviewerFlags.CustomData10.getValue()),
		CustomData11(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData11,SurveyInternalProps.eShowInReviewerFlags.CustomData11.getValue()),
		CustomData12(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomData12, SurveyInternalProps.eShowInReviewerFlags.CustomData12.getValue()),
		
		CustomDataInt7(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt7, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt7.getValue()),
		CustomDataInt8(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt8, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt8.getValue()),
		CustomDataInt9(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt9, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt9.getValue()),
		CustomDataInt10(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt10, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt10.getValue()),
		CustomDataInt11(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt11,SurveyInternalProps.eShowInReviewerFlags.CustomDataInt11.getValue()),
		CustomDataInt12(java.lang.String.class, false, SurveyInternalProps.eColumns.ShowInReviewer_Flags, eUIPartsSubType.ShowInReviewer_CustomDataInt12, SurveyInternalProps.eShowInReviewerFlags.CustomDataInt12.getValue()),
		
		;
		
		public Class Class;
		/**
		 * The SurveyInternalProps column linked to this key; for the last twelve constants it is
		 * the shared ShowInReviewer_Flags.
		 */
		public SurveyInternalProps.eColumns Flag;
		/**
		 * Stays -1 for constants built with the four-argument constructor, since only the
		 * five-argument one assigns it.
		 */
		public long SubFlag = -1;
		public boolean IsPII;
		public eUIPartsSubType UIPartsSubType;
		/**
		 * Assigns every field except SubFlag, which keeps its initializer value of -1.
		 */
		eInterviewExtraField(Class inClass, boolean inIsPII, SurveyInternalProps.eColumns inFlag, eUIPartsSubType inUIPartsSubType) {
			Class = inClass;
			IsPII = inIsPII;
			UIPartsSubType = inUIPartsSubType;
			Flag = inFlag;
		}
		
		/**
		 * Runs the four-argument constructor first and then overwrites SubFlag. The -1
		 * initializer, applied during that call, therefore does not survive.
		 */
		eInterviewExtraField(Class inClass, boolean inIsPII, SurveyInternalProps.eColumns inFlag, eUIPartsSubType inUIPartsSubType, long inSubFlag) {
			this(inClass, inIsPII, inFlag, inUIPartsSubType);
			SubFlag = inSubFlag;
		}
	}
	
	/**
	 * Checks the constant against each of the three key enums in turn and returns that enum's
	 * stored type. A constant of any other enum, or null, gives null.
	 */
	@Override
	public Class GetColumnType(Enum inColumnEnum) {
		Class retVal = null;
		if (inColumnEnum instanceof eColumns) {
			retVal = ((eColumns)inColumnEnum).Class;
		} else if (inColumnEnum instanceof eInterviewExtraField) {
			retVal = ((eInterviewExtraField)inColumnEnum).Class;
		} else if (inColumnEnum instanceof SubjectCustomColumns.ePrivateValues) {
			retVal = ((SubjectCustomColumns.ePrivateValues)inColumnEnum).Class;
		}
		
		return retVal;
	}	
	
	/**
	 * Four keys that carry only a value type, which GetColumnType resolves the same way as
	 * eColumns.
	 */
	public static enum ePrivateValues { 
		MDDStopSignal(java.lang.Integer.class),
		MDDEndQuestion(java.lang.String.class),
		MetersFromLastInterview(java.lang.Integer.class),
		SecondsFromLastInterview(java.lang.Integer.class);
		
		public Class Class;
		ePrivateValues(Class inClass) {
			Class = inClass;
		}
	}
}
