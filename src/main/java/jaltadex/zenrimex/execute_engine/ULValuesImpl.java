package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IULValues;

import java.util.ArrayList;

/** Implement the IULValues interface. Returns a responses by optional user logic value criteria */
public class ULValuesImpl implements IULValues {
    /**
     * One shared handler serves every enumeration. The checker and the result list travel in the
     * varargs, so the handler keeps no per-call state. Callers must pass them in this order: the
     * checker first, then the list.
     */
    ExecuteEngine.IQuestionIteratorHandler mEnumHandler = new ExecuteEngine.IQuestionIteratorHandler() {
        @Override
        public boolean Exec(ExecuteQuestion inQuestion, Object... o) {
            // These casts rely on EnumQuestions forwarding the extra arguments unchanged and in
            // the order they were given.
            ULValueChecker check = (ULValueChecker) o[0];
            ArrayList<Integer> retVal = (ArrayList<Integer>) o[1];
            if (inQuestion != null) {
                // Null questions are skipped. The return value is true whether or not the question
                // matched.
                if (check.Validate(inQuestion.getLogicQuestion().getULValue(), inQuestion.getLogicQuestion().getULValueInt(), inQuestion.getLogicQuestion().getULValueDec())) {
                    // Internal question indices are 0-based and user logic indices are 1-based, so
                    // internal index 4 is reported as question 5.
                    retVal.add(inQuestion.getmIdx() + 1);
                }
            }
            return true;
        }
    };

    /** Ctor */
    public ULValuesImpl(ExecuteEngine inEngine) {
        mEngine = inEngine;
    }

