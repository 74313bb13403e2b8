/*
 * Contract for a running interview: suspend, terminate and snap forward; question and page
 * collections; language, label type, context and locale; banners, errors and default styles;
 * logging, properties, the sample record, interview info and the metadata document. It also holds
 * templates for questions, layout, banners, errors, the navigation bar and grids. It carries
 * settings for where global questions go, auto-selecting other, and how off-path data is handled.
 * Several members return IBlackHole, a value that iterates over itself and converts to a requested
 * class.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.GlobalQuestionPositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.InterviewStatus;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.LogLevels;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OffPathDataModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.TerminateStatus;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;

public interface IInterview {
	void Suspend();
	void Terminate();
	/**
	 * Each Terminate overload adds one trailing argument to the one before it: an exit code, then
	 * a success flag, then a termination status.
	 */
	void Terminate(int nExitCode);
	void Terminate(int nExitCode, boolean bSuccess);
	void Terminate(int nExitCode, boolean bSuccess, TerminateStatus eTerminateStatus);
	IBlackHole getObjects();
	IQuestions getQuestions();
	String getLanguage();
	void setLanguage(String language);
	String getLabelType();
	void setLabelType(String sLabelType);
	String getContext();
	void setContext(String context);
	ILabels getBanners();
	IQuestions getPages();
	IBlackHole getTexts();
	IBlackHole getNextPage();
	ILabels getErrors();
	IDefaultStyles getDefaultStyles();
	boolean getMustAnswer();
	void setMustAnswer(boolean mustAnswer);
	void Log(String sMessage);
	void Log(String sMessage, LogLevels nLogLevel);
	IProperties getProperties();
	IInterviewSampleRecord getSampleRecord();
	IInterviewInfo getInfo();
	Object getQuotaEngine();
	String getVersion();
	String getProjectName();
	Object getMessagesDocument();
	String getSessionToken();
	void SnapForward();
	int getLocale();
	void setLocale(int nLocale);
	IDocument getMDM();
	ISavePoints getSavePoints();
	String getRoutingContext();
	IBlackHole getGlobalQuestions();
	String getQuestionTemplate();
	String getLayoutTemplate();
	String getBannerTemplate();
	String getErrorTemplate();
	String getNavBarTemplate();
	String getGridTemplate();
	/**
	 * There are two getter/setter pairs, GlobalQuestionPos and GlobalQuestionPosition, and both
	 * use GlobalQuestionPositions.
	 */
	GlobalQuestionPositions getGlobalQuestionPos();
	void setGlobalQuestionPos(GlobalQuestionPositions eGlobalQuestionPos);
	void setQuestionTemplate(String questionTemplate);
	void setLayoutTemplate(String layoutTemplate);
	void setBannerTemplate(String bannerTemplate);
	void setErrorTemplate(String errorTemplate);
	void setNavBarTemplate(String navbarTemplate);
	void setGridTemplate(String gridTemplate);
	GlobalQuestionPositions getGlobalQuestionPosition();
	void setGlobalQuestionPosition(GlobalQuestionPositions eGlobalQuestionPosition);
	boolean getAutoSelectOther();
	void setAutoSelectOther(boolean bAutoSelectOther);
	OffPathDataModes getOffPathDataMode();
	void setOffPathDataMode(OffPathDataModes offPathDataMode);
	IBlackHole getTitle();
	INavigations getNavigations();
	InterviewStatus getInterviewStatus();
}
