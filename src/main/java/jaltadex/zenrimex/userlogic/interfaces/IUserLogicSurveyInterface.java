/*
 * Declares one interface of method signatures that survey scripts call on a running subject. The
 * methods cover moving between questions, reading and writing answers, overriding display text,
 * attachments, GPS, languages, child surveys, filling lists and handing out manager objects. Most
 * calls pick their target by an int question, chapter, answer or topic index, and many also take
 * an answer code string or an iteration index. Extra results come back through RefObject holders
 * passed in by the caller. Several methods return further interfaces, such as variable bags,
 * managers and recorders, which the caller then uses directly.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.userlogic.SurveyQuestion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds no fields and no default methods, so all behavior belongs to the implementing class,
 * including what happens on an out-of-range index or a null argument.
 */
public interface IUserLogicSurveyInterface {
    /**
     * The varargs parameter lets callers pass zero or more values after format, and they arrive as
     * one Object array. The matching getter takes nothing and returns a String.
     */
    void SetLastError(String format, Object... objArgs);

    String GetLastError();

    /**
     * StopSubject, SubmitSubject and CancelSubject each take a single int and return nothing.
     * StopSubjectWithMessage takes the same int resultCode parameter as StopSubject.
     */
    void StopSubject(int resultCode);

    void SubmitSubject(int savePosition);

    void CancelSubject(int dispositionCode);

    int GetQuestionIndexByVariableName(String varName);

    /**
     * The String setting travels with the question index, and this signature does not fix which
     * strings are accepted.
     */
    int GetQuestionVisitCount(int questionIndex, String setting);

    /**
     * Takes decimal latitude and longitude. The other CreateCoordinates overload takes degrees,
     * minutes and seconds for each of two axes, plus a String, and returns the same
     * ISimpleCoordinates type.
     */
    ISimpleCoordinates CreateCoordinates(double latitude, double longitude, String description);

    boolean SnapPicture(boolean preLoad, String fileName, int quality, String comment);

    ISimpleCoordinates GetSubjectGPSCoordinates();

    String CreateFile(String parent);

    String GetSurveorComment();

    void SetSurveyorComment(String value);

    void AppendSurveyorComment(String value);

    /**
     * GetAttachedFilesNames and GetAttachedFiles both select by question index plus answer code
     * and both return a String array. The two-argument GetAttachedFilesCount uses the same pair,
     * while its no-argument overload takes no selector.
     */
    String[] GetAttachedFilesNames(int questionIndex, String answerCode);

    String[] GetAttachedFiles(int questionIndex, String answerCode);

    int GetCurrentIterationID();

    String GetCurrentIterationName();

    /**
     * Takes the same question and iteration index pair as GetParentIterationName, plus a
     * withParent flag.
     */
    String GetIterationName(int questionIndex, int iterationIdx, boolean withParent);

    String GetParentIterationName(int questionIndex, int iterationIdx);

    int GetParentIterationIndexUser(int questionIndex, int iterationIdx);

    int GetAttachedFilesCount();

    /**
     * Overloaded by arity: the compiler picks this version when a question index and answer code
     * are passed, and the parameterless one otherwise.
     */
    int GetAttachedFilesCount(int questionIndex, String answerCode);

    void GotoPrev();

    void GotoNext();

    /**
     * validate is a boxed Boolean, so callers may pass null as well as true or false. GotoChapter
     * takes its validate flag the same way.
     */
    void GotoQuestion(int questionIdx, Boolean validate);

    void RedirectTo(String url, int delay);

    boolean BrowseTo(String uri);

    boolean RunFile(String solution, String fileName);

    boolean RunProcess(String fileName, String cmdLine);

    ISimpleCoordinates LocateAddress(String address);

    String[] GetAddressInfo(ISimpleCoordinates coordinates);

    IExtendScreenMgr GetExtendScreenMgr();

    IDownloadMgr GetDownLoadMgr();

    IDeviceMgr GetDeviceMgr();

    /**
     * The two GetQuotaMgr overloads differ in return type as well as parameters. This one returns
     * IQuotaMgr, while the Guid version returns IExternalQuotaMgr.
     */
    IQuotaMgr GetQuotaMgr();

    IExternalQuotaMgr GetQuotaMgr(Guid campaignID);

    IUIMgr GetUIMgr();

    IExecutionMgr GetExecutionMgr();

    IUserAccessiable GetParent();

    /**
     * Four getters return writable IVariables bags, which all share one type but are reached
     * through separately named methods.
     */
    IVariables getGlobals();