    /** Returns the questions idx for the questions that meet the specified user logic criteria. (Match all criteria) */
    @Override
    public final int[] GetQuesByULValueAll(boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ULValueChecker check = new ULValueChecker(true, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
        mEngine.EnumQuestions(mEnumHandler, check, retVal);
        return Utils.ToIntArray(retVal);
    }

    /** Returns the questions idx for the questions that meet at least one of the specified user logic criteria. (Match any of criteria) */
    @Override
    public final int[] GetQuesByULValueAny(boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ULValueChecker check = new ULValueChecker(false, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
        mEngine.EnumQuestions(mEnumHandler, check, retVal);
        return Utils.ToIntArray(retVal);
    }

    /** Return the idx of the answers for the give question that matches according to the criteria */
    @Override
    public final int[] GetQuesAnsByULValueAll(int inQuestionIdx, boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        // The caller's question index is 1-based. Question 3 is looked up as internal index 2. An
        // unknown question yields an empty array rather than an error.
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            ULValueChecker check = new ULValueChecker(true, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
            Answer[] answers = null;
            int[] order = null;
            boolean flag = false;
            {
                // The wrappers carry the out-parameters of GetOriginalAnswerOrder. The results are
                // read back from argvalue right after the call. Only the answers are used
                // afterwards.
                RefObject<Answer[]> answersRef = new RefObject<Answer[]>(answers);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalAnswerOrder(answersRef, orderRef, flagRef);
                answers = answersRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Answer ans : answers) {
                if (check.Validate(ans.getULValue(), ans.getULValueInt(), ans.getULValueDec())) {
                    // Answer indices are reported 1-based, and in the order the answers array
                    // gives them.
                    retVal.add(ans.getIndex() + 1);
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Return the idx of the answers for the give question that matches according to the criteria */
    @Override
    public final int[] GetQuesAnsByULValueAny(int inQuestionIdx, boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            ULValueChecker check = new ULValueChecker(false, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
            Answer[] answers = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Answer[]> answersRef = new RefObject<Answer[]>(answers);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalAnswerOrder(answersRef, orderRef, flagRef);
                answers = answersRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Answer ans : answers) {
                if (check.Validate(ans.getULValue(), ans.getULValueInt(), ans.getULValueDec())) {
                    retVal.add(ans.getIndex() + 1);
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Return the idx of the topic for the give question that matches according to the criteria */
    @Override
    public final int[] GetQuesTopByULValueAll(int inQuestionIdx, boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            ULValueChecker check = new ULValueChecker(true, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
            Topic[] topics = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Topic[]> topicsRef = new RefObject<Topic[]>(topics);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                // Topics follow the same out-parameter and 1-based index rules as answers.
                ques.GetOriginalTopicOrder(topicsRef, orderRef, flagRef);
                topics = topicsRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Topic top : topics) {
                if (check.Validate(top.getULValue(), top.getULValueInt(), top.getULValueDec())) {
                    retVal.add(top.getIndex() + 1);
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Return the idx of the topic for the give question that matches according to the criteria */
    @Override
    public final int[] GetQuesTopByULValueAny(int inQuestionIdx, boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
        ArrayList<Integer> retVal = new ArrayList<>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            ULValueChecker check = new ULValueChecker(false, inIncludeBlanks, inStringFilter, inIntFilter, inDecFilter);
            Topic[] topics = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Topic[]> topicsRef = new RefObject<Topic[]>(topics);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalTopicOrder(topicsRef, orderRef, flagRef);
                topics = topicsRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Topic top : topics) {
                if (check.Validate(top.getULValue(), top.getULValueInt(), top.getULValueDec())) {
                    retVal.add(top.getIndex() + 1);
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Returns the user logic string value of the given question */
    @Override
    public final String GetQuesULStr(int inQuestionIdx) {
        String retVal = "";
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            // When the question is not found, "" is returned, so a missing question and an empty
            // value look the same.
            retVal = ques.getLogicQuestion().getULValue();
        }
        return retVal;
    }

    /** Returns the user logic int value of the given question */
    @Override
    public final int GetQuesULInt(int inQuestionIdx) {
        // The -1 default cannot be told apart from a stored value of -1.
        int retVal = -1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            retVal = ques.getLogicQuestion().getULValueInt();
        }
        return retVal;
    }

    /** Returns the user logic decimal value of the given question */
    @Override
    public final double GetQuesULDec(int inQuestionIdx) {
        // The -1.0 default cannot be told apart from a stored value of -1.0.
        double retVal = -1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            retVal = ques.getLogicQuestion().getULValueDec();
        }
        return retVal;
    }

    /** Returns the user logic string value of the selected answers of the given question */
    @Override
    public final String[] GetSelectedAnsULStr(int inQuestionIdx) {
        // The selected answers are read through the user logic accessor and passed on as an index
        // filter for GetAllAnsULStr; with none selected there is no value.
        int[] ans = this.mEngine.getUserAccesiableUserLogic().GetAnswers(inQuestionIdx);
        return ans.length > 0 ? GetAllAnsULStr(inQuestionIdx, ans) : new String[0];
    }

    /** Returns the user logic int value of the selected answers of the given question */
    @Override
    public final int[] GetSelectedAnsULInt(int inQuestionIdx) {
        int[] ans = this.mEngine.getUserAccesiableUserLogic().GetAnswers(inQuestionIdx);
        return ans.length > 0 ? GetAllAnsULInt(inQuestionIdx, ans) : new int[0];
    }

    /** Returns the user logic decimal value of the selected answers of the given question */
    @Override
    public final double[] GetSelectedAnsULDec(int inQuestionIdx) {
        int[] ans = this.mEngine.getUserAccesiableUserLogic().GetAnswers(inQuestionIdx);
        return ans.length > 0 ? GetAllAnsULDec(inQuestionIdx, ans) : new double[0];
    }

    /** Returns the user logic string value of the indicated answer of the given question */
    @Override
    public final String GetAnsULStr(int inQuestionIdx, int inAnswerIdx) {
        String retVal = "";
        inAnswerIdx = inAnswerIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Answer answer = null;
            RefObject<Answer> tempRef_answer = new RefObject<Answer>(answer);
            blnTempVar = ques.getAnswers().FindByIndex(inAnswerIdx, tempRef_answer) != -1;
            answer = tempRef_answer.argvalue;
            if (blnTempVar) {
                retVal = answer.getULValue();
            }
        }
        return retVal;
    }

    /** Returns the user logic int value of the indicated answer of the given question */
    @Override
    public final int GetAnsULInt(int inQuestionIdx, int inAnswerIdx) {
        int retVal = -1;
        inAnswerIdx = inAnswerIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Answer answer = null;
            RefObject<Answer> tempRef_answer = new RefObject<Answer>(answer);
            blnTempVar = ques.getAnswers().FindByIndex(inAnswerIdx, tempRef_answer) != -1;
            answer = tempRef_answer.argvalue;
            if (blnTempVar) {
                retVal = answer.getULValueInt();
            }
        }
        return retVal;
    }

    /** Returns the user logic decimal value of the indicated answer of the given question */
    @Override
    public final double GetAnsULDec(int inQuestionIdx, int inAnswerIdx) {
        double retVal = -1;
        inAnswerIdx = inAnswerIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Answer answer = null;
            RefObject<Answer> tempRef_answer = new RefObject<Answer>(answer);
            blnTempVar = ques.getAnswers().FindByIndex(inAnswerIdx, tempRef_answer) != -1;
            answer = tempRef_answer.argvalue;
            if (blnTempVar) {
                retVal = answer.getULValueDec();
            }
        }
        return retVal;
    }

    /** Returns the user logic string value for all or for the indicated ans of the given question */
    @Override
    public final String[] GetAllAnsULStr(int inQuestionIdx, int... inIndices) {
        ArrayList<String> retVal = new ArrayList<String>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Answer[] answers = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Answer[]> answersRef = new RefObject<Answer[]>(answers);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalAnswerOrder(answersRef, orderRef, flagRef);
                answers = answersRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Answer ans : answers) {
                // A null or empty index list selects every answer. Otherwise an answer is kept
                // when its 1-based index appears in the list. The output follows the answers
                // array, not the order of inIndices, and listing an index twice does not repeat
                // its value.
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, ans.getIndex() + 1) != -1) {
                    retVal.add(ans.getULValue());
                }
            }
        }
        // The result has one entry per selected answer. It is empty when the question is unknown.
        return retVal.toArray(new String[retVal.size()]);
    }

    /** Returns the user logic int value for all or for the indicated ans of the given question */
    @Override
    public final int[] GetAllAnsULInt(int inQuestionIdx, int... inIndices) {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Answer[] answers = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Answer[]> answersRef = new RefObject<Answer[]>(answers);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalAnswerOrder(answersRef, orderRef, flagRef);
                answers = answersRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Answer ans : answers) {
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, ans.getIndex() + 1) != -1) {
                    retVal.add(ans.getULValueInt());
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Returns the user logic decimal value for all or for the indicated ans of the given question */
    @Override
    public final double[] GetAllAnsULDec(int inQuestionIdx, int... inIndices) {
        ArrayList<Double> retVal = new ArrayList<Double>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Answer[] answers = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Answer[]> answersRef = new RefObject<Answer[]>(answers);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalAnswerOrder(answersRef, orderRef, flagRef);
                answers = answersRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Answer ans : answers) {
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, ans.getIndex() + 1) != -1) {
                    retVal.add(ans.getULValueDec());
                }
            }
        }
        return Utils.ToDoubleArray(retVal);
    }

