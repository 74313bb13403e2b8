/*
 * Declares one broad contract through which survey logic reads and changes interview state. It
 * covers variable scopes, survey, device and subject metadata, manager objects and attachments. It
 * also covers answers per question and per iteration, the text and visibility of questions, topics
 * and answers, GPS values, list and table loading from stores, locations and files, and string,
 * date and array helpers. Every member is an abstract method with no default body, so an
 * implementing class must supply all of them. Much of the surface comes in overload families: a
 * base form keyed by qRef, an Iter form taking the iteration as an int, and another taking it as a
 * String name. Several members are factories whose results feed later calls, such as
 * CreateIntentInfo for StartIntent, CreateWSOptions for the web service calls, and TVRef or AVRef
 * for the SetMulti visibility methods.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

/**
 * Most members are property-style getters, setters or get/set pairs, and the rest are actions; the
 * explicit public on some later declarations changes nothing, since every interface method is
 * implicitly public and abstract.
 */
public interface IUserAccessiable
{
	// region Properties
	IVariables getVars();

	/**
	 * Input parameters come back as IVariablesRO, unlike the IVariables returned for outputs and
	 * every other scope, so code written against one type cannot assume the other's operations.
	 */
	IVariablesRO getInputParams();

	IVariables getOutputParams();

	/**
	 * Global, survey-global, user-global and survey-user-global scopes each have their own
	 * IVariables getter; no signature here links them or copies values between them.
	 */
	IVariables getGlobalVars();

	IVariables getSurveyGlobalVars();

	IVariables getUserGlobalVars();

	IVariables getSurveyUserGlobalVars();

	IVariables CreateVars();

	IULValues getULValues();

	String getRootDir();

	String getSDCardDir();

	/**
	 * GetGPSInfo returns IGPSInfo, distinct from the ICoordinates of GetGPSLocation and the
	 * ISimpleCoordinates used for answers and the subject location, so a caller picks the getter
	 * by the type it needs.
	 */
	IGPSInfo GetGPSInfo();

	/**
	 * The time stamp and ticket come back as DVar rather than a date or String, so callers work
	 * with them through DVar, the same type that the TimeDiff methods take as start and end.
	 */
	DVar getTimeStamp();

	DVar getTicket();

	boolean getIsReviewer();

	boolean getIsEmulator();

	/**
	 * Iteration, survey and device identifiers are plain ints here, while the survey is also
	 * identified by a Guid through getSurveyID.
	 */
	int getIterationID();

	int getSID();

	int getDeviceID();

	/**
	 * The display indexes are Strings beside the int getDeviceIndex and getSurveyIndex, so any
	 * formatting of the display text is left to the implementation.
	 */
	String getDisplaySurveyIndex();

	String getDisplayDeviceIndex();

	int getDeviceIndex();

	int getSurveyIndex();

	int getSurveyVersion();

	/**
	 * The survey id is a Guid here but a String in GetExternalSubjectProps and
	 * GetQuotasForSurvey's caller side; CreateGUIDFromString turns a String into a Guid, and
	 * CreateGUID yields a new id as a String.
	 */
	Guid getSurveyID();

	DVar getSurveyName();

	DVar getSurveyDescription();

	DVar getSurveyClientData();

	/**
	 * Each manager getter returns an interface type, so callers depend only on these contracts;
	 * nothing here says whether repeated calls hand back the same instance.
	 */
	ITimers getTimers();

	IExecutionMgr getExecutionMgr();

	ILanguageMgr getLanguageMgr();

	IUIMgr getUIMgr();

	IConnectionMgr getConnectionMgr();

	IDownloadMgr getDownloadMgr();

	IQuotaMgr getQuotaMgr();

	IDeviceMgr getDeviceMgr();

	IFileMonitors getFileMonitors();
	
	IExtendScreenMgr getExtendScreenMgr();

	IChildMgr getChildMgr();

	ISoundRec getSoundRec();
	
	IVideoRec getVideoRec();

	ITopBanner getTopBanner();

	DisplayInfo getDisplayInfo();

	String getDeviceVersion();

	/**
	 * GetDeviceVersionAtLeast gives a yes/no answer against one String version, whereas
	 * CompareSTGVersion compares two Strings and returns an int, giving an ordering instead; the
	 * sign convention of that int is set by the implementation.
	 */
	boolean GetDeviceVersionAtLeast(String version);

	int CompareSTGVersion(String version1, String version2);

	eULSurveyMode getSurveyMode();

	/**
	 * There is no matching setter in this interface, so only the implementation decides when this
	 * text changes.
	 */
	String getLastError();

	/**
	 * These navigation and resolve flags have getters only, so scripts can test them but cannot
	 * change them through this interface.
	 */
	boolean getIsGoingBack();

	boolean getIsAutoResolve();

	boolean getIsManualResolve();

	boolean getIsAirplaneModeEnabled();

	boolean getIsLocationServicesEnabled();

	/**
	 * The platform is passed as an ePlatform constant rather than a name string, so the set of
	 * platforms that can be asked about is fixed by that enum.
	 */
	boolean IsPlatform(ePlatform platform);

	boolean getShowAddUserAttachment();

	void setShowAddUserAttachment(boolean value);

	ISubjectProps GetSubjectProps();

	/**
	 * Unlike GetSubjectProps, which takes nothing, this form names a subject explicitly by an int
	 * id, a String survey id and a String filter.
	 */
	ISubjectProps GetExternalSubjectProps(int id, String surveyId, String filter);

	IBaseSubjectProps GetBaseSubjectProps();

	ILocationProps GetLocationProps();

	/**
	 * The subject mode is reported as an eSurveyStatus value, not as the eULSurveyMode returned by
	 * getSurveyMode.
	 */
	eSurveyStatus getSubjectMode();

	boolean getSubjectHasFakeLocation();

	boolean getSubjectMarkedForAutoBackcheck();

	/**
	 * Of the subject flags, only the auto-backcheck mark has a setter; the fake-location flag is
	 * read-only here.
	 */
	void setSubjectMarkedForAutoBackcheck(boolean value);

	String getSubjectData();

	void setSubjectData(String value);

	/**
	 * Extra interview fields are keyed by an eInterviewExtraField constant and read and written as
	 * DVar, so the getter and setter match in both key and value type.
	 */
	DVar GetInterviewExtraField(eInterviewExtraField field);

	void SetInterviewExtraField(eInterviewExtraField field, DVar value);

	/**
	 * This count is separate from GetAttachedFilesCount and the per-question counts below; the
	 * signatures do not say how user attachments relate to those lists.
	 */
	int getUserAttachmentCount();

	/**
	 * Attachment creation has two result styles: the CreateAttachment overloads return a String,
	 * while AttachFile and the other Attach methods return a boolean. The longer overloads keep
	 * the path first and append name, then description and isVisibleInSummary in that order.
	 */
	String CreateAttachment();

	String CreateAttachment(String path);

	boolean AttachFile(String path);

	String CreateAttachment(String path, String name);

	String CreateAttachment(String path, String name, String description, boolean isVisibleInSummary);

	boolean AttachFile(String path, String name, String description, boolean isVisibleInSummary);

	/**
	 * nMaxPictureSizeInKB is a long count of kilobytes, so a 1.5 MB cap is passed as 1536; the
	 * next overload inserts isVisibleInSummary just before that cap.
	 */
	String StartFrontFacingCameraAttachment(String defAttachmentName, String description, long nMaxPictureSizeInKB);

	String StartFrontFacingCameraAttachment(String defAttachmentName, String description,boolean isVisibleInSummary, long nMaxPictureSizeInKB);

	/**
	 * The LocalPath forms take an existing attachment id as a String where the attachment forms
	 * take a description, and they return a String like their siblings.
	 */
	String StartFrontFacingCameraLocalPath(String defAttachmentName, String nExistingAttachmentId, long nMaxPictureSizeInKB);

	String StartFrontFacingCameraLocalPath(String defAttachmentName,String nExistingAttachmentId,boolean isVisibleInSummary, long nMaxPictureSizeInKB);

	boolean SnapPicture(boolean value);

	/**
	 * The Copy, File, UserCopy and UserFile variants each take a path first and report success as
	 * a boolean; their longer overloads add name, description and isVisibleInSummary in the same
	 * order as AttachFile.
	 */
	boolean AttachCopy(String path);

	boolean AttachCopy(String path, String name, String description, boolean isVisibleInSummary);

	boolean AttachUserCopy(String path);

	boolean AttachUserFile(String path);

	/**
	 * AttachLink takes no file path; the link travels as a String beside a name, a description,
	 * the summary flag and a contentType.
	 */
	boolean AttachLink(String name, String link, String description, boolean isVisibleInSummary, String contentType);

	boolean AttachUserFile(String path, String name, String description, boolean isVisibleInSummary);

	boolean AttachUserCopy(String path, String name, String description, boolean isVisibleInSummary);

	/**
	 * These lookups are all keyed by a String; RemoveAttachment and RemoveAttachmentByName share
	 * an identical parameter list, so only the method name tells the compiler which one is meant.
	 */
	boolean HasAttachment(String name);

	void RemoveAttachment(String name);

