package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DBNull;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import java.util.Date;

public class Survey extends SurveyObject {

	/**
	 * Defaults to the string form of Guid.Empty rather than null.
	 */
	public String mOrganizationID = Guid.Empty.toString();
	public String mName = "New Survey";
	public String mDescription = "[no description]";
	public String mCreatorName = "";

	/**
	 * Starts at 1, not 0; index 35 returns this counter as is.
	 */
	protected int mNextScoreID = 1;

	public int mDeleted = 0;

	protected String mULSource = "";
	/**
	 * Defaults to -1; index 34 returns this value unchanged.
	 */
	private int mExternalSystem = -1;

	/**
	 * Defaults to -1; index 36 returns this value unchanged.
	 */
	protected int mLocationStoreID = -1;
	/**
	 * Starts at 1, like mNextScoreID; index 37 returns it as is.
	 */
	protected int mNextScaleID = 1;

	protected eSurveyMode mMode = eSurveyMode.Draft;
	protected int mReportFlags = 0;
	protected eClientTypes mClientTypes = eClientTypes.None;
	protected String mMDDScript = "";
	protected String mMDDScriptOps = "";
	protected String mMDDScriptRouting = "";

	protected Properties mProperties = new Properties();

	int mFlagIfDuredLessThan;

	int mFlagIfDuredMoreThan;

	private int mSurveyLogicVersion = 0;

	/**
	 * Defaults to the moment the Survey is constructed, so index 71 is never null unless the field
	 * is reassigned.
	 */
	private Date mAutoCloseDate = new Date();

	/** Returns the value of the data column at the given index; empty texts are returned as DBNull. */
	@Override
	public Object GetColumnData(int inIdx) {
		// Stays null for any index without a case, including negative ones and anything above 71;
		// callers get no exception for an out-of-range column.
		Object retVal = null;

		switch (inIdx)
		{
		case 0:
			retVal = getID();
			break;

		case 1:
			retVal = mOrganizationID;
			break;

		case 2:
			retVal = mName;
			break;

		case 3:
			retVal = mDescription;
			break;

		case 4:
			retVal = getSealed();
			break;

		case 5:
			retVal = mCreatorName;
			break;

		case 6:
			retVal = getTimeCreated();
			break;

		case 7:
			retVal = getTimeModified();
			break;

		case 8:
			retVal = getTimeSealed();
			break;

		case 9:
			retVal = getRandomed();
			break;

		case 10:
			retVal = getHalfRandomed();
			break;

		case 11:
			retVal = getNextQuestionID();
			break;

		case 12:
			retVal = getReadOnly();
			break;

		case 13:
			retVal = mDeleted;
			break;

		case 14:
			retVal = getULAssembly();
			break;

		case 15:
			retVal = getULClassName();
			break;

		case 16:
			retVal = mULSource;
			break;

		case 17:
			retVal = getRestrictSPSS();
			break;

		case 18:
			retVal = getExtraText1();
			break;

		case 19:
			retVal = getExtraBool1();
			break;

		case 20:
			retVal = getExtraBool2();
			break;

		case 21:
			retVal = getExtraInt1();
			break;

		case 22:
			retVal = getExtraInt2();
			break;

		case 23:
			retVal = getSTGVersion();
			break;

		case 24:
			retVal = getULAssemblyData();
			break;

		case 25:
			retVal = getNumOfQuestionsInPage();
			break;

		case 26:
			retVal = getVersion();
			break;

		case 27:
			retVal = getNextChapterID();
			break;

		case 28:
			retVal = getDefaultChapterDesc();
			break;

		case 29:
			retVal = getFlags();
			break;

		case 30:
			retVal = getNextAnswerID();
			break;

		case 31:
			retVal = getClientData();
			break;

		case 32:
			retVal = getDefaultFont();
			break;

		case 33:
			retVal = getComment();
			break;

		case 34:
			retVal = mExternalSystem;
			break;

		case 35:
			retVal = mNextScoreID;
			break;

		case 36:
			retVal = mLocationStoreID;
			break;

		case 37:
			retVal = mNextScaleID;
			break;

		case 38:
			// Unlike index 61, the mode is returned as the enum object itself, not as its ordinal.
			retVal = mMode;
			break;

		case 39:
			retVal = getDefTextPanelHeight();
			break;

		case 40:
			retVal = getDefAnswerPanelHeight();
			break;

		case 41:
			retVal = getSurveyFlags2();
			break;

		case 42:
			retVal = getNumOfQuestionsPDA();
			break;

		case 43:
			retVal = getNumOfQuestionsPC();
			break;

		case 44:
			retVal = getNumOfQuestionsSmartPhone();
			break;

		case 45:
			retVal = getNextLangID();
			break;

		case 46:
			// Only indexes 46 to 57 turn an empty string into DBNull.Value; other text columns
			// such as 62 to 64 return "" unchanged.
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionCounterResetText(), "") ? DBNull.Value : getQuestionCounterResetText());
			break;

		case 47:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionNumericResetText(), "") ? DBNull.Value : getQuestionNumericResetText());
			break;

		case 48:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionStopperResetText(), "") ? DBNull.Value : getQuestionStopperResetText());
			break;

		case 49:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSurveyCanceled(), "") ? DBNull.Value : getQuestionFormSurveyCanceled());
			break;

		case 50:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSurveyFiltered(), "") ? DBNull.Value : getQuestionFormSurveyFiltered());
			break;

		case 51:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormCanotExit(), "") ? DBNull.Value : getQuestionFormCanotExit());
			break;

		case 52:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSureToCancelNoSave(), "") ? DBNull.Value : getQuestionFormSureToCancelNoSave());
			break;

		case 53:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSureToCancel(), "") ? DBNull.Value : getQuestionFormSureToCancel());
			break;

		case 54:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getQuestionFormSaved(), "") ? DBNull.Value : getQuestionFormSaved());
			break;

		case 55:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnSubmitText(), "") ? DBNull.Value : getPromptOnSubmitText());
			break;

		case 56:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnCancelText(), "") ? DBNull.Value : getPromptOnCancelText());
			break;

		case 57:
			retVal = (DotNetToJavaStringHelper.stringsEqual(getPromptOnFilterText(), "") ? DBNull.Value : getPromptOnFilterText());
			break;

		case 58:
			retVal = getStartWithLangID();
			break;

		case 59:

			retVal = mReportFlags;
			break;

		case 60:
			retVal = getSurveyFlags3();
			break;

		case 61:
			// Stores the ordinal, so the value depends on the declaration order of eClientTypes;
			// reordering or inserting constants changes what this column yields for the same
			// survey.
			retVal = mClientTypes.ordinal();
			break;

		case 62:
			retVal = mMDDScript;
			break;

		case 63:
			retVal = mMDDScriptOps;
			break;

		case 64:
			retVal = mMDDScriptRouting;
			break;

		case 65:
			retVal = mFlagIfDuredLessThan;
			break;

		case 66:
			retVal = mFlagIfDuredMoreThan;
			break;

		case 67:
			// The properties are handed out as their toString() form, not as the Properties
			// object.
			retVal = mProperties.toString();
			break;

		case 68:
			retVal = getSurveyFlags4();
			break;

		case 69:
			retVal = getSurveyInternalPropsAsString();
			break;

		case 70:
			retVal = mSurveyLogicVersion;
			break;
		case 71:
			retVal = mAutoCloseDate;
			break;

		default:
			break;
		}
		return retVal;

	}

	
}