    /** Returns the user logic string value of the indicated topic of the given question */
    @Override
    public final String GetTopicULStr(int inQuestionIdx, int inTopicIdx) {
        String retVal = "";
        inTopicIdx = inTopicIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Topic topic = null;
            RefObject<Topic> tempRef_topic = new RefObject<Topic>(topic);
            blnTempVar = ques.getTopics().FindByIndex(inTopicIdx, tempRef_topic) != -1;
            topic = tempRef_topic.argvalue;
            if (blnTempVar) {
                retVal = topic.getULValue();
            }
        }
        return retVal;
    }

    /** Returns the user logic int value of the indicated topic of the given question */
    @Override
    public final int GetTopicULInt(int inQuestionIdx, int inTopicIdx) {
        int retVal = -1;
        inTopicIdx = inTopicIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Topic topic = null;
            RefObject<Topic> tempRef_topic = new RefObject<Topic>(topic);
            blnTempVar = ques.getTopics().FindByIndex(inTopicIdx, tempRef_topic) != -1;
            topic = tempRef_topic.argvalue;
            if (blnTempVar) {
                retVal = topic.getULValueInt();
            }
        }
        return retVal;
    }

    /** Returns the user logic decimal value of the indicated topic of the given question */
    @Override
    public final double GetTopicULDec(int inQuestionIdx, int inTopicIdx) {
        double retVal = -1;
        inTopicIdx = inTopicIdx - 1;
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            boolean blnTempVar = false;
            Topic topic = null;
            RefObject<Topic> tempRef_topic = new RefObject<Topic>(topic);
            blnTempVar = ques.getTopics().FindByIndex(inTopicIdx, tempRef_topic) != -1;
            topic = tempRef_topic.argvalue;
            if (blnTempVar) {
                retVal = topic.getULValueDec();
            }
        }
        return retVal;
    }

    /** Returns the user logic string value for all or for the indicated topics */
    @Override
    public final String[] GetAllTopULStr(int inQuestionIdx, int... inIndices) {
        ArrayList<String> retVal = new ArrayList<String>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Topic[] topics = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Topic[]> topicsRef = new RefObject<Topic[]>(topics);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalTopicOrder(topicsRef, orderRef, flagRef);
                topics = topicsRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Topic top : topics) {
                // The same selection rule applies to topics: no indices means all topics, and
                // otherwise 1-based indices are matched against getIndex() + 1.
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, top.getIndex() + 1) != -1) {
                    retVal.add(top.getULValue());
                }
            }
        }
        return retVal.toArray(new String[retVal.size()]);
    }

    /** Returns the user logic int value for all or for the indicated topics */
    @Override
    public final int[] GetAllTopULInt(int inQuestionIdx, int... inIndices) {
        ArrayList<Integer> retVal = new ArrayList<Integer>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Topic[] topics = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Topic[]> topicsRef = new RefObject<Topic[]>(topics);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalTopicOrder(topicsRef, orderRef, flagRef);
                topics = topicsRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Topic top : topics) {
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, top.getIndex() + 1) != -1) {
                    retVal.add(top.getULValueInt());
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }

    /** Returns the user logic decimal value for all or for the indicated topics */
    @Override
    public final double[] GetAllTopULDec(int inQuestionIdx, int... inIndices) {
        ArrayList<Double> retVal = new ArrayList<Double>();
        ExecuteQuestion ques = mEngine.GetQuestionByIdx(inQuestionIdx - 1);
        if (ques != null) {
            Topic[] topics = null;
            int[] order = null;
            boolean flag = false;
            {
                RefObject<Topic[]> topicsRef = new RefObject<Topic[]>(topics);
                RefObjectIntArray orderRef = new RefObjectIntArray(order);
                RefObject<Boolean> flagRef = new RefObject<Boolean>(flag);
                ques.GetOriginalTopicOrder(topicsRef, orderRef, flagRef);
                topics = topicsRef.argvalue;
                order = orderRef.argvalue;
                flag = flagRef.argvalue;
            }
            for (Topic top : topics) {
                if (inIndices == null || inIndices.length == 0 || Utils.IndexOf(inIndices, top.getIndex() + 1) != -1) {
                    retVal.add(top.getULValueDec());
                }
            }
        }
        return Utils.ToDoubleArray(retVal);
    }

    /**
     * Holds one query's filters and match mode, and decides whether a single string, int and
     * decimal value triple passes them.
     */
    private static class ULValueChecker {
        /** String values to filter */
        private ArrayList<String> mStringValues = new ArrayList<String>();
        /** Int values to filter */
        private ArrayList<Integer> mIntValues = new ArrayList<Integer>();
        /** dec values to filter */
        private ArrayList<Double> mDecValues = new ArrayList<Double>();
        /** Include also blank values */
        private boolean mIncludeBlanks;
        /** Match all or any */
        private boolean mAll;

        /**
         * inAll chooses AND across the three kinds (and across string entries) over OR.
         * inIncludeBlanks lets blank values pass any kind that has filters.
         */
        public ULValueChecker(boolean inAll, boolean inIncludeBlanks, DVar[] inStringFilter, DVar[] inIntFilter, DVar[] inDecFilter) {
            mAll = inAll;
            mIncludeBlanks = inIncludeBlanks;
            // A null filter array throws a NullPointerException in these loops, so callers pass an
            // empty array to skip a kind. Entries that GetAsType cannot convert (it returns null)
            // are dropped. A filter made only of such entries therefore behaves like no filter of
            // that kind.
            for (DVar var : inStringFilter) {
                DVar dString = var.GetAsType(DVar.eVT.Str);
                if (dString != null) {
                    mStringValues.add(dString.toString().toUpperCase());
                }
            }
            for (DVar var : inIntFilter) {
                DVar dInt = var.GetAsType(DVar.eVT.Int);
                if (dInt != null) {
                    mIntValues.add(dInt.ToInt());
                }
            }
            for (DVar var : inDecFilter) {
                DVar dDec = var.GetAsType(DVar.eVT.Deci);
                if (dDec != null) {
                    mDecValues.add(dDec.ToDec());
                }
            }
        }

        /** Check if the given values meet the configured criteria */
        public final boolean Validate(String inULValueString, int inULValueInt, double inULValueDec) {
            // Start treat the string checks
            boolean retValStr;
            // Null and empty both become "", so they count as blank. Any other value is trimmed
            // and upper-cased before it is compared, so " ab|cd " becomes "AB|CD".
            String ulValStr = DotNetToJavaStringHelper.isNullOrEmpty(inULValueString) ? "" : inULValueString.trim().toUpperCase();
            if (this.mStringValues.size() > 0) {
                // With blanks included, an empty string passes the string check in both modes,
                // before any comparison is made.
                if (ulValStr.equals("") && this.mIncludeBlanks) {
                    // Empty, and include blanks....
                    retValStr = true;
                } else if (this.mAll) {
                    // All mode starts as a match and stops at the first filter value that is
                    // missing from the parts.
                    retValStr = true;
                    // Must match all ho values
                    String[] split = ulValStr.split("[|]", -1);
                    for (String val : this.mStringValues) {
                        if (Utils.IndexOf(split, val) == -1) {
                            retValStr = false;
                            break;
                        }
                    }
                } else {
                    // Match any
                    if (ulValStr.equals("") || inULValueString.indexOf('|') == -1) {
                        // The empty check comes first so that a null original string is never
                        // dereferenced. A value without a pipe must equal one filter entry as a
                        // whole. Note the pipe test reads the untrimmed original, while the
                        // comparison uses the trimmed, upper-cased copy.
                        retValStr = this.mStringValues.contains(ulValStr);
                    } else {
                        retValStr = true;
                        // Enough that one of the values matches
                        String[] split = ulValStr.split("[|]", -1);
                        for (String split_loopVariable : split) {
                            String val = split_loopVariable.trim();
                            retValStr = this.mStringValues.contains(val);
                            if (retValStr) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // No string values to check... default follows the match mode
                retValStr = this.mAll;
            }

            // Handle the Int values checks
            boolean retValInt;
            if (this.mIntValues.size() > 0) {
                // The int value 0 is the blank marker. With blanks included, 0 matches even if it
                // is not in the filter. Without blanks, 0 matches only when it is listed.
                if (inULValueInt == 0 && this.mIncludeBlanks) {
                    // Empty, and include blanks....
                    retValInt = true;
                } else {
                    retValInt = this.mIntValues.contains(inULValueInt);
                }
            } else {
                // No int values to check... default follows the match mode
                retValInt = this.mAll;
            }

            // Handle the Dec values checks
            boolean retValDec;
            if (this.mDecValues.size() > 0) {
                // The decimal 0 is the blank marker, as with ints. Double.equals inside contains
                // compares exactly, so a value that arrives as 0.30000000000000004 does not match
                // a filter of 0.3.
                if (inULValueDec == 0 && this.mIncludeBlanks) {
                    // Empty, and include blanks....
                    retValDec = true;
                } else {
                    retValDec = this.mDecValues.contains(inULValueDec);
                }
            } else {
                // No dec values to check... default follows the match mode
                retValDec = this.mAll;
            }

            boolean retVal;
            // In all mode every kind must pass. In any mode one passing kind is enough.
            if (this.mAll) {
                // Match all
                retVal = retValStr && retValInt && retValDec;
            } else {
                // Match any
                retVal = retValStr || retValInt || retValDec;
            }
            return retVal;
        }
    }

    private ExecuteEngine mEngine;
}