	void RemoveAttachmentByName(String name);

	void ViewAttachment(String name);

	String GetAttachment(String name);

	int GetAttachmentSizeInKB(String name);

	String GetAttachmentByName(String value);

	String GetAttachmentID(String name);

	/**
	 * The attached-files queries come in three scopes: the whole interview, one question by qRef,
	 * and one question in one iteration given either as an int or as a name. Each scope offers the
	 * files, their names and their count.
	 */
	String[] GetAttachedFiles();

	int GetAttachedFilesCount();

	String[] GetAttachedFilesNames();

	/**
	 * Passing the iteration as an int or as a String picks a different overload, so a numeric name
	 * written as a String is still routed to the name form.
	 */
	String[] GetAttachedFilesNames(int qRef);

	String[] GetAttachedFilesNamesIter(int qRef, int iteration);

	String[] GetAttachedFilesNamesIter(int qRef, String iterationName);

	String[] GetAttachedFiles(int qRef);

	int GetAttachedFilesCount(int qRef);

	String[] GetAttachedFilesIter(int qRef, int iteration);

	String[] GetAttachedFilesIter(int qRef, String iterationName);

	int GetAttachedFilesCountIter(int qRef, int iteration);

	int GetAttachedFilesCountIter(int qRef, String iterationName);

	/**
	 * CreateIntentInfo produces the IIntentInfo that StartIntent takes as its second argument, so
	 * a caller creates and fills one before starting the intent.
	 */
	IIntentInfo CreateIntentInfo();

	boolean StartIntent(String filePath, IIntentInfo ii);

	/**
	 * The launch helpers report success as a boolean, and the RunFile and RunProcess arguments
	 * travel as one String rather than an array.
	 */
	boolean BrowseTo(String url);

	boolean RunFile(String filePath, String args);

	boolean RunProcess(String processName, String args);

	/**
	 * Recipients and attachments are each a single String rather than arrays, so any several
	 * values must travel inside one string; the result is a String, not the boolean returned by
	 * the SMS calls.
	 */
	String SendEmail(String to, String cc, String bcc, String subject, String body, String attachments, String from, boolean isHtml);

	/**
	 * The silent form has exactly the same parameters as SendSMSMessage, so the method name alone
	 * selects between them.
	 */
	boolean SendSMSMessage(String phoneNumber, String message);

	boolean SendSMSMessageSilent(String phoneNumber, String message);

	/**
	 * CreateWSOptions supplies the IWebServiceOptions that the longer WebServiceGet and
	 * WebServicePost overloads accept; the short forms take only the url and, for POST, the body.
	 */
	IWebServiceOptions CreateWSOptions();

	String WebServiceGet(String url);

	String WebServiceGet(String url, IWebServiceOptions options);

	String WebServicePost(String url, String body);

	String WebServicePost(String url, String body, IWebServiceOptions options);

	/**
	 * Calendar and alarm times are DVar values, matching the DVar returned by getNow and getToday,
	 * while the subject and labels are plain Strings.
	 */
	void AddCalendarEntry(DVar startTime, DVar endTime, String subject, String location);

	void AddAlarmEntry(DVar time, String label);

	/**
	 * GetNextCyclicArrayPosition and DoCyclicJump take an int array and a current position, the
	 * same int[] shape that CreateCyclicArray and CreateRandomCyclicArray return.
	 */
	int GetNextCyclicArrayPosition(int[] arr, int currPos);

	int[] CreateCyclicArray(int startVal, int iterations);

	/**
	 * CreateRandomArray has a size-only form and one that also takes a start value and a count,
	 * all returning int[].
	 */
	int[] CreateRandomCyclicArray(int size);

	int[] CreateRandomArray(int size);

	int[] CreateRandomArray(int size, int startVal, int count);

	int[] ExpandSeqArray(int[] arr, int size);

	DVar getSurveyorName();

	DVar getSurveyorExtRefID();

	String getSurveyorComment();

	void setSurveyorComment(String value);

	void AppendSurveyorComment(String surveyorComment);

	void DoCustomAction(String param);

	eAskResult Ask(DVar question, eAskButtons buttons);

	eAskResult Ask(String question, eAskButtons buttons);

	void Prompt(DVar message);

	void Prompt(String message);

	/**
	 * The format is a String and the arguments are DVar varargs, so Trace with only a format hands
	 * the implementation an empty DVar array rather than null.
	 */
	void Trace(String format, DVar... args);

	/**
	 * The delay is an int count of milliseconds, so the longest single wait it can express is
	 * Integer.MAX_VALUE, 2147483647 ms, about 24.8 days.
	 */
	void Sleep(int milliseconds);

	void FlagInterview(String flag);

	void ClearFlag();

	/**
	 * All seven TimeDiff methods take the same DVar start and end and differ only in unit; their
	 * double result leaves room for fractions such as half a minute.
	 */
	double TimeDiffSeconds(DVar start, DVar end);

	double TimeDiffMilliSeconds(DVar start, DVar end);

	double TimeDiffMinutes(DVar start, DVar end);

	double TimeDiffHours(DVar start, DVar end);

	double TimeDiffDays(DVar start, DVar end);

	double TimeDiffMonths(DVar start, DVar end);

	double TimeDiffYears(DVar start, DVar end);

	/**
	 * Visit start, end, day, start day and end day each have a getter and a setter, so scripts can
	 * overwrite them.
	 */
	DVar getVisitStart();

	DVar getVisitEnd();

	DVar getVisitDay();

	DVar getVisitStartDay();

	DVar getVisitEndDay();

	/**
	 * Submit time, upload time, today and now have getters only.
	 */
	DVar getSubmitTime();

	DVar getUploadTime();

	DVar getToday();

	DVar getNow();

	void setVisitStart(DVar value);

	void setVisitEnd(DVar value);

	void setVisitDay(DVar value);

	void setVisitEndDay(DVar value);

	void setVisitStartDay(DVar value);

	String getIterationName();

	/**
	 * ExtFuncArray and ExtFunc share one parameter list and differ only in returning a DVar array
	 * versus a single DVar; the int noArrayParam sits before the DVar varargs because varargs must
	 * come last.
	 */
	DVar[] ExtFuncArray(String funcName, int noArrayParam, DVar... params);

	DVar ExtFunc(String funcName, int noArrayParam, DVar... params);

	/**
	 * StoreFunc addresses its store by an int StoreRef and its function by an int funcNum, unlike
	 * ExtFunc, which names its function with a String.
	 */
	DVar StoreFunc(int StoreRef, int funcNum, DVar... params);

	DVar ExternParam(String paramName);

	/**
	 * The QA score is a double get/set pair.
	 */
	void setQAScore(double value);

	double getQAScore();

	void UpdateTOC();

	IChapterInfo GetRootChapter();

	/**
	 * Chapters are addressed by an int chapRef; GetChapterIterations and GetChapterIterationsNames
	 * return iterations as ints and as names, the two forms that the int and String loop overloads
	 * elsewhere accept.
	 */
	IChapterInfo GetChapter(int chapRef);

	void SetChapterVisible(int chapRef, boolean value);

	/**
	 * Chapter visibility is a get/set pair keyed by chapRef.
	 */
	boolean IsChapterVisible(int chapRef);

	int[] GetChapterIterations(int chapRef);

	String[] GetChapterIterationsNames(int chapRef);

	/**
	 * Besides its boolean return, the call receives RefObject holders typed to eJumpQuestionResult
	 * and Integer, giving the implementation a place to hand back a result kind and a number;
	 * callers read them after the call.
	 */
	boolean DoCyclicJump(int[] arr, int currPos, int targetIteration, int jumpCount, RefObject<eJumpQuestionResult> result,
			RefObject<Integer> jumpResult);

	/**
	 * This maps a question's qRef to an IChapterInfo, linking the qRef-based question members to
	 * the chapter members.
	 */
	IChapterInfo QuestionChapter(int qRef);

	IChapterInfo[] GetAllChapters();

	/**
	 * Not-completed chapters are offered both as an IChapterInfo array and as one String.
	 */
	IChapterInfo[] GetNotCompletedChapters();

	String GetNotCompletedChaptersAsString();

	int QRef(int qRef);

	int[] GetAllQuestions();

	int[] GetQuestionIterations(int qRef);

	String[] GetQuestionIterationsNames(int qRef);

	/**
	 * VarName maps an int index to a String and VRef maps a String to an int, the two directions
	 * of one lookup.
	 */
	String VarName(int index);

	int VRef(String varName);

	void OpenUserSelection(String formName);

	String getCAWIInterviewURL();

	/**
	 * Text members follow one pattern that recurs for chapters, extra labels, topics, answers and
	 * pages: a plain setter, a Format setter taking DVar varargs, a getter for the current text,
	 * and GetOriginal forms for the unmodified text.
	 */
	void SetInstructionsText(int qRef, String value);

	void SetInstructionsTextFormat(int qRef, DVar... value);

	String GetInstructionsText(int qRef);

	String GetInstructionsOriginalText(int qRef);

	/**
	 * The extra int selects a language by index for the original instructions text.
	 */
	String GetInstructionsOriginalText(int qRef, int languageIndex);

