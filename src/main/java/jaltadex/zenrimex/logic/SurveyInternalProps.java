package jaltadex.zenrimex.logic;

import java.util.HashMap;

public class SurveyInternalProps extends InternalPropsColumn {

    public enum eColumns {


        /// <summary>
        ///     none
        ///     Do not edit, add, remove or rearrange
        /// </summary>
        None,

        /// <summary>
        ///     ExtendScreen Answers Count
        /// </summary>
        ExtendScreenAnswerColumnCount,

        /// <summary>
        ///     ExtendScreen Topics Count
        /// </summary>
        ExtendScreenTopicColumnCount,

        /// <summary>
        ///     ExtendScreen Enable
        /// </summary>
        ExtendScreenEnable,

        /// <summary>
        ///     Extend Screen Full dup on Res close
        /// </summary>
        ExtendScreenFullDuplication,

        /// <summary>
        ///     ExtendScreenShowQuestionText
        /// </summary>
        ExtendScreenShowQuestionText,

        /// <summary>
        ///     Extend Screen Show answer images
        /// </summary>
        ExtendScreenShowAnswerImages,

        /// <summary>
        ///     Extend Screen Show topic images
        /// </summary>
        ExtendScreenShowTopicImages,


        /// <summary>
        ///     Extend Screen Show answer Topics Value
        /// </summary>
        ExtendScreenShowTopics,


        /// <summary>
        ///     Extend Screen Show answer Value
        /// </summary>
        ExtendScreenShowAnswers,

        /// <summary>
        ///     Extend Screen Show attachement
        /// </summary>
        ExtendScreenShowAttachments,

        /// <summary>
        ///     Extend Screen Shpw Answer Summary
        /// </summary>
        ExtendScreenShowAnswersSummary,

        /// <summary>
        ///     Do not show quota tab
        /// </summary>
        DoNotShowQuotaTab,

        /// <summary>
        ///     Extend Screen show answer above topics
        /// </summary>
        ExtendScreenAnswersAboveTopics,

        /// <summary>
        ///     Flag open ended answer if text is less than
        /// </summary>
        FlagIfOpenEndedTextLenLessThan,

        /// <summary>
        ///     Flag if open ended answered by mistake.
        /// </summary>
        FlagSingleChoice,

        /// <summary>
        ///     Flag maximum sessions amount per subject's ID
        /// </summary>
        FlagIfSessionsAmountOver,

        /// <summary>
        ///     Flag users who finished the interview before a certain date
        /// </summary>
        FlagIfConductedBefore,

        /// <summary>
        ///     Flag users who finished the interview after a certain date
        /// </summary>
        FlagIfConductedAfter,

        /// <summary>
        ///     Flag single choice open-ended answer
        /// </summary>
        ApplyOpenEndedFlagForGrid,

        /// <summary>
        ///     Flag chosen answer code.
        /// </summary>
        FlagByAnswerCodeCode,

        /// <summary>
        ///     Flag chosen answer number precentage.
        /// </summary>
        FlagByAnswerCodePrecentage,

        /// <summary>
        ///     Use the alternative navigation
        /// </summary>
        UsePrpgressBarInNavigation,

        /// <summary>
        ///     Replace old Multi Topic variables with new Dimenssions over multi each variable in export mode
        /// </summary>
        ReplaceMultiTopicVarsWithDimensionsVarsInExport,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 1
        /// </summary>
        ShowInReviewer_CustomData1,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 2
        /// </summary>
        ShowInReviewer_CustomData2,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 3
        /// </summary>
        ShowInReviewer_CustomData3,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 4
        /// </summary>
        ShowInReviewer_CustomData4,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 5
        /// </summary>
        ShowInReviewer_CustomData5,

        /// <summary>
        ///     Show Custom Data in Reviewer PlaceHolder 6
        /// </summary>
        ShowInReviewer_CustomData6,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 1
        /// </summary>
        ShowInReviewer_CustomDataInt1,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 2
        /// </summary>
        ShowInReviewer_CustomDataInt2,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 3
        /// </summary>
        ShowInReviewer_CustomDataInt3,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 4
        /// </summary>
        ShowInReviewer_CustomDataInt4,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 5
        /// </summary>
        ShowInReviewer_CustomDataInt5,

        /// <summary>
        ///     Show Custom Data Int in Reviewer PlaceHolder 6
        /// </summary>
        ShowInReviewer_CustomDataInt6,

        /// <summary>
        ///     Silent video limit in seconds
        /// </summary>
        SilentVideoLimitInSeconds,


