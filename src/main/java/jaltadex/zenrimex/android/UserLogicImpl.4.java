package jaltadex.zenrimex.android;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceAnswer;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import org.mozilla.javascript.NativeObject;

/**
 * Being a Rhino NativeObject, an instance can be handed to scripts as a JavaScript object.
 * Question indices received from callers are 1-based and are shifted to 0-based before reaching
 * mSurvey.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {
    IUserLogicSurveyInterface mSurvey;

    /**
     * Returns true only when the stored answer holds the given value. For array values every
     * element must match. A null value or a missing answer gives false, and so does a value type
     * that the question type's branch does not handle.
     */
    private boolean InnerContains(int InQuesIdx, Object InOValue, Integer InUserIterIdx, String strFullIteration, boolean InIsFullIterProper) {
        String strIterID;
        if (InIsFullIterProper) {
            strIterID = strFullIteration;
        } else {
            // GetIterID still receives the 1-based index, because the decrement comes only after
            // this call.
            strIterID = GetIterID(InQuesIdx, InUserIterIdx, strFullIteration);
        }
        boolean RetVal;
        // From here on InQuesIdx is 0-based. Helpers that expect a 1-based index get InQuesIdx +
        // 1.
        InQuesIdx--;
        String strActualSubjectAnswers = mSurvey.GetSubjectAnswerData(InQuesIdx, strIterID);
        if (strActualSubjectAnswers != null && InOValue != null) {
            RetVal = false;
            eULQuestionType currQuesType = mSurvey.GetQuestionType(InQuesIdx);
            DVar paramVar = DVar.Create(InOValue);

            boolean isValInt = paramVar.SupportType(DVar.eVT.Int, true);
            boolean isValStringArray = InOValue instanceof String[];
            boolean isValIntArray = InOValue instanceof int[];
            boolean isValDec = InOValue instanceof Double;
            boolean isValDecArray = InOValue instanceof double[];
            boolean isValString = InOValue instanceof String;

            // The -1 placeholder is read only under isValInt.
            int intVal = isValInt ? ((DVarInt) paramVar.GetAsType(DVar.eVT.Int)).getIntValue() : -1;
            switch (currQuesType) {
                case eqtAmerican:
                case eqtMultiTopics:
                case eqtMultiSelect:
                case eqtRating:
                    if (isValInt) {
                        // Script values are 1-based choice numbers and mSurvey takes 0-based IDs,
                        // so choice 3 is passed as 2.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, intVal - 1, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, tt - 1, strIterID);
                            // Stops at the first miss. An empty array never runs the loop and
                            // leaves RetVal false.
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            // The cast truncates before the shift, so 2.9 becomes 2 and is passed
                            // as 1.
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, (int) tt - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValString) {
                        // GetAnswerChoiceIdx returns a 1-based index only when the text resolves,
                        // hence the -1 that follows.
                        int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, (String) InOValue);
                        RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, Idx - 1, strIterID);
                    } else if (isValStringArray) {
                        // Has to contain all of the values
                        for (String val : (String[]) InOValue) {
                            int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, val);
                            RetVal = mSurvey.SubjectAnswerContainsChoiceID(InQuesIdx, Idx - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtNumeric:
                case eqtMultiNumeric:
                    if (isValInt) {
                        // Numeric answers are compared by value, with no -1 shift.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, intVal, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDec) {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, (Double) InOValue, strIterID);
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceDecimal(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtExpression:
                case eqtYesNo:
                case eqtFreeText:
                    // This is a plain substring test on the raw answer data, so any occurrence of
                    // the value's text counts.
                    if (strActualSubjectAnswers.indexOf(InOValue.toString()) != -1) {
                        RetVal = true;
                    } else {
                        RetVal = false;
                    }
                    break;
                case eqtScale:
                case eqtCounters:
                case eqtMatrix:
                case eqtMassiveMultiSelect:
                case eqtStopper:
                    if (isValInt) {
                        // Unlike choice IDs, these values are passed without the -1 shift.
                        RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, intVal, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceNumeric(InQuesIdx, (int) tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtListSource:
                    if (isValInt) {
                        RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, Integer.toString(intVal), strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, Integer.toString(tt), strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValStringArray) {
                        // support multiple answers - listsource
                        // Has to contain all of the values
                        for (String tt : (String[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else {
                        // Any other value type is compared by its toString() text.
                        RetVal = mSurvey.SubjectAnswerContainsValueDisplay(InQuesIdx, InOValue.toString(), strIterID);
                    }
                    break;
                case eqtMultiTopicsSelect:
                    if (isValInt) {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, intVal - 1, strIterID);
                    } else if (isValIntArray) {
                        // Has to contain all of the values
                        for (int tt : (int[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, tt - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValDecArray) {
                        // Has to contain all of the values
                        for (double tt : (double[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, (int) tt - 1,
                                    strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else if (isValString) {
                        int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, (String) InOValue);
                        RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, Idx - 1, strIterID);
                    } else if (isValStringArray) {
                        // Has to contain all of the values
                        for (String val : (String[]) InOValue) {
                            int Idx = GetAnswerChoiceIdx(InQuesIdx + 1, val);
                            RetVal = mSurvey.SubjectAnswerContainsChoiceMultiIDs(InQuesIdx, Idx - 1, strIterID);
                            if (!RetVal)
                                break;
                        }
                    }
                    break;
                case eqtMultiText:
                    if (isValStringArray) {
                        // Has to contain all of the values
                        for (String tt : (String[]) InOValue) {
                            RetVal = mSurvey.SubjectAnswerContainsChoiceString(InQuesIdx, tt, strIterID);
                            if (!RetVal)
                                break;
                        }
                    } else {
                        RetVal = mSurvey.SubjectAnswerContainsChoiceString(InQuesIdx, InOValue.toString(), strIterID);
                    }
                    break;
                default:
                    // Question types not listed here never match.
                    RetVal = false;
                    break;
            }
        } else
            RetVal = false;

        return RetVal;
    }

    @Override
    public int GetAnswerChoiceIdx(int InQuesIdx, String InAnswerText) {
        int RetVal = -1;
        try {
            RefObject<Boolean> blnAllGood = new RefObject<Boolean>(false);
            // GetAnswerIdx takes a 0-based question index and returns a 0-based answer index. On
            // success it is raised to 1-based, so answer 0 becomes 1. If the lookup does not
            // report success, its raw result is returned unchanged.
            RetVal = mSurvey.GetAnswerIdx(InQuesIdx - 1, InAnswerText, blnAllGood);
            if (blnAllGood.argvalue)
                RetVal++;
        } catch (Exception e) {
        }

        return RetVal;
    }

    @Override
    public int GetAnswerChoiceIdxByCode(int InQuesIdx, String InAnswerCode) {
        int RetVal = -1;
        try {
            // The flag starts as null rather than false. If the lookup leaves it null, unboxing on
            // the next check throws. That exception is caught, and the raw lookup result is
            // returned without the increment.
            RefObject<Boolean> blnAllGood = new RefObject<Boolean>(null);

            // If the lookup itself throws, the method returns -1.
            RetVal = mSurvey.GetAnswerIdxByCode(InQuesIdx - 1, InAnswerCode, blnAllGood);
            if (blnAllGood.argvalue)
                RetVal++;
        } catch (Exception e) {
        }

        return RetVal;
    }

    @Override
    public final boolean NotContains(int InQuesIdx, Object InValue) {

        // This is the exact negation of Contains, so every case where Contains is false counts as
        // "not contains".
        return !Contains(InQuesIdx, InValue);
    }

    @Override
    public final boolean NotContainsIter(int InQuesIdx, Object InValue, int InIter) {

        return !ContainsIter(InQuesIdx, InValue, InIter);
    }

    /**
     * This overloads equals by parameter list and does not override Object.equals. It passes no
     * iteration.
     */
    public final boolean equals(int InQuesIdx, Object InValue) {

        return InnerEquals(InQuesIdx, InValue, null, null, false);
    }

    public final boolean EqualsIter(int InQuesIdx, Object InValue, int InIter) {

        // InIter is boxed to the Integer iteration argument. The plain equals passes null there
        // instead.
        return InnerEquals(InQuesIdx, InValue, InIter, null, false);
    }

    private boolean CompareListSourceAnswer(int InQuesIdx, ListSourceAnswer InValueDisplay, String InOtherValue) {
        boolean RetVal;
        // an "other specify" value is compared through the answer code of its ID
        if (InValueDisplay.getIsOtherSpecify() && !InValueDisplay.getIsOtherSpecifyKey()) {
            // Integer.parseInt throws NumberFormatException when the stored value is not a decimal
            // integer.
            String strValDis = mSurvey.GetAnswerCodeByID(InQuesIdx, Integer.parseInt(InValueDisplay.getValue()));
            RetVal = DotNetToJavaStringHelper.stringsEqual(strValDis, InOtherValue);
        } else {
            RetVal = DotNetToJavaStringHelper.stringsEqual(InValueDisplay.getValue(), InOtherValue);
        }
        return RetVal;
    }

}
