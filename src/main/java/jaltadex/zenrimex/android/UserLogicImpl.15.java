package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarDateTime;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.DVarStr;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.Date;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing bridge from user logic to the survey. Every question, topic, answer and chapter
 * index it receives is 1-based and is shifted to 0-based before it reaches mSurvey.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

    /**
     * All calls are delegated to this survey interface, and most methods dereference it without a
     * null check, so it must be set before any call.
     */
    IUserLogicSurveyInterface mSurvey;

    /**
     * Converts stored choices into script values. A null array gives null. Without a topic index,
     * every entry is converted. With one, only that entry is converted, and an index at or past
     * the array length gives null rather than an empty array.
     */
    private <T> DVar[] HandleAnswerChoices(T[] inAnswerChoices, int inQuesIndex, Integer inTopicIndex, boolean inAsCoding, boolean inAsUserIndex) {
        DVar[] retVal = null;
        if (inAnswerChoices != null) {
            if (inTopicIndex == null) {
                retVal = new DVar[inAnswerChoices.length];
                for (int i = 0; i < inAnswerChoices.length; ++i) {
                    retVal[i] = DVar.Create(inAnswerChoices[i]);
                    // Coding takes precedence over the user index. For example, stored index 2
                    // becomes GetAnswerCode(q, 2) with coding, or 3 with only the user index.
                    if (inAsCoding) {
                        retVal[i] = DVar.Create(mSurvey.GetAnswerCode(inQuesIndex, retVal[i].CastToInt()));
                    } else if (inAsUserIndex) {
                        retVal[i] = DVar.Create(retVal[i].CastToInt() + 1);
                    }
                }
            } else {
                if (inTopicIndex < inAnswerChoices.length) {
                    retVal = new DVar[] {DVar.Create(inAnswerChoices[inTopicIndex.intValue()])};
                    if (inAsCoding) {
                        retVal[0] = DVar.Create(mSurvey.GetAnswerCode(inQuesIndex, retVal[0].CastToInt()));
                    } else if (inAsUserIndex) {
                        retVal[0] = DVar.Create(retVal[0].CastToInt() + 1);
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Sets, or with no usable value clears, the answer to one question or one of its topics for
     * one iteration. Returns true only if something was stored or cleared.
     */
    @Override
    public boolean MegaSetAnswer(int inQuesIdx, Integer inTopicIndex, Integer inUserIterIdx, String inFullIteration, String inAdditionalData, boolean inIsCodesAnswers, DVar... inValues) {
        boolean retVal = false;
        // The iteration ID is resolved from the 1-based question index, before the decrement
        // below.
        String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        // From here on the question and topic indexes are 0-based. For example, question 5, topic
        // 2 becomes 4, 1.
        inQuesIdx--;
        // The flag is forced off while values are converted and stored. The finally block restores
        // the caller's setting, even if a store throws.
        boolean oldTreatIsNullAnswersAsNull = mSurvey.getTreatIsNullAnswersAsNull();
        mSurvey.setTreatIsNullAnswersAsNull(false);
        try {
            if (inTopicIndex != null) {
                inTopicIndex--;
            }

            // A null or empty array, or an empty first value, is a clear request. Later values are
            // not inspected.
            if (inValues != null && inValues.length != 0 && !DVar.IsNullOrEmpty(inValues[0])) {
                eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
                boolean isSingle = inValues.length == 1;
                boolean isMutli = inValues.length >= 0;
                RefObject<Boolean> hasAnswer = new RefObject<Boolean>(false);
                String singleAnswer = null;
                double decAnswer = 0.0;
                int[] multiAnswerID = null;
                int[] multiAnswerNum = null;
                double[] multiAnswerDec = null;
                String[] multiAnswerString = null;
                // In code mode, only the first value is read and treated as an answer code.
                // Question types not listed here store nothing and return false.
                if (inIsCodesAnswers) {
                    switch (currQuesType) {
                        case eqtNumeric:
                        case eqtFreeText:
                        case eqtDateTime:
                        case eqtListSource:
                            String code = inValues[0].ToStr();
                            int ansID = mSurvey.GetAnswerIDByCode(inQuesIdx, code, hasAnswer);
                            if (hasAnswer.argvalue) {
                                mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, new int[] { ansID }, null, iterID);
                                retVal = true;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Collect the answer first, then store it according to the question's response type
                    switch (currQuesType) {
                        case eqtAmerican:
                        case eqtYesNo:
                            // Choice values go through GetAnswerIndexFromValue. A result of -1
                            // leaves hasAnswer false, so nothing is stored.
                            if (isSingle) {
                                DVar val = inValues[0];
                                int ansIdx = GetAnswerIndexFromValue(inQuesIdx, val);
                                if (ansIdx != -1) {
                                    singleAnswer = Integer.toString(ansIdx);
                                    hasAnswer.argvalue = true;
                                }
                            }
                            break;
                        case eqtNumeric:
                            if (isSingle) {
                                // A conversion failure is swallowed and leaves hasAnswer false.
                                // The call then only traces and returns false.
                                try {
                                    DVarDec decVal = (DVarDec) inValues[0].GetAsType(DVar.eVT.Deci);
                                    if (decVal != null) {
                                        decAnswer = (Double) decVal.getValue();
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            break;
                        case eqtFreeText:
                            if (isSingle) {
                                hasAnswer.argvalue = true;
                                singleAnswer = mSurvey.FormatResponse(inValues[0]);
                            }
                            break;
                        case eqtNoQuestion:
                        case eqtExpression:
                            // Only the first value is used, through ToString rather than
                            // FormatResponse. With several values, the single-answer store below
                            // skips it because isSingle is false.
                            hasAnswer.argvalue = true;
                            singleAnswer = inValues[0].ToString();
                            break;
                        case eqtScale:
                            if (isSingle) {
                                try {
                                    DVar val = inValues[0];
                                    if (val != null) {
                                        singleAnswer = Integer.valueOf(val.CastToInt()).toString();
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case eqtDateTime:
                            if (isSingle) {
                                try {
                                    DVarDateTime dateVal = (DVarDateTime) inValues[0].GetAsType(DVar.eVT.DaTi);
                                    if (dateVal != null) {
                                        // The date is adjusted by the survey first and then stored
                                        // as the number string from ToNETFileTime, not as
                                        // formatted text.
                                        Date date = mSurvey.FixTime((Date) dateVal.getValue());
                                        singleAnswer = Long.toString(Utils.ToNETFileTime(date, true));
                                        hasAnswer.argvalue = true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case eqtListSource:
                            if (isMutli) {
                                multiAnswerString = new String[inValues.length];
                                int idx = 0;
                                for (DVar value : inValues) {
                                    multiAnswerString[idx++] = value.ToString();
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiNumeric:
                            if (isMutli) {
                                // With a topic index, the current stored array is fetched and only
                                // that slot is replaced from the first value. The topic index must
                                // be within the array, or the write throws.
                                if (inTopicIndex != null) {
                                    multiAnswerDec = mSurvey.SubjectAnswerChoicesDecimal(inQuesIdx, iterID, true);
                                    Double numAns = DVar.SafeDec(inValues[0]);
                                    if (numAns != null) {
                                        multiAnswerDec[inTopicIndex] = numAns;
                                    }
                                } else {
                                    multiAnswerDec = new double[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Double numVal = DVar.SafeDec(value);
                                        if (numVal != null) {
                                            multiAnswerDec[idx++] = numVal;
                                        } else {
                                            // A value that cannot be read as a decimal is kept in
                                            // its position as -99999, so later values keep their
                                            // positions.
                                            multiAnswerDec[idx++] = (double)-99999;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtCounters:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerNum = mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, iterID, true);
                                    Integer ansNum = DVar.SafeInt(inValues[0]);
                                    if (ansNum != null) {
                                        multiAnswerNum[inTopicIndex] = ansNum;
                                    }
                                } else {
                                    multiAnswerNum = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Integer ansNum = DVar.SafeInt(value);
                                        // Only values that are already DVarInt are kept. Any other
                                        // value, even one SafeInt could read, becomes -1 in its
                                        // position.
                                        if (value instanceof DVarInt) {
                                            multiAnswerNum[idx++] = ansNum;
                                        } else {
                                            multiAnswerNum[idx++] = -1;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiTopics:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerID = mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, iterID, true);
                                    multiAnswerID[inTopicIndex] = GetAnswerIndexFromValue(inQuesIdx, inValues[0]);
                                } else {
                                    multiAnswerID = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, value);
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMatrix:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerNum = mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, iterID, true);
                                    Integer ansNum = DVar.SafeInt(inValues[0]);
                                    if (ansNum != null) {
                                        multiAnswerNum[inTopicIndex] = ansNum;
                                    }
                                } else {
                                    multiAnswerNum = new int[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        Integer ansNum = DVar.SafeInt(value);
                                        if (ansNum != null) {
                                            multiAnswerNum[idx++] = ansNum;
                                        } else {
                                            // A non-numeric cell is stored as one above the
                                            // question's range maximum. For example, a range of
                                            // 1..5 stores 6.
                                            RefObject<Integer> minValue = new RefObject<Integer>(0);
                                            RefObject<Integer> maxValue = new RefObject<Integer>(0);
                                            mSurvey.GetRange(inQuesIdx, minValue, maxValue);
                                            multiAnswerNum[idx++] = maxValue.argvalue + 1;
                                        }
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiTopicsSelect:
                            // This type needs a topic index. The whole value list becomes that
                            // topic's selections and is stored through MultiMultiIDs below.
                            if (isMutli && inTopicIndex != null) {
                                multiAnswerID = new int[inValues.length];
                                int idx = 0;
                                for (DVar value : inValues) {
                                    multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, value);
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiText:
                        case eqtGPSQuestion:
                            if (isMutli) {
                                if (inTopicIndex != null) {
                                    multiAnswerString = mSurvey.SubjectAnswerChoicesString(inQuesIdx, iterID, true);
                                    multiAnswerString[inTopicIndex] = mSurvey.FormatResponse(inValues[0]);
                                } else {
                                    multiAnswerString = new String[inValues.length];
                                    int idx = 0;
                                    for (DVar value : inValues) {
                                        multiAnswerString[idx++] = mSurvey.FormatResponse(value);
                                    }
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        case eqtMultiSelect:
                        case eqtRating:
                            if (isMutli) {
                                multiAnswerID = new int[inValues.length];
                                int idx = 0;
                                for (DVar item : inValues) {
                                    multiAnswerID[idx++] = GetAnswerIndexFromValue(inQuesIdx, item);
                                }
                                hasAnswer.argvalue = true;
                            }
                            break;
                        default:
                            break;
                    }

                    // Storage follows the collected values. The single-value branches run first,
                    // and then the multi branch chooses a setter by the question's response type,
                    // not by its question type.
                    if (hasAnswer.argvalue) {
                        // The American index was collected as a string and is parsed back to a
                        // 0-based ID here. Yes/No falls through to the answer-data branch below.
                        if (currQuesType == eULQuestionType.eqtAmerican && singleAnswer != null) {
                            mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, new int[]{Integer.parseInt(singleAnswer)}, inAdditionalData, iterID);
                            retVal = true;
                        } else if (currQuesType == eULQuestionType.eqtNumeric) {
                            mSurvey.SetSubjectAnswerChoicesDecimal(inQuesIdx, new double[]{decAnswer}, iterID);
                            retVal = true;
                        } else if (isSingle && singleAnswer != null) {
                            mSurvey.SetSubjectAnswerData(inQuesIdx, singleAnswer, inAdditionalData, iterID);
                            retVal = true;
                        }
                        // A multi setter only stores when the matching array was filled above. For
                        // example, MultiNums with only multiAnswerDec set stores nothing.
                        if (isMutli) {
                            switch (mSurvey.GetResponseType(inQuesIdx)) {
                                case MultiIDs:
                                    if (multiAnswerID != null) {
                                        mSurvey.SetSubjectAnswerChoicesIDs(inQuesIdx, multiAnswerID, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiNums:
                                    if (multiAnswerNum != null) {
                                        mSurvey.SetSubjectAnswerChoicesNumeric(inQuesIdx, multiAnswerNum, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiDecimals:
                                    if (multiAnswerDec != null) {
                                        mSurvey.SetSubjectAnswerChoicesDecimal(inQuesIdx, multiAnswerDec, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiTexts:
                                    if (multiAnswerString != null) {
                                        mSurvey.SetSubjectAnswerChoicesString(inQuesIdx, multiAnswerString, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case ValueDisplay:
                                    if (multiAnswerString != null) {
                                        mSurvey.SetSubjectAnswerValueDisplay(inQuesIdx, multiAnswerString, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                case MultiMultiIDs:
                                    // The topic index here is already 0-based.
                                    if (multiAnswerID != null && inTopicIndex != null) {
                                        mSurvey.SetSubjectAnswerChoicesMultiIDs(inQuesIdx, inTopicIndex, multiAnswerID, inAdditionalData, iterID);
                                        retVal = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // The topic index is shown 1-based, as the caller passed it, and -1 when
                        // no topic was given.
                        mSurvey.Trace(String.format("Could not set Answer of Question[%1$s], Choice[%2$s] using Values[%3$s]", 
                                mSurvey.GetQuestionVarName(inQuesIdx), 
                                inTopicIndex != null ? inTopicIndex + 1 : -1, 
                                JoinDVarForDisplay(inValues)));
                    }
                }
            } else {
                // Clearing with a topic index removes only that choice. Without one, the whole
                // answer for the iteration is cleared.
                if (inTopicIndex != null) {
                    mSurvey.ClearAnswerChoice(inQuesIdx, inTopicIndex, iterID);
                } else {
                    mSurvey.ClearAnswer(inQuesIdx, iterID);
                }
                retVal = true;
            }
        } finally {
            // Runs on every exit path, including exceptions thrown by the survey calls above.
            mSurvey.setTreatIsNullAnswersAsNull(oldTreatIsNullAnswersAsNull);
        }
        return retVal;
    }

    /**
     * Maps a script value to a 0-based answer index. Numbers are taken as 1-based, -1 stays -1
     * meaning no answer, and any other value type also gives -1.
     */
    private int GetAnswerIndexFromValue(int inQuesIdx, DVar inDVar) {
        int retVal = -1;
        if (inDVar instanceof DVarInt) {
            // For example, 3 gives 2 and -1 stays -1. A value of 0 gives -1.
            if (((Integer)inDVar.getValue()).intValue() == -1) {
                retVal = -1;
            } else {
                retVal = ((Integer)inDVar.getValue()).intValue() - 1;
            }
        } else if (inDVar instanceof DVarDec) {
            if (((Double)inDVar.getValue()).doubleValue() == -1) {
                retVal = -1;
            } else {
                // Decimals are truncated before the shift. For example, 2.7 gives 1.
                retVal = ((Double)inDVar.getValue()).intValue() - 1;
            }
        } else if (inDVar instanceof DVarStr) {
            RefObject<Boolean> hasAnswer = new RefObject<Boolean>(false);
            retVal = mSurvey.GetAnswerIdx(inQuesIdx, (String)inDVar.getValue(), hasAnswer);
            // Text is matched against the answer texts first. Only when that fails is it read as a
            // 1-based number. For example, "4" with no answer text "4" gives 3. Text that is not
            // numeric stays -1.
            if (retVal == -1) {
                DVar ansContent = inDVar.GetAsType(DVar.eVT.Int);
                if (ansContent != null) {
                    try {
                        if (!ansContent.getIsEmpty()) {
                            retVal = (Integer)ansContent.getValue();
                            retVal--;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public void FlagInterview(String inComment) {
        mSurvey.FlagInterview(inComment);
    }

    @Override
    public void ClearFlag() {
        mSurvey.ClearFlag();
    }

    @Override
    public boolean ReRandomizeIterations(int inChapterIdx) {
        // The script's chapter number is 1-based.
        return mSurvey.ReRandomizeIterations(inChapterIdx - 1);
    }

    @Override
    public IIntentInfo CreateIntentInfo() {
        return new IntentInfoImpl();
    }

    @Override
    public boolean StartIntent(String inTicket, IIntentInfo inInfo) {
        return mSurvey.StartIntent(inTicket, inInfo);
    }

    @Override
    public IVariables GetPropertySurvey() {
        return mSurvey.GetPropertySurvey();
    }

    @Override
    public IVariables GetPropertyQuestion(int inQuesIdx) {
        return GetPropertyQuestionInner(inQuesIdx, null, null);
    }

    @Override
    public IVariables GetPropertyQuestionIter(int inQuesIdx, int inIterationIndex) {
        return GetPropertyQuestionInner(inQuesIdx, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyQuestionIter(int inQuesIdx, String inIterationValue) {
        return GetPropertyQuestionInner(inQuesIdx, null, inIterationValue);
    }

    /**
     * Exactly one of the iteration index or the iteration value is given, or neither for the
     * current iteration. GetIterID receives the 1-based question index, and the survey receives
     * the 0-based one.
     */
    private IVariables GetPropertyQuestionInner(int inQuesIdx, Integer inIterIdx, String inIter) {
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        // For example, question 1 is passed to the survey as index 0.
        return mSurvey.GetPropertyQuestion(inQuesIdx - 1, iterID);
    }

    @Override
    public IVariables GetPropertyAnswer(int inQuesIdx, int inAnswerIdx) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, null, null);
    }

    @Override
    public IVariables GetPropertyAnswerIter(int inQuesIdx, int inAnswerIdx, int inIterationIndex) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyAnswerIter(int inQuesIdx, int inAnswerIdx, String inIterationValue) {
        return GetPropertyAnswerInner(inQuesIdx, inAnswerIdx, null, inIterationValue);
    }

    private IVariables GetPropertyAnswerInner(int inQuesIdx, int inAnswerIdx, Integer inIterationIndex, String inIterationValue) {
        String iterID = GetIterID(inQuesIdx, inIterationIndex, inIterationValue);
        // The answer index is shifted to 0-based along with the question index. For example,
        // question 2, answer 3 becomes 1, 2.
        return mSurvey.GetPropertyAnswer(inQuesIdx - 1, inAnswerIdx - 1, iterID);
    }

    @Override
    public IVariables GetPropertyTopic(int inQuesIdx, int inTopicIndex) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, null, null);
    }

    @Override
    public IVariables GetPropertyTopicIter(int inQuesIdx, int inTopicIndex, int inIterationIndex) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, inIterationIndex, null);
    }

    @Override
    public IVariables GetPropertyTopicIter(int inQuesIdx, int inTopicIndex, String inIterationValue) {
        return GetPropertyTopicInner(inQuesIdx, inTopicIndex, null, inIterationValue);
    }

    private IVariables GetPropertyTopicInner(int inQuesIdx, int inTopicIndex, Integer inIterationIndex, String inIterationValue) {
        String iterID = GetIterID(inQuesIdx, inIterationIndex, inIterationValue);
        return mSurvey.GetPropertyTopic(inQuesIdx - 1, inTopicIndex - 1, iterID);
    }

    @Override
    public String[] GetAttachedFiles(int inQuesIndex) {
        return GetAttachedFilesInner(inQuesIndex, null, null);
    }

    @Override
    public String[] GetAttachedFilesIter(int inQuesIndex, int inIterationIndex) {
        return GetAttachedFilesInner(inQuesIndex, inIterationIndex, null);
    }

    @Override
    public String[] GetAttachedFilesIter(int inQuesIndex, String inIterationValue) {
        return GetAttachedFilesInner(inQuesIndex, null, inIterationValue);
    }

}
