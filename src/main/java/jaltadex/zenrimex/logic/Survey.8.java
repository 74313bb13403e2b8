package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import java.util.Date;

/// <summary>
/// Represents a Survey
/// </summary>
public class Survey extends SurveyObject
{
	int mFlagIfDuredLessThan;
	int mFlagIfDuredMoreThan;
	protected Guid mID = Guid.Empty;
	/**
	 * Stored as text, unlike mID, and starts as the string form of Guid.Empty.
	 */
	public String mOrganizationID = Guid.Empty.toString();
	public String mName = "New Survey";
	public String mDescription = "[no description]";
	public String mCreatorName = "";
	public int mDeleted = 0;
	/**
	 * Holds -1 until column 34 supplies a value.
	 */
	private int mExternalSystem = -1;
	/**
	 * Holds -1 until column 36 supplies a value.
	 */
	protected int mLocationStoreID = -1;
	protected eSurveyMode mMode = eSurveyMode.Draft;
	protected int mReportFlags = 0;
	protected eClientTypes mClientTypes = eClientTypes.None;
	protected String mMDDScript = "";
	protected String mMDDScriptOps = "";
	protected String mMDDScriptRouting = "";
	protected Properties mProperties = new Properties();
	private int mSurveyLogicVersion = 0;
	private Date mAutoCloseDate = new Date();