	void SetChapterText(int chapterRef, String value);

	void SetChapterTextFormat(int chapterRef, DVar... value);
	
	String GetChapterText(int chapterRef);

	String GetChapterOriginalText(int chapterRef);
	
	/**
	 * The chapter original-text overloads add isOnlyTranslated and then a language number, the
	 * same order the question, topic and answer forms use.
	 */
	String GetChapterOriginalText(int chapterRef, boolean isOnlyTranslated);
	
	String GetChapterOriginalText(int chapterRef, boolean isOnlyTranslated, int languageNumber);

	/**
	 * Finds and returns a location by its ID.
	 * @param id of the location
	 * @return the location object
	 */
	ILocationProps FindLocationByID(int id);

	/**
	 * Takes a String and returns a primitive int, so there is no null result to signal a failed
	 * parse; declared with no checked exception.
	 */
	int intParse(String value);

	DVar SubjectProp(String propName);

	/**
	 * The value is an Object, so a String, a boxed number or a DVar may be passed; the Not form
	 * has the same parameters.
	 */
	boolean SubjectPropEquals(String propName, Object value);

	boolean NotSubjectPropEquals(String propName, Object value);

	/**
	 * Property lookups return IVariables for a question, an answer, a topic or the whole survey,
	 * each question-level form with Iter variants taking the loop as a String or an int.
	 */
	IVariables GetPropertyQuestion(int qRef);

	IVariables GetPropertyQuestionIter(int qRef, String loop);
	
	IVariables GetPropertyQuestionIter(int qRef, int loop);

	IVariables GetPropertyAnswer(int qRef, int ansRef);

	IVariables GetPropertyAnswerIter(int qRef, int ansRef, String loop);

	IVariables GetPropertyAnswerIter(int qRef, int ansRef, int loop);

	IVariables GetPropertyTopic(int qRef, int topicRef);

	IVariables GetPropertyTopicIter(int qRef, int topicRef, String loop);

	IVariables GetPropertyTopicIter(int qRef, int topicRef, int loop);

	IVariables GetPropertySurvey();

	/**
	 * Each Answered form has a twin with includeOptionText; calling without it binds to the
	 * shorter overload, so its default is whatever that overload's implementation chooses.
	 */
	boolean Answered(int qRef);
	boolean Answered(int qRef, boolean includeOptionText);

	boolean AnsweredIter(int qRef, String loop);
	boolean AnsweredIter(int qRef, String loop, boolean includeOptionText);

	boolean AnsweredIter(int qRef, int loop);
	boolean AnsweredIter(int qRef, int loop, boolean includeOptionText);

	/**
	 * AnsweredAnyIter needs no loop argument, since it asks about a question across its iterations
	 * rather than one of them.
	 */
	boolean AnsweredAnyIter(int qRef);
	boolean AnsweredAnyIter(int qRef, boolean includeOptionText);

	/**
	 * The Choice forms add an ansRef after qRef to ask about one answer choice.
	 */
	boolean AnsweredChoice(int qRef, int ansRef);
	boolean AnsweredChoiceIter(int qRef, int ansRef, int loop);
	boolean AnsweredChoiceIter(int qRef, int ansRef, String loop);

	/**
	 * NotAnswered has no includeOptionText variant, unlike Answered.
	 */
	boolean NotAnswered(int qRef);
	boolean NotAnsweredIter(int qRef, String loop);
	boolean NotAnsweredIter(int qRef, int loop);

	/**
	 * Reading returns one DVar while SetAnswer takes DVar varargs and returns a boolean for
	 * success; SetAnswer with only qRef hands the implementation an empty array rather than null.
	 */
	DVar Answer(int qRef);

	boolean SetAnswer(int qRef, DVar... values);

	DVar AnswerIter(int qRef, String loop);

	boolean SetAnswerIter(int qRef, String loop, DVar... values);

	DVar AnswerIter(int qRef, int loop);

	boolean SetAnswerIter(int qRef, int loop, DVar... values);

	/**
	 * ClearAnswerIter accepts the loop as an int or a String; ClearAnswerAllIterations takes no
	 * loop at all.
	 */
	void ClearAnswer(int qRef);

	void ClearAnswerIter(int qRef, int loop);

	void ClearAnswerIter(int qRef, String loop);

	void ClearAnswerAllIterations(int qRef);

	/**
	 * This is a separate operation from ClearAnswerAllIterations with the same single qRef
	 * parameter, so clearing answers and clearing the answered mark are distinct calls.
	 */
	void ClearWasAnsweredAllIterations(int qRef);

	/**
	 * The return type is this same interface, so the result offers the whole surface again and can
	 * be asked for its own parent.
	 */
	IUserAccessiable getParent();

	/**
	 * The external reference number is a String get/set pair.
	 */
	String getExtRefNum();

	void setExtRefNum(String value);

	void ShowInterviewSummary();

	boolean getIsDummyDataGenerator();

	/**
	 * The free scenario name is a String get/set pair.
	 */
	String getFreeScenarioName();

	void setFreeScenarioName(String value);

	/**
	 * SetText takes a final String, while SetTextFormat takes DVar varargs for the implementation
	 * to format.
	 */
	void SetText(int qRef, String text);

	void SetTextFormat(int qRef, DVar... format);

	void AppendFileText(String fileName, String text);
	
	void ReadFileText(String fileName);
	
	void ReadFileBytes(String fileName);
	
	void WriteFileText(String fileName, String text);
	
	void WriteFileText(String fileName, String text, boolean append);
	
	/**
	 * GetFileSize returns an int, which caps any reportable size at Integer.MAX_VALUE, just under
	 * 2 GiB if counted in bytes; WriteFileText has a form with an append flag beside the separate
	 * AppendFileText.
	 */
	int GetFileSize(String fileName);
	
	void ReadFileLines(String fileName);

	boolean IsFileExist(String fileName);

	/**
	 * Extra labels are addressed by a qRef plus an int labelNum, following the text pattern used
	 * for instructions and chapters.
	 */
	void SetExtraLabelText(int qRef, int labelNum, String value);

	void SetExtraLabelTextFormat(int qRef, int labelNum, DVar... value);

	String GetExtraLabelText(int qRef, int labelNum);

	String GetExtraLabelOriginalText(int qRef, int labelNum);	

	String GetExtraLabelOriginalText(int qRef, int labelNum, int languageIndex);

	/**
	 * The includeHidden parameter is a boxed Boolean, so null is a legal argument at the language
	 * level; IsCodesAnswerIter(qRef, loop, null) binds to that three-argument form.
	 */
	boolean IsCodesAnswer(int qRef);

	boolean IsCodesAnswerIter(int qRef, String loop);

	boolean IsCodesAnswerIter(int qRef, String loop, Boolean includeHidden);

	boolean IsCodesAnswerIter(int qRef, int loop);

	/**
	 * The value is an Object, so a primitive argument is boxed on the way in; Contains,
	 * ContainsIter with int or String loop, ContainsAnyIter and the Not forms share this shape.
	 */
	boolean NotContains(int qRef, Object obj);

	boolean Contains(int qRef, Object obj);

	boolean ContainsIter(int qRef, Object obj, int loop);

	boolean ContainsIter(int qRef, Object obj, String loop);

	boolean ContainsAnyIter(int qRef, Object obj);

	boolean NotContainsIter(int qRef, Object obj, int loop);

	boolean NotContainsIter(int qRef, Object obj, String loop);

	boolean ContainsChoice(int qRef, int ansRef, Object obj);

	boolean ContainsChoiceIter(int qRef, int ansRef, Object obj, int loop);

	boolean ContainsChoiceIter(int qRef, int ansRef, Object obj, String loop);

	/**
	 * The OneOf forms take Object varargs last, so the loop, when present, moves ahead of the
	 * values.
	 */
	boolean ContainsChoiceOneOf(int qRef, int ansRef, Object... values);

	boolean ContainsChoiceIterOneOf(int qRef, int ansRef, int loop, Object... values);

	boolean ContainsChoiceIterOneOf(int qRef, int ansRef, String loop, Object... values);

	/**
	 * The rate forms take a topic or rate ref and an int rate, with Iter variants adding the loop
	 * at the end.
	 */
	boolean ContainsSpecificRate(int qRef, int rateRef, int rate);

	boolean ContainsSpecificRateIter(int qRef, int topicRef, int rate, String loop);

	boolean ContainsSpecificRateIter(int qRef, int topicRef, int rate, int loop);

	boolean NotContainsSpecificRate(int qRef, int rateRef, int rate);

	boolean NotContainsSpecificRateIter(int qRef, int topicRef, int rate, String loop);

	boolean NotContainsSpecificRateIter(int qRef, int topicRef, int rate, int loop);

	/**
	 * Java is case sensitive, so Equals is unrelated to Object.equals and does not override it; it
	 * compares an answer with a value.
	 */
	boolean Equals(int qRef, Object obj);

	boolean EqualsIter(int qRef, Object obj, String loop);

	boolean EqualsAnyIter(int qRef, Object obj);

	boolean ContainsOneOf(int qRef, Object... values);

	boolean ContainsIterOneOf(int qRef, int loop, Object... values);

