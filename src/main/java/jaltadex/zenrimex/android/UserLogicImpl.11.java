package jaltadex.zenrimex.android;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IDownloadMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing API for survey logic. It extends the Rhino NativeObject so scripts can call it.
 * Question, chapter and font-scale indices arrive 1-based and are passed to mSurvey 0-based (index
 * - 1).
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

	IUserLogicSurveyInterface mSurvey;

	/**
	 * Starts at -1 and is passed unchanged to CancelSubject, FilterSubject, StopSubject,
	 * StopSubjectWithMessage, SubmitSubject and MoveToChildSurvey.
	 */
	int mQuestionIndex = -1;

	// Fills ioList from a database file query; returns -1 on failure
	public int FillFromDBFile(IListSource ioList, String inFilePath, String inDBPass, String inTable, String inTextExp, String inValExp,
			String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy) {
		// Stays -1 if the fill throws. The exception is swallowed, so callers only see the -1.
		int retVal = -1;
		try {
			// The path goes through UILogic.FixLocalPath before use.
			retVal = mSurvey.FillListFromDBFile(ioList, UILogic.FixLocalPath(inFilePath), inDBPass, inTable, inTextExp, inValExp, inWhere,
					inOrder, inGroup, inDefaultGroupBy);
		} catch (Exception e) {
			// Failed to fill db - dont propogate to user.
		}
		return retVal;
	}

	public void Trace(String inFormat, DVar ... inValues)
	{
		mSurvey.Trace(inFormat, inValues);
	}

	public String stringFormat(String inFormat, DVar ... inValues)
	{
		return DotNetToJavaStringHelper.NETStyleStringFormat(inFormat, inValues);
	}
	
	// Rounds half away from zero
	public final DVar Round(DVar inValue) {
		// A value that does not convert to a DVarDec gives an empty DVar, not 0.
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		DVar retVal;
		if (dec != null) {
			double decVal = dec.getDblValue();
			int intVal;
			if (decVal == 0) {
				intVal = 0;
			} else if (decVal > 0) {
				// The int cast truncates toward zero, so adding 0.5 first rounds half up: 2.5 ->
				// 3.0 -> 3, 2.49 -> 2.99 -> 2. Values outside the int range clamp to
				// Integer.MAX_VALUE/MIN_VALUE, and NaN gives 0.
				intVal = (int) (decVal + 0.5);
			} else {
				// Subtracting 0.5 mirrors the positive case: -2.5 -> -3.0 -> -3, -2.4 -> -2.9 ->
				// -2.
				intVal = (int) (decVal - 0.5);
			}
			retVal = DVar.Create(intVal);
		} else {
			retVal = DVar.Create();
		}
		return retVal;
	}

	public final DVar Floor(DVar inValue) {
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		DVar retVal;
		if (dec != null) {
			double decVal = dec.getDblValue();

			// Math.floor goes toward negative infinity before the cast, so -2.3 -> -3. A bare cast
			// would give -2.
			int intVal = (int) Math.floor(decVal);

			retVal = DVar.Create(intVal);
		} else {
			retVal = DVar.Create();
		}
		return retVal;
	}

	// Default formats float to integer!
	public final String FormatNumber(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros) {
		return InnerFormatNumber(inValue, inDecimalNumbers, inTrailingZeros, false);
	}

	// Default formats float to integer!
	public final String FormatNumberInvariant(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros) {
		return InnerFormatNumber(inValue, inDecimalNumbers, inTrailingZeros, true);
	}

	/**
	 * Returns "" when the value does not convert to a DVarDec.
	 */
	private final String InnerFormatNumber(DVar inValue, int inDecimalNumbers, boolean inTrailingZeros, boolean inFormatInvariant) {
		DVar tempVar = inValue.GetAsType(DVar.eVT.Deci);
		DVarDec dec = tempVar instanceof DVarDec ? (DVarDec) tempVar : null;
		String retVal = "";
		if (dec != null) {
            DecimalFormat decFormat;
            if (inFormatInvariant)
            {
                // Locale.US always uses '.' as the decimal separator, whatever the device locale.
                // The cast relies on getInstance returning a DecimalFormat.
                decFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
            }else
            {
                // Uses the default locale's symbols, so 1.5 may be printed as "1,5".
                decFormat = new DecimalFormat();
            }

            
			decFormat.setDecimalSeparatorAlwaysShown(false);
			// Without grouping, 1234.5 prints as "1234.5", not "1,234.5".
			decFormat.setGroupingUsed(false);
			double decVal = dec.getDblValue();
			// With 2 digits, 3.14159 gives "3.14", and 2.5 gives "2.5", or "2.50" with trailing
			// zeros. Zero or negative counts format to an integer. DecimalFormat rounds HALF_EVEN,
			// so 2.5 -> "2" and 3.5 -> "4", which differs from Round.
			if (inDecimalNumbers > 0) {
				decFormat.setMaximumFractionDigits(inDecimalNumbers);
				if (inTrailingZeros) {
					decFormat.setMinimumFractionDigits(inDecimalNumbers);
				}
			} else {
				decFormat.setMaximumFractionDigits(0);
			}

			retVal = decFormat.format(decVal);
		}
		return retVal;
	}

	// // // // Subject control // // //
	// Set the respondent as "canceled"
	public void CancelSubject() {
		mSurvey.CancelSubject(mQuestionIndex);
	}

	// Set the respondent as "Filter"
	public void FilterSubject() {
		mSurvey.FilterSubject(mQuestionIndex);
	}

	// // // // Navigation // // //
	public void GotoChapter(int inChapterIndex) {
		// Chapter numbers are 1-based here and 0-based in mSurvey. Null is passed in place of a
		// validation flag.
		mSurvey.GotoChapter(inChapterIndex - 1, null);
	}

	public void GotoChapter(int inChapterIndex, boolean inNoValidation) {
		mSurvey.GotoChapter(inChapterIndex - 1, inNoValidation);
	}

	public void GotoNext() {
		mSurvey.GotoNext();
	}

	public void GotoPrev() {
		mSurvey.GotoPrev();
	}

	public void GotoQuestion(int inQuestionIndex) {
		mSurvey.GotoQuestion(inQuestionIndex - 1, null);
	}

	public void GotoQuestion(int inQuestionIndex, boolean inNoValidation) {
		mSurvey.GotoQuestion(inQuestionIndex - 1, inNoValidation);
	}

	// Resets current respondent to unanswered
	public void ResetSubject() {
		mSurvey.ResetSubject();
	}

	// Save respondent data
	public void SaveSubject() {
		mSurvey.SaveSubject();
	}

	public void StopSubject() {
		mSurvey.StopSubject(mQuestionIndex);
	}

	public void StopSubjectWithMessage() {
		mSurvey.StopSubjectWithMessage(mQuestionIndex);
	}

	public void SubmitSubject() {
		mSurvey.SubmitSubject(mQuestionIndex);
	}

	// // // // Language management // // //
	// Fills ioList with the available languages
	// returns number of languages added
	public int FillLanguageList(IListSource ioList) {
		return mSurvey.FillListFromAvailableLanguages(ioList);
	}

	public boolean SetLanguageByID(String inLangID) {
		return mSurvey.SetLanguageByID(inLangID);
	}

	public boolean SetLanguageByNetCode(String inLangCode) {
		return mSurvey.SetLanguageByNetCode(inLangCode);
	}

	public boolean TryToSetLangByCurrentSetting() {
		return mSurvey.TryToSetLangByCurrentSetting();
	}

	public String getCurrLanguageID() {
		return mSurvey.GetCurrentLanguageID();
	}

	public String getCurrLanguageName() {
		return mSurvey.GetCurrentLanguageName();
	}

	public String getCurrLanguageNetCode() {
		return mSurvey.GetCurrentLanguageNetCode();
	}

	public String getCurrentNetCode() {
		return mSurvey.GetCurrentNetCode();
	}

	public String getCurrentUINetCode() {
		return mSurvey.GetCurrentUINetCode();
	}

	public boolean getLanguageMenuVisible() {
		return mSurvey.GetLanguageMenuVisible();
	}

	public void setLanguageMenuVisible(boolean inVisible) {
		mSurvey.SetLanguageMenuVisible(inVisible);
	}

	public boolean getIsDefaultLanguage() {
		return mSurvey.IsDefaultLanguage();
	}

	////////////// String functions ///////////////////////

	public String[] stringSplit(String inString, String inSeperator) {
		return Utils.SplitStringWithoutSepartorAfterSuffix(inString, inSeperator);
	}
	
	@Override
	public String stringJoin(String inSeperator, String[] inAray) {
		return DotNetToJavaStringHelper.join(inSeperator, inAray);
	}

	// Upper/Lower case
	public String stringToLower(String inA) {
		// Uses the default locale, so results vary by locale (e.g. 'I' in Turkish).
		return inA.toLowerCase();
	}

	public String stringToUpper(String inA) {
		return inA.toUpperCase();
	}

	// Are strings equal (case sensitive)? Returns 0->Equal, < 0->inA < inB, >
	// 0->inA > inB
	@Override
	public int stringCompare(String inA, String inB) {
		return stringCompare(inA, inB, false);
	}

	// Compares strings, optionally ignoring case. Returns 0->Equal, < 0->inA < inB, >
	// 0->inA > inB
	@Override
	public int stringCompare(String inA, String inB, boolean inIgnoreCase) {
		// compareTo returns the char or length difference, not just -1/0/1. Null inA or inB
		// throws.
		return inIgnoreCase ? inA.compareToIgnoreCase(inB) : inA.compareTo(inB);
	}

	// Replace all occurances of inFind with inReplace
	public String stringReplace(String inString, String inFind, String inReplace) {
		// Literal replacement, not a regex: "a.b" matches only the text "a.b".
		return inString.replace(inFind, inReplace);
	}

	// Parses a decimal integer
	@Override
	public int intParse(String inA) {
		// Throws NumberFormatException on empty, non-numeric, whitespace-padded (" 12") or
		// out-of-int-range input.
		return Integer.parseInt(inA);
	}

	// Remove all white spaces from both ends
	public String stringTrim(String inA) {
		return inA.trim();
	}

	// Index of inPart in inFull (case sensitive), -1 if not found
	@Override
	public int stringIndexOf(String inFull, String inPart) {
		return stringIndexOf(inFull, inPart, 0, false);
	}

	// Index of inPart in inFull from inStartIndex, optionally ignoring case; -1 if not found
	public int stringIndexOf(String inFull, String inPart, int inStartIndex, boolean inIgnoreCase) {
		if (inIgnoreCase) {
			// Both strings are lowercased with the default locale. The returned index refers to
			// the lowercased text.
			inFull = inFull.toLowerCase();
			inPart = inPart.toLowerCase();
		}

		return inFull.indexOf(inPart, inStartIndex);
	}

	// Returns whether inFull contains inPart
	@Override
	public boolean stringContains(String inFull, String inPart) {
		return stringContains(inFull, inPart, false);
	}

	// Returns whether inFull contains inPart - optionally ignoring case
	@Override
	public boolean stringContains(String inFull, String inPart, boolean inIgnoreCase) {
		// An empty inPart always matches, because indexOf returns 0.
		return stringIndexOf(inFull, inPart, 0, inIgnoreCase) != -1;
	}

	@Override
	public DVar Iff(boolean inCondition, DVar inTrue, DVar inFalse) {
		// Both inTrue and inFalse are evaluated by the caller before this runs. Only the choice is
		// conditional.
		return inCondition ? inTrue : inFalse;
	}

	@Override
	public String getCAWIInterviewURL() {
		return mSurvey.getCAWIInterviewURL();
	}
	
	public String getRootDir(){
		return mSurvey.GetRootDir();
	}

	public String getSDCardDir(){
		return mSurvey.GetSDCard();
	}
	
	public boolean IsFileExist(String inLocalPath){
		File f = new File(mSurvey.FixLocalPath(inLocalPath));
		return f.exists();
	}
	
	public IDownloadMgr getDownloadMgr(){
		return mSurvey.GetDownLoadMgr();
	}


	@Override
	public int getCurrDispQues() {
		return mSurvey.GetCurrentlyDisplayedQuestion();
	}

	@Override
	public void OpenUserSelection(String inTag) {
		mSurvey.OpenUserSelection(inTag);
	}

	@Override
	public void DeleteChildSurvey(String inChildName, int inChildID) {
		mSurvey.DeleteChildSurvey(inChildName, inChildID);
	}

	@Override
	public int[] GetCompleteChildren(String inChildName) {
		// (true, false) selects complete children only.
		return mSurvey.GetChildSurveys(inChildName, true, false);
	}

	@Override
	public int[] GetIncompleteChildren(String inChildName) {
		// (false, true) selects incomplete children only.
		return mSurvey.GetChildSurveys(inChildName, false, true);
	}

	@Override
	public int FillChildSurveyNamesList(IListSource ioList) {
		return mSurvey.FillListFromChildSurveysNames(ioList);
	}

	
	@Override
	public int FillChildList(IListSource ioList, String inChildName, boolean inIncludeComplete, boolean inIncludeIncomplete) {
		return mSurvey.FillListFromChildSurveys(ioList, inChildName, inIncludeComplete, inIncludeIncomplete);
	}
	
	
	@Override
	public void EditChildSurvey(String inChildName, int inChildID) {
		EditChildSurvey(inChildName, inChildID, null);
	}

	@Override
	public void EditChildSurvey(String inChildName, int inChildID, IVariablesRO inExternalParams) {
		mSurvey.EditChildSurvey(inChildName, inChildID, inExternalParams);
	}

	@Override
	public void StartChildSurvey(String inChildName) {
		StartChildSurvey(inChildName, null);
	}

	@Override
	public void StartChildSurvey(String inChildName, IVariablesRO inExternalParams) {
		mSurvey.StartChildSurvey(inChildName, inExternalParams);
	}

	@Override
	public void MoveToChildSurvey(String inChildName) {
		MoveToChildSurvey(inChildName, null);
	}

	@Override
	public void MoveToChildSurvey(String inChildName, IVariablesRO inVars) {
		// The current mQuestionIndex is passed along with the move.
		mSurvey.MoveToChildSurvey(inChildName, inVars, mQuestionIndex);
	}

	
	public int GetChildSurveyCount (){
		// A null name is passed to count children without naming one.
		return mSurvey.GetChildSurveyCount(null);
	}
	
	@Override
	public int GetChildSurveyCount(String inChildName) {
		return mSurvey.GetChildSurveyCount(inChildName);
	}

	@Override
	public void ClearSubjectGPSLocation() {
		mSurvey.ClearSubjectGPSLocation();
	}
	

	@Override
	public DVar CreateDVar(Object inValue)
	{
		return DVar.Create(inValue);
	}


	@Override
	public int getDefaultLanguageID() {
		return mSurvey.GetDefaultLanguageID();
	}
	
	@Override
	public int getStartupLanguageID() {
		return mSurvey.GetStartupLanguageID();
	}
	
	///////////////// GPS /////////////////
	
	public void GPSSetAnswer(int inQuesIdx, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, null, inCoords);
	}

	public void GPSSetAnswerIter(int inQuesIdx,int inIter, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, inIter, null, inCoords);
	}

	public void GPSSetAnswerIter(int inQuesIdx, String inFullIteration, ISimpleCoordinates inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, inFullIteration, inCoords);
	}
	
	public void GPSSetAnswers(int inQuesIdx, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, null, inCoords);
	}

	public void GPSSetAnswersIter(int inQuesIdx, int inIter, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, inIter, null, inCoords);
	}

	public void GPSSetAnswersIter(int inQuesIdx, String inFullIteration, ISimpleCoordinates ...inCoords){
		GPSSetAnswerIterInner(inQuesIdx, null, inFullIteration, inCoords);
	}

	/**
	 * inIter is boxed so null can mean "no iteration number". The int overloads autobox theirs.
	 * The 1-based index goes to GetIterID unchanged.
	 */
	void GPSSetAnswerIterInner(int inQuesIdx, Integer inIter, String inFullIteration, ISimpleCoordinates ...inCoords){
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		// Only the mSurvey call gets the 0-based index.
		mSurvey.GPSSetAnswer(inQuesIdx - 1, iterID,inCoords);
	}

	
	
	public ISimpleCoordinates GPSAnswer(int inQuesIdx){
		return GPSAnswerIterInner(inQuesIdx, null, null);
	}

	public ISimpleCoordinates GPSAnswerIter(int inQuesIdx, int inIter){
		return GPSAnswerIterInner(inQuesIdx, inIter, null);
	}

	public ISimpleCoordinates GPSAnswerIter(int inQuesIdx, String inFullIteration){
		return GPSAnswerIterInner(inQuesIdx, null, inFullIteration);
	}
	
	ISimpleCoordinates GPSAnswerIterInner(int inQuesIdx, Integer inIter, String inFullIteration){
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		return mSurvey.GetGPSAnswer(inQuesIdx - 1, iterID);
	}
	

	public ISimpleCoordinates[] GPSAnswers(int inQuesIdx){
		return GPSAnswersIterInner(inQuesIdx, null, null);
	}

	public ISimpleCoordinates[] GPSAnswersIter(int inQuesIdx,int inIter){
		return GPSAnswersIterInner(inQuesIdx, inIter, null);
	}

	public ISimpleCoordinates[] GPSAnswersIter(int inQuesIdx,String inIter){
		return GPSAnswersIterInner(inQuesIdx, null, inIter);
	}
	
	ISimpleCoordinates[] GPSAnswersIterInner(int inQuesIdx, Integer inIter, String inFullIteration){
		String iterID = GetIterID(inQuesIdx,inIter,inFullIteration);
		return mSurvey.GetGPSAnswers(inQuesIdx - 1, iterID);
	}
	
	public ISimpleCoordinates LocateAddress(String inAddress){
		return mSurvey.LocateAddress(inAddress);
	}
	
	public String[] GetAddressInfo(ISimpleCoordinates inCoords){
		return mSurvey.GetAddressInfo(inCoords);
	}
	
	////////////////// Font scale //////////////////////
	
	public void SetQuestionFontScale(int inQuesIdx, int inFontSize){
		// The int is mapped through eFontSize.forValue before being applied.
		mSurvey.SetQuestionFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetAnswerFontScale(int inQuesIdx, int inFontSize){
		mSurvey.SetAnswerFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetTopicFontScale(int inQuesIdx, int inFontSize){
		mSurvey.SetTopicFontScale(inQuesIdx-1, eFontSize.forValue(inFontSize));
	}
	
	public void SetQuestionFontScalePercent(int inQuesIdx, int inValue){
        mSurvey.SetQuestionFontScalePercent(inQuesIdx - 1,inValue);
	}

	public void SetQuestionAnswerFontScalePercent(int inQuesIdx, int inValue){
		mSurvey.SetQuestionAnswerFontScalePercent(inQuesIdx - 1,inValue);
	}

	public void SetQuestionTopicFontScalePercent(int inQuesIdx, int inValue){
        mSurvey.SetQuestionTopicFontScalePercent(inQuesIdx - 1,inValue);
	}
	

	
	///////////////// Process related ///////////////
	
	@Override
	public boolean ContainsChoice(int inQuesIdx, int inTopicIndex, Object inValue) {
		// No iteration and no full iteration string.
		return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, null, null);
	}

	@Override
	public boolean ContainsChoiceIter(int inQuesIdx, int inTopicIndex, Object inValue, int inIter) {
		return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, inIter, null);
	}
	

	@Override
	public boolean ContainsChoiceOneOf(int inQuesIdx, int inTopicIndex, Object ... inValues) {
		boolean retVal = false;
		// Stops at the first value found. An empty inValues returns false.
		for(Object val : inValues){
			 retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, null, null);
			 if(retVal){
				 break;
			 }
		}
		return retVal;
	}

	@Override
	public boolean ContainsChoiceIterOneOf(int inQuesIdx, int inTopicIndex, int inIter, Object ... inValues) {
		boolean retVal = false;
		for(Object val : inValues){
			 // The same iteration is used for every value tried.
			 retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, inIter, null);
			 if(retVal){
				 break;
			 }
		}
		return retVal;
	}

}