    IVariables getUserGlobals();

    IVariables getSurveyGlobals();

    IVariables getSurveyUserGlobals();

    IConnectionMgr GetConnectionMgr();

    /**
     * Input parameters come back as the read-only IVariablesRO type, while output parameters come
     * back as the writable IVariables type. This means scripts can only call SetValue, Clear or
     * sinItem on the output bag.
     */
    IVariablesRO getInputParams();

    IVariables getOutputParams();

    IVariables getVars();

    IVariables CreateVars();

    String GetFreeScenarioName();

    String GetCurrentNetCode();

    String GetRootDir();

    String GetSDCard();

    String[] GetList(String listName);

    Guid CreateGUID();

    IVideoRec getVideoRec();

    String FixLocalPath(String path);

    boolean RemoveAttachment(String name, String id);

    String GetAttachmentID(String name);

    /**
     * Returns a boolean and also takes a RefObject String holder named outID. AttachLinkToSubject
     * and AttachWithPrompt end with the same kind of holder.
     */
    boolean AttachFileToSubject(String fileName, boolean move, String name, String comment, boolean reserve, String id, RefObject<String> outID);

    boolean AttachLinkToSubject(String link, String name, String comment, boolean reserve, int linkType, String id,
                                String actionName, RefObject<String> outID);

    boolean HasAttachment(String idOrName);

    String GetAttachmentByName(String name);

    String[] GetAllPossibleIterations(int questionIdx);

    void ReadFileText(String fileName);

    void AppendFileText(String fileName, String text);

    /**
     * The append flag is what separates this from AppendFileText, which takes only a file name and
     * text. The other WriteFileText overload takes two Strings, and the compiler resolves between
     * them by argument count alone.
     */
    void WriteFileText(String fileName, String text, boolean append);

    int GetRecordingLengthInSeconds(String fileName);

    String GetAttachmentFileName(String attachmentID);

    void SetSubjectGPSCoordinates(ISimpleCoordinates coord);

    String GetSubjectData();

    void ShowCamera();

    void FlagInterview(String flagName);

    /**
     * Start and end times are DVar values rather than Date. AddAlarmEntry uses a DVar for its
     * single time as well.
     */
    void AddCalendarEntry(DVar startTime, DVar endTime, String name, String description);

    void AddAlarmEntry(DVar time, String description);

    double GetQAScore();

    void SetQAScore(double val);

    void SetSubjectData(String value);

    String GetSubjectExtRefNum();

    void SetSubjectExtRefNum(String value);

    void ShowInterviewSummary();

    int GetDefaultLanguageID();

    int GetStartupLanguageID();

    IULValues GetULValues();

    /**
     * GetDate and SetDate select which date they read or write through the same eDateType
     * argument. FixTime separately takes and returns a Date.
     */
    Date GetDate(eDateType dateType);

    void SetDate(eDateType dateType, Date date);

    Date FixTime(Date date);

    boolean GetLanguageMenuVisible();

    void SetLanguageMenuVisible(boolean value);

    DataTable GetDBLocation(String tableName, String keyColumn, String textColumn, String status);

    /**
     * The random-order getters return int arrays, keyed by chapter index for questions and
     * chapters, and by question index for answers and topics.
     */
    int[] GetQuestionsRandomOrder(int chapterIndex);

    int[] GetChaptersRandomOrder(int chapterIndex);

    int[] GetQuestionAnswersRandomOrder(int questionIndex);

    DataRow GetSubjectRow(int tableID, String keyColumnName, String idColumnName);

    /**
     * Returns the concrete ArrayList type rather than a List interface.
     */
    ArrayList<SurveyQuestion> getQuestions();

    IFileMonitors getFileMonitors();

    /**
     * topOnly and iterationIdx are boxed, so each can be passed as null independently.
     * GetAnswerText, GetChapterText and GetQuestionText use the same boxed Boolean plus Integer
     * pattern.
     */
    String GetTopicText(int questionIdx, int answerIdx, Boolean topOnly, Integer iterationIdx);

    IChapterInfo GetQuestionChapter(int questionIdx);

    boolean TryToSetLangByCurrentSetting();

    int[] GetQuestionTopicsRandomOrder(int questionIndex);

    boolean SetLanguageByID(String langID);

    boolean SetLanguageByNetCode(String netCode);

    DVar GetInfo(eInfoType info);

    DVar GetInstanceUDF(String variableName);

