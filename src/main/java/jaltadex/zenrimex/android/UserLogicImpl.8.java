package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarBool;
import jaltadex.zenrimex.userlogic.interfaces.DVarDateTime;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.ePlatform;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.NativeObject;

/**
 * Extends Rhino's NativeObject so it can be exposed to user scripts. Question indexes arrive
 * 1-based from the script and are shifted to 0-based before being passed to mSurvey, so question 1
 * is index 0.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {
    private Random mRand;
    IUserLogicSurveyInterface mSurvey;
    /**
     * Checks if the Programming is running on the specified Plaform
     *
     * @param inPlatform the specified Plaform
     * @return true if the Programming is running on the specified Plaform
     */
    @Override
    public boolean IsPlatform(ePlatform inPlatform) {
        // This is a bit-flag test. It returns true for any platform value that includes the
        // Android bit, including combined values.
        return (inPlatform.getValue() & ePlatform.Android.getValue()) != 0;
    }
    /**
     * Check if the question is set to be included in scores calculation
     * @param inQuesIdx Question order index
     * @return true if the question is set to be included in scores calculation
     */
    @Override
    public boolean IsQuestionScored(int inQuesIdx) {
        // The question index is 1-based in scripts and 0-based in mSurvey.
        return mSurvey.IsQuestionIncludedInScores(inQuesIdx - 1);
    }

    /**
     * Checks if a Text matches a Regular Expression
     *
     * @param inRegEx a Regular Expression
     * @param inText  the Text
     * @return true if a Text matches a Regular Expression
     */
    @Override
    public boolean IsRegEx(String inRegEx, String inText) {
        boolean retVal = false;
        try {
            // matches() requires the whole text to match, so "a+" against "aab" is false. An
            // invalid pattern or a null text throws, which is caught and reported as false.
            Pattern p = Pattern.compile(inRegEx);
            Matcher m = p.matcher(inText);
            retVal = m.matches();

        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Checks if the Question's Topic is visible on the screen
     *
     * @param inQuesIdx  Question order index
     * @param inTopicIdx Topic order index
     * @return true if the Question's Topic is visible on the screen
     */
    @Override
    public boolean IsTopicVisible(int inQuesIdx, int inTopicIdx) {
        // Both the question and the topic indexes are converted from 1-based to 0-based.
        return mSurvey.IsTopicVisible(inQuesIdx - 1, inTopicIdx - 1);
    }

    /**
     * Checks if the Question's Topic is a header
     *
     * @param inQuesIdx  Question order index
     * @param inTopicIdx Topic order index
     * @return true if the Question's Topic is a header
     */

    @Override
    public boolean IsTopicHeader(int inQuesIdx, int inTopicIdx) {
        return mSurvey.IsTopicHeader(inQuesIdx - 1, inTopicIdx - 1);
    }

    /**
     * Not supported on this platform
     *
     * @param inPropName Subject's Property's Name
     * @param inValue    Subject's Property's Value to check against
     * @return always false
     */
    @Override
    public boolean NotSubjectPropEquals(String inPropName, Object inValue) {
        return false;
    }

    /**
     * Returns the number of Answer-Choices of a Question that has Answers that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @return the number of Answer-Choices of a Question that has Answers that are written in advance
     */
    @Override
    public int NumOfChoices(int inQuesIdx) {
        // This counts all choice slots of the question, answered or not, and reads the answer
        // without an iteration ID. Question types not listed below, and any exception, give 0.
        int retVal = 0;
        try {
            int i = inQuesIdx - 1;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            switch (currQuesType) {
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                case eqtMassiveMultiSelect:
                    int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, null, false);

                    if (answerChoices != null)
                        retVal = answerChoices.length;
                    break;
                case eqtListSource:
                    // The list-source answer is returned through a RefObject out-parameter and
                    // read back after the call. A null result counts as 0 choices.
                    ListSourceAnswer valueDisplayOUT[] = null;
					RefObject<ListSourceAnswer[]> refValueDisplayOUT = new RefObject<ListSourceAnswer[]>(valueDisplayOUT);
					mSurvey.SubjectAnswerValueDisplay(i, null, refValueDisplayOUT);
					valueDisplayOUT = refValueDisplayOUT.argvalue;
                    if (valueDisplayOUT != null)
                        retVal = valueDisplayOUT.length;
                    break;
                case eqtMultiTopicsSelect:
                    int[][] answerMultiChoices = mSurvey.SubjectAnswerChoicesMultiIDs(i, null, false);

                    if (answerMultiChoices != null)
                        retVal = answerMultiChoices.length;
                    break;
                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                    int[] answerNumChoices = mSurvey.SubjectAnswerChoicesNumeric(i, null, false);

                    if (answerNumChoices != null)
                        retVal = answerNumChoices.length;
                    break;
                case eqtMultiNumeric:
                    double[] answerDecChoices = mSurvey.SubjectAnswerChoicesDecimal(i, null, false);

                    if (answerDecChoices != null)
                        retVal = answerDecChoices.length;
                    break;
                case eqtMultiText:
                    String[] answerStringChoices = mSurvey.SubjectAnswerChoicesString(i, null, false);

                    if (answerStringChoices != null)
                        retVal = answerStringChoices.length;
                    break;
            }
        } catch (Exception e) {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Returns the number of Choices selected of a Question that has Answer Choices that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @return the number of choices selected
     */
    @Override
    public int NumOfSelectedChoices(int inQuesIdx) {
        // A null iteration reads the answer without an iteration ID.
        return InnerNumOfSelectedChoices(inQuesIdx, null, null);
    }

    /**
     * Returns the number of Choices selected of a Question that has Answer Choices that are written in advance
     *
     * @param inQuesIdx Question Order Index
     * @param inIter    Iteration Index
     * @return the number of choices selected
     */
    @Override
    public int NumOfSelectedChoicesIter(int inQuesIdx, int inIter) {
        return InnerNumOfSelectedChoices(inQuesIdx, inIter, null);
    }

    int InnerNumOfSelectedChoices(int inQuesIdx, Integer inUserIterIdx, String inFullIteration) {
        int retVal = 0;
        // The iteration ID is resolved before the try, so an exception from GetIterID is not
        // converted to 0.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        try {
            int i = inQuesIdx - 1;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            switch (currQuesType) {
                // A single-choice answer is counted by its array length, so it gives 0 or 1
                // depending on whether an ID is stored.
                case eqtAmerican:
                    int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);

                    if (answerChoices != null)
                        retVal = answerChoices.length;
                    break;

                case eqtListSource:
                    ListSourceAnswer valueDisplayOUT[] = null;
					RefObject<ListSourceAnswer[]> refValueDisplayOUT = new RefObject<ListSourceAnswer[]>(valueDisplayOUT);
					mSurvey.SubjectAnswerValueDisplay(i, iterID, refValueDisplayOUT);
					valueDisplayOUT = refValueDisplayOUT.argvalue;
                    if (valueDisplayOUT != null)
                        retVal = valueDisplayOUT.length;
                    break;
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                case eqtMassiveMultiSelect:
                    answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, iterID, false);
                    // Only entries other than -1 count as selected, because -1 marks an unmatched
                    // or empty slot. For example, {4, -1, 7} gives 2.
                    if (answerChoices != null)
                        for (int x = 0; x < answerChoices.length; x++)
                            retVal += (answerChoices[x] == -1 ? 0 : 1);
                    break;

                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                    int[] answerNumeric = mSurvey.SubjectAnswerChoicesNumeric(i, iterID, false);
                    if (answerNumeric != null)
                        for (int x = 0; x < answerNumeric.length; x++)
                            retVal += (answerNumeric[x] == -1 ? 0 : 1);
                    break;

                case eqtMultiNumeric:
                    double[] answerDecimal = mSurvey.SubjectAnswerChoicesDecimal(i, iterID, false);
                    if (answerDecimal != null)
                        for (int x = 0; x < answerDecimal.length; x++)
                            retVal += (answerDecimal[x] == -99999 ? 0 : 1);
                    break;

                case eqtMultiText:
                    String[] answerString = mSurvey.SubjectAnswerChoicesString(i, iterID, false);
                    if (answerString != null)
                        for (int x = 0; x < answerString.length; x++)
                            retVal += DotNetToJavaStringHelper.isNullOrEmpty(answerString[x]) ? 0 : 1;
                    break;
            }
        } catch (Exception e) {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * @infodoc Returns True if AirPlane mode is on in device
     * @code-nosample
     */
    @Override
    public boolean getIsAirplaneModeEnabled() {
        return mSurvey.getIsAirplaneModeEnabled();
    }

    /**
     * @infodoc Returns True if Location Services is enabled on the device
     * @remarks  If this method retuns <b>false</b>, you may prompt the user to open Location Services using the following method: <br/><br/>
     Me.ShowLocationServicesSettings<br/><br/>
     * @code-nosample
     */
    @Override
    public boolean getIsLocationServicesEnabled() {
        return mSurvey.getIsLocationServicesEnabled();
    }

    /**
     * @infodoc Shows the Location Services settings
     * @remarks  More details can be found under the <b>getIsLocationServicesEnabled</b> method.
     * @code-nosample
     */
    @Override
    public void ShowLocationServicesSettings() {
        mSurvey.ShowLocationServicesSettings();
    }

    /**
     * @infodoc Attempt to open GPS automatically.
     */
    @Override
    public boolean OpenGPS() {
        return mSurvey.OpenGPS();
    }

    /**
     * @infodoc Opens a prompt (message-box) in runtime
     * @param inPrompt A String text for the prompt text
     */
    @Override
    public void Prompt(String inPrompt) {
        mSurvey.Prompt(inPrompt);
    }

    /**
     * @infodoc Opens a prompt (message-box) in runtime
     * @param inPrompt A DVar object
     */
    @Override
    public void Prompt(DVar inPrompt) {
        mSurvey.Prompt(inPrompt.ToString());
    }

    /**
     * The generator is created lazily and then shared by every Random call on this instance.
     */
    private Random getRandomGenerator() {
        if (mRand == null)
            mRand = new Random();
        return mRand;
    }

    /**
     * @infodoc Generates 0-Based random integer, has no relation to any question in the survey, easiest usage: i = Random(10)+1
     * @returns 0-Based random integer
     */
    @Override
    public final int Random(int inMax) {
        int retVal = 0;
        // Random.nextInt throws IllegalArgumentException when inMax is zero or negative. For inMax
        // 10 the result is 0 to 9, hence the Random(10)+1 idiom.
        retVal = getRandomGenerator().nextInt(inMax);
        // Each draw is traced with its bound and result.
        Trace("Random(inMax={0}) = {1}", DVar.Create(inMax), DVar.Create(retVal));
        return retVal;
    }

    /**
     * Randomizes the Question's Answer-Choices
     *
     * @param inQuesIdx Question Order
     * @return the new Order of the Answer Choices
     */
    @Override
    public int[] RandomizeAnswers(int inQuesIdx) {
        return RandomizeAnswers(inQuesIdx, null);
    }

    /**
     * Randomizes the Question's Answer-Choices
     *
     * @param inQuesIdx     Question Order
     * @param inRandomArray Part of the Question's Answer-Choices to Ranomize
     * @return the new Order of the Answer Choices
     */
    @Override
    public int[] RandomizeAnswers(int inQuesIdx, int[] inRandomArray) {
        // A null inRandomArray is what the one-argument overload passes.
        return mSurvey.RandomizeAnswers(inQuesIdx - 1, inRandomArray, false);
    }

    /**
     * Randomizes the Question's Topics
     *
     * @param inQuesIdx Question Order
     * @return the new Order of the Topics
     */
    @Override
    public int[] RandomizeTopics(int inQuesIdx) {
        return RandomizeTopics(inQuesIdx, null);
    }

    /**
     * Randomizes the Question's Topics
     *
     * @param inQuesIdx     Question Order
     * @param inRandomArray Part of the Question's Topics to Ranomize
     * @return the new Order of the Topics
     */
    @Override
    public int[] RandomizeTopics(int inQuesIdx, int[] inRandomArray) {
        // A null inRandomArray is what the one-argument overload passes.
        return mSurvey.RandomizeTopics(inQuesIdx - 1, inRandomArray, false);
    }

    /**
     * @infodoc Removes an attachment from the survey
     * @param inFile document parameter
     */
    @Override
    public void RemoveAttachment(String inFile) {
        // The fixed text is passed along with the file as the reason for removal.
        mSurvey.RemoveAttachment(inFile, "UserLogic removing attachment");
    }

    /**
     * @infodoc Removes an attachment by its friendly name
     * @param inName document parameter
     */
    @Override
    public void RemoveAttachmentByName(String inName) {
        String file = GetAttachmentByName(inName);
        // A name with no matching attachment (null or empty file) does nothing.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(file)) {
            RemoveAttachment(file);
        }
    }

    /**
     * @infodoc Resets a question
     * @param inQuesIdx document parameter
     */
    @Override
    public void ResetQuestion(int inQuesIdx) {
        mSurvey.ResetQuestion(inQuesIdx - 1);
    }

    @Override
    public boolean RunFile(String inFile, String inParams) {
        // Does nothing on this platform and always returns false.
        return false;
    }

    /**
     * @infodoc Runs a process
     * @param inFile   filename
     * @param inParams command line parameters
     */
    @Override
    public boolean RunProcess(String inFile, String inParams) {
        return mSurvey.RunProcess(inFile, inParams);
    }

    /**
     * @infodoc Sets answer to a question
     * @param inQuesIdx document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswer(int inQuesIdx, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, null, null, inValues);
    }

    /**
     * @infodoc  Sets answer to an iteration of a question
     * @param inQuesIdx document parameter
     * @param inIterIdx document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerIter(int inQuesIdx, int inIterIdx, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, inIterIdx, null, null, inValues);
    }

    /**
     * @infodoc  Sets answer to a question along with an additional answer
     * @param inQuesIdx document parameter
     * @param inData document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerWithAdditional(int inQuesIdx, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, null, inData, inValues);
    }

    /**
     * @infodoc  Sets answer to an iteration of a question along with an additional answer
     * @param inQuesIdx document parameter
     * @param inIterIdx document parameter
     * @param inData document parameter
     * @param inValues document parameter
     * @return true if the answer was set
     */
    @Override
    public final boolean SetAnswerWithAdditionalIter(int inQuesIdx, int inIterIdx, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, inIterIdx, null, inData, inValues);
    }

    /**
     * The iteration is resolved from the 1-based index and the answer flag is cleared at the
     * 0-based one. This always reports true.
     */
    private boolean ClearWasAnsweredInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration) {
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        mSurvey.ClearWasAnswered(inQuesIdx - 1, iterID);
        return true;
    }

    private boolean SetAnswerInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration, String inAdditionalData, DVar... inValues) {
        boolean retVal = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        int i = inQuesIdx - 1;
        // no values passed: clear the question

        if (inValues == null || inValues.length == 0) {
            mSurvey.ClearWasAnswered(i, iterID);
            retVal = true;
        }
        else {
            eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
            boolean isSingle = (inValues.length == 1);
            boolean isMutli = (inValues.length >= 0);
            boolean hasAnswer = false; // will be set to true if the values were parsed and assigned to the variables below
            double singleDecimal = 0;
            String singleTextInput = null;
            int[] multiChoiceID = null;
            int[] multiChoiceNum = null; // used for counters and matrix question types
            double[] multiChoiceDec = null;
            String[] multiChoiceString = null;
            switch (currQuesType) {
                case eqtAmerican:
                    if (isSingle) {
                        int ansIdx = GetAnswerIndexFromValue(i, inValues[0]);
                        if (ansIdx != -1) // -1 when the choice could not be found
                        {
                            // The index travels as text so that singleTextInput also serves as the
                            // "has a value" marker. It is parsed back to an int when the choice ID
                            // is written.
                            singleTextInput = Integer.toString(ansIdx);
                            hasAnswer = true;
                        }
                    }
                    break;

                case eqtNumeric:
                    if (isSingle) {
                        // GetAsType returns null when the value cannot be converted. In that case
                        // hasAnswer stays false and the failure is traced instead of written.
                        DVarDec val = (DVarDec) inValues[0].GetAsType(DVar.eVT.Deci);
                        if (val != null)
                        {
                            try {
                                // A failed cast is swallowed and leaves hasAnswer false.
                                singleDecimal = (Double) val.getValue();
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtYesNo:
                    if (isSingle) {
                        DVar val = inValues[0];
                        if (val instanceof DVarBool) {
                            // true maps to the answer at position 0 and false to position 1. An
                            // integer is used directly as the answer position. Any other DVar type
                            // leaves singleTextInput null, so the call is traced as a failure.
                            singleTextInput = mSurvey.GetAnswerCode(i, ((Boolean) val.getValue()).booleanValue() ? 0 : 1);
                        }
                        else if (val instanceof DVarInt) {
                            singleTextInput = mSurvey.GetAnswerCode(i, (Integer) val.getValue());
                        }

                        if (singleTextInput != null) {
                            hasAnswer = true;
                        }
                    }
                    break;

                case eqtFreeText:
                    if (isSingle) {
                        hasAnswer = true;
                        singleTextInput = inValues[0].toString();
                    }
                    break;

                case eqtNoQuestion:
                // These types take the first value's text as is. Any extra values are ignored,
                // because isSingle is not checked here.
                case eqtExpression: // any single solid data is allowed, skip any formatting
                    hasAnswer = true;
                    singleTextInput = inValues[0].toString();
                    break;

                case eqtScale:
                    if (isSingle) {
                        DVarInt val = (DVarInt) inValues[0].GetAsType(DVar.eVT.Int);
                        if (val != null)
                        {
                            try {
                                // A failed cast is swallowed and leaves hasAnswer false.
                                Integer scale = (Integer) val.getValue();
                                singleTextInput = scale.toString();
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtDateTime:
                    if (isSingle) {
                        DVarDateTime val = (DVarDateTime) inValues[0].GetAsType(DVar.eVT.DaTi);
                        if (val != null)
                        {
                            try {
                                Date det = mSurvey.FixTime((Date) val.getValue());
                                // .NET file time
                                singleTextInput = Long.toString(Utils.ToNETFileTime(det, true));
                                hasAnswer = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;

                case eqtListSource:
                case eqtMultiText:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceString = new String[inValues.length];
                        for (DVar var : inValues)
                        {
                            // Empty values are stored as "" so that each value keeps its position
                            // in the array.
                            multiChoiceString[idx++] = !DVar.IsNullOrEmpty(var) ? var.toString() : "";
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMultiNumeric:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceDec = new double[inValues.length];
                        for (DVar var : inValues)
                        {
                            Double val = DVar.SafeDec(var);
                            if (val != null)
                                multiChoiceDec[idx++] = val;
                            else
                                multiChoiceDec[idx++] = -99999;
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtCounters:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceNum = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            Integer val = DVar.SafeInt(var);
                            if (val != null)
                                multiChoiceNum[idx++] = val;
                            else
                                multiChoiceNum[idx++] = -1;
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMultiTopics:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceID = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            // A value with no matching choice keeps its slot, holding whatever
                            // GetAnswerIndexFromValue returned for it.
                            multiChoiceID[idx++] = GetAnswerIndexFromValue(i, var);
                        }
                        hasAnswer = true;
                    }
                    break;

                case eqtMatrix:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceNum = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            Integer val = DVar.SafeInt(var);
                            if (val != null)
                                multiChoiceNum[idx++] = val;
                            else {
                                RefObject<Integer> min = new RefObject<Integer>(0), max = new RefObject<Integer>(0);
                                mSurvey.GetRange(i, min, max);
                                // A missing matrix value is stored as the range maximum plus one,
                                // so it falls outside the valid codes. For a range of 1 to 5 an
                                // empty entry is written as 6.
                                multiChoiceNum[idx++] = max.argvalue + 1; // no value: use the code just past the range maximum
                            }
                        }
                        hasAnswer = true;
                    }
                    break;
                case eqtMultiSelect:
                case eqtRating:
                    if (isMutli) {
                        int idx = 0;
                        multiChoiceID = new int[inValues.length];
                        for (DVar var : inValues)
                        {
                            multiChoiceID[idx++] = GetAnswerIndexFromValue(i, var);
                        }
                        hasAnswer = true;
                    }
                    break;
            }

            if (hasAnswer) {
                // set the data into the struct
                if (currQuesType == eULQuestionType.eqtAmerican && singleTextInput != null) {
                    mSurvey.SetSubjectAnswerChoicesIDs(i, new int[]{Integer.parseInt(singleTextInput)}, inAdditionalData, iterID);
                    retVal = true;
                }
                else if (currQuesType == eULQuestionType.eqtNumeric) {
                    mSurvey.SetSubjectAnswerChoicesDecimal(i, new double[]{singleDecimal}, iterID);
                    retVal = true;
                }
                else {
                    // single values are set as a single string
                    if (isSingle && singleTextInput != null) {
                        mSurvey.SetSubjectAnswerData(i, singleTextInput, inAdditionalData, iterID);
                        retVal = true;
                    }
                }

                // This write runs after the single-value write above. The response type decides
                // which array is stored, not the question type, and only an array the switch above
                // actually built is written. A question whose response type has no matching array
                // gets no multi-value write.
                if (isMutli) {
                    switch (mSurvey.GetResponseType(i)) {
                        case MultiIDs:
                            if (multiChoiceID != null) {
                                mSurvey.SetSubjectAnswerChoicesIDs(i, multiChoiceID,inAdditionalData,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiNums:
                            if (multiChoiceNum != null) {
                                mSurvey.SetSubjectAnswerChoicesNumeric(i, multiChoiceNum,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiDecimals:
                            if (multiChoiceDec != null) {
                                mSurvey.SetSubjectAnswerChoicesDecimal(i,multiChoiceDec,iterID);
                                retVal = true;
                            }
                            break;
                        case MultiTexts:
                            if (multiChoiceString != null) {
                                mSurvey.SetSubjectAnswerChoicesString(i, multiChoiceString,iterID);
                                retVal = true;
                            }
                            break;
                        case ValueDisplay:
                            if (multiChoiceString != null) {
                                mSurvey.SetSubjectAnswerValueDisplay(i, multiChoiceString,inAdditionalData,iterID);
                                retVal = true;
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
            else {
                // Nothing is written when no value could be parsed for this question type. The
                // values are logged and false is returned.
                mSurvey.Trace(String.format("Could not set Answer of Question[%1$s] using Values[%2$s]", mSurvey.GetQuestionVarName(i), JoinDVarForDisplay(inValues)));
            } // if (hasAnswer)
        }
        return retVal;
    } // SetAnswerInner

    /**
     * Returns null for a null array. String values are quoted and null entries leave an empty
     * slot. For example, (Str a, Int 2, null) gives "a", 2, followed by a trailing comma and
     * space.
     */
    public static String JoinDVarForDisplay(DVar... inParams) {
		StringBuilder result = new StringBuilder();

		if (inParams == null)
			return null;

		for (int index=0; index<inParams.length; index++){
			if (index > 0)
				result.append(", ");
			if (inParams[index] != null)
			{
				if (inParams[index].getType() == DVar.eVT.Str)
				{
					result.append("\"").append(inParams[index]).append("\"");
				}
				else
				{
					result.append(inParams[index]);
				}
			}
		}

		return result.toString();
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswer(int inQuesIdx, String inValue, String inDisplay) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, null, null);
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @param inIteration document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswerIter(int inQuesIdx, String inValue, String inDisplay, int inIteration) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, inIteration, null);
    }

    /**
     * @infodoc This method adds an external-list answer to a List-Source question
     * @param inQuesIdx document parameter
     * @param inValue document parameter
     * @param inDisplay document parameter
     * @param inFullIteration document parameter
     * @returns Returns True if the answer was added to the specified question. It returns False if the specified question is not a List-Source type.
     * @code-nosample
     */
    @Override
    public boolean AddExternalListAnswerIter(int inQuesIdx, String inValue, String inDisplay, String inFullIteration) {
        return AddExternalListAnswerInner(inQuesIdx, inValue, inDisplay, null, inFullIteration);
    }

    private boolean AddExternalListAnswerInner(int inQuesIdx, String inValue, String inDisplay, Integer inUserIterIdx, String inFullIteration) {
        boolean result = false;
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        int i = inQuesIdx - 1;
        eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only List-Source questions accept external answers. Other types are left unchanged and
        // return false.
        if (currQuesType == eULQuestionType.eqtListSource) {
            mSurvey.AddSubjectAnswerValueDisplay(i, inValue, inDisplay, iterID);
            result = true;
        }
        return result;
    }

} // UserLogicImpl