        /// <summary>
        ///     Silent recording limit in seconds
        /// </summary>
        SilentRecordingLimitInSeconds,

        /// <summary>
        ///     Flag if Clock changed
        /// </summary>
        FlagClockChanged,


        /// <summary>
        ///     Hide Banner in top of app (survey title)
        /// </summary>
        HideSurveyTopBanner,

        /// <summary>
        ///     ReviewFlaggedSubjects
        /// </summary>
        ReviewFlaggedSubjects,


        /// <summary>
        ///     Flag Question taking too long
        /// </summary>
        FlagQuestionTakingTooLong,

        /// <summary>
        ///     Time in seconds from flag question taking too long
        /// </summary>
        FlagQuestionTakingTooLongLength,

        /// <summary>
        ///     Flag if Time difference in date exceed
        /// </summary>
        FlagGPSTimeDifferenceDate,

        /// <summary>
        ///     Flag if the time difference of GPS is older than a certain time
        /// </summary>
        FlagGPSTimeDifferenceStale,

        /// <summary>
        ///     Minimum accuracy value required to send coordinates in GDPR mode
        /// </summary>
        GDPRLimitGPSAccuracyValue,

        /// <summary>
        ///     Do not flag sessions in which GPS was OFF during the session.
        /// </summary>
        DoNotFlagGPSServicesOff,

        /// <summary>
        ///     Flag type
        /// </summary>
        eQualityControlFlagNew,

        /// <summary>
        ///     Extend Screen Show Instructions text
        /// </summary>
        ExtendScreenShowInstructions,


        /// <summary>
        ///     the MetaBucketGroupsID the user choose for this survey
        /// </summary>
        MetaBucketGroupsID,

        /// <summary>
        ///     Show Custom Data PII in Reviewer PlaceHolder 1
        /// </summary>
        ShowInReviewer_CustomDataPII1,

        /// <summary>
        ///     Show Custom Data PII in Reviewer PlaceHolder 2
        /// </summary>
        ShowInReviewer_CustomDataPII2,

        /// <summary>
        ///     Show Custom Data PII in Reviewer PlaceHolder 3
        /// </summary>
        ShowInReviewer_CustomDataPII3,

        /// <summary>
        ///     Show Custom Data PII Int in Reviewer PlaceHolder 1
        /// </summary>
        ShowInReviewer_CustomDataPIIInt1,

        /// <summary>
        ///     Show Custom Data PII Int in Reviewer PlaceHolder 2
        /// </summary>
        ShowInReviewer_CustomDataPIIInt2,

        /// <summary>
        ///     Show Custom Data PII Int in Reviewer PlaceHolder 3
        /// </summary>
        ShowInReviewer_CustomDataPIIInt3,


        /// <summary>
        ///     Flag partial racing
        /// </summary>
        FlagByPartialRacingType,

        /// <summary>
        ///     Amount of items
        /// </summary>
        FlagByPartialRacingCount,

        /// <summary>
        ///     amount of seconds in flag racing
        /// </summary>
        FlagByPartialRacingSeconds,

        /// <summary>
        ///     Hide language menu
        /// </summary>
        HideLanguageMenu,

        /// <summary>
        ///     Hidden long flags column for further reviewer flags.
        /// </summary>
        ShowInReviewer_Flags(long.class),



        /// <summary>
        ///     Use extended answer and topic texts
        /// </summary>
        UseExtendedAnswerTopicTexts,

        /// <summary>
        ///     Hidden long flags column SurveyFlags5.
        /// </summary>
        SurveyFlags5(long.class),

        /// <summary>
        ///     The GPS accuracy threshold for this survey
        /// </summary>
        GPSAccuracyThreshold(Integer.class),


        /// <summary>
        ///     Continue subjects from the beginning
        /// </summary>
        ContinueSubjectsFromBeginningLastVer(Integer.class),


        /// <summary>
        ///     Hidden Integer Hash property of the survey pages.
        /// </summary>
        PagesHash(long.class),


        /// <summary>
        /// Limiting the sessions of a subject that can be conducted at the same time (eRestriction code)
        /// </summary>
        LimitConcurrentInterviewsCount(Integer.class)
                ;

        public Class Type;

        eColumns() {
            Type = null;
        }

        eColumns(Class inType) {
            Type = inType;
        }

    }

    public SurveyInternalProps(String inValues) {
        super(inValues);
    }