    void MoveToChildSurvey(String surveyName, IVariablesRO initialGlobalContext, int resumeTextMode);

    boolean AttachWithPrompt(boolean pictureOrFile, String extFilter, String title, String comment, boolean conceal, String actionName, RefObject<String> outID);

    String CreateQRCode(String text, int height, int width);

    boolean getShowAddUserAttachment();

    void setShowAddUserAttachment(boolean value);

    String GetSubjectAnswerData(int questionIndex, String answerCode, Boolean topOnly);

    ePlatform GetPlatform();

    void ResetSubject();

    boolean getIsEmulator();

    boolean getIsReviewer();

    void GotoChapter(int chapterIndex, Boolean validate);

    DVar GetQuestionUDF(int questionIndex, String variableName);

    String GetAnswerDisplayText(int questionIndex, int answerIdx);

    int GetAnswerCount(int questionIndex, boolean activeAnswersOnly);

    void SetAnswerDisplayText(int questionIndex, int answerIdx, String displayText);

    /**
     * Takes a DVar array rather than varargs, so callers must build the array themselves. The
     * topic format setter does the same, while the chapter, question, instructions and extra-label
     * format setters use DVar varargs.
     */
    void SetAnswerDisplayTextFormat(int questionIndex, int answerIndex, DVar[] descriptors);

    void SetChapterDisplayText(int chapterIndex, String displayText);

    void SetChapterDisplayTextFormat(int chapterIndex, DVar... descriptors);

    String GetQuestionDisplayText(int questionIndex);

    void SetQuestionDisplayText(int questionIndex, String displayText);

    void SetQuestionDisplayTextFormat(int questionIndex, DVar... descriptors);

    void SetTopicDisplayText(int questionIndex, int topicIdx, String displayText);

    void SetTopicDisplayTextFormat(int questionIndex, int topicIdx, DVar[] descriptors);

    String GetAnswerText(int questionIndex, int answerIdx, Boolean htmlCut, Integer iterationIdx);

    String GetChapterText(int chapterIdx, Boolean allowHTML, Integer iterationIdx);

    String GetQuestionText(int questionIdx, Boolean allowHTML, Integer iterationIdx);

    String GetQuestionInstructionsText(int questionIdx, Integer iterationIdx);

    String GetQuestionInstructionsDisplayText(int questionIndex);

    void SetQuestionInstructionsDisplayText(int questionIndex, String displayText);

    void SetQuestionInstructionsDisplayTextFormat(int questionIndex, DVar... descriptors);

    /**
     * Extra labels are selected by an eExtraLabel value, and the display-text get, set and format
     * methods use that same enum with the question index.
     */
    String GetQuestionExtraLabelText(int questionIdx, eExtraLabel extraLabel, Integer iterationIdx);

    IChapterInfo[] GetAllChapters();

    IChapterInfo GetChapter(int chapterIdx);

    void SetPageText(ePageType pageType, String text);

    String GetPageText(ePageType pageType);

    void FilterSubject(int filterParameter);

    String GetChapterDisplayText(int chapterIdx);

    void DoCustomAction(String actionString);

    void SaveSubject();

    ISoundRec getSoundRecBarAndUL();

    IChapterInfo GetRootChapter();

    boolean WasAnswered(int questionIndex, String answerCode, Boolean valuesOnly);

    boolean IsQuestionIncludedInScores(int questionIndex);

    String GetQuestionVarName(int questionIndex);

    /**
     * Returns an int index and can also report through the isHeader holder. GetAnswerIDByCode,
     * GetAnswerIdxByCode and GetAnswerIdxByID take the same trailing RefObject Boolean.
     */
    int GetAnswerIdx(int questionIndex, String answerCode, RefObject<Boolean> isHeader);

    String GetAnswerCode(int questionIndex, int answerIdx);

    void ClearAnswer(int questionIndex, String code);

    void ResetQuestion(int questionIndex);

    String GetParentIterationIndexPath(int questionIndex, int iterationIndex);

    /**
     * This overload takes one iteration index, and the next one takes a full index array. Both
     * return String, while GetIterationIdByIdxObsolete returns an int for the single-index form.
     */
    String GetIterationIdByIdx(int questionIndex, int iterationIndex);

    String GetIterationIdByIdx(int questionIndex, int[] fullIterationIndex);

    int GetIterationIdByIdxObsolete(int questionIndex, int iterationIndex);

    int GetIterationIdxUser(int questionIndex, int iterationIndex, boolean bLast);

    int GetCurrentIterationIdxUser();

