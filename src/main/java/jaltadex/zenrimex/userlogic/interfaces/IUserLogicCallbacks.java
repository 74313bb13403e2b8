/*
 * Declares the event callbacks a user-logic implementation receives. They report QC counts and
 * flags, submit, save, filter and cancel, results of email, SMS, file reads and writes, web
 * service calls and downloads, and GPS, NFC, timer, network and signal changes. Others cover
 * recording and video events, page preparation and rendering, child end and cancel, and quota
 * fills. Most return void; the rest answer back with a boolean, a String, an int, an int array or
 * an enum.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;

public interface IUserLogicCallbacks 
{	
	void OnQuestionsQCCalculated(IQCQuestionsCounts counts);
	void OnSurveyQCFlagChanged(IQCSurveyFlags statusFlags);
	void OnSubmit();
	void OnSave();
	void OnFilter();
	void OnCancel();
	boolean OnAllowUploadOfStoppedInterview();
	eUploadOfStoppedInterviewStatus OnUploadOfStoppedInterview();
	/**
	 * Parameter order differs from OnSMSMessageResult: here who comes before success.
	 */
	void OnSendEmailResult(String who,boolean success, String message);
	void OnSMSMessageResult(boolean success, String who, String what);
	boolean OnVideoSkipped(int iQuestionPos, int iTopicID, int length, String path);
	void OnFaceVideoCaptureComplete(String label, boolean success, String videoPath, long faceLengthMS);
	/**
	 * The three read-result callbacks share filePath and success and differ only in payload type:
	 * a String, a String array or a byte array.
	 */
	void OnReadFileTextResult(String filePath, boolean success, String text);
	void OnReadFileLinesResult(String filePath, boolean success, String[] lines);
	void OnReadFileBytesResult(String filePath, boolean success, byte[] bytes);
	/**
	 * Instead of content, the write result carries the append flag.
	 */
	void OnWriteFileTextResult(String filePath, boolean success, boolean append);
	void OnGPSUpdated(ICoordinates e);
	void OnNFCTagRead(String[] NFCCodes);
	void OnTimer(String timerName);
	void OnAnswerChanged(int iQuestionPos, int iTopicID, OnAnswerChangedParams e);	
	void OnGetUserSelectionItems(IListSource listSource, String sourceName, IListSourceItem parent, UserSelectionOptions options);
	boolean OnSignalStrengthChanged(OnSignalStrengthChangedParams e);
	/**
	 * defaultShouldRun arrives with the question position and topic ID, and the returned boolean
	 * is the implementation's answer.
	 */
	boolean OnSilentRecordingShouldRun(boolean defaultShouldRun,int iQuestionPos, int iTopicID);
	String OnGetAttachmentNameEx(int iQuestionPos, String path, String companyID, int quesIndex, int topicIndex, eAttachmentType type);
	/**
	 * Takes the same first three parameters as OnGetImageWatermark, plus isTempImage, and returns
	 * an int instead of a String.
	 */
	int OnGetAttachmentSinkQuestion(int iQuestionPos, String path, String companyID, boolean isTempImage);
	String OnGetImageWatermark(int iQuestionPos, String path, String companyID);
	void OnChildEnded(String id, int index, boolean canceled, IVariables variables);
	void OnChildCanceled(String id, IVariables variables);
	void OnPreparePage(OnPreparePageParams e);
	void OnPageRendered();
	/**
	 * Receives an IMapCallback with the question position and topic ID, and returns a boolean.
	 */
	boolean OnMapShowing(IMapCallback mapCallback, int iQuestionPos, int iTopicID);
	void OnRecordingStopped(boolean success, String fileExt);
	void OnWebServiceResult(String who, String what, String methodName, boolean success, int tag, String message);
	void OnDownloadComplete(String url, String[] fileNames, String[] filePaths, boolean success, String message) ;
	void OnFileMonitor(String folderID, String folderPath, String filePath, String fileName, String id, FileChangeTypes type);
	void OnLoadForm();
	boolean OnMultiTopicDynamicContentRefresh(int iQuestionPos, DVar[] contents);
	void OnRenderGridInit(int iQuestionPos, RenderGridParams e);
	void OnIntentDone(String who, int what,IIntentInfo info);
	/**
	 * Receives the chapter index and the current iteration order as an int array, and returns an
	 * int array.
	 */
	int[] OnCreateIterationOrder(int chapterIndex,int[] iterationsOrder);
	void OnNetworkStateChanged(String networkSource, boolean isConnected);
	/**
	 * Takes the quota name, a count, two separate exceed enums and an hour int, and is the only
	 * callback returning an eQuotaFilledResult.
	 */
	eQuotaFilledResult OnQuotaFilled(String name,int count,eQuotaExceedActionType quotaExceedType,eQuotaExceedType type,int hour) ;
}
