package jaltadex.zenrimex.android;

import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.execute_engine.WebServiceOptionsImpl;
import jaltadex.zenrimex.logic.PositionTopicsOnImageAnswer;
import jaltadex.zenrimex.logic.TopicOnImagePositioning;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DisplayInfo;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.ITopicOnImagePositioning;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IWebServiceOptions;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

/**
 * Script-facing API over mSurvey. Question and topic indices arrive one-based from scripts and are
 * shifted to zero-based before reaching mSurvey. Being a NativeObject lets the instance live in a
 * Rhino scope.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

    /**
     * Every delegating method dereferences this field, so it must be assigned before any of them
     * is called.
     */
    IUserLogicSurveyInterface mSurvey;

    @Override
    public boolean ContainsChoiceIter(int inQuesIdx, int inTopicIndex, Object inValue, String inFullIteration) {

        return InnerContainsChoice(inQuesIdx, inTopicIndex, inValue, null, inFullIteration);
    }

    @Override
    public boolean ContainsChoiceIterOneOf(int inQuesIdx, int inTopicIndex, String inFullIteration, Object... inValues) {

        boolean retVal = false;
        for (Object val : inValues) {
            retVal = InnerContainsChoice(inQuesIdx, inTopicIndex, val, null, inFullIteration);
            if (retVal) {
                break;
            }
        }
        return retVal;
    }

    @Override
    public boolean ContainsIter(int inQuesIdx, Object inValue, String inFullIteration) {

        return InnerContains(inQuesIdx, inValue, null, inFullIteration, false);
    }

    @Override
    public boolean ContainsIterOneOf(int inQuesIdx, String inFullIteration, Object... inValues) {
        boolean retVal = false;
        for (Object val : inValues) {
            retVal = InnerContains(inQuesIdx, val, null, inFullIteration, false);
            if (retVal) {
                break;
            }
        }

        return retVal;
    }

    @Override
    public boolean NotContainsIter(int inQuesIdx, Object inValue, String inFullIteration) {

        return !ContainsIter(inQuesIdx, inValue, inFullIteration);
    }

    @Override
    public boolean AnsweredIter(int inQuesIdx, String inFullIteration, boolean inNullDoesNotCount) {
        return InnerAnswered(inQuesIdx, null, inFullIteration, inNullDoesNotCount);
    }

    @Override
    public boolean AnsweredIter(int inQuesIdx, String inFullIteration) {
        return InnerAnswered(inQuesIdx, null, inFullIteration, null);
    }

    @Override
    public boolean NotAnsweredIter(int inQuesIdx, String inFullIteration) {
        return !AnsweredIter(inQuesIdx, inFullIteration);
    }

    @Override
    public boolean SetAnswerIter(int inQuesIdx, String inFullIteration, DVar... inValues) {
        // Null additional data distinguishes a plain set from SetAnswerWithAdditionalIter.
        return SetAnswerInner(inQuesIdx, null, inFullIteration, null, inValues);
    }

    @Override
    public boolean SetAnswerWithAdditionalIter(int inQuesIdx, String inFullIteration, String inData, DVar... inValues) {
        return SetAnswerInner(inQuesIdx, null, inFullIteration, inData, inValues);
    }

    @Override
    public boolean SetAnswerChoiceIter(int inQuesIdx, int inTopic, String inFullIteration, DVar... inValues) {
        return SetAnswerChoiceInner(inQuesIdx, inTopic, null, inFullIteration, null, inValues);
    }

    @Override
    public void ClearAnswerIter(int inQuesIdx, String inFullIteration) {
        ClearAnswerInner(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int NumOfSelectedChoicesIter(int inQuesIdx, String inFullIteration) {
        return InnerNumOfSelectedChoices(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int NumOfSelectedChoicesChoiceIter(int inQuesIdx, int inTopic, String inFullIteration) {
        return InnerNumOfSelectedChoicesChoice(inQuesIdx, inTopic, null, inFullIteration);
    }

    @Override
    public DVar AnswerChoiceIter(int inQuesIdx, int inChoiceIdx, String inFullIteration) {
        return InnerAnswerChoice(inQuesIdx, inChoiceIdx, null, inFullIteration);

    }

    @Override
    public DVar AnswerChoiceSelectionIter(int inQuesIdx, int inTopicIdx, int inChoiceIdx, String inFullIteration) {
        return InnerAnswerChoiceSelection(inQuesIdx, inTopicIdx, inChoiceIdx, null, inFullIteration);
    }

    @Override
    public String SelectedAnswerTextIter(int inQuesIdx, String inFullIteration, boolean inUseOtherSpecText) {
        return InnerSelectedAnswerText(inQuesIdx, null, inFullIteration, inUseOtherSpecText);
    }

    @Override
    public String SelectedAnswerTextIter(int inQuesIdx, String inFullIteration) {
        return InnerSelectedAnswerText(inQuesIdx, null, inFullIteration, false);
    }

    @Override
    public String SelectedAnswerChoiceTextIter(int inQuesIdx, int inChoiceIdx, String inFullIteration) {
        return InnerSelectedAnswerChoiceTextIter(inQuesIdx, inChoiceIdx, null, inFullIteration);
    }

    @Override
    public String AdditionalTextIter(int inQuesIdx, String inFullIteration) {
        return InnerAdditionalValue(inQuesIdx, null, null, inFullIteration).ToString();
    }

    @Override
    public DVar AdditionalValueIter(int inQuesIdx, String inFullIteration) {
        return InnerAdditionalValue(inQuesIdx, null, null, inFullIteration);
    }

    @Override
    public DVar AnswerIter(int inQuesIdx, String inFullIteration) {
        return InnerAnswer(inQuesIdx, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration) {
        // Null max size is what the overloads without inMaxSize pass; only the last overload sets
        // a limit.
        return DoGetAnswers(inQuesIdx, null, false, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration, boolean inRandom) {
        return DoGetAnswers(inQuesIdx, null, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersIter(int inQuesIdx, String inFullIteration, int inMaxSize, boolean inRandom) {
        return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, false, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration, boolean inRandom) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, null, inRandom, null, inFullIteration);
    }

    @Override
    public int[] GetAnswersChoiceIter(int inQuesIdx, int inTopicIdx, String inFullIteration, int inMaxSize, boolean inRandom) {
        return DoGetAnswersChoices(inQuesIdx, inTopicIdx, inMaxSize, inRandom, null, inFullIteration);
    }

    @Override
    public boolean EqualsIter(int inQuesIdx, Object inValue, String inFullIteration) {
        return InnerEquals(inQuesIdx, inValue, null, inFullIteration, false);
    }

    @Override
    public boolean SendSMSMessage(String inPhoneNumber, String inTextToSend) {

        return mSurvey.SendSMSMessage(inPhoneNumber, inTextToSend, false);
    }

    @Override
    public boolean SendSMSMessageSilent(String inPhoneNumber, String inTextToSend) {

        return mSurvey.SendSMSMessage(inPhoneNumber, inTextToSend, true);
    }

    /**
     * Plain text overload; forwards with inIsMessageHTML set to false.
     */
    public String SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC, String inMessage) {

        return SendEmail(inProviderName, inSubject, inFrom, inTo, inCC, inBCC, inMessage, false);
    }

    @Override
    public String SendEmail(String inProviderName, String inSubject, String inFrom, String inTo, String inCC, String inBCC, String inMessage, boolean inIsMessageHTML) {

        return mSurvey.SendEmail(inProviderName, inSubject, inFrom, inTo, inCC, inBCC, inMessage, inIsMessageHTML);
    }

    @Override
    public String WebServiceGet(String inUrl) {

        // Null options are forwarded as-is; the options overload is the only way to customise the
        // request.
        return mSurvey.WebServiceGet(inUrl, null);
    }

    @Override
    public String WebServiceGet(String inUrl, IWebServiceOptions inOptions) {

        return mSurvey.WebServiceGet(inUrl, inOptions);
    }

    @Override
    public String WebServicePost(String inUrl, String inData) {

        return mSurvey.WebServicePost(inUrl, inData, null);
    }

    @Override
    public String WebServicePost(String inUrl, String inData, IWebServiceOptions inOptions) {

        return mSurvey.WebServicePost(inUrl, inData, inOptions);
    }

    @Override
    public IWebServiceOptions CreateWSOptions() {

        // A new options object on each call, so settings made on one do not carry over to another.
        return new WebServiceOptionsImpl();
    }

    @Override
    public int getDeviceID() {
        return mSurvey.GetInfo(eInfoType.DeviceID).ToInt();
    }

    @Override
    public void WriteFileText(String inFileName, String inText) {
        mSurvey.WriteFileText(inFileName, inText);
    }

    @Override
    public void WriteFileText(String inFileName, String inText, boolean inAttachToInterview) {
        mSurvey.WriteFileText(inFileName, inText, inAttachToInterview);
    }

    @Override
    public void AppendFileText(String inFileName, String inText) {
        mSurvey.AppendFileText(inFileName, inText);
    }

    @Override
    public void ReadFileText(String inFileName) {
        mSurvey.ReadFileText(inFileName);
    }

    @Override
    public void ReadFileLines(String inFileName) {
        mSurvey.ReadFileLines(inFileName);
    }

    @Override
    public void ReadFileBytes(String inFileName) {
        mSurvey.ReadFileBytes(inFileName);
    }

    @Override
    public int GetFileSize(String inFileName) {
        // File.length returns 0 for a missing file, so a missing file and an empty one both report
        // 0.
        final File fi = new File(inFileName);
        // Casting the long length to int wraps for files of 2^31 bytes or more.
        return (int) fi.length();
    }

    @Override
    public String BytesToBase64(byte[] inBytes) {
        return Base64.encodeBytes(inBytes);
    }

    @Override
    public byte[] Base64ToBytes(String inBase64) {
        // Any decoding exception is swallowed, so malformed input yields null instead of an error.
        byte[] retVal = null;
        try {
            retVal = Base64.getUUBytes(inBase64);
        } catch (final Exception e) {
        }
        return retVal;
    }

    @Override
    public boolean GetDeviceVersionAtLeast(String inOtherVersion) {

        return Utils.compareVersion(getDeviceVersion(), inOtherVersion) > 0;
    }

    @Override
    public int CompareSTGVersion(String inVersion1, String inVersion2) {
        return Utils.compareVersion(inVersion1, inVersion2);
    }

    @Override
    public String getDeviceVersion() {

        return mSurvey.GetInfo(eInfoType.AppVersion).toString();
    }

    @Override
    public int getSurveyVersion() {
        return mSurvey.GetInfo(eInfoType.SurveyVersion).ToInt();
    }

    @Override
    public int[] RotateAnswers(int inQuesIdx) {
        // One-based question index from the script; mSurvey expects it zero-based, e.g. question 3
        // becomes 2.
        return mSurvey.RandomizeAnswers(inQuesIdx - 1, null, true);
    }

    @Override
    public int[] RotateTopics(int inQuesIdx) {
        return mSurvey.RandomizeTopics(inQuesIdx - 1, null, true);
    }

    @Override
    public void ResetSortAnswers(int inQuesIdx) {
        mSurvey.ResetSortAnswers(inQuesIdx - 1);
    }

    @Override
    public void ResetSortTopics(int inQuesIdx) {
        mSurvey.ResetSortTopics(inQuesIdx - 1);
    }

    @Override
    public boolean AppendOpenEndedText(int inQuesIdx, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, null, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextIter(int inQuesIdx, int inIter, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, inIter, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextIter(int inQuesIdx, String inIter, String inText) {
        return AppendOpenEndedTextInner(inQuesIdx, null, inIter, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoice(int inQuesIdx, int inTopic, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, null, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoiceIter(int inQuesIdx, int inTopic, int inIter, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, inIter, null, inText);
    }

    @Override
    public boolean AppendOpenEndedTextChoiceIter(int inQuesIdx, int inTopic, String inIter, String inText) {
        return AppendOpenEndedTextChoiceInner(inQuesIdx, inTopic, null, inIter, inText);
    }

    boolean AppendOpenEndedTextInner(int inQuesIdx, Integer inUserIterIdx, String inFullIteration, String inText) {
        boolean retVal = false;
        // The iteration is resolved before the question type is checked, so it is resolved even
        // when nothing is appended.
        final String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        final int i = inQuesIdx - 1;
        final eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only free text questions accept appended text
        switch (currQuesType) {
            case eqtFreeText:
                mSurvey.AppendOpenEndedText(i, iterID, inText);
                retVal = true;
                break;
        }
        // False means the question was not free text and nothing was appended.
        return retVal;
    }

    boolean AppendOpenEndedTextChoiceInner(int inQuesIdx, int inTopicIdx, Integer inUserIterIdx, String inFullIteration, String inText) {
        boolean retVal = false;
        final String iterID = GetIterID(inQuesIdx, inUserIterIdx, inFullIteration);
        final int i = inQuesIdx - 1;
        // The topic index is one-based from the script, e.g. topic 1 becomes 0.
        final int j = inTopicIdx - 1;
        final eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
        // Only multi text questions accept appended text per topic
        switch (currQuesType) {
            case eqtMultiText:
                mSurvey.AppendOpenEndedTextChoice(i, j, iterID, inText);
                retVal = true;
                break;
        }
        // False means the question was not multi text and nothing was appended.
        return retVal;
    }

    @Override
    public void ClearWasAnsweredAllIterations(int inQuesIdx) {
        mSurvey.ClearWasAnsweredAllIterations(inQuesIdx - 1);
    }

    @Override
    public void ClearAnswerAllIterations(int inQuesIdx) {
        mSurvey.ClearAnswerAllIterations(inQuesIdx - 1);
    }

    @Override
    public void AddCalendarEntry(DVar inStartTime, DVar inEndTime, String inTitle, String inDescription) {
        mSurvey.AddCalendarEntry(inStartTime, inEndTime, inTitle, inDescription);
    }

    @Override
    public void AddAlarmEntry(DVar inStartTime, String inMessage) {
        mSurvey.AddAlarmEntry(inStartTime, inMessage);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswer(int inQuesIdx, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, null, null, inTopicIdx);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswerIter(int inQuesIdx, int inIter, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, null, inIter, inTopicIdx);
    }

    @Override
    public ITopicOnImagePositioning ImagePositionAnswerIter(int inQuesIdx, String inIter, int inTopicIdx) {
        return GetTopicPositioningOnImageInner(inQuesIdx, inIter, null, inTopicIdx);
    }

    @Override
    public void ImagePositionSetAnswer(int inQuesIdx, int inTopicIDx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, null, null, inTopicIDx, inX, inY, inTime, inColor);
    }

    @Override
    public void ImagePositionSetAnswerIter(int inQuesIdx, int inIter, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, null, inIter, inTopicIdx, inX, inY, inTime, inColor);
    }

    @Override
    public void ImagePositionSetAnswerIter(int inQuesIdx, String inIter, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        SetTopicOnImagePositioningInner(inQuesIdx, inIter, null, inTopicIdx, inX, inY, inTime, inColor);
    }

    /**
     * Takes the string iteration before the numeric one, the reverse of the other Inner helpers,
     * so the overloads above pass their iteration arguments in swapped positions. Returns null
     * when no positioning is stored for the topic.
     */
    ITopicOnImagePositioning GetTopicPositioningOnImageInner(int inQuesIdx, String inIter, Integer inIterIdx, int inTopicIdx) {
        final String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        final int i = inQuesIdx - 1;
        // The stored answer data is parsed again on every call, so the returned object is not tied
        // to later changes of the answer.
        final PositionTopicsOnImageAnswer answer = PositionTopicsOnImageAnswer.Parse(mSurvey.GetSubjectAnswerData(i, iterID));
        // Stored positions are keyed by topic ID, not by display position, so the one-based topic
        // index is mapped to its ID before matching.
        final int topicID = mSurvey.GetTopicID(i, inTopicIdx - 1);
        ITopicOnImagePositioning result = null;
        for (final TopicOnImagePositioning topicAnswer : answer.Topics) {
            if (topicAnswer.TopicID == topicID) {
                result = topicAnswer;
                break;
            }
        }
        return result;
    }

    /**
     * Converts both the question and the topic index to zero-based before delegating; the
     * iteration is resolved while still one-based, as in the getter.
     */
    void SetTopicOnImagePositioningInner(int inQuesIdx, String inIter, Integer inIterIdx, int inTopicIdx, double inX, double inY, long inTime, int inColor) {
        final String iterID = GetIterID(inQuesIdx, inIterIdx, inIter);
        mSurvey.SetTopicOnImagePositioning(inQuesIdx - 1, iterID, inTopicIdx - 1, inX, inY, inTime, inColor);
    }

    @Override
    public DisplayInfo getDisplayInfo() {

        return DisplayInfo.Get();
    }

    // Parses the text as JSON in a fresh interpreted context
    @Override
    public Object ParseJson(String inJson) {
        final Object result;
        try {
            final Context ctx = Context.enter();
            // Level -1 runs Rhino in interpreted mode, so no JVM bytecode is generated, which
            // Android cannot load.
            ctx.setOptimizationLevel(-1);
            // A fresh standard scope per call gives the parsed objects their Object and Array
            // prototypes.
            final ScriptableObject root = ctx.initStandardObjects();
            try {
                result = new JsonParser(ctx, root).parseValue(inJson);
            } catch (final JsonParser.ParseException e) {
                // Turns a parse failure into a script runtime error, so the calling script sees a
                // catchable error rather than a Java parse exception.
                throw Context.reportRuntimeError(e.getMessage());
            }
        } finally {
            Context.exit();
        }
        return result;
    }

    @Override
    public Object ParseXml(String inXml) {
        final Object result;
        try {
            final Context ctx = Context.enter();
            ctx.setOptimizationLevel(-1);
            final ScriptableObject root = ctx.initStandardObjects();
            // Builds the value through the script-level XML constructor, as a script writing new
            // XML(text) would.
            result = ctx.newObject(root, "XML", new Object[] { inXml });
        } finally {
            Context.exit();
        }
        return result;
    }

    @Override
    public eULQuestionType GetQuestionType(int inQuesIdx) {
        return mSurvey.GetQuestionType(inQuesIdx - 1);
    }

    @Override
    public String GetEnumName(Enum inValue) {
        // inValue must be non-null; a null enum value throws NullPointerException.
        return inValue.toString();
    }

    @Override
    public String AdditionalAnswerText(int inQuesIdx, String inAnswerIdentifier) {
        // Null topic index means the additional text belongs to the question itself, not to a
        // topic.
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, null, null);
    }

    @Override
    public String AdditionalAnswerTextIter(int inQuesIdx, String inAnswerIdentifier, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, inIter, null);
    }

    @Override
    public String AdditionalAnswerTextIter(int inQuesIdx, String inAnswerIdentifier, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, null, inAnswerIdentifier, null, inIter);
    }

    @Override
    public String ChoiceAdditionalAnswerText(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, null, null);
    }

    @Override
    public String ChoiceAdditionalAnswerTextIter(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, null, inIter);
    }

    @Override
    public String ChoiceAdditionalAnswerTextIter(int inQuesIdx, int inTopicIndex, String inAnswerIdentifier, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, inAnswerIdentifier, inIter, null);
    }

    @Override
    public String TopicAdditionalText(int inQuesIdx, int inTopicIndex) {
        // Null answer identifier selects the topic's own additional text rather than one tied to a
        // specific answer.
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, null, null);
    }

    @Override
    public String TopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, String inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, null, inIter);
    }

    @Override
    public String TopicAdditionalTextIter(int inQuesIdx, int inTopicIndex, int inIter) {
        return InnerAdditionalAnswerText(inQuesIdx, inTopicIndex, null, inIter, null);
    }

}