    void SetAnswerColor(int questionIndex, int answerIdx, int color);

    int GetCurrentlyDisplayedQuestion();

    /**
     * Two-argument overload. The other GetSubjectAnswerData adds a boxed Boolean topOnly, so
     * passing an explicit null there still selects the three-argument version.
     */
    String GetSubjectAnswerData(int questionIndex, String answerCode);

    int GetSupportFlags();

    String GetQuestionExtraLabelDisplayText(int questionIndex, eExtraLabel extraLabel);

    void SetQuestionExtraLabelDisplayText(int questionIndex, eExtraLabel extraLabel, String displayText);

    void SetQuestionExtraLabelDisplayTextFormat(int questionIndex, eExtraLabel extraLabel, DVar... descriptors);

    String GetCurrentLanguageNetCode();

    String GetCurrentUINetCode();

    void ClearFlag();

    boolean WasAnsweredAnyIteration(int questionIndex, Boolean validAnswersOnly);

    /**
     * IntArrayToString and StringToIntArray have mirrored signatures, int array to String and
     * back. CreateMultiIterationsString also takes a full iteration index array and returns a
     * String.
     */
    String IntArrayToString(int[] iterationIndex);

    int[] StringToIntArray(String iterationIndexPath);

    /**
     * GetSerial and TryGetSerial share the same name parameter and ISerial return type.
     */
    ISerial GetSerial(String name);

    ISerial TryGetSerial(String name);

    String GetCurrentLanguageID();

    String GetCurrentLanguageName();

    String GetAnswerCodeByID(int questionIndex, int answerID);

    /**
     * Overloaded by arity. The two-argument form adds a file name before the message.
     */
    void ReportScriptError(String message);

    void ReportScriptError(String fileName, String message);

    /**
     * NetDurationMeasureStart, Stop, Value and Clear all take one String name, so a caller passes
     * the same name to each. Only Stop and Value return an int.
     */
    void NetDurationMeasureStart(String name);

    int NetDurationMeasureStop(String name);

    int NetDurationMeasureValue(String name);

    void NetDurationMeasureClear(String name);

    int getNetDuration();

    String getCAWIInterviewURL();

    DataRow GetLocationRow();

    DataRow GetLocationRowByID(int id);

    int GetAnswerIDByCode(int questionIndex, String answerCode, RefObject<Boolean> isHeader);

    int GetAnswerIdxByCode(int questionIndex, String answerCode, RefObject<Boolean> isHeader);

    int GetAnswerIdxByID(int questionIndex, int answerID, RefObject<Boolean> isHeader);

    /**
     * GetGPSAnswer returns one coordinate and GetGPSAnswers returns an array, for the same
     * question index and answer code. GPSSetAnswer accepts any number of coordinates as varargs,
     * including none.
     */
    ISimpleCoordinates GetGPSAnswer(int questionIndex, String answerCode);

    ISimpleCoordinates[] GetGPSAnswers(int questionIndex, String answerCode);

    /**
     * Because the coordinates are varargs, a call with only the index and code compiles and passes
     * an empty array.
     */
    void GPSSetAnswer(int questionIndex, String answerCode, ISimpleCoordinates... coordinates);

    void ClearAnswerAllIterations(int questionIndex);

    void ClearWasAnswered(int questionIndex, String answerCode);

    void ClearWasAnsweredAllIterations(int questionIndex);

    void SetAnswerUnderline(int questionIndex, int answerIdx, boolean set);

    void SetChapterReadOnly(int chapterIdx, boolean readOnly);

    void SetChapterVisiblity(int chapterIdx, boolean value);

    boolean GetChapterVisiblity(int index);

    boolean ReRandomizeIterations(int questionIndex);

    IChapterInfo GetChapterUsingID(int chapterID);

    boolean getDisableAutomaticGPSUpdates();

    void setDisableAutomaticGPSUpdates(boolean value);

    /**
     * The GPS getters return ICoordinates and IGPSInfo, types distinct from the ISimpleCoordinates
     * used by the subject and answer methods.
     */
    ICoordinates GetGPSCoordinates();

    IGPSInfo GetGPSInfo();

    /**
     * OpenGPS and CloseGPS each return a boolean, and getGPSOpen exposes a boolean state alongside
     * them.
     */
    boolean OpenGPS();

    boolean CloseGPS();

    int GetQuestionDuration(int testIndex, String type);

    String CreateMultiIterationsString(int[] fullIterationIndex);

    Object GetEEQ(int questionIndex);

