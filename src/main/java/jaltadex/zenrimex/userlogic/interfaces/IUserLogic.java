/*
 * Declares the scripting hooks a survey engine calls. They cover lifecycle events for the survey,
 * chapters, iterations and questions, question validation and jumps, custom actions, expression
 * and bucket calculation, and store, location, list and attachment sources. Each of these has a
 * dependency query. Because it extends IUserLogicCallbacks, an implementation must also provide
 * every event callback. All chapter, iteration and question hooks take a RefObject<String> result
 * holder.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.RefObject;

public interface IUserLogic extends IUserLogicCallbacks 
{
	IUserAccessiable GetUA();
	
	boolean HasFunction(String functionSignature);
	
	/**
	 * ContextEnter returns an untyped Object, and ContextExit accepts an untyped Object.
	 */
	Object ContextEnter();
	void ContextExit(Object context);
	
	/**
	 * These hooks return void, so any string result travels only through the RefObject holder.
	 */
	void IterationStartScript(int iQuestionPos, int iterationIndex, RefObject<String> result);
	void IterationEndScript(int iQuestionPos, int iterationIndex, RefObject<String> result);
	void EndQuestion(int iQuestionPos, RefObject<String> result);
	void StartQuestion(int iQuestionPos, RefObject<String> result);
	/**
	 * Unlike StartQuestion, this returns an eEnterQuestionResult enum besides taking the result
	 * holder.
	 */
	eEnterQuestionResult EnterQuestion(int iQuestionPos, RefObject<String> result);
	void StartChapter(int iChapterPos, int iterationIndex, RefObject<String> result);
	eEnterChapterResult EnterChapter(int iChapterPos, RefObject<String> result);
	void EndChapter(int iChapterPos, int iterationIndex, RefObject<String> result);
	/**
	 * BreakIteration and EnterIteration both return a boolean and take a chapter index and an
	 * iteration index.
	 */
	boolean BreakIteration(int chapterIndex, int iterationIndex, RefObject<String> result);
	
	boolean EnterIteration(int chapterIndex, int iterationIndex, RefObject<String> result);
	
	void StartSurvey();
	
	/**
	 * Both the state passed in and the value returned are untyped Objects.
	 */
	Object NavSurvey(Object currentState);
		
	/**
	 * Returns a boolean and passes an Integer and an error string through RefObject holders.
	 */
	boolean ValidateQuestion(int iQuestionPos, RefObject<Integer> result, RefObject<String> errorMessage); 
	
	IDestinationOptions GetJumpOptions(int iQuestionPos);
	
	/**
	 * The SELECTEDINDEX Integer holder sits beside the error-message holder, and the outcome comes
	 * back as an eJumpQuestionResult.
	 */
	eJumpQuestionResult JumpQuestion(int iQuestionPos, RefObject<Integer> SELECTEDINDEX, RefObject<String> errorMessage);	

	/**
	 * The check and the action share the same int action number.
	 */
	boolean CheckCustomAction(int actionNumber);
	void DoCustomAction(int actionNumber);
	
	void CallOnAnswerChanged(int chapterIndex, int questionIndex, int sourceTopicIndex, OnAnswerChangedParams args);
	
	STGListItem[] CallOnGetUserSelectionItems(String sourceName, IListSourceItem parent, UserSelectionOptions options);
	
	/**
	 * The value comes back as a DVar, while the hasValue and errorMessage holders carry a flag and
	 * a message beside it.
	 */
	DVar CalcQuestionExpression(int questionIndex, RefObject<Boolean> hasValue, RefObject<String> errorMessage);
	
	int CalcBucket(Object uValueField, int bucketNumber);
	
	String GetTextReplacement(String textReplacementName, int quesIndex);
	
	STGListItem[] GetSubjectStoreList();
	
	int[] GetBuckets();

	STGListItem[] GetLocationList();
	
	STGListItem[] GetStoreList(int storeIndex);
	
	ListSourceHeader[] GetListSources();
	
	STGListItem[] GetListSource(int listSourceIndex, int Parentindex);

	CustomActionHeader[] GetCustomActions();
		
	AttachmentSourceHeader[] GetAttachmentSources();
	
	/**
	 * The xSize and ySize ints are passed alongside the source index, the parent list source index
	 * and the params object.
	 */
	STGAttachmentItem[] GetAttachmentSource(int attachmentSourceIndex, int parentListSourceIndex, AttachmentSourceParams attachmentSourceParams, int xSize, int ySize);
	
	/**
	 * Each dependency query returns an IDependencies object, keyed by an index or, for text
	 * replacements, by name.
	 */
	IDependencies GetQuestionDependencies(int questionIndex, eQuestionDependencyType stdDependencyData);
	
	IDependencies GetChapterDependencies(int chapterIndex, eChapterDependencyType dependencyType);
	
	IDependencies GetListSourceDependencies(int listSourceIndex);
	
	IDependencies GetCustomActionDependencies(int customActionIndex);
	
	IDependencies GetAttachmentSourceDependencies(int attachmentSourceIndex);
	
	IDependencies GetBucketDependencies(int bucketIndex);	
	
	IDependencies GetTextReplacementDependencies(String txtRepName);
}