	boolean ContainsIterOneOf(int qRef, String loop, Object... values);

	/**
	 * The visibility queries take a qRef and a topic or answer ref and return boolean; the
	 * combined form needs topic and answer refs together.
	 */
	boolean IsTopicAnswerVisible(int qRef, int topicRef, int ansRef);

	boolean IsTopicHeader(int qRef, int topicRef);

	boolean IsAnswerHeader(int qRef, int ansRef);

	boolean IsTopicVisible(int qRef, int topicRef);

	boolean IsAnswerVisible(int qRef, int ansRef);

	/**
	 * The Any and All forms take only a qRef and consider every topic or answer of the question.
	 */
	boolean IsAnyTopicVisible(int qRef);

	boolean IsAnyAnswerVisible(int qRef);

	boolean AreAllTopicsVisible(int qRef);

	boolean AreAllAnswersVisible(int qRef);

	eULQuestionType GetQuestionType(int qRef);

	/**
	 * Total and visible counts are separate calls, so the visible count may be lower than the
	 * total when items are hidden.
	 */
	int GetTopicCount(int qRef);

	int GetAnswerCount(int qRef);

	int GetVisibleTopicCount(int qRef);

	int GetVisibleAnswerCount(int qRef);

	/**
	 * One iterationId yields its parent's index as an int, its name and an index path as Strings.
	 */
	int GetParentIterationIndex(int iterationId);

	String GetParentIterationName(int iterationId);

	String GetParentIterationIndexPath(int iterationId);

	/**
	 * @param address The address to find.
	 * @return The coordinates of the address found.
	 */
	ISimpleCoordinates LocateAddress(String address);

	/**
	 * GetText returns the current question text, while GetOriginalText, further down, offers the
	 * unmodified text with translation and language options.
	 */
	String GetText(int qRef);

	/**
	 * Sets the given location to the survey subject.
	 * @param providerSerialID The ProviderSerialId value of the newly set location.
	 */
	void SetSubjectLocationID(int providerSerialID);

	/**
	 * Sets the given location to the survey subject.
	 *
	 * @param providerSerialID The ProviderSerialId value of the newly set location.
	 * @param subLocationNumber SubLocation number.
	 */
	void SetSubjectLocationID(int providerSerialID, int subLocationNumber);



	/**
	 * Question timestamps come back as DVar, with Iter forms taking the loop as a String or an
	 * int.
	 */
	DVar GetQuestionTimestamp(int qRef);

	DVar GetQuestionTimestampIter(int qRef, String iter);

	DVar GetQuestionTimestampIter(int qRef, int iter);

	// endregion Properties

	void ShowLocationServicesSettings();

	/**
	 * SetTopicText and SetAnswerText take a final String; the Format and Reset variants elsewhere
	 * format from DVar values or reset the text.
	 */
	void SetTopicText(int qRef, int topicRef, String value);

	void SetAnswerText(int qRef, int ansRef, String value);

	/**
	 * Singular setters take one ISimpleCoordinates and plural ones take varargs, each with Iter
	 * forms whose loop argument comes before the coordinates.
	 */
	void GPSSetAnswer(int qRef, ISimpleCoordinates value);

	void GPSSetAnswerIter(int qRef, String loop, ISimpleCoordinates value);

	void GPSSetAnswerIter(int qRef, int loop, ISimpleCoordinates value);

	void GPSSetAnswers(int qRef, ISimpleCoordinates... values);

	void GPSSetAnswersIter(int qRef, int loop, ISimpleCoordinates... values);

	void GPSSetAnswersIter(int qRef, String loop, ISimpleCoordinates... values);

	/**
	 * GPSAnswer returns one coordinate and GPSAnswers an array, matching the singular and plural
	 * setters.
	 */
	ISimpleCoordinates GPSAnswer(int qRef);

	ISimpleCoordinates[] GPSAnswers(int qRef);

	ISimpleCoordinates GPSAnswerIter(int qRef, String loop);

	ISimpleCoordinates GPSAnswerIter(int qRef, int loop);

	ISimpleCoordinates[] GPSAnswersIter(int qRef, String loop);

	ISimpleCoordinates[] GPSAnswersIter(int qRef, int loop);

	/**
	 * Coordinates can be built from decimal latitude and longitude or from degrees, minutes and
	 * seconds, where degrees and minutes are ints and seconds a double, each with an optional name
	 * at the end.
	 */
	ISimpleCoordinates CreateCoordinates(double lat, double lon);

	ISimpleCoordinates CreateCoordinates(double lat, double lon, String name);

	ISimpleCoordinates CreateCoordinates(int latDeg, int latMin, double latSec, int lonDeg, int lonMin, double lonSec);

	ISimpleCoordinates CreateCoordinates(int latDeg, int latMin, double latSec, int lonDeg, int lonMin, double lonSec, String name);

	/**
	 * The CreateCoords overloads have exactly the same parameter lists as the CreateCoordinates
	 * ones.
	 */
	ISimpleCoordinates CreateCoords(double lat, double lon);

	ISimpleCoordinates CreateCoords(double lat, double lon, String name);

	ISimpleCoordinates CreateCoords(int latDeg, int latMin, double latSec, int lonDeg, int lonMin, double lonSec);

	ISimpleCoordinates CreateCoords(int latDeg, int latMin, double latSec, int lonDeg, int lonMin, double lonSec, String name);

	/**
	 * The subject GPS location has a setter and a separate ClearSubjectGPSLocation.
	 */
	ISimpleCoordinates getSubjectGPSLocation();

	void setSubjectGPSLocation(ISimpleCoordinates value);

	void ClearSubjectGPSLocation();

	ICoordinates GetGPSLocation();

	/**
	 * OpenGPS and CloseGPS each return a boolean, and getGPSOpen reports the open state between
	 * them.
	 */
	boolean OpenGPS();

	boolean CloseGPS();

	boolean getGPSOpen();

	/**
	 * The automatic-update switch is a boolean get/set pair.
	 */
	boolean getDisableAutomaticGPSUpdates();

	void setDisableAutomaticGPSUpdates(boolean value);

	/**
	 * GetAddressInfo goes from coordinates to an array of address Strings, the reverse direction
	 * of LocateAddress, which goes from an address String to coordinates.
	 */
	String[] GetAddressInfo(ISimpleCoordinates coordinates);

	// region Location Methods

	/**
	 *
	 * @param list - string list to fill in
	 * @param filterColStr - optional, filer string colum
	 * @param equalToStr - optional, filter string column so it equals to this
	 * @param colKeyStr - optional, store colum to associate the rows in list
	 * @param colValueStr - optional, colum to associate the rows in list
	 * @param colSortStr - optional, sort the rows in list by this column
	 * @return number added to list
	 */
	int FillFromLocation(IListSource list, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, boolean bIsPresorted);

	/**
	 * The shorter overloads keep the longest form's leading parameters in order and drop trailing
	 * ones: this one stops after colValueStr, the next after equalToStr, and the last takes only
	 * the list, so callers omit trailing options rather than pass placeholders.
	 */
	int FillFromLocation(IListSource list, String filterColStr, String equalToStr, String colKeyStr, String colValueStr);

	int FillFromLocation(IListSource list, String filterColStr, String equalToStr);

	int FillFromLocation(IListSource list);

	/**
	 * The Filter forms take a key column, a filter column, an operator String and a DVar value;
	 * the short form keeps only the key column and the value.
	 */
	int FillFromLocationFilter(IListSource list, String colKeyStr, String filterColStr, String filterOpStr, DVar filterValue);

	int FillFromLocationFilter(IListSource list, String colKeyStr, DVar filterValue);

	/**
	 * The Group form takes a single group-by column name.
	 */
	int FillFromLocationGroup(IListSource list, String groupBycolStr);

	// endregion Location Methods

	// region Survey Attachment Methods

	/**
	 *
	 * @param list - string list to fill in
	 * @param filterColStr - optional, filer string colum
	 * @param equalToStr - optional, filter string column so it equals to this
	 * @param colKeyStr - optional, store colum to associate the rows in list
	 * @param colValueStr - optional, colum to associate the rows in list
	 * @param colSortStr - optional, sort the rows in list by this column
	 * @return number added to list
	 */
	int FillFromAttachment(IListSource list, String nameStr, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, String extraColumns);

	/**
	 * The second form extends the first with groupByStr and isDistinct at the end.
	 */
	int FillFromAttachment(IListSource list, String nameStr, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, String extraColumns,
			String groupByStr, boolean isDistinct);

	// endregion Survey Attachment Methods 

	// region Store Methods

	/**
	 *
	 * @param list - string list to fill in
	 * @param storeRef - optional, store ref to use as content
	 * @param filterColStr - optional, filer string colum
	 * @param equalToStr - optional, filter string column so it equals to this
	 * @param colKeyStr - optional, store colum to associate the rows in list
	 * @param colValueStr - optional, colum to associate the rows in list
	 * @param colSortStr - optional, sort the rows in list by this column
	 * @return number added to list
	 */
	int FillFromStore(IListSource list, int storeRef, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, String extraColumns);