    DVar GetQuestionTimestamp(int questionIndex, String aalias);

    boolean getIsAirplaneModeEnabled();

    boolean getIsLocationServicesEnabled();

    void ShowLocationServicesSettings();

    /**
     * Each DB getter returns a DataTable, built from a store, a database file, the subject store
     * or an attachment. Each takes the table, key and text or value column names as separate
     * Strings.
     */
    DataTable GetDBStore(String storeName, String tableName, String keyColumn, String textColumn, String condition);

    DataTable GetDBFromDBFile(String path, String tableName, String keyColumns, String valueColumn, String conditionColumn, String conditionValue, String orderColumn);

    DataTable GetDBSubjectStore(String tableName, String keyColumn, String textColumn, String statusColumn);

    DataTable GetDBAttachment(String columnName, String path, String keyColumnName, String valueColumnName,
                              String wildcard, String key, String currentLanguage);

    boolean getIsDummyDataGenerator();

    boolean IsDefaultLanguage();

    /**
     * ResetAnswerText and ResetAnswerTextProps share the same question and answer index pair. The
     * topic variants share a question and topic index pair.
     */
    void ResetAnswerText(int questionIdx, int answerIdx);

    void ResetAnswerTextProps(int questionIdx, int answerIdx);

    void ResetTopicText(int questionIdx, int topicIdx);

    void ResetTopicTextProps(int questionIdx, int topicIdx);

    void UpdateTOC();

    void ResetSortAnswers(int questionIndex);

    /**
     * Returns a String rather than a boolean. Attachment and account are single Strings, and
     * asHTML is a plain boolean.
     */
    String SendEmail(String to, String cc, String bcc, String subject, String message, String attachment, String account,
                     boolean asHTML);

    boolean IsGoingBack();

    void StopSubjectWithMessage(int resultCode);

    boolean getGPSOpen();

    int GetChildSurveyCount(String surveyName);

    /**
     * StartChildSurvey returns a boolean and takes an IVariablesRO context. EditChildSurvey adds
     * an instance index to the same pattern, and MoveToChildSurvey returns nothing and adds an int
     * mode.
     */
    boolean StartChildSurvey(String surveyName, IVariablesRO initialGlobalContext);

    void AppendAnswerText(int questionIdx, int answerIdx, String text);

    void AppendOpenEndedText(int questionIdx, String text, String answerCode);

    void AppendOpenEndedTextChoice(int questionIdx, int answerIdx, String text, String answerCode);

    int GetFirstQuestionShowing();

    void Prompt(String text);

    int[] GetAllQuestions();

    /**
     * Returns an int array, and the bVisibleOnly flag narrows it. GetAllQuestions takes no filter.
     */
    int[] GetCurrPageQuestions(boolean bVisibleOnly);

    /**
     * WebServiceGet and WebServicePost both accept an IWebServiceOptions. CreateWSOptions returns
     * exactly that type, so a caller can obtain options from this same interface before calling
     * either.
     */
    String WebServiceGet(String url, IWebServiceOptions options);

    String WebServicePost(String url, String body, IWebServiceOptions options);

    IWebServiceOptions CreateWSOptions();

    /**
     * Returns a String and takes the length as a long, unlike the int used by Sleep.
     */
    String StartFrontFacingCamera(int mode, String fileName, String answerCode, boolean videoOrPicture,
                                  boolean isPII, long timeLengthMs);

    void OpenUserSelection(String listName);

    boolean getTreatIsNullAnswersAsNull();

    void setTreatIsNullAnswersAsNull(boolean value);

    void Sleep(int ms);

    void SetFreeScenarioName(String name);

    void SetSubjectLocationID(int index, int id);

    void ReadFileLines(String fileName);

    void SetTopicUnderline(int questionIdx, int idx, boolean val);

    void SetQuestionReadOnly(int questionIdx, boolean readOnly);

    boolean EditChildSurvey(String surveyName, int instanceIndex, IVariablesRO initialGlobalContext);

    /**
     * iterationIdx is a boxed Integer, so null can be passed here. The sync flag is a separate
     * primitive boolean.
     */
    boolean ReplaceSubjectAnswerOtherSpecifyText(int questionIndex, Integer iterationIdx, String answerCode, String oldOtherSpecifyText, String newOtherSpecifyText, boolean sync);

    void DeleteChildSurvey(String surveyName, int expectedCount);

    void SetQuestionAnswerFontScalePercent(int questionID, int value);

    void SetQuestionFontScale(int questionIndex, eFontSize fontSize);

