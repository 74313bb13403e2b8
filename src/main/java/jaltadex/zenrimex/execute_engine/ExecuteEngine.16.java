package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.ChildSurvey;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eAmericanRenderMode;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.userlogic.interfaces.AttachmentSourceParams;
import jaltadex.zenrimex.userlogic.interfaces.CustomActionHeader;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;
import jaltadex.zenrimex.userlogic.interfaces.STGListItem;
import jaltadex.zenrimex.userlogic.interfaces.eFontSize;
import java.util.Locale;
import java.util.Random;

/**
 * Child-survey calls here resolve a name or id to a ChildSurvey and then delegate to the matching
 * Do* method with its id.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {
    protected Subject mCurrSubject = null;
    protected Survey mSurvey = null;
    private IVariables mOutputParams;
    private String mULLastError;
    private IUserLogic mUserLogic = null;

    /**
     * Reported by getIsEmulator.
     */
    protected boolean mEmu = false;

    public boolean SetCurrentSubjectGPSLocation(boolean inIsSetByUser, Location inLocation, String inSource, boolean inIsPII, boolean inInitial) {
        // This runs before the null check, so a call with a null location still changes whether
        // automatic GPS updates are disabled.
        mCurrSubject.setDisableAutomaticGPSUpdates(inIsSetByUser);
        RefObject<Boolean> outIsFake = new RefObject<Boolean>(false);
        RefObject<String> outMockGpsApp = new RefObject<String>("");
        if (inLocation != null) {
            // This runs for every non-null location, including ones that are then rejected as
            // coming from a mock locations app.
            GDPRHandleLocation(inLocation, true);
            if (GPSLocationManager.ShouldSetLocation(inLocation, outIsFake, outMockGpsApp)) {
                InnerSetSubjectLocation(inLocation, false, inIsSetByUser, inInitial);
                // The location is flagged as PII if either the caller says so or the survey marks
                // subject locations as PII.
                mCurrSubject.setGpsLocationFlags(inLocation.getProvider(), inIsPII || getSurvey().getGDPRSubjectLocationIsPII());
                AddLocationLog(LocationLogEntry.eLocationLogAction.SubjectLocationWasSet, inSource, inLocation);
                TriggerRequerySubjectGPSLocation();
            } else {
                AddLocationLog(LocationLogEntry.eLocationLogAction.SubjectLocationWasNotSet, inSource + ": location is from a mock locations app", inLocation);
                // Locale.US keeps a dot as the decimal separator on any device locale, and %.7f
                // prints seven decimal places.
                String error = String.format(Locale.US, "Did not set fake GPS location from application [%1$s]: Longitude[%2$.7f], Latitude[%3$.7f]", outMockGpsApp.argvalue, inLocation
                        .getLongitude(), inLocation.getLatitude());
                DoEmulatorMessage(error);
                mCurrSubject.setFakeGPS(true);
                QCUtils.HandleFakeLocation(this, inLocation, outMockGpsApp.argvalue, "Fake location was found during Interview");
            }
        }
        // Returns false only when ShouldSetLocation reported the location as fake through
        // outIsFake; a null location, or one that was accepted, returns true.
        return !outIsFake.argvalue;
    }

    public void DoCustomAction(String inActionName) {
        // A null or blank action name is ignored.
        if (inActionName == null || DotNetToJavaStringHelper.stringsEqual(inActionName.trim(), "")) {
            return;
        }
        CustomActionHeader header = null;
        String adjusted = inActionName.trim();
        // The first header whose name matches ignoring case is used, so duplicate names resolve to
        // the earliest one.
        for (CustomActionHeader acHdr : getCustomActionHeaders()) {
            // remember that custom actions are not case sensitive
            if (acHdr.getName().compareToIgnoreCase(adjusted) == 0) {
                header = acHdr;
                break;
            }
        }
        if (header != null) {
            DoEmulatorMessage(String.format("Performing Action: ID: [%1$s], Name: [%2$s], User Initiated: [false]", header.getID(), header.getName()));
            DoAction(header.getID());
        }
    }

    /**
     * Returns -1 when no child survey has that name.
     */
    public int FillListFromChildSurveys(IListSource inoutList, String inChildName, boolean inCompleted, boolean inUncompleted) {
        int retVal = -1;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoFillListFromChildSurveys(inoutList, child.getChildSurveyID(), inCompleted, inUncompleted);
        }
        return retVal;
    }

    /**
     * Returns false when no child survey has that name.
     */
    public boolean StartChildSurvey(String inChildName, IVariablesRO inExternalParams) {
        boolean retVal = false;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoStartChildSurvey(child.getChildSurveyID(), inExternalParams);
        }
        return retVal;
    }

    public void MoveToChildSurvey(String inChildName, IVariablesRO inVars, int inQuesIndex) {
        DoMoveToChildSurvey(GetChildSurveyByName(inChildName), inVars, inQuesIndex);
    }

    public void MoveToChildSurvey(Guid inChildSurveyID, IVariablesRO inVars, int inQuesIndex) {
        DoMoveToChildSurvey(GetChildSurveyByID(inChildSurveyID), inVars, inQuesIndex);
    }

    /**
     * The flag, the follow-up id and the output params are all set before StopSubject, which comes
     * last. An unknown child does nothing, not even stop the subject.
     */
    private void DoMoveToChildSurvey(ChildSurvey inChild, IVariablesRO inVars, int inQuesIndex) {
        if (inChild != null) {
            // perform the move command
            getCurrentSubject().setHasFollowupChild(true);
            // update the subject's follow-up id property
            getCurrentSubject().getCustomColumns().SetGuid(SubjectCustomColumns.eColumns.FollowupSurveyID, inChild.getChildSurveyID());
            if (inVars != null) {
                // clone the variables into the subjects output params
                mOutputParams = new VariableInfo(false);
                // Each name is copied into a new VariableInfo, so later changes to the caller's
                // collection do not affect the output params.
                for (String key : inVars.getNames()) {
                    Object val = inVars.ginItem(key);
                    mOutputParams.sinItem(key, val);
                }
            } else {
                // Passing null vars clears any output params left over from an earlier move.
                mOutputParams = null;
            }

            StopSubject(inQuesIndex);
        }
    }

    /**
     * An unknown child name silently does nothing.
     */
    public final void DeleteChildSurvey(String inChildName, int inSubjectID) {
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            DoDeleteChildSurvey(child.getChildSurveyID(), inSubjectID);
        }
    }

    /**
     * Returns false when no child survey has that name.
     */
    public final boolean EditChildSurvey(String inChildName, int inSubjectID, IVariablesRO inVars) {
        boolean retVal = false;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            // perform the edit
            retVal = DoEditChildSurvey(child.getChildSurveyID(), inSubjectID, inVars);
        }
        return retVal;
    }

    ChildSurvey GetChildSurveyByID(Guid inChildID) {
        ChildSurvey child = null;
        for (ChildSurvey srv : getSurvey().getChildSurveys()) {
            if (srv.getChildSurveyID().equals(inChildID)) {
                child = srv;
                break;
            }
        }
        return child;
    }

    /**
     * Matching is on the button text, trimmed and case-insensitive. The first match wins, and a
     * null or blank name returns null.
     */
    private ChildSurvey GetChildSurveyByName(String inChildName) {
        ChildSurvey child = null;
        if (inChildName != null && !DotNetToJavaStringHelper.stringsEqual(inChildName.trim(), "")) {
            String adjusted = inChildName.trim();
            for (ChildSurvey srv : getSurvey().getChildSurveys()) {
                if (srv.getButtonText().compareToIgnoreCase(adjusted) == 0) {
                    child = srv;
                    break;
                }
            }
        }
        return child;
    }

    public final int[] GetChildSurveys(String inChildName, boolean inComplete, boolean inIncomplete) {
        int[] retVal = null;
        ChildSurvey child = GetChildSurveyByName(inChildName);
        if (child != null) {
            retVal = DoGetChildSurveys(child.getChildSurveyID(), inComplete, inIncomplete);
        } else {
            // return an empty array (not null)
            retVal = new int[0];
        }
        return retVal;
    }

    public final int GetChildSurveyCount(String inChildName) {
        int retVal = 0;
        // A blank name passes Guid.Empty to the count, while a non-blank name with no matching
        // child returns 0.
        if (inChildName == null || DotNetToJavaStringHelper.stringsEqual(inChildName.trim(), "")) {
            retVal = DoGetChildSurveyCount(Guid.Empty);
        } else {
            ChildSurvey child = GetChildSurveyByName(inChildName);
            if (child != null) {
                retVal = DoGetChildSurveyCount(child.getChildSurveyID());
            }
        }
        return retVal;
    }

    public UILogic.ChildSurveResult GetChildSurvey(int inChildID) {
        return DoGetChildSurvey(inChildID);
    }

    protected int GetNumberOfQuestionsInPage() {
        // Falls back to one question per page when no survey is loaded.
        return mSurvey == null ? 1 : mSurvey.getNumOfQuestionsInPage();
    }

    public SimpleDataList GetDataList(ExecuteQuestion inQuestion, RefObject<eAmericanRenderMode> outRenderMode) {
        // initialize the render mode to auto complete
        if (outRenderMode != null) {
            outRenderMode.argvalue = eAmericanRenderMode.AutoComplete;
        }
        SimpleDataList retVal = null;
        // The error is reset first, so the prompt at the end reflects only this lookup.
        SetLastError("");
        STGListItem[] items = null;
        try {
            Question ques = inQuestion.getLogicQuestion();
            if (ques.getListSourceUL()) {
                // list provided by the user logic
                items = mUserLogic.GetListSource(ques.getListSourceID(), ques.getmIdx());
            } else if (ques.getListSourceLocation()) {
                items = mUserLogic.GetLocationList();
            } else if (ques.getListSourceSubjectStore()) {
                items = mUserLogic.GetSubjectStoreList();
            } else if (ques.getListSourceStore()) {
                items = mUserLogic.GetStoreList(ques.getListSourceID());
            } else {
                // user list
                retVal = GetDataListUser(ques.getListSource(), ques.getListDisplay(), ques.getListValue());
            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, which leaves items null so the placeholder list
            // below is returned.
            Logger.LogError(R.string.ERROR_EE015E, Utils.GetException(ex));
        }
        boolean addEmpty = false;
        if (outRenderMode != null) {
            final int autoCompleteThreshold = 150;
            // A list of exactly 150 items keeps the question's own render mode, 151 items switch
            // to AutoComplete, and from 1000 items AutoCompletePartial is forced.
            if (items != null && items.length > autoCompleteThreshold) {
                // large lists are shown with auto complete
                outRenderMode.argvalue = eAmericanRenderMode.AutoComplete;
                // AutoCompletePartial is also used for any large list whose question asks for it.
                if (items.length > 999 || (inQuestion != null && inQuestion.getLogicQuestion().getAmericanRenderMode() == eAmericanRenderMode.AutoCompletePartial)) {
                    outRenderMode.argvalue = eAmericanRenderMode.AutoCompletePartial;
                }
            } else {
                if (inQuestion != null) {
                    outRenderMode.argvalue = inQuestion.getLogicQuestion().getAmericanRenderMode();
                }
            }
            if (outRenderMode.argvalue == eAmericanRenderMode.Combo || outRenderMode.argvalue == eAmericanRenderMode.List) {
                // An empty entry is added only for Combo and List, and only when the caller passed
                // outRenderMode.
                addEmpty = true; // add empty entry for these render modes
            }
        }
        // bool to mark the list is empty
        boolean noItems = false;
        // retVal is already set only on the user-list path, and there noItems stays false, so the
        // error prompt below never fires for user lists.
        if (retVal == null) {
            if (items != null) {
                if (items.length == 0) {
                    noItems = true;
                } else {
                    noItems = false;
                }
                retVal = new SimpleDataList(addEmpty, items);
            } else {
                noItems = true;
                // fall back to a placeholder list instead of null
                retVal = new SimpleDataList();
                retVal.Items = new SimpleDataListItem[2];
                retVal.Items[0] = new SimpleDataListItem();
                retVal.Items[0].Display = "Disp1";
                retVal.Items[0].Value = "Val1";
                retVal.Items[1] = new SimpleDataListItem();
                retVal.Items[1].Display = "Disp2";
                retVal.Items[1].Value = "Val2";
            }
        }
        // The last user-logic error is prompted only when an error text exists and the list came
        // back empty or not at all.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(mULLastError) && noItems) {
            Prompt(mULLastError);
        }
        return retVal;
    }

    /**
     * Always returns the same two fixed items and ignores its arguments.
     */
    protected SimpleDataList GetDataListUser(String inListSource, String inListDisplay, String inListValue) {
        SimpleDataList list = new SimpleDataList();
        list.Items = new SimpleDataListItem[2];
        list.Items[0] = new SimpleDataListItem();
        list.Items[0].Display = "Disp1";
        list.Items[0].Value = "Val1";
        list.Items[1] = new SimpleDataListItem();
        list.Items[1].Display = "Disp2";
        list.Items[1].Value = "Val2";
        return list;
    }

    /**
     * Only the Question source type is checked, and a null or empty result counts as no
     * attachments.
     */
    public boolean HasQuestionAttachmentsFromSource(ExecuteQuestion inQuestion) {
        boolean fRetVal = false;
        STGAttachmentItem[] retVal = GetQuestionAttachments(inQuestion, eQuestionAttachmentSourceType.Question);
        if (retVal != null && retVal.length > 0) {
            fRetVal = true;
        }
        return fRetVal;
    }

    /**
     * Returns null when the question is null, when it has no source for this type (index below 0),
     * or when the user logic throws. Such exceptions are discarded.
     */
    public STGAttachmentItem[] GetQuestionAttachments(ExecuteQuestion inQuestion, eQuestionAttachmentSourceType inType) {
        STGAttachmentItem[] retVal = null;
        if (inQuestion != null) {
            try {
                int source = inQuestion.getLogicQuestion().GetAttachmentSourceInfo(inType);
                if (source > -1) {
                    AttachmentSourceParams par = new AttachmentSourceParams();
                    retVal = mUserLogic.GetAttachmentSource(source, inQuestion.getmIdx(), par, inQuestion.getIterationID(), inQuestion.getChapterID());
                }

            } catch (Exception ex) {
            }

        }
        return retVal;

    }

    /**
     * A question index that is not found counts as included.
     */
    public final boolean IsQuestionIncludedInScores(int inQuestionIdx) {
        boolean retVal = true;
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            if (ques.getCurrSubjectAnswer().getDoNotUseForScore() == false) {
                retVal = true;
            } else {
                retVal = false;
            }

        }
        return retVal;
    }

    public void SetQuestionFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setFontScale(inFontSize);
            // Percent is 100 plus ten times the size value, truncated by the int cast: a value of
            // 0 gives 100, 5 gives 150 and -5 gives 50.
            ques.setFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void SetAnswerFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setAnswersFontScale(inFontSize);
            ques.setAnswersFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void SetTopicFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setTopicsFontScale(inFontSize);
            ques.setTopicsFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    /**
     * These setters store the percent as given and leave the matching size enum untouched.
     */
    public final void SetQuestionFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setFontScalePercent(inValue);
        }
    }

    public final void SetQuestionTopicFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setTopicsFontScalePercent(inValue);
        }
    }

    public final void SetQuestionAnswerFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setAnswersFontScalePercent(inValue);
        }
    }

    public final void SetQuestionIncludedInScores(int inQuestionIdx, boolean inInclude) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            // The flag is stored inverted, as "do not use for score".
            ques.getCurrSubjectAnswer().setDoNotUseForScore(!inInclude);
        }
    }

    public void ExtendScreenSetQuestionFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScale(inFontSize);
            ques.setExtendScreenFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetAnswerFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenAnswersFontScale(inFontSize);
            ques.setExtendScreenAnswersFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetTopicFontScale(int inQuestionIdx, eFontSize inFontSize) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenTopicsFontScale(inFontSize);
            ques.setExtendScreenTopicsFontScalePercent((int) ((1.0 + ((float) inFontSize.getValue() / 10.0)) * 100.0));
        }
    }

    public void ExtendScreenSetQuestionFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScalePercent(inValue);
        }
    }

    public void ExtendScreenSetQuestionTopicFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenTopicsFontScalePercent(inValue);
        }
    }

    public void ExtendScreenSetQuestionAnswerFontScalePercent(int inQuestionIdx, int inValue) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenAnswersFontScalePercent(inValue);
        }
    }

    /**
     * Both the size enums and the percents are copied as they are, so any percent set directly is
     * kept rather than recomputed from the enum.
     */
    public void ExtendScreenCopyAllQuestionFontScaleSettings(int inQuestionIdx) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.setExtendScreenFontScale(ques.getFontScale());
            ques.setExtendScreenTopicsFontScale(ques.getTopicsFontScale());
            ques.setExtendScreenAnswersFontScale(ques.getAnswersFontScale());
            ques.setExtendScreenFontScalePercent(ques.getFontScalePercent());
            ques.setExtendScreenTopicsFontScalePercent(ques.getTopicsFontScalePercent());
            ques.setExtendScreenAnswersFontScalePercent(ques.getAnswersFontScalePercent());
        }
    }

    public final boolean getIsEmulator() {
        return mEmu;
    }

    public final boolean getIsDummyDataGenerator() {
        return false;
    }

    public final boolean getIsReviewer() {
        return false;// always false
    }

    public boolean BrowseTo(String inURL) {
        return false;// not supported
    }

    public void RedirectTo(String inUrl) {
    }

    public void RedirectTo(String inURL, int inQuestionIndexToReturnTo) {
    }

    public final int[] RandomizeArray(int[] inArray) {
        return (RandomizeArray(inArray, null));
    }

    /**
     * The input is copied first, so the caller's array is left unchanged. A null inArray throws on
     * .length, and a null inRandom falls back to getRand().
     */
    public final int[] RandomizeArray(int[] inArray, Random inRandom) {
        int[] retVal = new int[inArray.length];
        System.arraycopy(inArray, 0, retVal, 0, inArray.length);
        BaseArrayRandomizer.Randomize(retVal, inRandom == null ? getRand() : inRandom);
        return retVal;

    }

    public final void SortAnswers(int inQuestionIdx, boolean inDesc) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.SortAnswers(inDesc);
        }
    }

    public final Object GetEEQ(int inQuestionIdx) {
        return GetQuestionByIdx(inQuestionIdx);
    }

    /**
     * A non-null inOrder must pass ValidatePositionArray, otherwise null is returned and nothing
     * is randomized. A null inOrder randomizes with no given order.
     */
    public final int[] RandomizeAnswers(int inQuestionIdx, int[] inOrder, boolean inRotate) {
        int[] arr = null;
        boolean allGood = true;

        if (inOrder != null) {
            arr = ValidatePositionArray(inOrder, -1);
            allGood = arr != null;
        }
        if (allGood) {

            ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
            if (ques != null) {
                arr = ques.RandomizeAnswers(getRand(), arr, inRotate);
                if (arr != null) {
                    // The result is passed through OffsetCopyArray with 1 before it is reported
                    // and returned.
                    arr = OffsetCopyArray(arr, 1);
                    // report the final positions
                    DoEmulatorMessage(ques, String.format("RandomizeAnswers final positions [%1$s]",
                            Utils.IntArrayToString(arr)));
                }
            }
        }
        // Null is also returned when the question index is not found.
        return arr;
    }

    public final void SortTopics(int inQuestionIdx, boolean inDesc) {
        ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
        if (ques != null) {
            ques.SortTopics(inDesc);
        }
    }

    /**
     * This follows the same rules as RandomizeAnswers, applied to topics.
     */
    public final int[] RandomizeTopics(int inQuestionIdx, int[] inOrder, boolean inRotate) {
        int[] arr = null;
        boolean allGood = true;
        if (inOrder != null) {
            arr = ValidatePositionArray(inOrder, -1);
            allGood = arr != null;
        }

        if (allGood) {
            ExecuteQuestion ques = GetQuestionByIdx(inQuestionIdx);
            if (ques != null) {
                arr = ques.RandomizeTopics(getRand(), arr, inRotate);
                if (arr != null) {
                    arr = OffsetCopyArray(arr, 1);
                    // report the final positions
                    DoEmulatorMessage(ques, String.format("RandomizeTopics final positions [%1$s]",
                            Utils.IntArrayToString(arr)));
                }
            }
        }
        return arr;
    }

    public final int[] CreateRandomPositionArray(int inSize, int inStartValue, boolean inRotate) {
        return CreateRandomPositionArray(inSize, inStartValue, inRotate, null);
    }
}