	/**
	 * A store can be addressed by an int storeRef or a String storeName; only the name-based forms
	 * offer the shorter overloads and bIsPresorted.
	 */
	int FillFromStore(IListSource list, int storeRef, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr);

	int FillFromStore(IListSource list, String storeName, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, boolean bIsPresorted);

	int FillFromStore(IListSource list, String storeName, String filterColStr, String equalToStr, String colKeyStr, String colValueStr);

	int FillFromStore(IListSource list, String storeName, String filterColStr, String equalToStr);

	/**
	 * With only a store name, every filter, key, value and sort option is omitted.
	 */
	int FillFromStore(IListSource list, String storeName);

	/**
	 * Like the location Filter forms, but with the store name inserted after the list.
	 */
	int FillFromStoreFilter(IListSource list, String storeName, String colKeyStr, String filterColStr, String filterOpStr, DVar filterValue);

	int FillFromStoreFilter(IListSource list, String storeName, String colKeyStr, DVar filterValue);

	int FillFromStoreGroup(IListSource list, String storeName, String groupBycolStr);

	// endregion Store Methods

	// region db file Methods

	/**
	 *
	 * @param list - string list to fill in
	 * @param fileName - db file to use as content
	 * @param filterColStr - optional, filer string colum
	 * @param equalToStr - optional, filter string column so it equals to this
	 * @param colKeyStr - optional, store colum to associate the rows in list
	 * @param colValueStr - optional, colum to associate the rows in list
	 * @param colSortStr - optional, sort the rows in list by this column
	 * @return number added to list
	 */
	
	int FillFromDBFile(IListSource list, String fileName, String storeName, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr);
	
	/**
	 * The longer form adds extraColumns and bIsPresorted after the sort column.
	 */
	int FillFromDBFile(IListSource list, String fileName, String storeName, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr,
			String extraColumns, boolean bIsPresorted);

	/**
	 * The parameter order here differs from the FillFromDBFile forms: the key column comes before
	 * the filter column, and the sort column sits before the DVar filter value.
	 */
	int FillFromDBFileFilter(IListSource list, String fileName, String storeName, String colKeyStr, String filterColStr, String filterOpStr, String colSortStr, DVar filterValue);

	/**
	 * The Group form here also takes a key column after the group-by column.
	 */
	int FillFromDBFileGroup(IListSource list, String fileName, String storeName, String groupBycolStr,  String colKeyStr);
	
	// endregion db file Methods

	// region Subject Store Methods

	/**
	 *
	 * @param list - string list to fill in
	 * @param filterColStr - optional, filer string colum
	 * @param equalToStr - optional, filter string column so it equals to this
	 * @param colKeyStr - optional, store colum to associate the rows in list
	 * @param colValueStr - optional, colum to associate the rows in list
	 * @param colSortStr - optional, sort the rows in list by this column
	 * @return number added to list
	 */
	int FillFromSubjectStore(IListSource list, String filterColStr, String equalToStr, String colKeyStr, String colValueStr, String colSortStr, boolean bIsPresorted);

	/**
	 * The subject-store overloads mirror the location ones, dropping trailing options in the same
	 * order.
	 */
	int FillFromSubjectStore(IListSource list, String filterColStr, String equalToStr, String colKeyStr, String colValueStr);

	int FillFromSubjectStore(IListSource list, String filterColStr, String equalToStr);

	int FillFromSubjectStore(IListSource list);

	/**
	 * The Filter forms again take a key column, a filter column, an operator String and a DVar
	 * value.
	 */
	int FillFromSubjectStoreFilter(IListSource list, String colKeyStr, String filterColStr, String filterOpStr, DVar filterValue);

	int FillFromSubjectStoreFilter(IListSource list, String colKeyStr, DVar filterValue);
	
	int FillFromSubjectStoreGroup(IListSource list, String groupBycolStr);

	// endregion Subject Store Methods

	ITable GetTableFromSubjectStore(String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr);

	/**
	 * Tables from the subject store come in forms with and without ordering and a no-argument
	 * form.
	 */
	ITable GetTableFromSubjectStore(String colListStr, String colFilterStr,
			String filterValueStr);

	ITable GetTableFromSubjectStore();




	/**
	 * The second argument is a String name.
	 */
	int FillFromUL(IListSource list,String ulName);

    /**
     * The content and settings go in and a String comes out; the pixel size and error correction
     * level are plain ints.
     */
    String CreateQRCode(String content, int pixelSize, int errorCorrectionLevel);



	/**
	 * Creates a new empty list object.
	 */
	IListSource CreateEmptyList();

	/**
	 * The longer marker form adds an int color and an int size.
	 */
	IMapMarker CreateMapMarker(ISimpleCoordinates position, String label);

	IMapMarker CreateMapMarker(ISimpleCoordinates position, String label, int color, int size);

	// region Table procs
	ITable GetTableFromStore(String storeName, String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr);

	/**
	 * Store tables come in forms that drop ordering, then all filters, keeping only the store
	 * name.
	 */
	ITable GetTableFromStore(String storeName, String colListStr, String colFilterStr,
			String filterValueStr);

	ITable GetTableFromStore(String storeName);

	ITable GetTableFromLocation(String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr);

	ITable GetTableFromLocation(String colListStr, String colFilterStr, String filterValueStr);

	ITable GetTableFromLocation();

	/**
	 * Attachment tables name both the attachment and a table, with an optional trailing
	 * groupByStr.
	 */
	ITable GetTableFromAttachment(String nameStr, String tblNameStr, String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr);

	ITable GetTableFromAttachment(String nameStr, String tblNameStr, String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr, String groupByStr);

	/**
	 * DB-file tables take a file path and table name, with forms adding ordering and grouping or
	 * keeping only a column list.
	 */
	ITable GetTableFromDBFile(String filePath, String tblNameStr, String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr);

	ITable GetTableFromDBFile(String filePath, String tblNameStr, String colListStr, String colFilterStr, String filterValueStr,
			String colOrderByStr, String groupByStr);

	ITable GetTableFromDBFile(String filePath, String tblNameStr, String colListStr);



	/**
	 * The length is reported as whole seconds in an int.
	 */
	int GetRecordingLengthInSeconds(String mediafile);


	/**
	 * Random orders are returned as int arrays, one each for answers, topics, questions and
	 * chapters; all four take an int qRef.
	 */
	int[] GetQuestionAnswersRandomOrder(int qRef);

	int[] GetQuestionTopicsRandomOrder(int qRef);

	int[] GetQuestionsRandomOrder(int qRef);

	int[] GetChaptersRandomOrder(int qRef);

    /**
     * CreateIntArray(1, 2, 3) hands the implementation the array {1, 2, 3}; called with no
     * arguments it receives an empty array, not null. CreateArray works the same for DVar.
     */
    int[] CreateIntArray(int... arr);

    DVar[] CreateArray(DVar... arr);

    /**
     * Takes no arguments, so the page is whatever the implementation treats as current.
     */
    int[] getCurrPageQuestions();

    /**
     * Topic text and additional text are read per topic, with Iter forms for additional text
     * taking the loop as an int or a String.
     */
    public String TopicText(int qRef, int topicRef);
    
    public String TopicAdditionalText(int qRef, int topicRef);
    
    public String TopicAdditionalTextIter(int qRef, int topicRef, int loop);

    public String TopicAdditionalTextIter(int qRef, int topicRef, String loop);
    
	/**
	 * Takes a raw Enum, so any enum constant can be passed.
	 */
	String GetEnumName(Enum value);
	
    /**
     * The additional-text setters return a boolean for success.
     */
    public boolean SetTopicAdditionalText(int qRef, int topicRef, String txt);
    
    public boolean SetTopicAdditionalTextIter(int qRef, int topicRef, int loop, String txt);

    public boolean SetTopicAdditionalTextIter(int qRef, int topicRef, String loop, String txt);

    public void SetTopicTextFormat(int qRef, int topicRef, DVar... value);

    /**
     * ResetTopicText works on a whole question or one topic, while ResetTopicTextProps takes a
     * topic ref as well.
     */
    void ResetTopicText(int qRef);

    void ResetTopicText(int qRef, int topicRef);

    void ResetTopicTextProps(int qRef, int topicRef);

    /**
     * Takes a single int bound and returns an int.
     */
    int Random(int max);

    /**
     * RotateAnswers and RotateTopics take only a qRef and return int arrays.
     */
    int[] RotateAnswers(int qRef);

