package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.IMapCallback;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base engine behind the user-logic survey API. Each per-question call resolves the question by
 * index and does nothing when none is found. Setters throw a RuntimeException for question types
 * they do not support.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface,
		ISubjectAdditionalData, IEngine {
	/**
	 * Engine of the survey this survey was opened from, null if none
	 */
	protected ExecuteEngine mParentEngine = null;
	private IUserLogic mUserLogic = null;
	/**
	 * Lazily filled cache for GetBaseSubjectRow.
	 */
	private DataRow mBaseSubjectRow = null;

	/**
	 * Returns a copy of the answer choices (Decimal), use SetSubjectAnswerChoicesDecimal to update the subject 
	 * Returns null if nothing has been set and inCreate is false
	 * @param inIteration Index of the repeated loop to get the answer for. Pass null to indicate you want the current one
	 * @param inCreate Pass true to get an array filled with -99999 when there is no answer
	 */
	@Override
	public final double[] SubjectAnswerChoicesDecimal(int inQuesIdx, String inIteration, boolean inCreate) {
		// Returns null for question types other than multi-numeric and numeric, and for an unknown
		// question index.
		double[] retVal = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) { 
				switch (ques.getQuestionType()) {
				case eqtMultiNumeric:
					// Topics without a value come back as -99999, in topic order.
					retVal = Utils.ToDoubleArray((Double[])sa.getChoicesDec().GetSortedData(Double.class, ques.getTopics(), -99999.0));
					break;
				case eqtNumeric:
					retVal = Utils.ToDoubleArray((Double[])sa.getChoicesDec().getUnsortedData());
					break;
				default :
					retVal = null;
					break;
				}
			}
			else if (inCreate) {
				// With no valid answer, the array is sized to the topic count and filled with the
				// -99999 sentinel, one slot per topic.
				retVal = new double[ques.getTopics().size()];
				for (int i =0 ; i < retVal.length; i++) 
					retVal[i] = -99999;
			}
		}
		return retVal;
	}
	
	/**
	 * Sets the AnswerChoices (decimal values of the topics) 
	 * @param inIteration Index of the repeated loop to set the answer for.
	 * @param inChoices Choices to set
	 */
	@Override
	public final void SetSubjectAnswerChoicesDecimal(int inQuesIdx, double[] inChoices, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			// Oversized arrays are cut down to the topic count, keeping the leading values; for
			// example 3 topics and 5 choices keep choices[0..2]. Shorter arrays and questions with
			// zero topics pass through unchanged.
			if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
				// lets patch choices to the correct size
				// can happen if a previous code changed values for topics
				double[] goodChoices = new double[ques.getTopics().getCount()];
				System.arraycopy(inChoices, 0, goodChoices, 0, goodChoices.length);
				inChoices = goodChoices;
			}
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtMultiNumeric:
				sa.setChoicesDec(inChoices);
				sa.setHasCode(false);
				ques.SetAnswerNull(false, sa);
				DoEmulatorMessage(ques, inIteration, "SetAnswer Decs =" + Utils.ToStringPrintArray(inChoices));
				good = true;
				break;
			case eqtNumeric:
				// A numeric question takes exactly one value. Any other length leaves good false,
				// and the type check below throws.
				if (inChoices.length == 1) {
					sa.setDecAnswer(inChoices[0]);
					sa.setHasCode(false);
					ques.SetAnswerNull(false, sa);
					DoEmulatorMessage(ques, inIteration, "SetAnswer Dec =" + XMLConvert.ToString(inChoices[0]));
					good = true;
				}
				break;
			}
			if (!good) {
				throw new RuntimeException("SetSubjectAnswerChoicesDecimal does not work for " + ques.getQuestionType());
			}
		}
	}

	
	/**
	 * Returns a copy of the Answer.ValueDisplays collection. IMPORTANT: USE "SetSubjectAnswerValueDisplay" to update your chanages
	 */
	@Override
	public void SubjectAnswerValueDisplay(int inQuesIdx, String inIteration, RefObject<ListSourceAnswer[]> outValueDisplay) {
		// Reset first, so every path that finds nothing, including non-list-source questions,
		// leaves the output null.
		outValueDisplay.argvalue = null;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) { 
				switch (ques.getQuestionType()) {
				case eqtListSource:
					RefObject<ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>> keyCollection = new RefObject<ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>>(null);
					sa.getValueDisplay().GetAsKeyCollection(keyCollection);
					if (keyCollection.argvalue != null) {
						outValueDisplay.argvalue = new ListSourceAnswer[keyCollection.argvalue.size()];
						int i = 0;
						for (Utils.KeyValuePair<Utils.KeyValuePair<String, String>, Utils.KeyValuePair<Boolean, Boolean>> kvp : keyCollection.argvalue) {
							// Each entry carries value, display and the two other-specify flags,
							// in that order.
							outValueDisplay.argvalue[i++] = new ListSourceAnswer(kvp.getKey().getKey(), kvp.getKey().getValue(), kvp.getValue().getKey(), kvp.getValue().getValue());
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Set the given "Value"/"Display" into the Answer (previous Answers will get erased)
	 * @param inIteration Index of the repeated loop to set the answer for.
	 * @param inValueDisplay Values to set
	 * @param inAdditionalData Optional OtherSpecify string. Pass NULL for nothing
	 */
	@Override
	public void SetSubjectAnswerValueDisplay(int inQuesIdx, String[] inValueDisplay, String inAdditionalData, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("SetSubjectAnswerValueDisplay does not work for " + ques.getQuestionType());
			}
			
			// If the question has no data list, nothing is stored and the existing answer is left
			// as it was.
			SimpleDataList list = GetDataList(ques, null);
			if (list != null) {
				Hashtable<String, String> indexer = new Hashtable<String, String>(); 
				for (SimpleDataListItem item : list.Items) {
					indexer.put(item.Value, item.Display);
				}
				ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>> keyCollection = new ArrayList<Utils.KeyValuePair<Utils.KeyValuePair<String, String>,Utils.KeyValuePair<Boolean, Boolean>>>(inValueDisplay.length);
				boolean markedOtherSpec = false;
				String otherSpecCode = ""; 
				Answer otherSpecAnswer = null;
				Hashtable<String, Boolean> keyDic = null;
				boolean checkForOtherSpec = false;
				// Other-specify is recognised only when the first answer of the question is the
				// other-specify one. Without additional text, no entry is treated as
				// other-specify.
				if (ques.getAnswers().getCount() > 0 && ques.getAnswers().get(0).getIsOtherSpecify()) {
					otherSpecAnswer =  ques.getAnswers().get(0); 
					otherSpecCode = Integer.toString((int)otherSpecAnswer.getCoding());
					if (ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys()) {
						keyDic = ques.getLogicQuestion().getListSourceOtherSpecifyKeysDictionary();
					}
					if (inAdditionalData != null) {
						// other spec value passed in. Make sure it is actually the opt spec answer
						checkForOtherSpec = true;
					}
					else {
						checkForOtherSpec = false;
					}
				}
				StringBuilder sb = new StringBuilder();
				for (String answer : inValueDisplay) {
					// Only the first entry that matches the other-specify answer is marked.
					// Clearing checkForOtherSpec makes later matches fall through as ordinary
					// entries.
					if (checkForOtherSpec) {
						if (ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys()) {
							if (keyDic.containsKey(answer)) {
								String display = indexer.get(answer);
								if (display != null) {
									sb.append(String.format("Other Spec Answer Key[%1$s], Display[%2$s]\n", answer, display));
									markedOtherSpec = true;
									checkForOtherSpec = false;
									// The flag pair marks the entry kind: (true,true) is a
									// key-based other-specify, (true,false) is a coded
									// other-specify, and (false,false) is an ordinary value.
									keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(answer, display), new Utils.KeyValuePair<Boolean, Boolean>(true, true)));
									continue;
								}
							}
						}
						else if (DotNetToJavaStringHelper.stringsEqual(otherSpecCode, answer)) {
							sb.append(String.format("Other Spec Answer Idx[%1$s], Display[%2$s]\n", otherSpecAnswer.getIndex() + 1, ques.GetIText(otherSpecAnswer)));
							markedOtherSpec = true;
							checkForOtherSpec = false;
							// A coded other-specify is stored under the answer ID and the
							// question's answer text, not under the passed value.
							keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(Integer.toString(otherSpecAnswer.getID()), ques.GetIText(otherSpecAnswer)), new Utils.KeyValuePair<Boolean, Boolean>(true, false)));
							continue;
						}
					}
					// Values missing from the data list are dropped without error, so the stored
					// collection can be shorter than inValueDisplay.
					String display = indexer.get(answer);
					if (display != null) {
						sb.append(String.format("Answer[%1$s], Display[%2$s]\n", answer, display));
						keyCollection.add(new Utils.KeyValuePair(new Utils.KeyValuePair<String, String>(answer, display), new Utils.KeyValuePair<Boolean, Boolean>(false, false)));
					}
				}
				// Additional text is stored only when an entry was actually matched as
				// other-specify; otherwise it is ignored.
				if (inAdditionalData != null) {
					if (markedOtherSpec) {
						// record additional data only if the other specify answer was selected
						sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
					}
				}
				DoEmulatorMessage(ques, inIteration, "SetAnswer Data = "+sb.toString());
				sa.setHasCode(false);
				// This replaces the whole collection, so earlier value/display entries are erased.
				sa.setValueDisplay(new SubjectAnswer.ValueDisplays(keyCollection)); 
				ques.SetAnswerNull(false, sa);
			}
		}
	}
	
	/**
	 * Add the given ValueDisplay into list of Answers
	 */
	@Override
	public void AddSubjectAnswerValueDisplay(int inQuesIdx, String inValue, String inDisplay, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplay does not work for " + ques.getQuestionType());
			}
			// Appends to the existing collection and writes it back, unlike
			// SetSubjectAnswerValueDisplay, which replaces it.
			SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
			values.AddValueDisplay(inValue, inDisplay);
			sa.setValueDisplay(values);
			ques.SetAnswerNull(false, sa);
			DoEmulatorMessage(ques, inIteration, String.format("Add Answer Value[%1$s], Display[%2$s]", inValue, inDisplay));
		}
	}
	
	/**
	 * Adds an "OtherSpecify" to the collection using a predefined Answer.ID
	 */
	@Override
	public void AddSubjectAnswerValueDisplayOtherSpecify(int inQuesIdx, int inAnswerID, String inOtherSpecify, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplayOtherSpecify does not work for " + ques.getQuestionType());
			}
			
			RefObject<Boolean> isOk = new RefObject<Boolean>(null);
			int idx = GetAnswerIdxByID(inQuesIdx, inAnswerID, isOk );
			// GetAnswerIdxByID always sets isOk, so unboxing is defined. An unknown answer ID
			// makes this call a silent no-op.
			if (isOk.argvalue) {
				SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
				values.AddOtherSpecify(inAnswerID, GetAnswerText(inQuesIdx, idx, null, null));
				sa.setValueDisplay(values);
				
				sa.setAdditionalText(inOtherSpecify, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
				ques.SetAnswerNull(false, sa);
				DoEmulatorMessage(ques, inIteration, String.format("Add Answer Other Specify AnswerIdx[%1$s], OtherSpecify[%2$s]", idx, inOtherSpecify));
			}
		}
	}

	/**
	 * Adds an "OtherSpecify" to the collection using the given Value and Display
	 */
	@Override
	public void AddSubjectAnswerValueDisplayOtherSpecify(int inQuesIdx, String inValue, String inDisplay, String inOtherSpecify, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true); 
			boolean good = false;
			switch (ques.getQuestionType()) {
			case eqtListSource:
				good = true;
				break;
			}
			if (!good) {
				throw new RuntimeException("AddSubjectAnswerValueDisplayOtherSpecify does not work for " + ques.getQuestionType());
			}
			
			SubjectAnswer.ValueDisplays values = sa.getValueDisplay(); 
			values.AddOtherSpecifyKey(inValue, inDisplay);
			sa.setValueDisplay(values);
			sa.setAdditionalText(inOtherSpecify, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
			ques.SetAnswerNull(false, sa);
			DoEmulatorMessage(ques, inIteration, String.format("Add Answer Other Specify Value[%1$s], Display[%2$s], OtherSpecify[%3$s]", inValue, inDisplay, inOtherSpecify));
		}
	}

	
	/**
	 * Will clear out the *WasAnswered* flag only
	 * @param inIteration Index of the repeated loop to set the answer for.
	 */
	@Override
	public final void ClearWasAnswered(int inQuesIdx, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (sa != null) {
				DoEmulatorMessage(ques, inIteration, "ClearWasAnswered");
				// This only flags the answer as null; the stored values stay, unlike ClearAnswer,
				// which clears them.
				ques.SetAnswerNull(true, sa);
			}
		}
	}

	/**
	 * Will clean out the answer if it exists
	 * @param inIteration Index of the repeated loop to set the answer for.
	 */
	@Override
	public final void ClearAnswer(int inQuesIdx, String inIteration) {
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
			if (sa != null) {
				DoEmulatorMessage(ques, inIteration, "ClearAnswer");
				ques.ClearValue(sa);
			}
		}
	}
	
	/**
	 * Allows to clear a single answer choice from the given topic of a multi topic question
	 * If all the topics will end up empty, answer will be null
	 * @param inTopicIndex 0 based topic index to clear
	 */
	@Override
	public final void ClearAnswerChoice( int inQuesIdx, int inTopicIndex, String inIteration){
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false); 
			if (sa != null) {
				// The topic index is shown 1-based in the emulator message.
				DoEmulatorMessage(ques, inIteration, String.format("ClearAnswerChoice TopicIndex[%1$s]", inTopicIndex + 1));
				boolean hasAnyAnswer = false;
				switch (ques.getQuestionType()) {
				case eqtMultiTopics:
					Integer[] answerChoices = (Integer[])sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1);
					// An index past the last topic leaves the choices unchanged but still writes
					// them back. -1 marks a topic with no choice.
					if (inTopicIndex < answerChoices.length) {
						answerChoices[inTopicIndex] = -1;
					}
					sa.setChoicesIDs(answerChoices);
					for (int ans : answerChoices) {
						if (ans != -1) {
							hasAnyAnswer = true;
							break;
						}
					}
					break;
				case eqtMultiTopicsSelect:
					Integer[][] answerChoicesMulti = (Integer[][])sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getTopics(), null);
					if (inTopicIndex < answerChoicesMulti.length) {
						answerChoicesMulti[inTopicIndex] = null;
					}
					sa.setChoicesMultiIDs(answerChoicesMulti);
					for (Integer[] ans : answerChoicesMulti) {
						if (ans != null && ans.length > 0) {
							hasAnyAnswer = true;
							break;
						}
					}
					break;
				default:
					throw new RuntimeException("ClearAnswerChoice does not work for " + ques.getQuestionType());
				}
				// The answer stays non-null while any topic keeps a choice. Once every topic is
				// empty, the whole answer is cleared.
				if (hasAnyAnswer) {
					// update TopicOrder when clearing only a single code
					sa.setTopicsOrder( ques.getLogicQuestion().GetTopicsOrderString());
					sa.setHasCode(false);
					ques.SetAnswerNull(false, sa);
				}
				else {
					DoEmulatorMessage(ques, inIteration, "ClearAnswer due to all topics being empty");
					ques.ClearValue(sa);
				}
			}
		}
	}
	
	/**
	 * Returns the index of the currently displayed question
	 */
	@Override
	public int GetCurrentlyDisplayedQuestion(){
		return GetCurrentSurveyQuestionDisplayIdx();
	}
	
	/**
	 * Send the message to the UserLogic class
	 */
	public void SendRenderCurrPage(){
		// Exceptions from the user logic are logged and swallowed so that one failing handler does
		// not stop the engine. A null mUserLogic ends up here too.
		try {
			mUserLogic.OnPageRendered();
		}
		catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE009E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * 
	 * Return false to cancel the map view
	 * */
	public boolean SendMapShowing(IMapCallback inCallback, ExecuteQuestion inQuestion) {
		// Defaults to true, so the map is still shown when the user logic throws.
		boolean retVal = true;
		try {
			// The question index is passed to the user logic 1-based.
			retVal = mUserLogic.OnMapShowing(inCallback, inQuestion.getmIdx() + 1, this.GetCurrentIterationIdxUser());
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE009E, new Object[]{Utils.GetException(ex)});
		}
		return retVal;
	}
	
	/**
	 * 
	 * Call in order to notify the user logic that an intent was completed
	 * */
	public void SendOnIntentDone(String inCookie, int inCode, IIntentInfo inInfo) {
		try {
			mUserLogic.OnIntentDone(inCookie, inCode, inInfo);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * 
	 * Call in order to notify the user logic that a download was successful or 
	 * not.
	 * */
	public void SendOnDownloadComplete(String inCookie, String[] inLocalPath, String[] inURL, boolean inSuccess, String inError) {
		try {
			mUserLogic.OnDownloadComplete( inCookie, inLocalPath, inURL, inSuccess, inError);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	public void SendFaceVideoCaptureComplete(String inCookie, boolean inSuccess, String inError, long inOffset){
		try {
			mUserLogic.OnFaceVideoCaptureComplete(inCookie, inSuccess, inError, inOffset);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE040E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * Send a default timer event to the UserLogic class
	 */
	public void SendOnTimer(String inKey){
		try {
			mUserLogic.OnTimer(inKey);
		}
		catch (Exception ex) {
			Logger.LogError(R.string.ERROR_EE039E, new Object[]{Utils.GetException(ex)});
		}
	}

	/**
	 * Send the message to the UserLogic class.
	 * Runtime errors are reported to the emulator and logged.
	 */
	public void SendLoadForm() {
		try {
			mUserLogic.OnLoadForm();
		} catch (RuntimeException ex) {
			DoEmulatorMessage("Erorr In OnLoad(): " + ex.toString());
			Logger.LogError(R.string.ERROR_EE010E, new Object[]{Utils.GetException(ex)});
		}
	}
	
	/**
	 * Return an array containing all the question idx's in the current Page
	 * @param inIncludeChapterIntros Pass true to include CI's, else false to only return regular questions
	 */
	@Override
	public int[] GetCurrPageQuestions(boolean inIncludeChapterIntros){
		int[] retVal;
		if (getCurrPage() != null && getCurrPage().Questions != null) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (ExecuteQuestion q : getCurrPage().Questions) {
				if (q.getIsChapterIntro() && !inIncludeChapterIntros)
					continue;
				// Indices are returned 1-based (internal index + 1).
				list.add(q.getmIdx()+1); 
			}
			retVal = Utils.ToIntArray(list);
		}
		else 
			retVal = new int[0];
		return retVal;
	}
	
	/**
	 * Resets (clears answers from) a specific question
	 * @param inQuesIdx Index of the question to reset
	 */
	@Override
	public void ResetQuestion(int inQuesIdx){
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			ques.ResetQuestion();
		}
	}

	/**
	 * Return reference to the parent object is survey is open inside another survey
	 */
	@Override
	public IUserAccessiable GetParent() {
		// Returns the parent engine's user-accessible object rather than the engine itself.
		return mParentEngine != null ? mParentEngine.getUserAccesiableUserLogic() : null;
	}
	
	
	/**
	 * Return reference to the parent object is survey is open inside another survey
	 */
	public ExecuteEngine GetParentSurvey() {
		return mParentEngine;
	}

	/**
	 * Return a DataRow with all the structure required by the survey including a Row with all the values set from the root subject 
	 */
	@Override
	public DataRow GetBaseSubjectRow(){
		// Built once and cached for the engine's lifetime, so later changes to the current subject
		// are not reflected in the returned row.
		if (mBaseSubjectRow == null) {
			// work on a clone of the current subject
			Subject s = getCurrentSubject().clone();
			Subjects ss = new Subjects();
			ss.Add(s);
			mBaseSubjectRow = DataTable.CreateFromSurveyObject(this, ss).GetRow(0);
		}
		return mBaseSubjectRow;
	}

	/**
	 * Creates a new unique GUID
	 */
	@Override
	public Guid CreateGUID(){
		return Guid.NewGuid();
	}

	/**
	 * Not supported here, always returns null
	 */
	@Override
	public DataRow GetSubjectRow(int inStoreID, String inSubStoreID, String inUserUnique) {
		return null;
	}
	
	/**
	 * Get the answer index for the given answer text
	 * @param inQuesIdx The question index
	 * @param inAnswerText The answer text
	 * @param outIsOK will be set to FALSE if no such answer exists
	 * @return Returns the A answer index on success, otherwise -1
	 */
	@Override
	public int GetAnswerIdx(int inQuesIdx, String inAnswerText, RefObject<Boolean> outIsOK) {
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByText(inAnswerText, ans) != -1) {
				// The returned value is the answer's own index, not the position reported by
				// FindByText, which is used only to detect -1 (not found).
				retVal = ans.argvalue.getIndex();
				outIsOK.argvalue = true;
			}
		}
		return retVal;
	}

	
	/**
	 * Get the answer index for the given answer ID
	 * @param inQuesIdx The question index
	 * @param inAnswerID The answer ID
	 * @param outIsOK will be set to FALSE if no such answer exists
	 * @return Returns the A answer index on success, otherwise -1
	 */
	@Override
	public int GetAnswerIdxByID(int inQuesIdx, int inAnswerID, RefObject<Boolean> outIsOK) {
		int retVal = -1;
		outIsOK.argvalue = false;
		ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			RefObject<Answer> ans = new RefObject<Answer>(null);
			if (ques.getLogicQuestion().getAnswers().FindByID(inAnswerID, ans) != -1) {
				retVal = ans.argvalue.getIndex();
				outIsOK.argvalue = true;
			}
		}
		return retVal;
	}
}
