package jaltadex.zenrimex.android;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.MapMarkerImpl;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eQResponseType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing survey functions, exposed through Rhino's NativeObject. Callers pass 1-based
 * question, topic, choice and iteration indexes, and each method shifts them to 0-based before
 * calling mSurvey.
 */
public class UserLogicImpl extends NativeObject implements 
		IUserAccessiable,
		IExecutionMgr,
		ILanguageMgr,
        IChildMgr{

    IUserLogicSurveyInterface mSurvey;

    boolean InnerContainsChoice(int inQuesIdx, int inTopicIndex, Object inValue,
			Integer inIter, String inFullIteration) {
		// GetIterID must run before the decrements below because it subtracts 1 from the question
		// index itself. Running it afterwards would look up the iteration of the previous
		// question.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inTopicIndex--;
		boolean retVal = false;
		String ansString = mSurvey.GetSubjectAnswerData(inQuesIdx, iterID);
		if (ansString == null) {
			retVal = false;
		} else {
			DVar.Create(ansString);
			DVar paramVar = DVar.Create(inValue); // For safe type conversion
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			boolean isValInt = paramVar.SupportType(DVar.eVT.Int, true);
			boolean isValStringArray = (inValue instanceof String[]);
			boolean isValIntArray = (inValue instanceof int[]);
			boolean isValDec = (inValue instanceof Double);
			boolean isValDecArray = (inValue instanceof double[]);
			boolean isValString = (inValue instanceof String);
			switch (currQuesType) {
			case eqtMultiTopics:
				if (isValInt || isValDec) {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
					if (answerChoices != null) {
						// Stored choice IDs are 0-based and script values are 1-based. For
						// example, a value of 3 matches a stored ID of 2.
						retVal = (answerChoices[inTopicIndex] == paramVar.CastToInt() - 1);
					} else {
						retVal = false;
					}
				} else if (isValIntArray) {
					int[] array = (int[]) inValue;
					// A single-choice-per-topic answer can only equal one value, so an array form
					// counts only when it holds exactly one element.
					if (array.length != 1) {
						retVal = false;
					} else {
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == array[0] - 1);
						} else {
							retVal = false;
						}
					}
				} else if (isValDecArray) {
					double[] array = (double[]) inValue;
					if (array.length != 1) {
						retVal = false;
					} else {
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == ((int) array[0]) - 1);
						} else {
							retVal = false;
						}
					}
				} else if (isValString) {
					// GetAnswerChoiceIdx takes a 1-based question index, so the decrement is
					// undone here. It returns a 1-based choice index.
					int idx = this.GetAnswerChoiceIdx(inQuesIdx + 1, inValue.toString());
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
					if (answerChoices != null) {
						retVal = (answerChoices[inTopicIndex] == idx - 1);
					} else {
						retVal = false;
					}
				} else if (isValStringArray) {
					String[] array = (String[]) inValue;
					if (array.length != 1) {
						retVal = false;
					} else {
						int idx = GetAnswerChoiceIdx(inQuesIdx + 1, array[0]);
						int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, false);
						if (answerChoices != null) {
							retVal = (answerChoices[inTopicIndex] == idx - 1);
						} else {
							retVal = false;
						}
					}
				}
				break;
			case eqtMultiTopicsSelect:
				if (isValInt || isValDec) {
					retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
							paramVar.CastToInt() - 1, iterID);
				} else if (isValIntArray) {
					// With an array, the result is true only if every listed choice is selected,
					// and the loop stops at the first one that is missing. An empty array leaves
					// the result false.
					for (int choiceId : (int[]) inValue) {
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								choiceId - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				} else if (isValDecArray) {
					for (double choiceValue : (double[]) inValue) {
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								(int) choiceValue - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				} else if (isValString) {
					int choiceId = GetAnswerChoiceIdx(inQuesIdx + 1, inValue.toString());
					retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
							choiceId - 1, iterID);
				} else if (isValStringArray) {
					for (String val : (String[]) inValue) {
						int choiceId = GetAnswerChoiceIdx(inQuesIdx + 1, val);
						retVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(inQuesIdx, inTopicIndex,
								choiceId - 1, iterID);
						if (!retVal) {
							break;
						}
					}
				}
				break;
			}
		}
		return retVal;
	}

    @Override
	public boolean SetAnswerChoice(int inQuesIdx, int inTopicIndex,
            DVar... inValues) {
		return SetAnswerChoiceInner(inQuesIdx, inTopicIndex, null, null, null, inValues);
	}

    @Override
	public boolean SetAnswerChoiceIter(int inQuesIdx, int inTopicIndex,
            int inIter, DVar... inValues) {
		return SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIter, null, null, inValues);
	}

	/**
	 * Values are mapped to choice IDs only for the two multi-topic question types. Any other type
	 * leaves outHasAnswer false and is traced instead of set.
	 */
	boolean SetAnswerChoiceInner(int inQuesIdx, int inTopicIndex,
	        Integer inIter, String inFullIteration, String inAdditionalData,
            DVar... inValues) {
		boolean retVal = false;
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inTopicIndex--;
		eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
		boolean isMulti = inValues.length >= 0;
		int[] multiAnswerID = null;
		RefObject<Boolean> outHasAnswer = new RefObject<Boolean>(Boolean.valueOf(false));
		switch (currQuesType) {
		case eqtMultiTopics:
		case eqtMultiTopicsSelect:
			if (isMulti) {
				int idx = 0;
				multiAnswerID = new int[inValues.length];
				for (DVar value : inValues) {
					multiAnswerID[idx++] = this.GetAnswerIndexFromValue(inQuesIdx, value);
				}
				outHasAnswer.argvalue = true;
			}
			break;
		}

		if (outHasAnswer.argvalue.booleanValue()) {
			if (isMulti) {
				if (multiAnswerID != null) {
					switch (mSurvey.GetResponseType(inQuesIdx)) {
					case MultiIDs:
						// A MultiIDs response holds one choice per topic, so only the first value
						// is stored.
						mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, inTopicIndex, multiAnswerID[0], inAdditionalData, iterID);
						break;
					case MultiMultiIDs:
						mSurvey.SetSubjectAnswerChoicesMultiIDs(inQuesIdx, inTopicIndex, multiAnswerID, inAdditionalData, iterID);
						retVal = true;
						break;
					}
				}
			}
		} else {
			// The topic is logged 1-based so it matches what the script passed in.
			mSurvey.Trace(String.format("Could not set Answer of Question[%1$s] Choice[%2$s] using Values[%3$s]",
			        mSurvey.GetQuestionVarName(inQuesIdx),
			        inTopicIndex + 1,
			        JoinDVarForDisplay(inValues)));
		}

		return retVal;
	}

    @Override
	public int NumOfSelectedChoicesChoice(int inQuesIdx, int inTopic) {
		return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, null, null);
	}

    @Override
	public int NumOfSelectedChoicesChoiceIter(int inQuesIdx, int inTopic,
            int inIter) {
		return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, inIter, null);
	}

	int InnerNumOfSelectedChoicesChoice(int inQuesIdx, int inTopicIndex,
	        Integer inIter, String inFullIteration) {
		int retVal = 0;
		// This sits outside the try block, so a bad iteration throws to the caller instead of
		// returning 0.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		try {
			inQuesIdx--;
			inTopicIndex--;
			eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
			switch (currQuesType) {
			case eqtMultiTopicsSelect:
				int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, iterID, false);
				// An unanswered question, an out-of-range topic or a topic with nothing selected
				// all count as 0 selections. Exceptions from mSurvey also give 0.
				if (answerChoices != null && inTopicIndex < answerChoices.length && answerChoices[inTopicIndex] != null) {
					retVal = answerChoices[inTopicIndex].length;
				} else {
					retVal = 0;
				}
			}
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public DVar AnswerChoiceSelection(int inQuesIdx, int inTopicIdx,
            int inChoiceIdx) {
		return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, null, null);
	}

    @Override
	public DVar AnswerChoiceSelectionIter(int inQuesIdx, int inTopicIdx,
            int inChoiceIdx, int inIter) {
		return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, inIter, null);
	}

	DVar InnerAnswerChoiceSelection(int inQuesIdx, int inTopicIdx,
	        int inChoiceIdx, Integer inIter, String inFullIteration) {
		DVar retVal = null;
		// As with the count method above, a bad iteration throws here instead of yielding an empty
		// DVar.
		String iterID = GetIterID(inQuesIdx, inIter, inFullIteration);
		inQuesIdx--;
		inChoiceIdx--;
		inTopicIdx--;
		try {
			String answerString = mSurvey.GetSubjectAnswerData(inQuesIdx, iterID);
			if (answerString != null) {
				eQResponseType respType = mSurvey.GetResponseType(inQuesIdx);
				switch (respType) {
				case MultiMultiIDs:
					int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(
							inQuesIdx, iterID, false);
					// This returns a 1-based choice ID, or DVar 0 when the choice position is past
					// the selections of the topic. A missing answer, another response type or an
					// out-of-range topic yields an empty DVar.
					if (answerChoices != null && inTopicIdx < answerChoices.length) {
						int[] choices = answerChoices[inTopicIdx];
						if (choices != null && inChoiceIdx < choices.length) {
							retVal = DVar.Create(choices[inChoiceIdx] + 1);
						} else {
							retVal = DVar.Create(0);
						}
					} // answerChoices
					break;
				} // respType
			} // answerString
		} catch (Exception e) {

		}
		if (retVal == null) {
			retVal =  DVar.Create();
		}
		return retVal;
	}

    @Override
	public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, null, null);
	}

    @Override
	public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx,
            boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, null, null);
	}

    public int[] GetAnswersChoice(int inQuesIdx, int inTopicIdx,
            int inMaxSize, boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, null, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, int inIter) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, inIter, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, int inIter,
            boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, inIter, null);
	}

    @Override
	public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx,
            int inIter, int inMaxSize, boolean inRandom) {
		return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, inIter, null);
	}

	/**
	 * Get The list of answers for this Question
	 * 
	 * @param inQuesIdx
	 *            1-based Question index
	 * @param inTopicIdx
	 *            1-based Topic index
	 * @param inMaxSize
	 *            the max size result is
	 * @param inRandom
	 *            order in random order
	 * @return the 1-based answer choices, or an empty array
	 */
	int[] DoGetAnswersChoices(int inQuesIdx, int inTopicIdx, Integer inMaxSize, boolean inRandom,
	        Integer inIteration, String inFullIteration) {
		int[] retVal;
		String iterID = GetIterID(inQuesIdx, inIteration, inFullIteration);
		inQuesIdx--;
		inTopicIdx--;
		int[][] choices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, iterID, false);
		if (choices == null || inTopicIdx >= choices.length || (choices[inTopicIdx] == null)
				|| (choices[inTopicIdx].length <= 0)) {
			retVal = new int[0];
		} else {
			int[] answers = choices[inTopicIdx];
			// Randomizing happens before truncating, so inMaxSize picks a random subset. For
			// example, with 5 answers and a maximum of 3, three of the shuffled IDs are kept.
			if (inRandom) {
				answers = mSurvey.RandomizeArray(answers);
			}
			if (inMaxSize != null && inMaxSize != null) {
				inMaxSize = Math.min(answers.length, inMaxSize);
				retVal = new int[inMaxSize];
				System.arraycopy(answers, 0, retVal, 0, inMaxSize);
			} else {
				retVal = answers;
			}
			for (int i = 0; i < retVal.length; i++) {
				// -1 is kept as it is, while every other ID becomes 1-based. For example, {0, 4,
				// -1} becomes {1, 5, -1}.
				if (retVal[i] != -1) {
					retVal[i] = retVal[i] + 1;
				}
			}
		}

		// Only randomized results are traced, because their order cannot be recomputed later. The
		// indexes are logged 1-based.
		if (inRandom && (retVal != null)) {
			Trace("DoGetAnswersChoices(inQuesIdx={0}, inTopicIdx={1},inMaxSize={2},inRandom={3}, inIteration={4}, inFullIteration={5})=[{6}]",
			        DVar.Create(inQuesIdx + 1), DVar.Create(inTopicIdx + 1),
			        DVar.Create(inMaxSize), DVar.Create(inRandom),
			        DVar.Create(inIteration), DVar.Create(inFullIteration),
			        DVar.Create(IntArrayToString(retVal)));
		}

		return retVal;
	}

    @Override
	public boolean SnapPicture(boolean useFrontCamera) {
		String label = String.format("Created by UL:SnapPicture(%1$s)", useFrontCamera ? "front" : "back");
		return mSurvey.SnapPicture(useFrontCamera, label, -1, null);
	}

    @Override
	public String StartFrontFacingCameraAttachment(String inAttachmentNameToCapture,
            String inVideoAttachment, long inVideoAttachmentLength) {
		// Controls are hidden by default.
		return StartFrontFacingCameraAttachment(inAttachmentNameToCapture, inVideoAttachment, false, inVideoAttachmentLength);
	}

    @Override
	public String StartFrontFacingCameraAttachment(String inAttachmentNameToCapture,
            String inVideoAttachment, boolean inShowControls,
            long inVideoAttachmentLength) {
		// The fourth argument is false because inVideoAttachment names an attachment. The
		// local-path variant below passes true.
		return mSurvey.StartFrontFacingCamera(getCurrQues() - 1, inAttachmentNameToCapture,
		        inVideoAttachment, false, inShowControls, inVideoAttachmentLength);
	}

    @Override
	public String StartFrontFacingCameraLocalPath(String inAttachmentNameToCapture,
            String inVideoAttachmentPath, long inVideoAttachmentLength) {
		return StartFrontFacingCameraLocalPath(inAttachmentNameToCapture, inVideoAttachmentPath,
				false, inVideoAttachmentLength);
	}

	@Override
	public String StartFrontFacingCameraLocalPath(String inAttachmentNameToCapture,
            String inVideoAttachmentPath, boolean inShowControls,
            long inVideoAttachmentLength) {
		return mSurvey.StartFrontFacingCamera(
		        getCurrQues() - 1,
		        inAttachmentNameToCapture,
		        UILogic.FixLocalPath(inVideoAttachmentPath),
		        true,
		        inShowControls,
		        inVideoAttachmentLength);
	}

    @Override
	public IMapMarker CreateMapMarker(ISimpleCoordinates inPosition, String inText,
            int inBackgroundColor, int inTextColor) {
		return new MapMarkerImpl(inPosition, inText, inBackgroundColor, inTextColor);
	}

    @Override
	public IMapMarker CreateMapMarker(ISimpleCoordinates inPosition, String inText) {
		// These are the default background and text colours used when none are given.
		return new MapMarkerImpl(inPosition, inText, 0xe6e94b, 0x210b61);
	}

    @Override
	public void ShowInterviewSummary() {
		mSurvey.ShowInterviewSummary();
	}

    @Override
	public void SetInstructionsTextFormat(int inQuesIdx, DVar... inValues) {
		inQuesIdx--;
		// Failures are ignored, and the instructions stay unchanged.
		try {
			mSurvey.SetQuestionInstructionsDisplayTextFormat(inQuesIdx, inValues);
		} catch (Exception e) {

		}
	}

    @Override
	public void SetInstructionsText(int inQuesIdx, String inText) {
		inQuesIdx--;
		try {
			mSurvey.SetQuestionInstructionsDisplayText(inQuesIdx, inText);
		} catch (Exception e) {

		}
	}

    @Override
	public String GetInstructionsText(int inQuesIdx) {
		// This returns an empty string if mSurvey throws.
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsDisplayText(inQuesIdx);
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public String GetInstructionsOriginalText(int inQuesIdx) {
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsText(inQuesIdx, null);
		} catch (Exception e) {

		}
		return retVal;
	}

    @Override
	public String GetInstructionsOriginalText(int inQuesIdx, int inLanguageID) {
		String retVal = "";
		inQuesIdx--;
		try {
			retVal = mSurvey.GetQuestionInstructionsText(inQuesIdx, inLanguageID);
		} catch (Exception e) {

		}
		return retVal;
	}
	
	/**
	 * This resolves a 1-based iteration to an iteration ID. inUserIterIdx takes precedence over
	 * inFullIteration. When neither is given, the result is null and no iteration is used.
	 */
	String GetIterID(int inQuesIdx, Integer inUserIterIdx,
			String inFullIteration) {
		String retVal = null;
		if (inUserIterIdx != null) {
			retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, inUserIterIdx - 1);
			// An index that does not resolve throws instead of falling back to no iteration, so an
			// answer is never read from or written to the wrong iteration.
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				throw new RuntimeException(String.format(
						"Bad iteration supplied, Iter[%1$s] ",
						inUserIterIdx));
			}

		} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inFullIteration)) {
			// inFullIteration is a comma-separated path of 1-based indexes. For example, "2,3"
			// becomes {1, 2}. A non-numeric part throws NumberFormatException.
			if (inFullIteration.contains(",")){
				String[] indexes = inFullIteration.split(",");
				int[] iterations = new int[indexes.length];
				for (int idx = 0; idx < iterations.length; idx++) {
					iterations[idx] = Integer.parseInt(indexes[idx]) - 1;
				}
				retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, iterations );
			}
			else{
				// A single index such as "4" becomes the one-level path {3}.
				retVal = mSurvey.GetIterationIdByIdx(inQuesIdx - 1, new int[] { Integer.parseInt(inFullIteration) - 1 });
			}
			
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				throw new RuntimeException(String.format("Bad iteration supplied, Iter[%1$s] ", inFullIteration));
			}
		}
		return retVal;
	}
	
	@Override 
	public boolean IsNullOrEmpty(String inString) {
		return DotNetToJavaStringHelper.isNullOrEmpty(inString);
	}
	
	/**
	 * This returns -1 when there is no current chapter. That value is passed on unchanged to the
	 * parent-iteration lookups.
	 */
	private int getCurrChapterID() {
		int retVal = -1;
		IChapterInfo chapterInfo = this.getCurrChapter();
		if(chapterInfo != null) {
			retVal = chapterInfo.getID();
		}
		return retVal;
	}
	
    @Override
    public String CreateMultiIterationsString(int ... inIterations) {    	
    	return mSurvey.CreateMultiIterationsString(inIterations);
    }
    
    @Override
	public String GetParentIterationName(int inParentLevel) {
		return mSurvey.GetParentIterationName(getCurrChapterID(), inParentLevel);
	}	
	
	@Override
	public int GetParentIterationIndex(int inParentLevel) {
		return mSurvey.GetParentIterationIndexUser(getCurrChapterID(), inParentLevel);
	}

	@Override
	public String GetParentIterationIndexPath(int inParentLevel) {
		return mSurvey.GetParentIterationIndexPath(getCurrChapterID(), inParentLevel);
	}
	
	@Override
	public boolean ContainsSpecificRateIter(int inQuesIdx, int inValue, int inTopicIdx, String inFullIteration) {
		return InnerContainsSpecificRate(inQuesIdx, inValue, inTopicIdx, null, inFullIteration);
	}
	

	@Override
	public boolean NotContainsSpecificRateIter(int inQuesIdx, int inValue, int inTopicIdx, String inFullIteration) {
		// This is the exact negation of ContainsSpecificRateIter, so it also returns true in every
		// case where that method returns false.
		return !ContainsSpecificRateIter(inQuesIdx, inValue, inTopicIdx, inFullIteration);
	}
	

}
