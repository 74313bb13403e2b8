package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.InterviewStatus;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.PostReturnTypes;

public interface IRunningInterview {
	IQuestion getCurrentQuestion();

	void setValidateResponses(boolean value);

	boolean getValidateResponses();

	int getTerminateSignal();

	String getSessionToken();

	/**
	 * The sample record is exposed both as an untyped document object and, below, as an XML
	 * string, each with its own setter.
	 */
	Object getSampleRecordXMLDocument();

	void setSampleRecordXMLDocument(Object value);

	String getSampleRecordXML();

	void setSampleRecordXML(String value);

	/**
	 * The license handle is a plain int; its getter, getLicenseHandle, is declared further down.
	 */
	void setLicenseHandle(int value);

	Object getQuotaEngine();

	void setQuotaEngine(Object value);
	
	/**
	 * Property that is set to True if a sample record was accepted.
	 */
	boolean getHasSampleRecord();
	
	void Stop();

	/**
	 * Property that returns the current interview status
	 * (whether the interview was stopped or completed)
	 * If the interview is still running this function returns "Running".
	 */
	InterviewStatus getInterviewStatus();

	/**
	 * The result is an untyped Object; the caller picks the requested kind through returnType.
	 */
	Object Post(Object interviewJacket, PostReturnTypes returnType);

	Object GenerateEndOfInterviewText(PostReturnTypes returnType);

	int getLicenseHandle();

	/**
	 * Allows a running interview to be "replayed" by rolling back and
	 * re-executing from any save point forward.
	 */
	void Replay();
	
	String getInterviewerSessionToken();
	void setInterviewerSessionToken(String value);

	void FireOnInterviewEnd();

	IProperties getInterviewProperties();

	String getProjectName();

	void Close();

	IInterview getInterviewScriptingObject();

	int getInputLocaleId();

	int getOutputLocaleId();

	Object getCacheSubscription();

	Object getMessagesDocument();

	Object getMDMDocument();

	Object getApplicationScriptSiteDebug();

	Object getInterviewScriptProgram();

	void BindQuestionToIdentifier(Object ParentObjectZenriMexQuestion);
}