    void SetTopicFontScale(int questionIndex, eFontSize fontSize);

    void SetQuestionFontScalePercent(int questionIdx, int value);

    void SetQuestionTopicFontScalePercent(int questionIndex, int scalePercent);

    boolean AnyAnswerVisible(int questionIIndex);

    void ReadFileBytes(String fileName);

    /**
     * GetChildSurveys returns an int array. FillListFromChildSurveys takes the same two boolean
     * flags and fills an IListSource, returning an int.
     */
    int[] GetChildSurveys(String relatedSurveys, boolean alreadySubmitted, boolean fromServer);

    int FillListFromChildSurveys(IListSource list, String surveyName, boolean alreadySubmitted, boolean fromServer);

    int FillListFromChildSurveysNames(IListSource list);

    void ViewAttachment(String fileName);

    void WriteFileText(String targetFileName, String fileName);

    void ClearAnswerChoice(int questionID, int answerID, String targetType);

    /**
     * AddSubjectAnswerValueDisplay selects by answer code, and the two
     * AddSubjectAnswerValueDisplayOtherSpecify overloads select by either answer index or answer
     * code plus other-specify text.
     */
    void AddSubjectAnswerValueDisplay(int questionIndex, String value, String displayText, String answerCode);

    void AddSubjectAnswerValueDisplayOtherSpecify(int questionIndex,
                                                  int answerIndex, String value, String displayText);

    boolean AnyTopicVisible(int questionIndex);

    boolean getSubjectMarkedForAutoBackcheck();

    void setSubjectMarkedForAutoBackcheck(boolean b);

    /**
     * The parameter is named isHidden while the method is SetTopicVisible. Callers should check
     * the implementation to learn which boolean value shows the topic.
     */
    void SetTopicVisible(int questionIndex, int topicIndex,
                         boolean isHidden);

    void SetTopicAnswerVisible(int questionIndex, int topicIndex, int answerIndex, boolean visible);

    void SetTopicBold(int questionIdx, int QuestionIdxID, boolean val);

    void SetAnserVisible(int questionIIndex, int answerIdx, boolean val);

    void SetTopicColor(int questionIDex, int questionIdxID, int value);

    void SetAnswerItalic(int questionIDex, int answerID, boolean val);

    void SetTopicItalic(int questionIDex, int questionIdxID, boolean val);

    /**
     * GetTopicCount and GetAnswerCount both take an index and a boolean that narrows the count to
     * active items.
     */
    int GetTopicCount(int questionIndex, boolean activeTopicsOnly);

    String GetTopicDisplayText(int questionIndex, int topicIndex);

    void SetAnswerBold(int questionIDex, int answerID, boolean val);

    void SetSubjectAnswerCatchProp(int questionIndex, String answerCode, boolean set);

    eULQuestionType GetQuestionType(int questionIndex);

    boolean IsAnswerHeader(int questionIndex, int answerIndex);

    eQResponseType GetResponseType(int questionIndex);

    boolean IsTopicHeader(int questionIndex, int topicIndex);

    int GetTopicID(int questionIndex, int topicIndex);

    boolean IsTopicVisible(int questionIndex, int topicIndex);

    boolean IsTopicAnswerVisible(int questionIndex, int topicIndex, int answerIndex);

    boolean IsAnswerVisible(int questionIndex, int answerIndex);

    boolean getEnableQuestionSymbols();

    String FormatResponse(DVar code);

    /**
     * This overload is resolved by its int second parameter. The other FillListFromStore takes
     * Strings and a trailing distinctList boolean.
     */
    int FillListFromStore(IListSource list, int valueColumn,
                          String orderAndDisplayNetCodeColumn, String nameNetCodeColumn, String colNetCode,
                          String idNetCode,
                          String orderDisplayNetCode, String condition);

    int FillListFromStore(IListSource list, String storeName, String tableName, String keyColumn,
                          String textColumn, String condition, String orderColumn, boolean distinctList);

    int FillListFromLocation(IListSource list, String tableName, String keyColumn, String textColumn,
                             String condition, String orderColumn, boolean distinctList);

    /**
     * FillListFromDBFile and FillListFromDBAttachment share the same parameter layout after the
     * list, differing in whether the source is a path or an attachment name.
     */
    int FillListFromDBFile(IListSource list, String path, String tableName, String keyColumn, String textColumn,
                           String conditionColumn, String conditionValue, String orderColumn, String language,
                           boolean distinctList);

