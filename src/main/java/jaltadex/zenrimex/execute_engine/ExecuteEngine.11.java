package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eQResponseType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;

/**
 * Bridges user logic, which works with answer and topic indices, to stored subject answers, which
 * hold answer IDs. Every member looks the question up by index and does nothing, or returns a
 * sentinel, when it is not found.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {
    // region. IUserLogicSurveyInterface Members

    @Override
    public final int GetAnswerCount(int inQuesIdx, boolean inJustVisible) {
        // -1 signals an unknown question index, distinct from a real count of 0.
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            switch (ques.getQuestionType()) {
                case eqtListSource:
                    SimpleDataList list = GetDataList(ques, null);
                    if (list != null) {
                        boolean hasOtherSpecify = ques.getAnswers().getCount() > 0 && ques.getAnswers().get(0).getIsOtherSpecify()
                                && !ques.getLogicQuestion().getListSourceOtherSpecifyUseKeys();
                        // For a list-source question the count is the list's items plus one extra
                        // slot when the first answer is other-specify and the list does not use
                        // keys for it, e.g. 5 items plus other-specify gives 6. The getCount()
                        // check keeps get(0) from running on an empty answer list.
                        retVal = list.Items.length + (!hasOtherSpecify ? 0 : 1);
                    }
                    break;
                default:
                    if (inJustVisible)
                        retVal = ques.getVisibleAnswerCount();
                    else
                        retVal = ques.getAnswers().getCount();
                    break;

            }
        }
        return retVal;
    }

    @Override
    public final void GetRange(int inQuesIdx, RefObject<Integer> outMin, RefObject<Integer> outMax) {
        // Both outputs are zeroed first so an unknown question yields 0..0 rather than stale
        // values. The casts below truncate the stored range to int.
        outMin.argvalue = outMax.argvalue = 0;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            outMin.argvalue = (int) ques.getRangeMin();
            outMax.argvalue = (int) ques.getRangeMax();
        }
    }

    @Override
    public final int GetTopicCount(int inQuesIdx, boolean inJustVisible) {
        int retVal = -1;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (ques.getLogicQuestion().getIsTopicsQuestion()) {
                if (inJustVisible)
                    retVal = ques.getVisibleTopicCount();
                else
                    retVal = ques.getTopics().getCount();
            } else
                retVal = 0;
        }
        return retVal;
    }

    @Override
    public final eULQuestionType GetQuestionType(int inQuesIdx) {
        eULQuestionType retVal = eULQuestionType.eqtNoQuestion;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            retVal =eULQuestionType.forValue( ques.getLogicQuestion().getQuestionType().getValue());
            // An American question whose dimension is logical is reported to user logic as yes/no.
            if (retVal == eULQuestionType.eqtAmerican && ques.getLogicQuestion().getDimIsLogical())
                retVal = eULQuestionType.eqtYesNo;
        }
        return retVal;
    }

    @Override
    public final eQResponseType GetResponseType(int inQuesIdx) {
        // Types not listed below fall back to Single.
        eQResponseType retVal = eQResponseType.Single;
        switch (GetQuestionType(inQuesIdx)) {
            case eqtYesNo:
            case eqtAmerican:
            case eqtNumeric:
            case eqtNoQuestion:
            case eqtScale:
            case eqtFreeText:
            case eqtMultimedia:
            case eqtDateTime:
            case eqtExpression:
                retVal = eQResponseType.Single;
                break;
            case eqtMultiSelect:
            case eqtRating:
            case eqtMultiTopics:
                retVal = eQResponseType.MultiIDs;
                break;
            case eqtMultiTopicsSelect:
                retVal = eQResponseType.MultiMultiIDs;
                break;
            case eqtMassiveMultiSelect:
            case eqtCounters:
            case eqtStopper:
            case eqtMatrix:
                retVal = eQResponseType.MultiNums;
                break;
            case eqtMultiText:
                retVal = eQResponseType.MultiTexts;
                break;
            case eqtMultiNumeric:
                retVal = eQResponseType.MultiDecimals;
                break;
            case eqtListSource:
                retVal = eQResponseType.ValueDisplay;
                break;
        }

        return retVal;

    }

    @Override
    public int[][] SubjectAnswerChoicesMultiIDs(int inQuesIdx, String inIteration, boolean inCreate) {
        int[][] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // Passing false reads without creating an answer for this iteration.
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiTopicsSelect:
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[][]) sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getTopics(), null));
                        break;
                }
            } else if (inCreate) {
                // With inCreate an absent or invalid answer becomes one null row per topic;
                // otherwise an empty array is returned, never null for a known question.
                retVal = new int[ques.getTopics().size()][];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = null;
            } else
                retVal = new int[0][];

        }
        return retVal;
    }

    @Override
    public void SetSubjectAnswerChoicesMultiIDs(int inQuesIdx, int inTopicIndex, int[] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        // A topic index at or past the topic count is ignored without any message.
        if (ques != null && inTopicIndex < ques.getTopics().size()) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            Integer[][] fullChoices;
            switch (ques.getQuestionType()) {
                case eqtMultiTopicsSelect:
                    int[] properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    // The full per-topic array is rebuilt in topic order so only the one topic
                    // slot is replaced and the others keep their stored choices.
                    fullChoices = (Integer[][]) sa.getChoicesMultiIDs().GetSortedData(Integer[].class, ques.getLogicQuestion().getTopics(), null);
                    fullChoices[inTopicIndex] = Utils.ToIntegerArray(properChoices);
                    // The current topic order is saved with the answer each time it is written.
                    sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
                    sa.setChoicesMultiIDs(fullChoices);
                    sa.setHasCode(false);
                    // A length mismatch means some indices were dropped as empty or duplicate, or
                    // could not be translated. The answer is stored anyway and only the message
                    // differs.
                    if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: TopicIndex[%3$s], Indices[%1$s], IDs[%2$s]", Utils
                                .ToStringPrintArray(inChoices, true), Utils.ToStringPrintArray(properChoices), inTopicIndex + 1));
                    else
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer TopicIndex[%3$s], Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true),
                                Utils.ToStringPrintArray(properChoices), inTopicIndex + 1));
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesMultiIDs does not work for " + ques.getQuestionType());
            }
            // Writing any choice clears the question's null-answer state.
            ques.SetAnswerNull(false, sa);

        }
    }

    @Override
    public void SetSubjectAnswerChoicesMultiIDs(int inQuesIdx, int[][] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            int topicsCount = ques.getTopics().getCount();
            // Extra rows beyond the topic count are dropped, e.g. 3 topics and 5 rows keeps rows
            // 0..2. With zero topics or fewer rows the input is left as is.
            if (inChoices != null && topicsCount != 0 && topicsCount < inChoices.length) {
                int[][] goodChoices = new int[topicsCount][];
                for (int i = 0; i < topicsCount; i++) {
                    goodChoices[i] = inChoices[i];
                }
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);

            int[][] properChoices;
            switch (ques.getQuestionType()) {
                case eqtMultiTopicsSelect:
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    sa.setChoicesMultiIDs(properChoices);
                    sa.setHasCode(false);
                    if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: Indices[%1$s], IDs[%2$s]", Utils
                                .ToStringPrintArray(inChoices, true), Utils.ToStringPrintArray(properChoices)));
                    else
                        DoEmulatorMessage(ques, inIteration, String.format("SetAnswer Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true), Utils
                                .ToStringPrintArray(properChoices)));
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesMultiIDs does not work for " + ques.getQuestionType());
            }
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final int[] SubjectAnswerChoicesIDs(int inQuesIdx, String inIteration, boolean inCreate) {

        int[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtAmerican:
                        // An empty American answer yields an empty array rather than an index.
                        if (!sa.IsEmpty())
                            retVal = new int[]{ques.getLogicQuestion().TranslateAnswerIDToAnswerIndex(sa.getIDAnswer())};
                        else
                            retVal = new int[0];
                        break;
                    case eqtMultiSelect:
                    case eqtRating:
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[]) sa.getChoicesIDs().getUnsortedData());
                        break;
                    case eqtMultiTopics:
                        // Topics with no stored choice come back as -1 after sorting by topic.
                        retVal = ques.getLogicQuestion().TranslateAnswerIDsToAnswerIndices((Integer[]) sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1));
                        break;
                }
            } else if (inCreate) {
                // With inCreate the array has one -1 per topic, meaning no choice.
                retVal = new int[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = -1;
            } else
                retVal = new int[0];

        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesIDs(int inQuesIdx, int inTopicIdx, int inChoice, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            boolean hasCode = false;

            switch (ques.getQuestionType()) {
                case eqtMultiTopics: {
                    // Only multi-topics reaches here, and additional text is attached to it.
                    hasOtherSpec = true;
                    int[] properChoices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(new int[]{inChoice});
                    Integer[] answerChoices = (Integer[]) sa.getChoicesIDs().GetSortedData(Integer.class, ques.getTopics(), -1);
                    // On invalid input only a message is logged and the choices are not written,
                    // yet the steps after the switch still run and mark the answer non-null.
                    if (properChoices == null || properChoices.length != 1 || inTopicIdx >= answerChoices.length)
                        DoEmulatorMessage(ques, inIteration, String.format("SetSubjectAnswerChoicesIDs called with invalid indices: TopicIdx[%1$s], Indices[%2$s], IDs[%3$s]", inTopicIdx, inChoice, Utils
                                .IntArrayToString(properChoices)));
                    else {
                        answerChoices[inTopicIdx] = properChoices[0];
                        sa.setChoicesIDs(answerChoices);
                        DoEmulatorMessage(ques, inIteration, String.format("SetSubjectAnswerChoicesIDs TopicIdx[%1$s] Indices[%2$s], IDs[%3$s]", inTopicIdx, inChoice, Utils.IntArrayToString(properChoices)));
                    }
                }
                break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesIDs does not work for " + ques.getQuestionType());
            }
            // Additional text is stored only for types that allow other-specify, and only when
            // given.
            if (hasOtherSpec && inAdditionalData != null)
                sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
            if (ques.getLogicQuestion().getIsTopicsQuestion())
                sa.setTopicsOrder(ques.getLogicQuestion().GetTopicsOrderString());
            sa.setHasCode(hasCode);
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final void SetSubjectAnswerCatchProp(int inQuesIdx, String inIterID, boolean inIsCatchProp) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIterID, true);
            sa.setIsCatchProp(inIsCatchProp);
        }
    }

    @Override
    public final void SetSubjectAnswerChoicesIDs(int inQuesIdx, int[] inChoices, String inAdditionalData, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            // Same truncation to the topic count as for the multi-ID setter.
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                int[] goodChoices = new int[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            int[] properChoices = inChoices;
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean hasOtherSpec = false;
            boolean isSingle = false;
            boolean hasCode = false;
            switch (ques.getQuestionType()) {
                case eqtDateTime:
                case eqtNumeric:
                case eqtFreeText:
                    isSingle = true;
                    // Date, numeric and free-text take the value as given, with no index-to-ID
                    // translation, and are the only types stored with hasCode true.
                    hasCode = true;
                    break;

                case eqtAmerican:
                    hasOtherSpec = true;
                    isSingle = true;
                    // American and multi-select translate indices to IDs and then remove empty and
                    // duplicate IDs.
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    break;

                case eqtMultiSelect:
                    hasOtherSpec = true;
                    properChoices = Utils.RemoveEmptyAndOrDuplicateChoicesIDs(ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices));
                    break;
                case eqtRating:
                case eqtMultiTopics:
                    // Rating and multi-topics IDs are translated but not passed through the
                    // empty/duplicate removal, so the array keeps one entry per position.
                    properChoices = ques.getLogicQuestion().TranslateAnswerIndicesToAnswerIDs(inChoices);
                    break;
                default:
                    throw new RuntimeException("SetSubjectAnswerChoicesIDs does not work for " + ques.getQuestionType());
            }
            if (isSingle) {
                // A single answer needs exactly one surviving ID; none or several store -1, which
                // the check below treats as invalid.
                sa.setIDAnswer((properChoices == null || properChoices.length != 1) ? -1 : properChoices[0]);
                if (sa.getIDAnswer() == -1)
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with an invalid index: Index[%1$s]", Utils.ToStringPrintArray(inChoices, true)));
                else
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer A[%1$s], AID[%2$s]", inChoices[0] + 1, sa
                            .getIDAnswer()));
            } else {
                sa.setChoicesIDs(properChoices);
                if (inChoices == null || properChoices == null || inChoices.length != properChoices.length)
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer called with invalid indices: Indices[%1$s], IDs[%2$s]", Utils
                            .ToStringPrintArray(inChoices, true), Utils.IntArrayToString(properChoices)));
                else
                    DoEmulatorMessage(ques, inIteration, String.format("SetAnswer Indices[%1$s], IDs[%2$s]", Utils.ToStringPrintArray(inChoices, true), Utils
                            .IntArrayToString(properChoices)));
            }
            if (hasOtherSpec && inAdditionalData != null)
                sa.setAdditionalText(inAdditionalData, ques.getLogicQuestion().getIsOtherSpecifyNumeric());
            sa.setHasCode(hasCode);
            ques.SetAnswerNull(false, sa);
        }
    }

    @Override
    public final int[] SubjectAnswerChoicesNumeric(int inQuesIdx, String inIteration, boolean inCreate) {
        int[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtCounters:
                    case eqtStopper:
                        retVal = Utils.ToIntArray((Integer[]) sa.getChoicesNums().GetSortedData(Integer.class, ques.getTopics(), -1));
                        break;
                    case eqtMatrix:
                        // Matrix topics with no stored value get rangeMax + 1, which lies outside
                        // the valid range, e.g. a range of 1..5 fills empty topics with 6. The
                        // double range value is truncated to int first.
                        retVal = Utils.ToIntArray((Integer[]) sa.getChoicesNums().GetSortedData(Integer.class, ques.getTopics(), (int) ques.getRangeMax() + 1));
                        break;
                    case eqtScale:
                    case eqtNumeric:
                        retVal = Utils.ToIntArray((Integer[]) sa.getChoicesNums().getUnsortedData());
                        break;
                }
            } else if (inCreate) {
                retVal = new int[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = 0;
            }
        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesNumeric(int inQuesIdx, int[] inChoices, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                int[] goodChoices = new int[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            // The answer object is fetched with create=true before the type check, so an
            // unsupported type throws after it is fetched.
            boolean good = false;
            switch (ques.getQuestionType()) {
                case eqtCounters:
                case eqtMatrix:
                case eqtStopper:
                case eqtScale:
                    good = true;
                    break;
            }
            if (!good)
                throw new RuntimeException("SetSubjectAnswerChoicesNumeric does not work for " + ques.getQuestionType());
            // The numbers are stored as given, with no range check or index translation.
            sa.setChoicesNums(inChoices);
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
            DoEmulatorMessage(ques, inIteration, "SetAnswer Nums = " + Utils.ToStringPrintArray(inChoices));
        }
    }

    @Override
    public final String[] SubjectAnswerChoicesString(int inQuesIdx, String inIteration, boolean inCreate) {
        String[] retVal = null;
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, false);
            if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
                switch (ques.getQuestionType()) {
                    case eqtMultiText:
                        retVal = (String[]) sa.getChoicesString().GetSortedData(String.class, ques.getTopics(), null);
                        break;
                    case eqtFreeText:
                        retVal = (String[]) sa.getChoicesString().getUnsortedData();
                        break;
                }
            } else if (inCreate) {
                retVal = new String[ques.getTopics().size()];
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = "";
            }
        }
        return retVal;
    }

    @Override
    public final void SetSubjectAnswerChoicesString(int inQuesIdx, String[] inChoices, String inIteration) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
        if (ques != null) {
            if (inChoices != null && ques.getTopics().getCount() != 0 && ques.getTopics().getCount() < inChoices.length) {
                String[] goodChoices = new String[ques.getTopics().getCount()];
                System.arraycopy(inChoices, 0, goodChoices, 0, ques.getTopics().getCount());
                inChoices = goodChoices;
            }
            SubjectAnswer sa = ques.GetSubjectAnswer(inIteration, true);
            boolean good = false;
            switch (ques.getQuestionType()) {
                case eqtMultiText:
                case eqtFreeText:
                    good = true;
                    break;
            }
            if (!good)
                throw new RuntimeException("SetSubjectAnswerChoicesString does not work for " + ques.getQuestionType());
            // Strings are stored as given; null entries are not replaced.
            sa.setStringChoices(inChoices);
            sa.setHasCode(false);
            ques.SetAnswerNull(false, sa);
            DoEmulatorMessage(ques, inIteration, "SetAnswer String = " + Utils.ToStringPrintArray(inChoices, "@_@"));
        }
    }
}