	/**
	 * Maps one column index to a field. Index order must stay in step with sNames and sTypes; the
	 * handled indices run from 0 to 71.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		try {
			switch( inIdx ) {
			// A value of the wrong type is skipped without error, and the method still reports the
			// index as handled.
			case 0:  if(inData instanceof Guid ) { mID = (Guid) inData;} break;
			case 1 : if(inData instanceof String ) { mOrganizationID = (String) inData;} break;
			case 2 : if(inData instanceof String ) { mName = (String) inData;} break;
			case 3 : if(inData instanceof String ) { mDescription = (String) inData;} break;
			case 4 : if(inData instanceof Boolean ) { setSealed( (Boolean) inData);} break;
			case 5 : if(inData instanceof String ) { mCreatorName = (String) inData;} break;
			case 6 : if(inData instanceof Date ) { setTimeCreated( (Date) inData);} break;
			case 7 : if(inData instanceof Date ) { setTimeModified( (Date) inData);} break;
			case 8 : if(inData instanceof Date ) { setTimeSealed( (Date) inData);} break;
			case 9 : if(inData instanceof Boolean ) { setRandomed( (Boolean) inData);} break;
			case 10 : if(inData instanceof Boolean ) { setHalfRandomed( (Boolean) inData);} break;
			case 11 : if(inData instanceof Integer ) { setNextQuestionID( (Integer) inData);} break;
			case 12 : if(inData instanceof Boolean ) { setReadOnly( (Boolean) inData);} break;
			case 13 : if(inData instanceof Integer ) { mDeleted = (Integer) inData;} break;
			case 14 : if(inData instanceof byte [] ) { setULAssembly( (byte[]) (byte[]) inData);} break;
			case 15 : if(inData instanceof String ) { setULClassName( (String) inData);} break;
			case 16 : if(inData instanceof String ) { setULSource( (String) inData);} break;
			case 17 : if(inData instanceof Boolean ) { setRestrictSPSS( (Boolean) inData);} break;
			case 18 : if(inData instanceof String ) { setExtraText1( (String) inData);} break;
			case 19 : if(inData instanceof Boolean ) { setExtraBool1( (Boolean) inData);} break;
			case 20 : if(inData instanceof Boolean ) { setExtraBool2( (Boolean) inData);} break;
			case 21 : if(inData instanceof Integer ) { setExtraInt1( (Integer) inData);} break;
			case 22 : if(inData instanceof Integer ) { setExtraInt2( (Integer) inData);} break;
			case 23 : if(inData instanceof String ) { setSTGVersion( (String) inData);} break;
			case 24 : if(inData instanceof byte [ ] ) { setULAssemblyData( (byte[]) (byte[]) inData);} break;
			case 25 : if(inData instanceof Integer ) { setNumOfQuestionsInPage( (Integer) inData);} break;
			case 26 : if(inData instanceof Integer ) { setVersion( (Integer) inData);} break;
			case 27 : if(inData instanceof Integer ) { setNextChapterID( (Integer) inData);} break;
			case 28 : if(inData instanceof String ) { setDefaultChapterDesc( (String) inData);} break;
			case 29 : if(inData instanceof Integer ) { setFlags( (Integer) inData);} break;
			case 30 : if(inData instanceof Integer ) { setNextAnswerID( (Integer) inData);} break;
			case 31 : if(inData instanceof String ) { setClientData( (String) inData);} break;
			case 32 : if(inData instanceof String ) { setDefaultFont( (String) inData);} break;
			case 33 : if(inData instanceof String ) { setComment( (String) inData);} break;
			case 34 : if(inData instanceof Integer ) { mExternalSystem = (Integer) inData;} break;
			case 35 : if(inData instanceof Integer ) { mNextScoreID = (Integer) inData;} break;
			case 36 : if(inData instanceof Integer ) { mLocationStoreID = (Integer) inData;} break;
			case 37 : if(inData instanceof Integer ) { mNextScaleID = (Integer) inData;} break;
			// Mode arrives only as a Byte; an Integer leaves the default Draft in place.
			case 38 : if(inData instanceof Byte ) { mMode = Utils.SafeValueOf(eSurveyMode.Draft, ((Byte)inData).intValue() );} break;
			case 39 : if(inData instanceof Integer ) { setDefTextPanelHeight( (Integer) inData);} break;
			case 40 : if(inData instanceof Integer ) { setDefAnswerPanelHeight( (Integer) inData);} break;
			// -1 is stored as 0, so a -1 read here never reaches the flag setter.
			case 41 : if(inData instanceof Integer ) { if( (Integer)inData == -1 ) { setSurveyFlags2(0); } else { setSurveyFlags2( (Integer) inData); }} break;
			case 42 : if(inData instanceof Integer ) { setNumOfQuestionsPDA( (Integer) inData);} break;
			case 43 : if(inData instanceof Integer ) { setNumOfQuestionsPC( (Integer) inData);} break;
			case 44 : if(inData instanceof Integer ) { setNumOfQuestionsSmartPhone( (Integer) inData);} break;
			case 45 : if(inData instanceof Integer ) { setNextLangID( (Integer) inData);} break;
			case 46 : if(inData instanceof String ) { setQuestionCounterResetText( (String) inData);} break;
			case 47 : if(inData instanceof String ) { setQuestionNumericResetText( (String) inData);} break;
			case 48 : if(inData instanceof String ) { setQuestionStopperResetText( (String) inData);} break;
			case 49 : if(inData instanceof String ) { setQuestionFormSurveyCanceled( (String) inData);} break;
			case 50 : if(inData instanceof String ) { setQuestionFormSurveyFiltered( (String) inData);} break;
			case 51 : if(inData instanceof String ) { setQuestionFormCanotExit( (String) inData);} break;
			case 52 : if(inData instanceof String ) { setQuestionFormSureToCancelNoSave( (String) inData);} break;
			case 53 : if(inData instanceof String ) { setQuestionFormSureToCancel( (String) inData);} break;
			case 54 : if(inData instanceof String ) { setQuestionFormSaved( (String) inData);} break;
			case 55 : if(inData instanceof String ) { setPromptOnSubmitText( (String) inData);} break;
			case 56 : if(inData instanceof String ) { setPromptOnCancelText( (String) inData);} break;
			case 57 : if(inData instanceof String ) { setPromptOnFilterText( (String) inData);} break;
			case 58 : if(inData instanceof Integer ) { setStartWithLangID( (Integer) inData);} break;
			case 59 : if(inData instanceof Integer ) { mReportFlags = (Integer) inData;} break;
			// Same -1 to 0 mapping as SurveyFlags2.
			case 60 : if(inData instanceof Integer ) { if( (Integer)inData == -1 ) { setSurveyFlags3(0); } else { setSurveyFlags3( (Integer) inData); }} break;
			// Client types accept both Byte and Integer, unlike mode at index 38.
			case 61 : if(inData instanceof Byte ) { mClientTypes = Utils.SafeValueOf(eClientTypes.Android, ((Byte)inData).intValue() );} else if(inData instanceof Integer){mClientTypes = Utils.SafeValueOf(eClientTypes.Android, ((Integer) inData).intValue() );} break;
			case 62 : if(inData instanceof String ) { mMDDScript = (String) inData;} break;
			case 63 : if(inData instanceof String ) { mMDDScriptOps = (String) inData;} break;
			case 64 : if(inData instanceof String ) { mMDDScriptRouting = (String) inData;} break;
			case 65 : if(inData instanceof Integer ) { mFlagIfDuredLessThan = (Integer) inData;} break;
			case 66 : if(inData instanceof Integer ) { mFlagIfDuredMoreThan = (Integer) inData;} break;
			// Replaces the whole Properties object rather than merging into the current one.
			case 67 : if(inData instanceof String ) { mProperties = new Properties((String) inData); } break;
			// This column is a Long; an Integer value is ignored. -1L is stored as 0L.
			case 68 : if(inData instanceof Long ) { if( (Long)inData == -1L ) { setSurveyFlags4(0L); } else { setSurveyFlags4( (Long) inData); }} break;
			case 69 : if(inData instanceof String ) { setSurveyInternalPropsAsString( (String) inData);} break;
			case 70 : if(inData instanceof Integer ) { mSurveyLogicVersion = (Integer) inData;} break;
			case 71 : if(inData instanceof Date ) { mAutoCloseDate = (Date) inData;} break;
			// Only an index outside 0 to 71 returns false.
			default:
				return false;
			}
			// True here means only that the index was known, not that a value was stored.
			return true;
		} catch(RuntimeException ex) {
			Logger.LogError(R.string.ERROR_SURVEY004E, new Object[]{Integer.valueOf(inIdx), inData.toString(), Utils.GetException(ex)});
			// Reports success even after an exception, so callers cannot tell a failed assignment
			// apart; the error is only logged.
			return true;
		}
	}

	/**
	 * Column count comes from sNames, so adding a column means extending sNames, sTypes and the
	 * switch together.
	 */
	@Override
	public int GetNumOfCols() {
		return sNames.length;
	}

	/**
	 * No bounds check; an index outside sTypes throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}

	/**
	 * Start at 1 and are overwritten by columns 35 and 37.
	 */
	protected int mNextScoreID = 1;
	protected int mNextScaleID = 1;

	/**
	 * Looks up survey-level text by the subtype's numeric value, passing an empty string and -1
	 * for the other keys.
	 */
	public String GetSurveyUIText(eUIPartsSubType inSubType) {
		return GetTranslatedText("", -1, -1,
				eSurveyTextItemType.Survey, inSubType.getValue()
		);
	}


}