    int FillListFromDBAttachment(IListSource list, String attachmentName, String tableName, String keyColumn,
                                 String textColumn, String conditionColumn, String conditionValue, String orderColumn,
                                 String language, boolean distinctList);

    int FillListFromUL(IListSource targetList, String listNetCode,
                       int languageID);

    /**
     * Returns a plain Object and takes the column identifiers as an Object array, so callers must
     * cast the result themselves.
     */
    Object StoreFunc(int hndl, int rowOfst, Object[] colNetCode);

    DVar GetInterviewExtraField(eInterviewExtraField fieldCode);

    void SetInterviewExtraField(eInterviewExtraField fieldCode, DVar val);

    /**
     * Buttons come in as an eAskButtons value and the choice comes back as an eAskResult.
     */
    eAskResult Ask(String text, eAskButtons yesNoCancel);

    /**
     * Returns nothing. Both outputs come through the two RefObject Integer holders, which
     * therefore must be non-null objects supplied by the caller.
     */
    void GetRange(int endVal,
                  RefObject<Integer> minText, RefObject<Integer> maxText);

    void ClearSubjectGPSLocation();

    /**
     * SortAnswers and SortTopics take a descending flag. ResetSortAnswers and ResetSortTopics take
     * only the question index.
     */
    void SortAnswers(int questionIndex, boolean descending);

    int FillListFromAvailableLanguages(IListSource list);

    int FillListFromSubjectStore(IListSource targetList,
                                 String dbNetCode,
                                 String answerCodeNetCodes,
                                 String orderAndDisplayNetCodeColumn,
                                 String nameNetCodeColumn,
                                 String idNetCode,
                                 boolean b);

    void SortTopics(int questionIndex, boolean descending);

    void SetQuestionIncludedInScores(int questionIndex, boolean set);

    boolean SetCurrentIteration(int iterationIdx);

    void SetTopicOnImagePositioning(int questionIdex, String nameOBX,
                                    int idOBX, double click, double offsetX, long offsetY, int offset);

    void ResetSortTopics(int questionIndex);

    DataRow GetBaseSubjectRow();

    DataRow GetSubjectRow();

    void SetSubjectAnswerChoicesString(int questionIdx, String[] arrString,
                                       String answerCode);

    String[] GetAttachments();

    int GetAttachmentSizeInKB(String id);

    int GetUserAttachCount();

    String GetSubjectAnswerOtherSpec(int questionIndex, Integer iteration,
                                     String answerCode, String nameNetCode);

    boolean HasOtherSpec(int questionIndex);

    boolean IsOtherSpec(int questionIndex, int answerIndex);

    void SetSubjectAnswerData(int questionIdx, String netCodeAnswerCodeNetCode,
                              String nameNetCode, String nameNetCode2);

    /**
     * The MultiIDs setter is overloaded with either an int array of arrays for all iterations, or
     * a single iteration number with one int array.
     */
    void SetSubjectAnswerChoicesMultiIDs(int questionIndex, int[][] iterationAnswers,
                                         String nameNetCode, String nameNetCode2);

    void SetSubjectAnswerChoicesMultiIDs(int questionIndex, int iteration,
                                         int[] values, String nameNetCode, String nameNetCode2);

    /**
     * The IDs setter is overloaded with either an int array, or a single iteration number with one
     * answer ID.
     */
    void SetSubjectAnswerChoicesIDs(int questionIndex, int[] iterationAnswerCountsND,
                                    String nameNetCode, String nameNetCode2);

    void SetSubjectAnswerChoicesIDs(int questionIndex, int iteration, int answerID,
                                    String nameNetCode, String nameNetCode2);

    void SetSubjectAnswerValueDisplay(int questionIndex, String[] netCodeAnswerCodeNetCode,
                                      String nameNetCode, String answerCode);

    /**
     * The answer-choice setters come in typed families, Numeric with int arrays, Decimal with
     * double arrays, String with String arrays, and IDs and MultiIDs. Each has a
     * SubjectAnswerChoices getter of matching array type.
     */
    void SetSubjectAnswerChoicesNumeric(int questionIndex, int[] values,
                                        String answerCode);

    void SetSubjectAnswerOtherSpecifyTexts(int questionIndex, String nameNetCode,
                                           HashMap<String, String> nameNetCode2);

    void AddSubjectAnswerValueDisplayOtherSpecify(int questionIndex,
                                                  String answerCode, String value, String displayText, String otherSpecifyText);

    void SetAnswerFontScale(int questionIDex, eFontSize fontSize);