    @Override
    public Class GetColumnType(Enum inColumnEnum) {
        Class retVal = null;
        switch ((eColumns) inColumnEnum) {
            case LimitConcurrentInterviewsCount:
                retVal = Integer.class;
                break;
            case ContinueSubjectsFromBeginningLastVer:
                retVal = Integer.class;
                break;
            case ExtendScreenAnswerColumnCount:
                retVal = Integer.class;
                break;
            case ExtendScreenTopicColumnCount:
                retVal = Integer.class;
                break;
            case ExtendScreenEnable:
            case ExtendScreenFullDuplication:
            case ExtendScreenShowQuestionText:
            case ExtendScreenShowAnswerImages:
            case ExtendScreenShowTopicImages:

            case ExtendScreenShowTopics:

            case ExtendScreenShowInstructions:

            case ExtendScreenShowAnswers:

            case ExtendScreenShowAttachments:
            case ExtendScreenShowAnswersSummary:

            case DoNotShowQuotaTab:
            case ExtendScreenAnswersAboveTopics:

            case FlagSingleChoice:
            case ApplyOpenEndedFlagForGrid:
            case UsePrpgressBarInNavigation:
            case ReplaceMultiTopicVarsWithDimensionsVarsInExport:
            case ShowInReviewer_CustomData1:
            case ShowInReviewer_CustomData2:
            case ShowInReviewer_CustomData3:
            case ShowInReviewer_CustomData4:
            case ShowInReviewer_CustomData5:
            case ShowInReviewer_CustomData6:

            case ShowInReviewer_CustomDataInt1:
            case ShowInReviewer_CustomDataInt2:
            case ShowInReviewer_CustomDataInt3:
            case ShowInReviewer_CustomDataInt4:
            case ShowInReviewer_CustomDataInt5:
            case ShowInReviewer_CustomDataInt6:

            case FlagClockChanged:

            case HideSurveyTopBanner:
            case ReviewFlaggedSubjects:
            case FlagQuestionTakingTooLong: // boolean 
            case FlagGPSTimeDifferenceDate: // boolean 
            case FlagGPSTimeDifferenceStale: // boolean 
            case DoNotFlagGPSServicesOff:
            case ShowInReviewer_CustomDataPII2:
            case ShowInReviewer_CustomDataPII3:
            case ShowInReviewer_CustomDataPIIInt1:
            case ShowInReviewer_CustomDataPIIInt2:
            case ShowInReviewer_CustomDataPII1:
            case ShowInReviewer_CustomDataPIIInt3:
            case HideLanguageMenu:
            case UseExtendedAnswerTopicTexts:
                retVal = Boolean.class;
                break;
            case eQualityControlFlagNew:
            case ShowInReviewer_Flags:
                retVal = Long.class;
                break;
            case GPSAccuracyThreshold:
            case FlagIfOpenEndedTextLenLessThan:
            case FlagIfSessionsAmountOver:
            case FlagByAnswerCodeCode:
            case FlagByAnswerCodePrecentage:
            case SilentVideoLimitInSeconds:
            case SilentRecordingLimitInSeconds:
            case FlagQuestionTakingTooLongLength:
            case GDPRLimitGPSAccuracyValue:
            case MetaBucketGroupsID:
            case FlagByPartialRacingType:
            case FlagByPartialRacingCount:
            case FlagByPartialRacingSeconds:
                retVal = Integer.class;
                break;
            case FlagIfConductedAfter:
            case FlagIfConductedBefore:
                retVal = Double.class;
                break;
            default:
                retVal = ((eColumns)inColumnEnum).Type;
        }
        return retVal;
    }


    public enum eShowInReviewerFlags
    {
        CustomData7(0x001),
        CustomData8(0x002),
        CustomData9(0x004),
        CustomData10(0x008),
        CustomData11(0x010),
        CustomData12(0x020),

        CustomDataInt7(0x040),
        CustomDataInt8(0x080),
        CustomDataInt9(0x100),
        CustomDataInt10(0x200),
        CustomDataInt11(0x400),
        CustomDataInt12(0x800);


        private long longValue;
        private static java.util.HashMap<Long, eShowInReviewerFlags> mappings;

        private static synchronized java.util.HashMap<Long, eShowInReviewerFlags> getMappings() {
            if (mappings == null) {
                mappings = new java.util.HashMap<Long, eShowInReviewerFlags>();
            }
            return mappings;
        }

        private eShowInReviewerFlags(long value) {
            longValue = value;
            getMappings().put(value, this);
        }

        public long getValue() {
            return longValue;
        }

        public static eShowInReviewerFlags forValue(long value) {
            return getMappings().get(value);
        }
    }


}