    int[] RotateTopics(int qRef);
	/**
	 * GetAnswers adds includeOptionText and a topicRef step by step, and the Iter and Choice
	 * families mirror it with the loop after qRef or after ansRef.
	 */
	int[] GetAnswers(int qRef);
	int[] GetAnswers(int qRef, boolean includeOptionText);
	int[] GetAnswers(int qRef, int topicRef, boolean includeOptionText);
	int[] GetAnswersIter(int qRef, int loop);
	int[] GetAnswersIter(int qRef, int loop, boolean includeOptionText);
	int[] GetAnswersIter(int qRef, int loop, int topicRef, boolean includeOptionText);
	int[] GetAnswersIter(int qRef, String loop);
	int[] GetAnswersIter(int qRef, String loop, boolean includeOptionText);
	int[] GetAnswersIter(int qRef, String loop, int topicRef, boolean includeOptionText);
	int[] GetAnswersChoice(int qRef, int ansRef);
	int[] GetAnswersChoice(int qRef, int ansRef, boolean includeOptionText);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, int loop);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, int loop, boolean includeOptionText);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, int loop, int topicRef, boolean includeOptionText);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, String loop);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, String loop, boolean includeOptionText);
	int[] GetAnswersChoiceIter(int qRef, int ansRef, String loop, int topicRef, boolean includeOptionText);
    /**
     * SetTopicVisible(qRef, 3, true) binds to the single-topic form and SetTopicVisible(qRef,
     * true) to the whole-question form; the varargs form is reached only when ignoreVisited is
     * also given.
     */
    void SetTopicVisible(int qRef, int topicRef, boolean visible);

    void SetTopicVisible(int qRef, boolean visible);

    /**
     * The refs are boxed Integer varargs, unlike the int varargs elsewhere, so the array may carry
     * null elements.
     */
    void SetTopicVisible(int qRef, boolean visible, boolean ignoreVisited, Integer... topicRefs);
    
    void SetTopicBold(int qRef, int topicRef, boolean value);
    
    void SetTopicItalic(int qRef, int topicRef, boolean value);
    
    void SetTopicColor(int qRef, int topicRef, String color);
    
    /**
     * Unlike the other topic formatting setters, this takes no topicRef.
     */
    void SetTopicFontScale(int qRef, int value);
    
    void SetTopicUnderline(int qRef, int topicRef, boolean value);
    
    /**
     * Visibility of a single answer within a topic can be set, or several answers at once through
     * the Integer varargs form.
     */
    void SetTopicAnswerVisible(int qRef, int topicRef, int ansRef, boolean visible);

    void SetTopicAnswerVisible(int qRef, int topicRef, boolean visible, boolean ignoreVisited, Integer... ansRefs);
    
    void SetAnswerVisible(int qRef, int ansRef, boolean visible);

    void SetAnswerVisible(int qRef, boolean visible);

    void SetAnswerVisible(int qRef, boolean visible, boolean ignoreVisited, Integer... ansRefs);

    /**
     * These forms take an int array alongside the qRef, whereas the later RandomizeTopics and
     * RandomizeAnswers take only the qRef.
     */
    int[] RandomizeAnswers(int qRef, int[] arr);

    int[] RandomizeTopics(int qRef, int[] arr);

    int[] RandomizeArray(int[] arr);
	
	/**
	 * The original-text overloads add isOnlyTranslated and then a language number.
	 */
	String GetOriginalText(int qRef);

	String GetOriginalText(int qRef, boolean isOnlyTranslated);
	String GetOriginalText(int qRef, boolean isOnlyTranslated, int languageNumber);
	String GetTopicOriginalText(int qRef, int topicRef);
	String GetTopicOriginalText(int qRef, int topicRef, boolean isOnlyTranslated);
	String GetTopicOriginalText(int qRef, int topicRef, boolean isOnlyTranslated, int languageNumber);
	/**
	 * Page text is keyed by an ePageType constant rather than a qRef, with the same get, set and
	 * Format set pattern.
	 */
	String GetPageText(ePageType pageType);
	void SetPageText(ePageType pageType, String Value);
	void SetPageTextFormat(ePageType pageType, DVar... value);
	
	/**
	 * AnswerCode and AnswerText both take a qRef and an ansRef and return Strings.
	 */
	String AnswerCode(int qRef, int ansRef);

	String AnswerText(int qRef, int ansRef);
	
	/**
	 * Visit counts come back as ints, with Iter forms taking the loop as an int or a String.
	 */
	int GetQuestionVisitCount(int qRef);
	
	int GetQuestionVisitCountIter(int qRef, int loop);
	
	int GetQuestionVisitCountIter(int qRef, String loop);
	
	/**
	 * Durations are ints; their unit is not stated in the signature.
	 */
	int GetQuestionDuration(int qRef);
	
	int GetQuestionDurationIter(int qRef, int loop);
	
	int GetQuestionDurationIter(int qRef, String loop);
	
	void SetAnswerTextFormat(int qRef, int ansRef, DVar... value);

	void ResetAnswerText(int qRef);

	void ResetAnswerText(int qRef, int ansRef);

	void ResetAnswerTextProps(int qRef, int ansRef);

	/**
	 * GetAnswerChoiceIdx and AnswerChoiceIdx have identical parameters, as do
	 * AnswerChoiceIdxByCode and GetAnswerChoiceIdxByCode, so each pair differs only by name.
	 */
	int GetAnswerChoiceIdx(int qRef, String caption);
	int AnswerChoiceIdx(int qRef, String caption);
	int AnswerChoiceIdxByCode(int qRef, String code);
	/**
	 * selIdx picks one selection within an answer choice, and the Iter forms add the loop last.
	 */
	DVar AnswerChoiceSelection(int qRef, int ansRef, int selIdx);
	DVar AnswerChoice(int qRef, int ansRef);

	DVar AnswerChoiceIter(int qRef, int ansRef, int loop);

	DVar AnswerChoiceIter(int qRef, int ansRef, String loop);
	
	DVar AnswerChoiceSelectionIter(int qRef, int ansRef, int selIdx, int loop);

	DVar AnswerChoiceSelectionIter(int qRef, int ansRef, int selIdx, String loop);

	/**
	 * NumOfChoices takes only a qRef, while the selected-choice counts add a loop, an ansRef, or
	 * both.
	 */
	int NumOfChoices(int qRef);

	int NumOfSelectedChoices(int qRef);

	int NumOfSelectedChoicesIter(int qRef, int loop);

	int NumOfSelectedChoicesIter(int qRef, String loop);

	int NumOfSelectedChoicesChoice(int qRef, int ansRef);

	int NumOfSelectedChoicesChoiceIter(int qRef, int ansRef, int loop);

	int NumOfSelectedChoicesChoiceIter(int qRef, int ansRef, String loop);

	/**
	 * The selected-answer text forms offer includeOptionText, and each Iter form takes the loop as
	 * an int or a String.
	 */
	String SelectedAnswerCode(int qRef);

	String SelectedAnswerText(int qRef);

	String SelectedAnswerText(int qRef, boolean includeOptionText);

	String SelectedAnswerTextIter(int qRef, int loop);

	String SelectedAnswerTextIter(int qRef, int loop, boolean includeOptionText);

	String SelectedAnswerTextIter(int qRef, String loop);

	String SelectedAnswerTextIter(int qRef, String loop, boolean includeOptionText);

	/**
	 * The choice forms add an ansRef after qRef.
	 */
	String SelectedAnswerChoiceCode(int qRef, int ansRef);

	String SelectedAnswerChoiceText(int qRef, int ansRef);

	String SelectedAnswerChoiceTextIter(int qRef, int ansRef, int loop);

	String SelectedAnswerChoiceTextIter(int qRef, int ansRef, String loop);
	
	/**
	 * Each check returns a boolean; the values forms take int varargs after the qRef.
	 */
	boolean CheckTopicsMinValue(int qRef, int minValue);

	boolean CheckTopicsValues(int qRef, int ...values);
	
	boolean CheckTopicsNotValues(int qRef, int ...values);
	
	boolean CheckTopicsMaxValue(int qRef, int maxValue);
	
	
	/**
	 * InArray(5, arr) with an int[] binds to the first overload, while InArray(dv, a, b) binds to
	 * the DVar varargs one, with the value to find first and the candidates after.
	 */
	boolean InArray(int numberToCheck, int[] valuesArray);

	boolean InArray(DVar valueToFind, DVar... values);

	/**
	 * IndexOf and IndexOfInt put the value to find first and the candidates as varargs, returning
	 * an int position.
	 */
	int IndexOf(DVar valueToFind, DVar... values);

	int IndexOfInt(int valueToFind, int... values);
	
	/**
	 * Choice answers are set with DVar varargs after the ansRef and, in the Iter forms, after the
	 * loop.
	 */
	boolean SetAnswerChoice(int qRef, int ansRef, DVar...values);

	boolean SetAnswerChoiceIter(int qRef, int ansRef, String loop, DVar...values);

	boolean SetAnswerChoiceIter(int qRef, int ansRef, int loop, DVar...values);
	
	int[] RandomizeTopics(int qRef);

	int[] RandomizeAnswers(int qRef);

	int GetAnswerChoiceIdxByCode(int qRef, String code);
	
	
	void FilterAnswersByTopics(int qRef, int topicRef, int... valuesArray);
	
	/**
	 * FilterAnswersByAnswers(q, true, 1, 2) binds to the filterOutOption form with values {1, 2},
	 * because the third argument is an int; FilterAnswersByAnswers(q, true, false, 3) binds to
	 * this form.
	 */
	void FilterAnswersByAnswers(int qRef, boolean ignoreOptionText, boolean filterOutOption,int... valuesArray);

	void FilterAnswersByAnswers(int qRef, boolean filterOutOption, int... valuesArray);

	void FilterAnswersByAnswers(int qRef, int... valuesArray);

	void FilterAnswersByTopics(int qRef, boolean ignoreOptionText, boolean filterOutOption, int topicRef, int... valuesArray);

	void FilterAnswersByTopics(int qRef, boolean filterOutOption, int topicRef, int... valuesArray);

	/**
	 * The topic filter overloads put the boolean flags before topicRef and leave the int values as
	 * trailing varargs.
	 */
	void FilterTopicsByTopics(int qRef,int topicRef, int... valuesArray);

	void FilterTopicsByTopics(int qRef, boolean ignoreOptionText, boolean filterOutOption, int topicRef, int... valuesArray);

	void FilterTopicsByTopics(int qRef, boolean filterOutOption, int topicRef, int... valuesArray);

	void FilterTopicsByAnswers(int qRef, boolean ignoreOptionText, boolean filterOutOption,int... valuesArray);

	void FilterTopicsByAnswers(int qRef, boolean filterOutOption, int... valuesArray);

	void FilterTopicsByAnswers(int qRef, int... valuesArray);
	
	/**
	 * These counts take a bound, or int varargs of values, and return an int.
	 */
	int GetNumOfTopicsNotBelowValue(int qRef, int minValue);
	
	int GetNumOfTopicsNotAboveValue(int qRef, int maxValue);
	
	int GetNumOfTopicsWithValues(int qRef, int... values);
	
	int GetNumOfTopicsWithNotValues(int qRef, int... values);

	/**
	 * SumMulti(q, 2) binds to the two-int overload, not to the varargs one, because Java picks a
	 * fixed-arity match first; SumMulti(q, 2, 5, 7) reaches the varargs form with {5, 7}.
	 */
	int SumMulti(int qRef);

	int SumMulti(int qRef, int loop);

	int SumMulti(int qRef, int loop, int... ansRefs);
	
	/**
	 * Both reset calls take only a qRef, while SortTopics and SortAnswers further down add an
	 * optional boolean.
	 */
	void ResetSortTopics(int qRef);
	
	void ResetSortAnswers(int qRef);
	
	/**
	 * Each SetMulti family has a full form with newVisiblity and ignoreVisited and shorter forms
	 * dropping them from the end, with ItemVisibleRef varargs last; those refs come from TVRef,
	 * AVRef, TVPosRef and AVPosRef.
	 */
	void SetMultiTopicsVisible(int qRef, DVar valueToFindInAnswers, boolean newVisiblity, boolean ignoreVisited,
			ItemVisibleRef... visibleRefs);

	void SetMultiTopicsVisible(int qRef, DVar valueToFindInAnswers, boolean newVisiblity,
			ItemVisibleRef... visibleRefs);

	void SetMultiTopicsVisible(int qRef, DVar valueToFindInAnswers, ItemVisibleRef... visibleRefs);

	void SetMultiAnswersVisible(int qRef, DVar valueToFindInAnswers, boolean newVisiblity, boolean ignoreVisited,
			ItemVisibleRef... visibleRefs);

	void SetMultiAnswersVisible(int qRef, DVar valueToFindInAnswers, boolean newVisiblity,
			ItemVisibleRef... visibleRefs);

	void SetMultiAnswersVisible(int qRef, DVar valueToFindInAnswers, ItemVisibleRef... visibleRefs);
	
	/**
	 * TVRef and AVRef take an index and a code String, while the Pos forms take only the code.
	 */
	ItemVisibleRef TVRef(int topicIndexId, String topicCodeString);
	
	ItemVisibleRef AVRef(int answerIndexId, String answerCodeString);

	ItemVisibleRef TVPosRef(String topicCodeString);

	ItemVisibleRef AVPosRef(String answerCodeString);
	
	// set answers/topics pressed and exclusives
	boolean MegaSetAnswer(int qRef,Integer           iteration,Integer iTopicNum, String sCodeText, String sText, boolean bIsTopic, DVar... arrFormatFuncs );

	/**
	 * The bIsTopic holder is a RefObject of Boolean next to the DVar array result, giving the
	 * implementation a place to report back whether a topic was matched; iterationNum and ansNum
	 * are boxed, so null is a legal argument at the language level.
	 */
	DVar[] MegaGetAnswer(int qRef, boolean includeOption, Integer iterationNum, Integer ansNum, boolean returnFullArray,
			String ansCodeText, RefObject<Boolean> bIsTopic);

	/**
	 * Font scale comes in plain and percent forms; all take a qRef and an int.
	 */
	void SetQuestionTopicFontScalePercent(int qRef, int scalePercent);


	void SetQuestionFontScale(int qRef, int scale);

	void SetAnswerFontScale(int qRef, int scale);

	void SetQuestionAnswerFontScalePercent(int qRef, int scalePercent);


	void SetQuestionFontScalePercent(int qRef, int scalePercent);

	/**
	 * Scored state is a get/set pair keyed by qRef.
	 */
	void SetQuestionScored(int qRef, boolean bIsScored);

	boolean IsQuestionScored(int qRef);

	/**
	 * The external list answer is named by a store name and a code, with a boolean result.
	 */
	boolean AddExternalListAnswer(int qRef, String storeName, String code);
	
	void AppendAnswerText(int qRef, int ansRef, String sText);

	void AppendTopicText(int qRef, int topicRef, String sText);

	/**
	 * The append helpers return booleans for open-ended text and void for answer and topic text.
	 */
	boolean AppendOpenEndedTextChoice(int qRef, int ansRef, String sText);

    boolean AppendOpenEndedText(int qRef, String sText);
    
    boolean AppendOpenEndedTextIter(int qRef, int iter, String sText);
    
    boolean AppendOpenEndedTextIter(int qRef, String iterName, String sText);
    
    boolean AppendOpenEndedTextChoiceIter(int qRef, int ansRef, int iter, String sText);

    boolean AppendOpenEndedTextChoiceIter(int qRef, int ansRef, String iterName, String sText);

    /**
     * CreateAnswerWithAdditional builds the AnswerWithAdditionalText values that the
     * SetAnswerWithAdditionalTexts and SetAnswerChoiceAdditionalTexts families take as varargs.
     */
    AnswerWithAdditionalText CreateAnswerWithAdditional(String answerCode, String additionalText);

    boolean SetAnswerWithAdditional(int qRef, String additionalText, DVar... values);

    boolean SetAnswerWithAdditionalIter(int qRef, int iter, String additionalText, DVar... values);

    boolean SetAnswerWithAdditionalIter(int qRef, String iterName, String additionalText, DVar... values);

    boolean SetAnswerWithAdditionalTexts(int qRef, AnswerWithAdditionalText... answerAndAdditionalTexts);

    boolean SetAnswerWithAdditionalTextsIter(int qRef, int iter, AnswerWithAdditionalText... answerAndAdditionalTexts);

    boolean SetAnswerWithAdditionalTextsIter(int qRef, String iterName, AnswerWithAdditionalText... answerAndAdditionalTexts);
    
    boolean SetAnswerChoiceAdditionalTexts(int qRef, int ansRef, AnswerWithAdditionalText... answerAndAdditionalTexts);
    
    boolean SetAnswerChoiceAdditionalTextsIter(int qRef, int ansRef, int iter, AnswerWithAdditionalText... answerAndAdditionalTexts);
    
    boolean SetAnswerChoiceAdditionalTextsIter(int qRef, int ansRef, String iterName, AnswerWithAdditionalText... answerAndAdditionalTexts);

    /**
     * The selected-answer additional-text setters take an answer code and text, with the loop at
     * the end in their Iter forms.
     */
    boolean SetSelectedAnswerAdditionalText(int qRef, String answerCode, String sText);

    boolean SetSelectedAnswerAdditionalTextIter(int qRef, String answerCode, String sText, int iter);

    boolean SetSelectedAnswerAdditionalTextIter(int qRef, String answerCode, String sText, String iterName);

    /**
     * The Override forms have the same parameters as the plain ones above, so only the name picks
     * between them.
     */
    boolean SetSelectedAnswerAdditionalTextOverride(int qRef, String answerCode, String sText);

    boolean SetSelectedAnswerAdditionalTextOverrideIter(int qRef, String answerCode, String sText, int iter);

    boolean SetSelectedAnswerAdditionalTextOverrideIter(int qRef, String answerCode, String sText, String iterName);

    boolean SetSelectedAnswerChoiceAdditionalText(int qRef, int ansRef, String answerCode, String sText);

    boolean SetSelectedAnswerChoiceAdditionalTextIter(int qRef, int ansRef, String answerCode, String sText, int iter);

    boolean SetSelectedAnswerChoiceAdditionalTextIter(int qRef, int ansRef, String answerCode, String sText, String iterName);

    boolean SetSelectedAnswerChoiceAdditionalTextOverride(int qRef, int ansRef, String answerCode, String sText);

    boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int qRef, int ansRef, String answerCode, String sText, int iter);

    boolean SetSelectedAnswerChoiceAdditionalTextOverrideIter(int qRef, int ansRef, String answerCode, String sText, String iterName);

    /**
     * SetAnswerCode takes one code String, with Iter forms taking the iteration by name or index
     * last.
     */
    boolean SetAnswerCode(int qRef, String answerCode);

    boolean SetAnswerCodeIter(int qRef, String answerCode, String iterationName);

    boolean SetAnswerCodeIter(int qRef, String answerCode, int iterationIdx);
	
    /**
     * The other-specify forms come with and without an answer code before the text.
     */
    boolean AddExternalListAnswerOtherSpecify(int qRef, String storeName, String sText);
    
    boolean AddExternalListAnswerOtherSpecify(int qRef, String storeName, String code, String sText);

    /**
     * These Iter forms name the question parameter questionIndex but keep the iteration last, by
     * name or id.
     */
    boolean AddExternalListAnswerIter(int questionIndex, String storeName, String answerCode, String iterationName);

    boolean AddExternalListAnswerIter(int questionIndex, String storeName, String answerCode, int iterationId);

    boolean AddExternalListAnswerOtherSpecifyIter(int questionIndex, String storeName, String answerCode, String addtitionaltext, String iterationName);

    boolean AddExternalListAnswerOtherSpecifyIter(int questionIndex, String storeName, String answerCode, String addtitionaltext, int iterationId);
    
    boolean AddExternalListAnswerOtherSpecifyIter(int questionIndex, String storeName, String addtitionaltext, String iterationName); 
    
    boolean AddExternalListAnswerOtherSpecifyIter(int questionIndex, String storeName, String addtitionaltext, int iterationId);
    
    /**
     * AdditionalValue returns a DVar, while the AdditionalText forms below return Strings.
     */
    DVar AdditionalValue(int qRef);
    
    DVar AdditionalValueIter(int qRef, String loop);
    
    DVar AdditionalValueIter(int qRef, int loop);

    /**
     * AdditionalAnswerText and its choice forms select by an answer code String.
     */
    String AdditionalText(int qRef);

    String AdditionalTextIter(int qRef, int loop);

    String AdditionalTextIter(int qRef, String loop);

    String AdditionalAnswerText(int qRef, String answerCode);

    String AdditionalAnswerTextIter(int qRef, String answerCode, int loop);

    String AdditionalAnswerTextIter(int qRef, String answerCode, String loop);

    String ChoiceAdditionalAnswerText(int qRef, int ansRef, String answerCode);

    String ChoiceAdditionalAnswerTextIter(int qRef, int ansRef, String answerCode, int loop);

    String ChoiceAdditionalAnswerTextIter(int qRef, int ansRef, String answerCode, String loop);

    /**
     * The answer original-text overloads drop the language number, then the translation flag.
     */
    String GetAnswerOriginalText(int qRef, int ansRef, boolean isOnlyTranslated, int languageNumber);
	
    String GetAnswerOriginalText(int qRef, int ansRef, boolean isOnlyTranslated);

    String GetAnswerOriginalText(int qRef, int ansRef);

    /**
     * Answer formatting setters mirror the topic ones, with the color as a String.
     */
    void SetAnswerBold(int qRef, int ansRef, boolean value);

    void SetAnswerItalic(int qRef, int ansRef, boolean value);

    void SetAnswerColor(int qRef, int ansRef, String color);

    void SetAnswerUnderline(int qRef, int ansRef, boolean value);

    /**
     * These take a qRef, plus an ansRef where a single answer is meant.
     */
    boolean IsOtherSpecRepeated(int qRef, int ansRef);

    boolean IsOtherSpec(int qRef, int ansRef);

    boolean HasOtherSpec(int qRef);

	/**
	 * Takes only a qRef.
	 */
	void ResetQuestion(int qRef);
	
	/**
	 * The survey here is a Guid, so a String id must first go through CreateGUIDFromString.
	 */
	IExternalQuotaMgr GetQuotasForSurvey(Guid surveryID);
	
	/**
	 * CreateDVar accepts any Object, and CreateDate and Date both take a single String.
	 */
	DVar CreateDVar(Object obj);
	
	DVar CreateDate(String date);

	DVar Date(String str);

	/**
	 * ParseDate takes an explicit format, with an optional invariant flag.
	 */
	DVar ParseDate(String date, String format);

	DVar ParseDate(String date, String format, boolean invariant);

	DVar Floor(DVar value);

	DVar Round(DVar value);

	/**
	 * Unlike the ternary operator, both value arguments are evaluated before the call, so any side
	 * effect or exception in the unused branch still happens.
	 */
	DVar Iff(boolean condition, DVar trueValue, DVar falseValue);

	/**
	 * The two number formatters share parameters and differ only by name.
	 */
	String FormatNumber(DVar value, int decimalPlaces, boolean useGrouping);

	String FormatNumberInvariant(DVar value, int decimalPlaces, boolean useGrouping);

	/**
	 * CreateGUID returns a String, while CreateGUIDFromString returns a Guid.
	 */
	String CreateGUID();

	Guid CreateGUIDFromString(String str);

	String CreateMultiIterationsString(int... iterations);

	/**
	 * Both parsers return Object, so callers must cast the result to use it.
	 */
	Object ParseJson(String json);

	Object ParseXml(String xml);

	/**
	 * Byte and Base64 string conversions are offered in both directions.
	 */
	byte[] Base64ToBytes(String str);

	String BytesToBase64(byte[] bytes);

	/**
	 * Image positions are read per topic and written with double x and y, a long time and an int
	 * order.
	 */
	ITopicOnImagePositioning ImagePositionAnswer(int qRef, int topicRef);

	ITopicOnImagePositioning ImagePositionAnswerIter(int qRef, int loop, int topicRef);

	ITopicOnImagePositioning ImagePositionAnswerIter(int qRef, String loop, int topicRef);

	void ImagePositionSetAnswer(int qRef, int topicRef, double x, double y, long time, int order);

	void ImagePositionSetAnswerIter(int qRef, int loop, int topicRef, double x, double y, long time, int order);

	void ImagePositionSetAnswerIter(int qRef, String loop, int topicRef, double x, double y, long time, int order);

    /**
     * The null-treatment flag is a boolean get/set pair.
     */
    public boolean getTreatIsNullAnswersAsNull() ;
	
	public void setTreatIsNullAnswersAsNull(boolean bSet);
	
	boolean HasRepeatAnswers(int qRef);
	
	/**
	 * HasRepeatAnswers(q) binds to the single-parameter overload, not to this varargs one with an
	 * empty array, because a fixed-arity match is chosen first.
	 */
	boolean HasRepeatAnswers(int qRef, int... iterations);
	
	/**
	 * SortTopics and SortAnswers each offer a form with an extra boolean.
	 */
	void SortTopics(int qRef);
	
	void SortTopics(int qRef, boolean bYes);
	
	void SortAnswers(int qRef);
	
	void SortAnswers(int qRef, boolean bYes);
	
	/**
	 * The longer form adds case and hyphen flags after the ansRef.
	 */
	boolean SetAnswerMatchByCoding(int qRef, int ansRef);
	
	boolean SetAnswerMatchByCoding(int qRef, int ansRef, boolean  bIgnoreCase, boolean bIgnoreHyphantion);
		
	/**
	 * Takes a qRef and returns a boolean.
	 */
	boolean ReRandomizeIterations(int qRef);

	/**
	 * GetSerial and TryGetSerial have identical signatures, so how a missing name is handled is
	 * left to each implementation.
	 */
	ISerial GetSerial(String serialName);

	ISerial TryGetSerial(String serialName);
	
	/**
	 * The comparers return ints, one form with an ignoreCase flag.
	 */
	int stringCompare(String s1, String s2);

    int stringCompare(String s1, String s2, boolean ignoreCase);
	
    /**
     * The string helpers take the subject String first and return new values.
     */
    String stringJoin(String delimiter, String[] arr);

    String stringTrim(String oStr);

    String stringReplace(String oStr, String src, String dst);

	String stringToUpper(String oStr);

    String stringToLower(String oStr);

	String[] stringSplit(String oStr, String delimiter);

	boolean stringContains(String oStr, String token, boolean bIgnoreCase);

	boolean stringContains(String oStr, String token) ;
	
	/**
	 * Arguments are DVar varargs, the same shape Trace uses.
	 */
	String stringFormat(String format, DVar... args);

    int stringIndexOf(String oStr, String what);

    /**
     * The longer form adds a start index and a case flag.
     */
    int stringIndexOf(String oStr, String what, int startIndex, boolean bIgnoreCase);

	boolean IsNullOrEmpty(String str);

	boolean IsAllDigits(String sIn);

	boolean IsEMail(String str);

	/**
	 * Argument order differs: IsRegEx takes the string before the pattern, while IsMatch takes the
	 * pattern first and a DVar value second.
	 */
	boolean IsRegEx(String str, String pattern);

	boolean IsMatch(String pattern, DVar value);

	boolean IsMatch(String pattern, DVar value, boolean ignoreCase);


	/**
	 * These two convert between an int array and a String.
	 */
	int[] StringToIntArray(String strArray);
	
	String IntArrayToString(int[] iArray);
	
	void StopS();
	
	/**
	 * getHasTask and getHasLocationID are boolean checks beside getTask; no signature forces a
	 * call order, so what getTask returns when there is no task is up to the implementation.
	 */
	boolean getHasTask();

	boolean getHasLocationID();

	ITask getTask();
}
