package jaltadex.zenrimex.android;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.AnswerWithAdditionalText;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.HashMap;
import org.mozilla.javascript.NativeObject;

/**
 * Exposes survey answers to user logic as a Rhino NativeObject. Question, topic and answer indices
 * arrive 1-based and are lowered by one before they reach mSurvey, except for list-source answer
 * identifiers, which pass through unchanged.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr  {

    IUserLogicSurveyInterface mSurvey;

    String InnerAdditionalAnswerText(int inQuesIdx, Integer inTopicIndex, String inAnswerIdentifier, Integer inIterIdx, String inIter) {
        // The iteration ID must be taken from the 1-based question index, before the decrement on
        // the next line.
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        inQuesIdx -= 1;
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        eULQuestionType qType;
        qType = mSurvey.GetQuestionType(inQuesIdx);
        // A non-numeric identifier on any other question type throws NumberFormatException here.
        // For example, "3" becomes "2".
        if (qType != eULQuestionType.eqtListSource && !IsNullOrEmpty(inAnswerIdentifier)) {
            // This is either user or coding index and we need user
            // Parse the user index and then return to string
            inAnswerIdentifier = Integer.toString(Integer.parseInt(inAnswerIdentifier) - 1);
        }
        return mSurvey.GetSubjectAnswerOtherSpec(inQuesIdx, inTopicIndex, inAnswerIdentifier, iterID);
    }

    @Override
    public boolean SetTopicAdditionalText(int inQuesIdx, int inTopicIndex, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, null, inAdditionalText, null);
    }

    @Override
    public boolean SetTopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, String inIter, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, inIter, inAdditionalText, null);
    }

    @Override
    public boolean SetTopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, int inIter, String inAdditionalText) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, inIter, null, inAdditionalText, null);
    }

    @Override
    public boolean SetAnswerWithAdditionalTexts(int inQuesIdx, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, (Integer) null, null, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalTextsIter(int inQuesIdx, int inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, inIter, null, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalTextsIter(int inQuesIdx, String inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, (Integer) null, (Integer) null, inIter, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTexts(int inQuesIdx, int inTopicIndex, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, (String) null, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTextsIter(int inQuesIdx, int inTopicIndex, String inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, (Integer) null, inIter, null, inValues);
    }

    @Override
    public boolean SetAnswerChoiceAdditionalTextsIter(int inQuesIdx, int inTopicIndex, int inIter, AnswerWithAdditionalText... inValues) {
        return SetAnswerWithAdditionalTextsInner(inQuesIdx, inTopicIndex, inIter, (String) null, null, inValues);
    }

    /**
     * Dispatches by question type. A null or empty inValues leaves answerIndices null. Unlisted
     * types return false and change nothing.
     */
    boolean SetAnswerWithAdditionalTextsInner(int inQuesIdx, Integer inTopicIndex, Integer inIterIDx, String inIter, String inAdditionalText, AnswerWithAdditionalText... inValues) {
        boolean retVal = false;

        eULQuestionType qType = mSurvey.GetQuestionType(inQuesIdx - 1);
        String iterID = GetIterID(inQuesIdx, inIterIDx, inIter);
        int index;
        HashMap<String, String> specs = new HashMap<String, String>();
        // A null answerIndices is also the signal that only inAdditionalText is being set, with no
        // answer.
        DVar[] answerIndices = (inValues == null || inValues.length <= 0) ? null : new DVar[inValues.length];

        switch (qType) {
            // Only the first value is used. Its 1-based index is stored as the answer, while the
            // specify text is keyed 0-based, so identifier "3" stores 3 with key "2".
            case eqtAmerican:
                // With no values nothing is written and false is returned.
                if (answerIndices != null) {
                    index = Integer.parseInt(inValues[0].AnswerIdentifier);
                    answerIndices[0] = DVar.Create(index);
                    specs.put(Integer.toString(index - 1), inValues[0].AdditionalText);
                    SetAnswerInner(inQuesIdx, inIterIDx, inIter, null, answerIndices);
                    mSurvey.SetSubjectAnswerOtherSpecifyTexts(inQuesIdx - 1, iterID, specs);
                    retVal = true;
                }
                break;
            // inTopicIndex must be non-null here, because it is unboxed for the minus-one.
            case eqtMultiTopics:

                if (answerIndices != null) {
                    index = Integer.parseInt(inValues[0].AnswerIdentifier);
                    answerIndices[0] = DVar.Create(index);
                    SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIterIDx, inIter, null, answerIndices);
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, XMLConvert.ToString(index - 1), inValues[0].AdditionalText, true);
                } else {
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, null, inAdditionalText, true);
                }
                retVal = true;
                break;
            case eqtMultiTopicsSelect:
                if (answerIndices != null) {
                    int i = 0;
                    // Each answer's specify text is replaced one by one before the full set of
                    // choices is written for the topic.
                    for (AnswerWithAdditionalText answer : inValues) {
                        index = Integer.parseInt(answer.AnswerIdentifier);
                        answerIndices[i++] = DVar.Create(index);
                        mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, XMLConvert.ToString(index - 1), answer.AdditionalText, true);
                    }
                    SetAnswerChoiceInner(inQuesIdx, inTopicIndex, inIterIDx, inIter, null, answerIndices);
                } else {
                    mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx - 1, inTopicIndex - 1, iterID, null, inAdditionalText, true);
                }
                retVal = true;
                break;

            // All specify texts are gathered into one map keyed by the 0-based index and written
            // in a single call after the answer is set. A repeated identifier keeps only its last
            // text.
            case eqtMultiSelect:
                if (answerIndices != null) {
                    int i = 0;
                    for (AnswerWithAdditionalText answer : inValues) {
                        index = Integer.parseInt(answer.AnswerIdentifier);
                        answerIndices[i++] = DVar.Create(index);
                        specs.put(XMLConvert.ToString(index - 1), answer.AdditionalText);
                    }
                    SetAnswerInner(inQuesIdx, inIterIDx, inIter, null, answerIndices);
                    mSurvey.SetSubjectAnswerOtherSpecifyTexts(inQuesIdx - 1, iterID, specs);
                    retVal = true;
                }
                break;
        }
        return retVal;
    }

    @Override
    public AnswerWithAdditionalText CreateAnswerWithAdditional(String inAnswerIdentifier, String inAdditional) {
        AnswerWithAdditionalText result = new AnswerWithAdditionalText();
        result.AnswerIdentifier = inAnswerIdentifier;
        result.AdditionalText = inAdditional;
        return result;
    }

    @Override
    public boolean SetSelectedAnswerAdditionalText(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, null, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, false, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverride(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, null, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverrideIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerAdditionalTextOverrideIter(int inQuesIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, null, inAnswerIdentifier, inAdditionalText, true, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalText(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, null, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, false, null, inIter);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverride(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, null, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, int inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, inIter, null);
    }

    @Override
    public boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int inQuesIdx, int inTopicIdx, String inAnswerIdentifier, String inAdditionalText, String inIter) {
        return SetSelectedAnswerAdditionalTextInner(inQuesIdx, inTopicIdx, inAnswerIdentifier, inAdditionalText, true, null, inIter);
    }

    /**
     * inAllowSet is true only for the Override variants and is passed straight through to
     * ReplaceSubjectAnswerOtherSpecifyText.
     */
    boolean SetSelectedAnswerAdditionalTextInner(int inQuesIdx, Integer inTopicIndex, String inAnswerIdentifier, String inAdditionalText, boolean inAllowSet, Integer inIterIdx, String inIter) {
        // Must run before the decrement, because the iteration ID is resolved from the 1-based
        // question index.
        String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        inQuesIdx -= 1;
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        eULQuestionType qType;
        qType = mSurvey.GetQuestionType(inQuesIdx);
        // List-source identifiers are kept as given. Any other non-empty identifier must be a
        // 1-based integer and is lowered by one.
        if (qType != eULQuestionType.eqtListSource && !DotNetToJavaStringHelper.isNullOrEmpty(inAnswerIdentifier)) {
            // This is either user or coding index and we need user
            // Parse the user index and then return to string
            inAnswerIdentifier = Integer.toString(Integer.parseInt(inAnswerIdentifier) - 1);
        }
        // The result of the replace call is returned as this method's result.
        return mSurvey.ReplaceSubjectAnswerOtherSpecifyText(inQuesIdx, inTopicIndex, iterID, inAnswerIdentifier, inAdditionalText, inAllowSet);
    }

    @Override
    public boolean getDisableAutomaticGPSUpdates() {
        return mSurvey.getDisableAutomaticGPSUpdates();
    }

    @Override
    public void setDisableAutomaticGPSUpdates(boolean inValue) {
        mSurvey.setDisableAutomaticGPSUpdates(inValue);
    }

    /**
     * Reads one answer as DVars. outIsCode reports whether the returned values are answer codes
     * rather than indices or raw values.
     */
    @Override
    public DVar[] MegaGetAnswer(int inQuesIdx, boolean inTakeNullIntoAccount, Integer inTopicIndex, Integer inUserIterIdx, boolean inAsCoding, String inFullIteration, RefObject<Boolean> outIsCode) {
        DVar returnValue = null;
        DVar[] returnValuesArray = null;
        // The iteration ID is resolved from the 1-based question index, so this call must stay
        // ahead of the decrement below.
        String currentIter = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);

        // Reset first, so every early exit reports false unless a branch sets it.
        outIsCode.argvalue = false;
        // The topic is lowered before the mSurvey check. The question index is lowered later,
        // inside the try block.
        if (inTopicIndex != null) {
            inTopicIndex -= 1;
        }
        if (mSurvey != null) {
            // The null-answer flag is changed only for the duration of this lookup. The finally
            // block puts the caller's setting back even when parsing throws.
            boolean oldTreatIsNullAnswersAsNull = mSurvey.getTreatIsNullAnswersAsNull();
            try {
                inQuesIdx -= 1;
                mSurvey.setTreatIsNullAnswersAsNull(inTakeNullIntoAccount);
                if (mSurvey.WasAnswered(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                    String answerString = mSurvey.GetSubjectAnswerData(inQuesIdx, currentIter, inTakeNullIntoAccount);
                    if (answerString != null) {
                        eULQuestionType currQuesType = mSurvey.GetQuestionType(inQuesIdx);
                        switch (currQuesType) {
                            case eqtNumeric:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(XMLConvert.ToDecimal(answerString));
                                }
                                break;
                            case eqtAmerican:
                                // The stored answer is 0-based. Without coding it is returned
                                // 1-based, so stored "2" yields 3.
                                outIsCode.argvalue = inAsCoding;
                                if (inAsCoding) {
                                    returnValue = DVar.Create(mSurvey.GetAnswerCode(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(Integer.parseInt(answerString) + 1);
                                }
                                break;
                            case eqtListSource:
                                RefObject<ListSourceAnswer[]> valueDisplay = new RefObject<ListSourceAnswer[]>(null);
                                mSurvey.SubjectAnswerValueDisplay(inQuesIdx, currentIter, valueDisplay);
                                if (valueDisplay.argvalue != null) {
                                    // Entries flagged as other-specify but not as the key hold an
                                    // answer ID, which is turned into its code. All other entries
                                    // are returned as their stored value.
                                    if (inTopicIndex == null) // No topic given: return all values
                                    {
                                        returnValuesArray = new DVar[valueDisplay.argvalue.length];
                                        for (int i = 0; i < valueDisplay.argvalue.length; i++) {
                                            if (valueDisplay.argvalue[i].getIsOtherSpecify() && !valueDisplay.argvalue[i].getIsOtherSpecifyKey()) {
                                                outIsCode.argvalue = true;
                                                returnValuesArray[i] = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(valueDisplay.argvalue[i].getValue())));
                                            } else {
                                                returnValuesArray[i] = DVar.Create(valueDisplay.argvalue[i].getValue());
                                            }
                                        }
                                    } else if (inTopicIndex < valueDisplay.argvalue.length) {
                                        if (valueDisplay.argvalue[inTopicIndex].getIsOtherSpecify() && !valueDisplay.argvalue[inTopicIndex].getIsOtherSpecifyKey()) {
                                            outIsCode.argvalue = true;
                                            returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(valueDisplay.argvalue[inTopicIndex].getValue())));
                                        } else {
                                            returnValue = DVar.Create(valueDisplay.argvalue[inTopicIndex].getValue());
                                        }
                                    }
                                }
                                break;

                            case eqtYesNo:
                                RefObject<Boolean> outIsOk = new RefObject<Boolean>(false);
                                int AnswerIdxByID = mSurvey.GetAnswerIdxByID(inQuesIdx, Integer.parseInt(answerString), outIsOk);
                                // True only when the ID resolves and maps to the first answer. An
                                // unknown ID yields false rather than an error.
                                returnValue = DVar.Create(outIsOk.argvalue && AnswerIdxByID == 0);

                                break;
                            case eqtDateTime:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    // The stored value is parsed as a long and converted with
                                    // Utils.FromNETFileTime.
                                    returnValue = DVar.Create(Utils.FromNETFileTime(Long.parseLong(answerString), true));
                                }
                                break;
                            case eqtMultiNumeric:
                            case eqtGPSQuestion:
                                returnValuesArray = HandleAnswerChoices(Utils.ToDoubleArray(mSurvey.SubjectAnswerChoicesDecimal(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, false, false);
                                break;
                            case eqtCounters:
                            case eqtMatrix:
                            case eqtStopper:
                                // Numeric list
                                returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(mSurvey.SubjectAnswerChoicesNumeric(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, false, false);
                                break;
                            case eqtRating:
                            case eqtMultiTopics:
                            case eqtMultiSelect:
                                // Set the outIsCode
                                outIsCode.argvalue = inAsCoding;
                                // Get both codes and indices
                                returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(mSurvey.SubjectAnswerChoicesIDs(inQuesIdx, currentIter, false)), inQuesIdx, inTopicIndex, inAsCoding, !inAsCoding);
                                break;
                            case eqtMultiTopicsSelect:
                                // Get both codes and indices
                                outIsCode.argvalue = inAsCoding;
                                // Choices are stored per topic. With no topic, only the first
                                // topic's choices are returned.
                                int[][] answerChoices = mSurvey.SubjectAnswerChoicesMultiIDs(inQuesIdx, currentIter, false);

                                if (inTopicIndex == null) {
                                    returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(answerChoices[0]), inQuesIdx, null, inAsCoding, !inAsCoding);
                                } else {
                                    // The topic has already selected the row, so
                                    // HandleAnswerChoices receives no topic index.
                                    returnValuesArray = HandleAnswerChoices(Utils.ToIntegerArray(answerChoices[inTopicIndex]), inQuesIdx, null, inAsCoding, !inAsCoding);
                                }
                                break;
                            case eqtMultiText:
                                String[] answerChoices2;
                                answerChoices2 = mSurvey.SubjectAnswerChoicesString(inQuesIdx, currentIter, false);
                                returnValuesArray = HandleAnswerChoices(answerChoices2, inQuesIdx, inTopicIndex, false, false);
                                break;

                            case eqtExpression:
                                returnValue = DVar.Create(answerString);
                                break;

                            case eqtScale:
                                returnValue = DVar.Create(Integer.parseInt(answerString));
                                break;

                            case eqtFreeText:
                                if (mSurvey.IsCodesAnswer(inQuesIdx, currentIter, inTakeNullIntoAccount)) {
                                    outIsCode.argvalue = true;
                                    returnValue = DVar.Create(mSurvey.GetAnswerCodeByID(inQuesIdx, Integer.parseInt(answerString)));
                                } else {
                                    returnValue = DVar.Create(answerString);
                                }
                                break;
                            case eqtNoQuestion:
                                returnValue = DVar.Create(answerString);
                                break;

                            default:
                                break;
                        }

                    }
                }
            } catch (Exception ex) {
                Logger.LogException("MegaGetAnswer", ex);

            } finally {
                // This always runs, so the flag change never outlives this call.
                mSurvey.setTreatIsNullAnswersAsNull(oldTreatIsNullAnswersAsNull);
            }
        }
        // The result is never null. Scalar answers, missing answers and a null mSurvey all come
        // back as a one-element array.
        if (returnValuesArray == null) {
            // If there was no answer put empty DVar
            if (returnValue == null) {
                returnValue = DVar.Create();
            }

            returnValuesArray = new DVar[1];
            returnValuesArray[0] = returnValue;
        }

        return returnValuesArray;
    }

}
