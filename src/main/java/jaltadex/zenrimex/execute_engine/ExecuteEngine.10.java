package jaltadex.zenrimex.execute_engine;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import java.util.ArrayList;

@SuppressWarnings({ "unused", "SpellCheckingInspection" })
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

    boolean mBlockEmuLog;
    //// <summary>
    //// Fits the specified position array to inFixedSize entries and places the non-movable items at their fixed positions
    //// </summary>
    public final int[] FixPositionArray(int[] inPositionArray, int[] inNonMovable, int inFixedSize, boolean inRotate) {
        int[] retVal = null;
        RefObject<Integer> cyclicKey = new RefObject<Integer>(null);
        // Any other length of inNonMovable skips all work, and null is returned.
        if ((inNonMovable == null || inNonMovable.length == inFixedSize)) {
            // Positioning array WAS Not specified
            if ((inPositionArray == null)) {
                // Create a default position array
                retVal = CreateRandomPositionArray(null, inFixedSize, 0, inRotate, cyclicKey);
            }
            else {
                retVal = inPositionArray;
            }
            // The array is shrunk by keeping only values below inFixedSize, in their original
            // order. Example: [3, 0, 4, 1, 2] with size 3 gives [0, 1, 2]. The array must be a
            // permutation of 0..n-1 so that exactly inFixedSize values survive. Otherwise newArray
            // overflows, or is left with trailing zeros.
            if (retVal.length > inFixedSize) {
                // Need to resize positioning array - remove irrelevant items,
                // but preserve relative order
                int idx = 0;
                int[] newArray = new int[inFixedSize];
                for (int i : retVal) {
                    if (i < inFixedSize) {
                        newArray[idx] = i;
                        idx++;
                    }
                }
                retVal = newArray;
            }
            else if (retVal.length < inFixedSize) {
                // Need to expand retVal
                int diff = inFixedSize - retVal.length;
                // The extra diff entries start at retVal.length, so the existing positions stay as
                // an unchanged prefix. Example: a length-3 array with size 5 gets two more entries
                // appended after the first three.
                int[] tempArr = CreateRandomPositionArray(null, diff, retVal.length, inRotate, cyclicKey);
                int[] newArray = new int[inFixedSize];
                System.arraycopy(retVal, 0, newArray, 0, retVal.length);
                System.arraycopy(tempArr, 0, newArray, retVal.length, tempArr.length);
                retVal = newArray;
            }
            // The clone keeps the caller's inPositionArray unchanged when retVal still refers to
            // it, which happens when no resize took place.
            if (inNonMovable != null) {
                // Non-movable items defined !!!
                retVal = retVal.clone();
                // Displaced values that are not non-movable ones
                ArrayList<Integer> leftOvers = new ArrayList<Integer>();
                // Free positions that held a non-movable value
                ArrayList<Integer> missing = new ArrayList<Integer>();
                // inNonMovable is indexed by position: -1 marks a free slot, and any other entry
                // is the value pinned to that slot. Example: retVal [0, 1, 2, 3] with inNonMovable
                // [-1, 3, -1, -1] gives [0, 3, 2, 1]. Value 3 moves to slot 1, the displaced 1
                // goes to leftOvers, and slot 3 is freed and later takes the 1.
                for (int i = 0; i < inFixedSize; i++) {
                    if (inNonMovable[i] != -1) {
                        // This item IS listed at this position
                        int currVal = retVal[i];
                        // Copy positioning as required
                        retVal[i] = inNonMovable[i];
                        // A displaced value that is itself pinned elsewhere is not kept as a
                        // leftover, since its own pin places it. Only unpinned values are reused
                        // to fill freed slots.
                        if (Utils.IndexOf(inNonMovable, currVal) == -1) {
                            // The current value is not a non-movable one,
                            // use it to fill missing spots
                            leftOvers.add(currVal);
                        }
                    }
                    else {
                        // Check that this item should not be non-movable but the retVal does not reflect that
                        if (Utils.IndexOf(inNonMovable, retVal[i]) != -1) {
                            // retVal contains a value IS in no-movable array !!!!!!!,
                            // MUST clean up retVal
                            missing.add(i);
                            // A pinned value found at a free slot would appear twice once its pin
                            // is applied. The slot is cleared to -1 and recorded so it can be
                            // refilled.
                            retVal[i] = -1;
                        }
                    }
                }
                if (missing.size() > 0) {
                    // Might have to fill retVal
                    if (inRotate && cyclicKey.argvalue != null) {
                        int valueIndex = 0;
                        // Will be using cyclic values based on the cyclicKey
                        int[] finalArr = new int[retVal.length];
                        // The array is rebuilt rather than patched. Pinned values stay in their
                        // slots, and every other slot takes the next value counting from cyclicKey
                        // modulo the length, skipping pinned values. Example: length 4, key 2,
                        // value 3 pinned at slot 1 gives [2, 3, 0, 1].
                        for (int index = 0; index < retVal.length; index++) {
                            if (retVal[index] != -1 && Utils.IndexOf(inNonMovable, retVal[index]) != -1) {
                                finalArr[index] = retVal[index];
                            }
                            else {
                                // Take the next cyclic value
                                int val = (cyclicKey.argvalue + (valueIndex++)) % retVal.length;
                                // This skips values that are pinned so none appears twice. It ends
                                // only if at least one unpinned value exists, which holds whenever
                                // a slot reaches this branch.
                                while (Utils.IndexOf(inNonMovable, val) != -1) {
                                    // This item also registered in non-movable
                                    val = (cyclicKey.argvalue + (valueIndex++)) % retVal.length;
                                }
                                finalArr[index] = val;
                            }
                        }
                        retVal = finalArr;
                    }
                    else {
                        // Use the rest of the items to fill the relative order but only those items
                        // NOT in the cancelled list
                        for (int i = 0; i < leftOvers.size(); i++) {
                            // Freed slots and leftovers are paired in the order they were found.
                            // This assumes a permutation, where each displaced unpinned value
                            // matches exactly one slot freed by a misplaced pinned value. If
                            // leftOvers is longer than missing, missing.get throws.
                            retVal[missing.get(i)] = leftOvers.get(i);
                        }
                    }
                }
            }
        }
        return retVal;
    }



    /**
     * Gets the string representation of the specified array. Returns the string in the following format: "i1, i2, ...,
     * in"
     */
    public static final <T> String GetArrAsString(T[] inArr) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string, the same as an empty array.
        if (inArr != null) {
            boolean isFirst = true;
            for (T i : inArr) {
                if (!isFirst) {
                    sb.append(", ");
                }
                else {
                    isFirst = false;
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the specified multi-dimensional array of integers as a string. Example: 1, 2, 3; 2, 3, 4
     */
    public static final String GetArrAsString(int[][] inArr) {
        StringBuilder sb = new StringBuilder();
        if (inArr != null) {
            boolean isFirstTopic = true;
            for (int[] topic : inArr) {
                boolean isFirstAnswer = true;
                if (!isFirstTopic) {
                    sb.append("; ");
                }
                else {
                    isFirstTopic = false;
                }
                // A null row still adds its "; " separator, so rows keep their positions. Example:
                // {1, 2}, null, {3} gives "1, 2; ; 3".
                if (topic != null) {
                    for (Integer choice : topic) {
                        if (!isFirstAnswer) {
                            sb.append(String.format("%1$s%2$s", ", ", choice));
                        }
                        else {
                            sb.append(choice);
                            isFirstAnswer = false;
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Gets the string representation of the specified array. Returns the string in the following format: "i1, i2, ...,
     * in"
     */
    @SuppressWarnings("UnusedAssignment")
    public static final String GetArrAsString(int[] inArr) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // A null array gives an empty string. Example: {4, 7, 9} gives "4, 7, 9".
        if (inArr != null) {
            for (int i : inArr) {
                if (!isFirst) {
                    sb.append(", ");
                }
                else {
                    isFirst = false;
                }
                sb.append(i);
            }
        }
        return sb.toString();
    }

    @Override
    public final void SetSubjectAnswerData(int inQuesIdx, String inData, String inAdditionalText, String inIteration) {
        // An unknown question index is ignored silently, and no answer is written.
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // true is passed here, unlike the lookup methods, which pass false.
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            switch (ques.getQuestionType()) {

                case eqtAmerican: {
                    // American data must be a plain integer answer index, or parseInt throws
                    // NumberFormatException. The index is stored as an answer ID, not as the index
                    // itself.
                    int idx = Integer.parseInt(inData);
                    sa.setIDAnswer(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(idx));
                    hasOtherSpec = true;
                    break;
                }
                // There is no break on purpose. MultiSelect enables additional text and then falls
                // through to the same choice parsing and index-to-ID translation as Rating and
                // MultiTopics.
                case eqtMultiSelect: {
                    hasOtherSpec = true;
                }
                case eqtRating:
                case eqtMultiTopics: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Integer[] choices = SubjectAnswer.SplitChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    choices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDsInteger(choices);
                    sa.setChoicesIDs(choices);
                    break;
                }
                case eqtStopper:
                case eqtMatrix:
                // These types store the parsed values as they are, with no index-to-ID
                // translation. This matches SubjectAnswerContainsChoiceNumeric, which also
                // compares without translating.
                case eqtCounters: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Integer[] choices = SubjectAnswer.SplitChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setChoicesIDs(choices);

                    break;
                }
                case eqtMultiText: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    String[] choices = SubjectAnswer.SplitStrChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setStringChoices(choices);
                    break;
                }
                case eqtMultiNumeric: {
                    int num = 0;
                    RefObject<Integer> numRef = new RefObject<Integer>(num);
                    Double[] choices = SubjectAnswer.SplitDecChoices(inData, numRef);
                    num = numRef.argvalue.intValue();
                    sa.setChoicesDec(choices);
                    break;
                }
                case eqtMultiTopicsSelect: {
                    RefObject<Integer> outHighNum = new RefObject<Integer>(null);
                    RefObject<Integer> outLowNum = new RefObject<Integer>(null);
                    Integer[][] choices = SubjectAnswer.SplitChoicesMulti(inData, outHighNum, outLowNum);
                    choices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDsInteger(choices);
                    sa.setChoicesMultiIDs(choices);

                    break;
                }
                case eqtListSource: {
                    sa.setValueDisplay(new SubjectAnswer.ValueDisplays(inData));
                    // Only the first answer decides whether a list source accepts additional text.
                    // An empty answer list never does.
                    if (ques.getLogicQuestion().getAnswers().size() > 0) {
                        if (ques.getLogicQuestion().getAnswers().get(0).getIsOtherSpecify()) {
                            // Open-ended list - copy additional text
                            hasOtherSpec = true;
                        }
                        else {
                            hasOtherSpec = false;
                        }
                    }
                    else {
                        hasOtherSpec = false;
                    }
                    break;
                }
                default: {
                    sa.setTextAnswer(inData);
                    break;
                }
            }
            DoEmulatorMessage(ques, inIteration, "SetAnswer DATA = " + sa.getTextAnswer());
            // Additional text is stored only for American, MultiSelect and open-ended ListSource
            // questions. A null inAdditionalText leaves the existing text untouched.
            if (hasOtherSpec) {
                if (inAdditionalText != null) {
                    sa.setAdditionalText(inAdditionalText, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
                }
            }
            if (ques.getLogicQuestion().getIsTopicsQuestion()) {
                sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
            }
            // The answer is marked as set only after all its fields are filled, so the flag never
            // covers a half-written answer.
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
        }
    }





    // Like the other SubjectAnswerContains methods, this returns false for an unknown question, an
    // answer that fails validation, or a question type not listed in the switch.
    @Override
    public final boolean SubjectAnswerContainsValueDisplay(int inQuesIdx, String inValue, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtListSource: {
                        // Three lookups run in order: a stored value display, then an
                        // other-specify key, then the value read as an answer coding.
                        retVal = sa.getValueDisplay().ExistValueDisplay(inValue);
                        if (!retVal) {
                            retVal = sa.getValueDisplay().ExistValueDisplayOtherSpecifyKey(inValue);
                            if (!retVal) {
                                // User provides VALUE
                                // Interpret the value as an answer coding and look it up
                                double coding = -1;
                                boolean tryParse = false;
                                try {
                                    // Text that does not parse as a number leaves tryParse false,
                                    // so the coding lookup is skipped and the result stays false.
                                    coding = Double.parseDouble(inValue);
                                    tryParse = true;
                                }
                                catch (Exception ignored) {

                                }
                                if (tryParse) {
                                    RefObject<Answer> answer = new RefObject<Answer>(null);
                                    ques.getLogicQuestion().getAnswers().FindByCoding(coding, answer);
                                    if (answer.argvalue != null) {
                                        // A coding match counts only if that answer ID holds
                                        // other-specify data in the stored value display.
                                        retVal = sa.getValueDisplay().ExistValueDisplayOtherSpecify(answer.argvalue.getID());
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public final boolean SubjectAnswerContainsChoiceID(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtRating:
                    case eqtMultiSelect:
                    case eqtMultiTopics: {
                        // inChoice is an answer index and is translated to an answer ID before the
                        // lookup.
                        retVal = sa.ExistChoiceID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                    case eqtMultiTopicsSelect: {
                        retVal = sa.ExistChoiceMultiID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                    case eqtAmerican: {
                        int i = ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice);
                        // An empty answer never matches, even if its stored ID equals the
                        // translated choice.
                        if (sa.IsEmpty()) {
                            retVal = false;
                        }
                        else {
                            retVal = (sa.getIDAnswer() == i);
                        }
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Tests if the subject answer contains the specified choice ID for the inTopicIdx topic
     *
     * @param inQuesIdx question index
     * @param inTopicIdx topic index
     * @param inChoice choice index
     * @param inIteration iteration of the subject answer
     */
    @Override
    public boolean SubjectAnswerContainsChoiceMultiIDs(int inQuesIdx, int inTopicIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect: {
                        // Only the given topic is searched. The overload without inTopicIdx
                        // searches every topic.
                        retVal = sa.ExistChoiceMultiIDForTopicIndex(inTopicIdx, ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Tests if the subject answer contains the specified choice ID in any topic
     *
     * @param inQuesIdx question index
     * @param inChoice choice index
     * @param inIteration iteration of the subject answer
     */
    @Override
    public boolean SubjectAnswerContainsChoiceMultiIDs(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect:
                        retVal = sa.ExistChoiceMultiID(ques.getLogicQuestion().TranslateAnswerIndexToAnswerID(inChoice));
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified choice. Works for Matrix, Counters and Scale
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceNumeric(int inQuesIdx, int inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtCounters:
                    case eqtMatrix:
                    case eqtScale: {
                        // The choice is compared as is, without translating it to an answer ID
                        retVal = sa.ExistChoiceNum(inChoice);
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified choice as decimal.
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceDecimal(int inQuesIdx, double inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa,ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtNumeric:
                        // The values are compared as exact doubles, so a value differing only by
                        // rounding does not match. An empty answer never matches.
                        if (sa.IsEmpty() || (inChoice != sa.getDecAnswer())) {
                            // Either Empty, or mismatch
                            retVal = false;
                        }
                        else {
                            retVal = true;
                        }
                        break;
                    case eqtMultiNumeric:
                        retVal = sa.ExistChoiceDec(inChoice);
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Checks if the subjectanswer contains the specified string value. Works for MultiText and FreeText
     *
     * @param inQuesIdx - Question index
     * @param inIteration - Iteration(flat) index
     */
    @Override
    public final boolean SubjectAnswerContainsChoiceString(int inQuesIdx, String inChoice, String inIteration) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiText:
                        retVal = sa.ExistChoiceString(inChoice);
                        break;
                    case eqtFreeText:
                        retVal = DotNetToJavaStringHelper.stringsEqual(sa.getTextAnswer(), inChoice);
                        break;
                }
            }
        }
        return retVal;
    }

    /**
     * Sets the answer visible/invisible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Answer index (-1 = for all answers)
     * @param inVisible Visibility
     */
    @Override
    public final void SetAnserVisible(int inQuesIdx, int inAnsIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            ques.SetVisibleAnswer(inAnsIdx, inVisible);
            if (inVisible) {
                // -1 applies to all answers. Messages use one-based numbers, so inAnsIdx 0 logs as
                // "Showing answer 1".
                if (inAnsIdx == -1) {
                    DoEmulatorMessage(ques, "Showing all answers");
                }
                else {
                    DoEmulatorMessage(ques, "Showing answer " + Integer.toString(inAnsIdx + 1));
                }
            }
            else {
                if (inAnsIdx == -1) {
                    DoEmulatorMessage(ques, "Hiding all answers");
                }
                else {
                    DoEmulatorMessage(ques, "Hiding answer " + Integer.toString(inAnsIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the answer is visible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Answer index (-1 = for all)
     */
    @Override
    public final boolean IsAnswerVisible(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // -1 asks whether every answer is visible, not whether any is. Use AnyAnswerVisible
            // for that.
            if (inAnsIdx == -1) {
                retVal = ques.AllAnswersVisible();
            }
            else {
                retVal = ques.IsAnswerVisible(inAnsIdx);
            }
        }
        return retVal;
    }

    /**
     * Test if spectified answer is a header
     */
    @Override
    public final boolean IsAnswerHeader(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.IsAnswerHeader(inAnsIdx);
        }
        return retVal;
    }

    @Override
    public final boolean AnyAnswerVisible(int inQuesIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.AnyAnswerVisible();
        }
        return retVal;
    }

    /**
     * Allows to temporarily disable the emulator log of {@link #DoEmulatorMessage}.
     *
     * @param inBlock true to block the emulator log
     */
    public void BlockEmuLog(boolean inBlock) {
        // This flag is kept on the engine until reset, so every later emulator message sees it,
        // not just the next one.
        mBlockEmuLog = inBlock;
    }

    /**
     * Sets topic visibility
     *
     * @param inQuesIdx Question index
     * @param inTopicIdx Topic index(-1 for all)
     * @param inVisible Visibility
     */
    @Override
    public final void SetTopicVisible(int inQuesIdx, int inTopicIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            ques.SetVisibleTopic(inTopicIdx, inVisible);
            if (inVisible) {
                if (inTopicIdx == -1) {
                    DoEmulatorMessage(ques, "Showing all topics");
                }
                else {
                    DoEmulatorMessage(ques, "Showing topic " + Integer.toString(inTopicIdx + 1));
                }
            }
            else {
                if (inTopicIdx == -1) {
                    DoEmulatorMessage(ques, "Hiding all topics");
                }
                else {
                    DoEmulatorMessage(ques, "Hiding topic " + Integer.toString(inTopicIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the topic is marked visible
     *
     * @param inQuesIdx Question index
     * @param inAnsIdx Topic index (-1 = for all)
     */
    @Override
    public final boolean IsTopicVisible(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // -1 asks whether every topic is visible, while AnyTopicVisible checks for at least
            // one.
            if (inAnsIdx == -1) {
                retVal = ques.AllTopicsVisible();
            }
            else {
                retVal = ques.IsTopicVisible(inAnsIdx);
            }
        }
        return retVal;
    }

    /**
     * Sets topic answer visibility
     *
     * @param inQuesIdx Question index
     * @param inTopicIdx Topic index
     * @param inAnswerIdx Answer index (-1 = for all answers)
     */
    @Override
    public void SetTopicAnswerVisible(int inQuesIdx, int inTopicIdx, int inAnswerIdx, boolean inVisible) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            ques.SetTopicAnswerVisible(inTopicIdx, inAnswerIdx, inVisible,false);
            if (inVisible) {
                if (inAnswerIdx == -1) {
                    // Both indexes are shown one-based. Topic 0, answer 2 logs as "topic 1 answer
                    // 3".
                    DoEmulatorMessage(ques, String.format("Showing all topic %1$s answers", inTopicIdx + 1));
                }
                else {
                    DoEmulatorMessage(ques, String.format("Showing topic %1$s answer %2$s", inTopicIdx + 1, inAnswerIdx + 1));
                }
            }
            else {
                if (inAnswerIdx == -1) {
                    DoEmulatorMessage(ques, String.format("Hiding all topic %1$s answers", inTopicIdx + 1));
                }
                else {
                    DoEmulatorMessage(ques, String.format("Hiding topic %1$s answer %2$s", inTopicIdx + 1, inAnswerIdx + 1));
                }
            }
        }
    }

    /**
     * Checks if the specified topic answer is visible
     */
    @Override
    public boolean IsTopicAnswerVisible(int inQuesIdx, int inTopicIdx, int inAnswerIdx) {

        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            retVal = ques.IsTopicAnswerVisible(inTopicIdx, inAnswerIdx);
        }
        return retVal;
    }

    @Override
    public final boolean IsTopicHeader(int inQuesIdx, int inAnsIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal = ques.IsTopicHeader(inAnsIdx);
        }
        return retVal;
    }

    @Override
    public final boolean AnyTopicVisible(int inQuesIdx) {
        boolean retVal = false;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if ((ques != null)) {
            retVal = ques.AnyTopicVisible();
        }
        return retVal;
    }

    /**
     * Returns the type of the answer data of the specified question: Integer for American and Scale questions,
     * double or Integer for Numeric questions depending on whether floats are allowed, String otherwise.
     *
     * @param inQuesIdx Zero based question index
     */
    public final Class GetTypeOfAnswer(int inQuesIdx) {
        // null is returned when no question has this index.
        Class retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            switch (ques.getLogicQuestion().getQuestionType()) {
                case eqtAmerican:
                case eqtScale:
                    retVal = Integer.class;
                    break;
                case eqtNumeric:
                    // Double.TYPE is the primitive double class, while the integer cases return
                    // the boxed Integer.class. A caller comparing against Double.class will not
                    // match.
                    if (ques.getLogicQuestion().mAllowFloat)
                        retVal = Double.TYPE;
                    else
                        retVal = Integer.class;
                    break;
                default:
                    retVal = String.class;
                    break;
            }
        }
        return retVal;
    }
}