    String[] GetAttachmentNames();

    void SetTopicsVisible(int questionIndex, int[] topicIndexes,
                          boolean visible);

    void SetAnsersVisible(int questionIndex, int[] answerIndexes, boolean visible);

    ISimpleCoordinates CreateCoordinates(int degrees, int minutes,
                                         double seconds, int degrees2, int minutes2, double seconds2,
                                         String nameNetCode);

    void SetSubjectAnswerChoicesDecimal(int questionIndex, double[] values, String answerCode);

    /**
     * The typed getters each take a question index, answer code and primitive topOnly flag, and
     * return the array type matching their family. MultiIDs returns an int array of arrays.
     */
    double[] SubjectAnswerChoicesDecimal(int questionIndex, String answerCode, boolean topOnly);

    int[] SubjectAnswerChoicesIDs(int questionIndex, String answerCode, boolean topOnly);

    int[][] SubjectAnswerChoicesMultiIDs(int questionIndex, String answerCode, boolean topOnly);

    int[] SubjectAnswerChoicesNumeric(int questionIndex, String answerCode, boolean topOnly);

    String[] SubjectAnswerChoicesString(int questionIndex, String answerCode, boolean topOnly);

    /**
     * Each SubjectAnswerContainsChoice variant takes a value of its family's element type and
     * returns a boolean. MultiIDs is overloaded with and without a topic ID.
     */
    boolean SubjectAnswerContainsChoiceDecimal(int questionIndex, double value, String answerCode);

    boolean SubjectAnswerContainsChoiceID(int questionIndex, int answerID, String answerCode);

    boolean SubjectAnswerContainsChoiceMultiIDs(int questionIndex, int topicID, int answerID, String answerCode);

    boolean SubjectAnswerContainsChoiceMultiIDs(int questionIndex, int answerID, String answerCode);

    boolean SubjectAnswerContainsChoiceNumeric(int questionIndex, int value, String answerCode);

    boolean SubjectAnswerContainsChoiceString(int questionIndex, String value, String answerCode);

    boolean SubjectAnswerContainsValueDisplay(int questionIndex, String value, String answerCode);

    /**
     * Returns nothing. Results are delivered through the RefObject holder of ListSourceAnswer
     * array.
     */
    void SubjectAnswerValueDisplay(int questionIndex, String answerCode, RefObject<ListSourceAnswer[]> values);

    boolean IsCodesAnswer(int questionIndex, String answerCode, Boolean topOnly);

    /**
     * value is a plain Object, compared through an eComparisonOps operator, and the result is an
     * int.
     */
    int GetServerAnswerCount(int questionIndex, Object value, eComparisonOps op);

    /**
     * Overloads differ only in the trailing java.util.Random. Passing one lets the caller control
     * the random sequence, while the other form has only the int seed.
     */
    int[] CreateRandomPositionArray(int count, int seed, boolean keepFirst);

    int[] CreateRandomPositionArray(int count, int seed, boolean keepFirst, Random random);

    /**
     * RandomizeAnswers and RandomizeTopics each return an int array and take an apply flag along
     * with the index array.
     */
    int[] RandomizeAnswers(int questionIndex, int[] answerIndexes, boolean apply);

    int[] RandomizeArray(int[] values);

    int[] RandomizeArray(int[] values, Random random);

    int[] RandomizeTopics(int questionIndex, int[] topicIndexes, boolean apply);

    IExtensionDll GetExtension(String name);

    /**
     * Returns a boolean and hands the value through the RefObject String holder.
     */
    boolean GetExternParam(String name, RefObject<String> value);

    /**
     * The property getters each return an IVariables bag, selected by answer, question or topic
     * index plus a name. The survey variant takes no arguments.
     */
    IVariables GetPropertyAnswer(int questionIndex, int answerIndex, String name);

    IVariables GetPropertyQuestion(int questionIndex, String name);

    IVariables GetPropertySurvey();

    IVariables GetPropertyTopic(int questionIndex, int topicIndex, String name);

    boolean GetSubjectHasFakeLocation();

    boolean SendSMSMessage(String phoneNumber, String message, boolean showUI);

    boolean StartIntent(String action, IIntentInfo info);

    /**
     * Uses DVar varargs, unlike SetLastError, which takes Object varargs.
     */
    void Trace(String format, DVar... args);

    eSurveyStatus getSurveyStatus();

    ITask getTask();

    ITimers getTimers();

    ITopBanner getTopBanner();
}
