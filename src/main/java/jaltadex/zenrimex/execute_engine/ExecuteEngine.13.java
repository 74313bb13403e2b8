package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.eComparisonOps;
import jaltadex.zenrimex.userlogic.interfaces.eDateType;
import jaltadex.zenrimex.userlogic.interfaces.eExtraLabel;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.ePageType;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import java.util.Date;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface,
		ISubjectAdditionalData, IEngine {

	
	private boolean mFirstTimeAfterReturn;
	
	protected ExecuteData mInfo;

	@Override
	public IVariables getOutputParams() {
		// Created lazily. SetParams clears it, so the first read after new input params starts
		// from an empty set.
		if (mOutputParams == null)
			mOutputParams = new VariableInfo(false);
		return mOutputParams;
	}

	private IVariables mOutputParams;

	@Override
	public IVariables CreateVars() {
		return new VariableInfo(false);
	}

	/**
	 * New input params invalidate any output params built for the previous input.
	 */
	public void SetParams(IVariablesRO inParams) {
		mInfo.setInputParams(inParams);
		mOutputParams = null;
	}

	@Override
	public boolean GetExternParam(String inParamName,
			RefObject<String> outParam) {
		// outParam is always reset to null, so a false result never leaves a stale value behind.
		boolean result = true;
		outParam.argvalue = null;
		// A null or empty parameter set and an undefined name both return false; each case sends
		// its own emulator message.
		if ((mInfo.getInputParams() != null && mInfo.getInputParams()
				.getCount() > 0)) {
			if (mInfo.getInputParams().IsDefined(inParamName)) {
				outParam.argvalue = mInfo.getInputParams().GetValue(inParamName);
				DoEmulatorMessage(String.format(
						"Calling GetExternParam: Param Name[%1$s], Param Value[%2$s]",
						inParamName, outParam.argvalue));
			} else {
				DoEmulatorMessage(String.format(
						"Calling GetExternParam: Param Name[%1$s], param missing",
						inParamName));
				result = false;
			}
		} else {
			DoEmulatorMessage(String
					.format("Calling GetExternParam: Param Name[%1$s], Null external params",
							inParamName));
			result = false;
		}
		return result;
	}

	/**
	 * Non-final defaults: UDFs read as an empty DVar and lists as an empty array unless a subclass
	 * overrides them.
	 */
	@Override
	public DVar GetQuestionUDF(int inQuestionIdx, String inUDFName) {
		return DVar.Create();
	}

	@Override
	public DVar GetInstanceUDF(String inUDFName) {
		return DVar.Create();
	}

	@Override
	public String[] GetList(String inListID) {
		return new String[0];
	}

	private eSurveyStatus mCurrSubjectStatus = eSurveyStatus.forValue(0);

	protected Subject mCurrSubject = null;

	protected Survey mSurvey = null;

	protected Surveyor mSurveyor = null;

	// Finds the answer whose numeric coding matches inAnswerCode
	@Override
	public int GetAnswerIdxByCode(int inQuesIdx, String inAnswerCode,
			RefObject<Boolean> outIsOK) {
		// Returns -1 with outIsOK false when the question is missing, the code is not numeric, or
		// no answer has that coding.
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			double comp = 0;
			boolean allGood = false;
			// The code is compared as a number, so "3" and "3.0" find the same answer. A null or
			// non-numeric code throws here; it is logged and the lookup is skipped.
			try {
				comp = Double.parseDouble((inAnswerCode));
				allGood = true;

			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_EE011E, Utils.GetException(ex));
			}
			if (allGood) {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByCoding(comp, ans) != -1) {
					retVal = ans.argvalue.getIndex();
					outIsOK.argvalue = true;
				}
			}
		}
		return retVal;
	}

	@Override
	public int GetAnswerIDByCode(int inQuesIdx, String inAnswerCode,
			RefObject<Boolean> outIsOK) {
		// Same lookup as GetAnswerIdxByCode, but returns the answer's ID instead of its index; -1
		// and outIsOK false on any failure.
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			double comp = 0;
			boolean allGood = false;
			try {
				comp = Double.parseDouble((inAnswerCode));
				allGood = true;

			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_EE011E, Utils.GetException(ex));
			}
			if (allGood) {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByCoding(comp, ans) != -1) {
					retVal = ans.argvalue.getID();
					outIsOK.argvalue = true;
				}
			}
		}
		return retVal;
	}

	@Override
	public String GetAnswerCode(int inQuesIdx, int inAnsIdx) {
		String retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Yes/No questions have no answer list: index 0 maps to the yes coding, 1 to the no
			// coding, and any other index leaves the result null.
			if (ques.getQuestionType() == eQuestionType.eqtYesNo) {
				if (inAnsIdx == 0)
					retVal = ques.getLogicQuestion().getYesCoding();
				else if (inAnsIdx == 1)
					retVal = ques.getLogicQuestion().getNoCoding();
			} else {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				if (ques.getLogicQuestion().getAnswers()
						.FindByIndex(inAnsIdx, ans) != -1) // coding is returned
															// as a string
					retVal = XMLConvert.ToString(ans.argvalue.getCoding());
			}
		}
		return retVal;
	}

	@Override
	public String GetAnswerCodeByID(int inQuesIdx, int inAnsID) {
		// Returns null when the question is missing or no answer has the given ID.
		String retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByID(inAnsID, ans) != -1)
				// coding is returned as a string
				retVal = XMLConvert.ToString(ans.argvalue.getCoding());
		}
		return retVal;
	}

	@Override
	public boolean IsCodesAnswer(int inQuesIdx, String inIteration,
			Boolean inTakeNullIntoAccount) {
		// Returns false when the question is missing or its subject answer fails validation;
		// otherwise reports whether the answer holds a code.
		boolean takeNullDefault = false;

		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (ValidateSubjectAnswer(
					sa,
					(ques.getTakeNullIntoAccountOverride())
							|| inTakeNullIntoAccount != null
							&& !inTakeNullIntoAccount ? true
							: takeNullDefault)) {
				retVal = sa.getHasCode();
			}
		}
		return retVal;
	}

	@Override
	public final String GetPageText(ePageType inPage) {
		return "";
	}

	@Override
	public final void SetPageText(ePageType inPage, String inText) {

	}

	@Override
	public final boolean IsOtherSpec(int inQuesIdx, int inAnsIdx) {
		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		// The index is bounded by the logic question's answer count before the lookup runs; only
		// the upper bound is checked.
		if (ques != null && ques.getLogicQuestion().getSupportsOtherSpec()
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			Answer ans = null;
			RefObject<Answer> ansRef = new RefObject<Answer>(ans);
			if (ques.getAnswers().FindByIndex(inAnsIdx, ansRef) != -1) {
				Answer answer = ansRef.argvalue;
				retVal = answer.getIsOtherSpecify();
			}

		}
		return retVal;
	}

	@Override
	public final boolean HasOtherSpec(int inQuesIdx) {
		boolean retVal = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null && ques.getLogicQuestion().getSupportsOtherSpec()) {
			retVal = ques.getLogicQuestion().getHasOtherSpecify();
		}
		return retVal;
	}

	protected void DoTrace(String inText) {
		DoEmulatorMessage(inText);
	}

	@Override
	public final void Trace(String inFormat, DVar... inParams) {
		try {
			String text;
			if (inParams != null && inParams.length > 0) {
				text = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat,
						(Object[]) inParams);
			} else {
				text = inFormat;
			}
			DoTrace("UL Message: ".concat(text));
		} catch (java.lang.RuntimeException ex) {
			DoTrace("Error in UL Message: ".concat(inFormat).concat(" - ").concat(ex.toString()));
		}
	}

	@Override
	public final String GetAnswerText(int inQuesIdx, int inAnsIdx,
			Boolean inPlainText, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		// the answer index can be beyond the number of answers
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			retVal = ques.GetOriginalAnswerText(inAnsIdx, inPlainText,
					inLanguageID);
		}
		return retVal;
	}

	@Override
	public final String GetAnswerDisplayText(int inQuesIdx, int inAnsIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getAnswers().getCount()) {
			retVal = ques.GetAnswerText(inAnsIdx);
		}
		return retVal;
	}

	@Override
	public final void SetAnswerDisplayTextFormat(int inQuesIdx, int inAnsIdx,
			DVar[] inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetAnswerTextFormat(inAnsIdx, inParams);
		}
	}

	@Override
	public final void SetAnswerDisplayText(int inQuesIdx, int inAnsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetAnswerText(inAnsIdx, inText);
		}
	}

	@Override
	public final void AppendAnswerText(int inQuesIdx, int inAnsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.AppendAnswerText(inAnsIdx, inText);
		}
	}

	@Override
	public final void ResetAnswerText(int inQuesIdx, int inAnswerIndex) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetAnswerText(inAnswerIndex);
		}
	}

	@Override
	public final void ResetTopicText(int inQuesIdx, int inTopicIndex) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetTopicText(inTopicIndex);
		}
	}

	@Override
	public final String GetTopicText(int inQuesIdx, int inAnsIdx,
			Boolean inPlainText, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getTopics().getCount()) {
			retVal = ques.GetOriginalTopicText(inAnsIdx, inPlainText,
					inLanguageID);
		}
		return retVal;
	}

	@Override
	public final String GetTopicDisplayText(int inQuesIdx, int inAnsIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null
				&& inAnsIdx < ques.getLogicQuestion().getTopics().getCount()) {
			retVal = ques.GetTopicText(inAnsIdx);
		}
		return retVal;
	}

	@Override
	public final void SetTopicDisplayText(int inQuesIdx, int inTopicsIdx,
			String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetTopicText(inTopicsIdx, inText);
		}
	}

	@Override
	public final void SetTopicDisplayTextFormat(int inQuesIdx, int inTopicIdx,
			DVar[] inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetTopicTextFormat(inTopicIdx, inParams);
		}
	}

	@Override
	public final String GetQuestionVarName(int inQuesIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			retVal = ques.getVarName();
		}
		return retVal;
	}

	@Override
	public final String GetQuestionText(int inQuesIdx, Boolean inPlainText,
			Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// A given language is switched in only for this read, and the survey's current
			// language is restored afterwards. A null language reads in the current language.
			int currLang = -1;
			if (inLanguageID != null) {
				currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
			}
			// inPlainText picks the source: null gives the original text, true the translated
			// plain text, false the translated HTML.
			if (inPlainText == null) { // null parameter: original text
				retVal = ques.getOriginalText();
			} else if (inPlainText)
				retVal = ques.getLogicQuestion().getTranslatedText();
			else {
				retVal = ques.getLogicQuestion().getTranslatedHtmlText();
			}
			if (inLanguageID != null) {
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public final String GetQuestionDisplayText(int inQuesIdx) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			retVal = ques.getDisplayText();
		}
		return retVal;
	}

	@Override
	public final void SetQuestionDisplayText(int inQuesIdx, String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			ques.SetDisplayText(inText);
		}
	}

	@Override
	public final void SetQuestionDisplayTextFormat(int inQuesIdx,
			DVar... inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx, false);
		if (ques != null) {
			ques.SetDisplayTextFormat(inParams);
		}
	}

	@Override
	public final String GetQuestionExtraLabelText(int inQuesIdx,
			eExtraLabel inExtraLabel, Integer inLanguageID) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Same language handling as GetQuestionText: a null language reads in the current
			// language, otherwise the previous language is restored after the read.
			if (inLanguageID == null) {
				retVal = ques
						.getOriginalExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
			} else {
				int currLang = mSurvey.getCurrentLanguageID();
				mSurvey.SetCurrentLanguageByID(inLanguageID);
				retVal = ques
						.getOriginalExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
				mSurvey.SetCurrentLanguageByID(currLang);
			}
		}
		return retVal;
	}

	@Override
	public final String GetQuestionExtraLabelDisplayText(int inQuesIdx,
			eExtraLabel inExtraLabel) {
		String retVal = "";
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			retVal = ques
					.getExtraLabelDisplayText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel));
		}
		return retVal;
	}

	@Override
	public final void SetQuestionExtraLabelDisplayText(int inQuesIdx,
			eExtraLabel inExtraLabel, String inText) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.setProgrammaticExtraLabelText(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel), inText);
		}
	}

	@Override
	public final void SetQuestionExtraLabelDisplayTextFormat(int inQuesIdx,
			eExtraLabel inExtraLabel, DVar... inParams) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.SetExtraLabelDisplayTextFormat(QuestionExtraLabels.ConvertToQuestionLabel(inExtraLabel), inParams);
		}
	}
	
	@Override
	public final IVariables getVars() {
		return mInfo.getVariables();
	}

	/**
	 * Non-final default: -1 means no server count is available in this engine.
	 */
	@Override
	public int GetServerAnswerCount(int inQuestionIdx, Object inValue,
			eComparisonOps inComparision) {
		return -1;
	}

	@Override
	public IVariablesRO getInputParams() {
		return mInfo.getInputParams();
	}

	/**
	 * Non-final default: store functions return null unless a subclass overrides this.
	 */
	@Override
	public Object StoreFunc(int inStoreID, int inFuncCode, Object[] inParams) {
		return null;
	}

	@Override
	public final eSurveyStatus getSurveyStatus() {
		return mCurrSubjectStatus;
	}

	/**
	 * @return the firstTimeAfterReturn
	 */
	public final boolean getFirstTimeAfterReturn() {
		return mFirstTimeAfterReturn;
	}

	/**
	 * Info types not listed in the switch fall through to DoGetInfo.
	 */
	@Override
	public DVar GetInfo(eInfoType inType) {
		DVar retVal = DVar.Create();

		switch (inType) {
		case AppVersion:
			retVal = DVar.Create(GenInfo.GetInstance().GetAppVersion());
			break;
		case SurveyName:
			retVal = DVar.Create(mSurvey.mName);
			break;
		case SurveyDescription:
			retVal = DVar.Create(mSurvey.mDescription);
			break;
		case SurveyID:
			retVal = DVar.Create(mSurvey.getID().toString());
			break;
		case SurveyorName:
			retVal = DVar.Create(mSurveyor.mName);
			break;
		case SurveyorExtRefID:
			retVal = DVar.Create(GetSurveyorExtRefID());
			break;
		case SurveyorFirstName:
			retVal = DVar.Create(GetSurveyorFirstName());
			break;
		case SurveyorLastName:
			retVal = DVar.Create(GetSurveyorLastName());
			break;
		case SID:
			retVal = DVar.Create(mCurrSubject.getSID());
			break;
		case SurveyIndex:
			retVal = DVar.Create(mCurrSubject.getSurveyDeviceIndex());
			break;
		case DeviceIndex:
			retVal = DVar.Create(mCurrSubject.getDeviceIndex());
			break;
		case SurveyClientData:
			retVal = DVar.Create(mSurvey.getClientData());
			break;
		case SurveyVersion:
			retVal = DVar.Create(mSurvey.getVersion());
			break;
		case DisplaySurveyIndex:
			retVal = DVar.Create(mCurrSubject.GetSurveyDisplayDeviceIndex());
			break;
		case DisplayDeviceIndex:
			retVal = DVar.Create(mCurrSubject.GetDisplayDeviceIndex());
			break;
		case SurveyMode:
			retVal = DVar.Create(mSurvey.getSurveyMode());
			break;
		// Any info type not handled above, including values added to eInfoType later, goes to
		// DoGetInfo.
		default:
			retVal = DoGetInfo(inType);
			break;
		}
		return retVal;
	}

	/**
	 * Override point for extra info types; returns an empty DVar by default.
	 */
	public DVar DoGetInfo(eInfoType inType) {
		return DVar.Create();
	}

	// ISubjectAdditionalData

	@Override
	public final String GetSubjectData() {
		return getCurrentSubject().getSubjectData();
	}

	@Override
	public final void SetSubjectData(String inData) {
		getCurrentSubject().setSubjectData(inData);
		// The data is stored exactly as given; null appears only as an empty string in the
		// emulator message.
		DoEmulatorMessage("SetSubjectData: [" + (inData == null ? "" : inData)
				+ "]");
	}

	@Override
	public final String GetSubjectExtRefNum() {
		return getCurrentSubject().getExtRefNum();
	}

	@Override
	public final void SetSubjectExtRefNum(String inExtRefNum) {
		getCurrentSubject().setExtRefNum(inExtRefNum);
	}

	@Override
	public final Date GetDate(eDateType inDateType) {
		// A date type not handled below returns Utils.MinSQLTime.
		Date retVal = Utils.MinSQLTime;
		switch (inDateType) {
		case End:
			retVal = getCurrentSubject().getVisitEnd();
			break;
		case Start:
			retVal = getCurrentSubject().getVisitStart();
			break;
		case Visit:
			// Visit is the visit start with only its date part kept.
			retVal = Utils
					.GetDatePart(getCurrentSubject().getVisitStart());
			break;
		case Timestamp:
			retVal = getCurrentSubject().mTimeStamp;
			break;
		case Submit:
			retVal = getCurrentSubject().getSubmitTime();
			break;
		case Upload:
			retVal = getCurrentSubject().getUploadTime();
			break;
		}
		return retVal;
	}
}
