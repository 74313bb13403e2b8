/*
 * Script-facing interview object for the runner: child objects such as labels, questions, pages,
 * properties, sample record, save points and quota engine are each built on first request and then
 * reused. Many members only report themselves through the runner's DoEmulatorNotImplemented call
 * and return a fixed default or a fresh DimBlackHole. Language reads and writes go to the engine's
 * survey. Terminate turns a numeric signal into an execution-manager action on the current
 * subject. Save and Restore carry the base state plus navigations, questions and the language
 * name.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM.DimMDM;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Quota.DimQuotaEngine;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.GlobalQuestionPositions;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.InterviewStatus;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.LogLevels;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OffPathDataModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.TerminateStatus;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IDefaultStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterview;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewInfo;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IInterviewSampleRecord;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabels;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.INavigations;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IProperties;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestions;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ISavePoints;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.SurveyLanguage;

import java.util.Locale;

/**
 * Child fields stay null until their getter runs, and Save and Restore depend on that: navigations
 * and questions are stored only when they have been created.
 */
public class DimIOM extends DimBaseObject implements IInterview {
	/**
	 * Starts as an empty string, so getContext never returns null unless a caller sets null.
	 */
	private String mContext = "";
	private DimLabels mBanners;
	private DimDefaultStyles mDefaultStyles;
	private DimLabels mErrors;
	private DimInterviewInfo mInterviewInfo;
	private DimNavigations mNavigations;
	private DimMDM mMDM;
	private DimQuestions mQuestions;
	/**
	 * A DimQuestions instance separate from mQuestions; Save and Restore do not include it.
	 */
	private DimQuestions mPages;
	private DimProperties mProperties;
	/**
	 * Null means a script never set it; getMustAnswer then reports true.
	 */
	private Boolean mMustAnswer = null;
	private DimInterviewSampleRecord mSampleRecord;
	private DimSavePoints mSavePoints;
	private DimQuotaEngine mQuotaEngine;
	
	public DimIOM(DimScriptRunner inRunner) {
		super(inRunner);
	}

	@Override
	public final String getContext() {
		return (this.mContext);
	}

	@Override
	public final void setContext(String value) {
		this.mContext = value;
	}

	/**
	 * Gives "Questions" as the default member name no matter what arguments are passed.
	 */
	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Questions";
	}

	@Override
	public final boolean getAutoSelectOther() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "AutoSelectOther");
		return false;
	}

	@Override
	public final void setAutoSelectOther(boolean value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "AutoSelectOther");
	}

	@Override
	public final String getBannerTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "BannerTemplate");
		return "";
	}

	@Override
	public final void setBannerTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "BannerTemplate");
	}

	/**
	 * Unlike getBanners, this check never creates the collection; it is true only when banners
	 * exist and hold at least one entry.
	 */
	public boolean HasBanners() {
		return (this.mBanners != null && this.mBanners.getCount() > 0);
	}

	@Override
	public final ILabels getBanners() {
		// The first call creates the label collection owned by this interview, and later calls
		// return that same instance.
		if (this.mBanners == null) {
			mBanners = new DimLabels(this);
		}
		return this.mBanners;
	}

	@Override
	public final IDefaultStyles getDefaultStyles() {
		if (this.mDefaultStyles == null) {
			mDefaultStyles = new DimDefaultStyles(getRunner());
		}
		return this.mDefaultStyles;
	}

	@Override
	public final String getErrorTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "ErrorTemplate");
		return "";
	}

	@Override
	public final void setErrorTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "ErrorTemplate");
	}

	@Override
	public final ILabels getErrors() {
		if (this.mErrors == null) {
			mErrors = new DimLabels(this);
		}
		return this.mErrors;
	}

	@Override
	public GlobalQuestionPositions getGlobalQuestionPos() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GlobalQuestionPos");
		return GlobalQuestionPositions.gqpTop;
	}

	@Override
	public void setGlobalQuestionPos(GlobalQuestionPositions inValue) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GlobalQuestionPos");

	}

	@Override
	public GlobalQuestionPositions getGlobalQuestionPosition() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GlobalQuestionPosition");
		return GlobalQuestionPositions.gqpTop;
	}

	@Override
	public void setGlobalQuestionPosition(
			GlobalQuestionPositions inValue) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GlobalQuestionPosition");

	}

	/**
	 * Each call builds a new DimBlackHole tagged "GlobalQuestions", so two calls never return the
	 * same object.
	 */
	@Override
	public IBlackHole getGlobalQuestions() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GlobalQuestions");
		return new DimBlackHole(getRunner(), "GlobalQuestions");
	}

	@Override
	public final String getGridTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GridTemplate");
		return "";
	}

	@Override
	public final void setGridTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "GridTemplate");
	}

	@Override
	public final IInterviewInfo getInfo() {
		if (this.mInterviewInfo == null) {
			this.mInterviewInfo = new DimInterviewInfo(this);
		}
		return mInterviewInfo;
	}

	@Override
	public InterviewStatus getInterviewStatus() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "InterviewStatus");
		return InterviewStatus.isIdle;
	}

	@Override
	public final String getLabelType() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "LabelType");
		return "";
	}

	@Override
	public final void setLabelType(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "LabelType");
	}

	@Override
	public final String getLanguage() {

		String dimName;
		// When the survey's current language ID is -1, the dim name is read from the survey
		// language entry with ID -1; otherwise the engine supplies the current language's dim
		// name.
		if (getRunner().getEngine().getSurvey().getCurrentLanguageID() == -1) {
			SurveyLanguage lang = getRunner().getEngine().getSurvey()
					.getSurveyLanguages().GetByID(-1);

			dimName = lang.getDimName();
		} else {
			dimName = getRunner().getEngine().GetCurrentLanguageDimName();

		}
		return dimName;
	}

	@Override
	public final void setLanguage(String value) {
		// The value is tried first as a dim name, and only when that returns false is it retried
		// as a .NET culture code; the result of the second attempt is not checked.
		if (getRunner().getEngine().SetLanguageByDimName(value) == false) {
			getRunner().getEngine().SetLanguageByNetCode(value);
		}
	}

	@Override
	public final String getLayoutTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "LayoutTemplate");
		return "";
	}

	@Override
	public final void setLayoutTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "LayoutTemplate");
	}

	@Override
	public final int getLocale() {

		// Derived from the JVM default locale string, for example "en_US", through LCID, not from
		// the survey language that getLanguage reports.
		return LCID.GetLocaleIDFromTag(Locale.getDefault().toString());
	}

	@Override
	public final void setLocale(int value) {

		// Only reports the attempt; the locale value is not stored anywhere.
		getRunner()
				.DoEmulatorNotImplemented("DimIOM",
						"Setting Locale is not allowed");
	}

	@Override
	public final void Log(String Message) {
		Log(Message, LogLevels.lgScript);
	}

	@Override
	public final void Log(String Message, LogLevels Level) {
		getRunner().DoEmulatorMessage(Message);
	}
	
	@Override
	public Object getMessagesDocument(){
		getRunner().DoEmulatorNotImplemented("DimIOM", "MessagesDocument");
		return new DimBlackHole(getRunner(), "MessageDocument");
	}

	@Override
	public final boolean getMustAnswer() {
		// Example: before any setMustAnswer call this returns true; after setMustAnswer(false) it
		// returns false.
		return (this.mMustAnswer != null) ? this.mMustAnswer : true;
	}

	@Override
	public final void setMustAnswer(boolean value) {
		this.mMustAnswer = value;
	}

	@Override
	public final String getNavBarTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "NavBarTemplate");
		return "";
	}

	@Override
	public final void setNavBarTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "NavBarTemplate");
	}

	@Override
	public final INavigations getNavigations() {
		if (this.mNavigations == null) {
			mNavigations = new DimNavigations(this);
		}
		return this.mNavigations;
	}

	@Override
	public final IDocument getMDM() {
		if (mMDM == null) {
			mMDM = new DimMDM(getRunner());
		}
		return mMDM;

	}

	@Override
	public IBlackHole getNextPage() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "NextPage");
		return new DimBlackHole(getRunner(), "NextPage");
	}

	@Override
	public IBlackHole getObjects() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "Objects");
		return new DimBlackHole(getRunner(), "Objects");
	}
	
	
	@Override
	public OffPathDataModes getOffPathDataMode() {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"OffPathDataMode");
		return OffPathDataModes.dmClearOnComplete;
	}

	@Override
	public void setOffPathDataMode(OffPathDataModes inValue) {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"OffPathDataMode");

	}

	@Override
	public IQuestions getPages() {
		if (this.mPages == null) {
			this.mPages = new DimQuestions(getRunner());
		}
		return (IQuestions) this.mPages;
	}

	@Override
	public String getProjectName() {
		// Read straight from the survey's mName field each time, with no caching here.
		return getRunner().getEngine().getSurvey().mName;
	}

	@Override
	public IProperties getProperties() {
		if (this.mProperties == null) {
			this.mProperties = new DimProperties(getRunner());
		}
		return this.mProperties;
	}

	@Override
	public final String getQuestionTemplate() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "QuestionTemplate");
		return "";
	}

	@Override
	public final void setQuestionTemplate(String value) {
		getRunner().DoEmulatorNotImplemented("DimIOM", "QuestionTemplate");
	}

	@Override
	public final IQuestions getQuestions() {
		if (this.mQuestions == null) {
			this.mQuestions = new DimQuestions(getRunner());
		}
		return this.mQuestions;
	}

	/**
	 * Typed as Object by the interface, so callers must cast to reach DimQuotaEngine members.
	 */
	@Override
	public Object getQuotaEngine() {
		if(mQuotaEngine == null)
		{
			mQuotaEngine = new DimQuotaEngine(getRunner());
		}
		return this.mQuotaEngine;
	}

	@Override
	public String getRoutingContext() {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"RoutingContext");
		return "";
	}

	@Override
	public final IInterviewSampleRecord getSampleRecord() {
		if (this.mSampleRecord == null) {
			this.mSampleRecord = new DimInterviewSampleRecord(this);
		}
		return this.mSampleRecord;
	}

	@Override
	public final ISavePoints getSavePoints() {
		if (this.mSavePoints == null) {
			this.mSavePoints = new DimSavePoints(getRunner());
		}
		return this.mSavePoints;
	}

	@Override
	public String getSessionToken() {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"SessionToken");
		return "";
	}

	@Override
	public void SnapForward() {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"SnapForward");

	}

	@Override
	public void Suspend() {
		getRunner().DoEmulatorNotImplemented("DimIOM",
				"Suspend");

	}

	/**
	 * The overload chain fills in defaults: Terminate() becomes signal 0, write data true and
	 * status tsScriptStopped.
	 */
	@Override
	public void Terminate() {
		Terminate(0);
	}

	@Override
	public final void Terminate(int inSignal) {
		Terminate(inSignal, true);
	}

	@Override
	public final void Terminate(int inSignal, boolean inWriteData) {
		Terminate(inSignal, inWriteData, TerminateStatus.tsScriptStopped);
	}

	@Override
	public final void Terminate(int inSignal, boolean inWriteData,
			TerminateStatus inStatus) {
		// The signal is recorded on the current subject first; any exception here is swallowed, so
		// the terminating flag and the switch below still run.
		try {
			getRunner().getEngine().getCurrentSubject().setMDDTerminatSignal(inSignal);
		} catch (Exception e) {

		}
		// Set for every signal, including ones the switch does not handle, so the runner treats
		// the script as stopping in all cases.
		getRunner().getRunArgs().outIsTerminating = true;
		switch (inSignal) {
		// Signal 1 submits the current subject as complete.
		case 1:
			// complete signal
		{
			getRunner().getEngine()
					.getUserAccesiableUserLogic().getExecutionMgr().SubmitSubject();
			break;
		}
		// Signal 2 clears the visited flag on each question of the current page before stopping
		// the subject, so those answers are not counted as visited.
		case 2: // Quota signal
			// mark question as not visited
		{
			for (ExecuteQuestion ques : getRunner().getEngine().getCurrPage().Questions) {
				ques.getCurrSubjectAnswer().setVisited(false);
			}
			getRunner().getEngine()
					.getUserAccesiableUserLogic().getExecutionMgr().StopSubject();
			break;
		}
        // Signals 666 and 999 both cancel the subject.
        case 666:
        case 999:
		{
        	getRunner().getEngine().getUserAccesiableUserLogic().getExecutionMgr().CancelSubject();
            break;
            
        }
        // Signal 998 stops the subject like signal 2 but leaves the page's visited flags as they
        // are.
        case 998:
		{
        	getRunner().getEngine().getUserAccesiableUserLogic().getExecutionMgr().StopSubject();
            break;
            
        }
        
		// Signals 4 and 7 share one path that filters the subject out.
		case 4: // screened
		case 7: // Max Interviews
		{
			
			getRunner().getEngine().getUserAccesiableUserLogic().getExecutionMgr()
					.FilterSubject();
			break;
		}
		
		// Signal 5 filters like 4 but first marks the subject as filtered by quota, so the two
		// outcomes stay distinguishable.
		case 5: // Quota screened
		{
			getRunner().getEngine().getCurrentSubject().setFilteredByQuota(true);
			getRunner().getEngine().getUserAccesiableUserLogic().getExecutionMgr()
			.FilterSubject();
			break;
		}
		// Signal 6 submits like signal 1 after marking the subject as manually completed on the
		// client.
		case 6: //completed by survey submit
		{
			getRunner().getEngine().getCurrentSubject().setWasManuallyCompletedOnClient(true);
			getRunner().getEngine()
			.getUserAccesiableUserLogic().getExecutionMgr().SubmitSubject();
			break;
		}	
		// Any other signal, such as the 0 sent by the parameterless Terminate, only records the
		// signal and sets the terminating flag.
		default:
			break;
		}
	}

	@Override
	public IBlackHole getTexts() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "Texts");
		return new DimBlackHole(getRunner(), "Texts");
	}

	@Override
	public IBlackHole getTitle() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "Title");
		return new DimBlackHole(getRunner(), "Title");
	}

	@Override
	public String getVersion() {
		getRunner().DoEmulatorNotImplemented("DimIOM", "Version");
		return "";
	}
	
	
	/**
	 * Starts from the base object's saved data, adds navigations and questions only if they were
	 * created, and always adds the current language dim name.
	 */
	@Override
	public DimSaveableData Save() {
		DimSaveableData retVal;
		retVal = super.Save();
		if (this.mNavigations != null)
			retVal.setItem("Navigations", this.mNavigations.Save());
		if (this.mQuestions != null)
			retVal.setItem("Questions", this.mQuestions.Save());

		retVal.setItem("Language", getLanguage());
		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
		super.Restore(inRestoreInformation);
		DimSaveableData data;
		data = DimSaveableData.GetSafe(inRestoreInformation);
		// Navigations are restored only when the object already exists and the data holds the key;
		// otherwise the field is dropped, so the next getNavigations builds a new one.
		if (this.mNavigations != null && data.ContainsKey("Navigations")) {
			this.mNavigations.Restore((DimSaveableData) data
					.getItem("Navigations"));
		} else {
			this.mNavigations = null;
		}
		// Existing questions with no saved entry are restored from DimSaveableData.sEmpty; when
		// mQuestions was never created, any saved questions data is skipped.
		if (this.mQuestions != null) {
			if (data.ContainsKey("Questions")) {
				this.mQuestions.Restore((DimSaveableData) data
						.getItem("Questions"));
			} else {
				this.mQuestions.Restore(DimSaveableData.sEmpty);
			}
		}

		// The language is set only when the saved name differs from the current one ignoring case,
		// so an unchanged language does not trigger an engine language switch.
		if (!DotNetToJavaStringHelper.stringsEqualIgnoreCase(getLanguage(),
				(String) data.getItem("Language"))) {
			setLanguage((String) data.getItem("Language"));
		}
	}

	
	/**
	 * Always false for this object.
	 */
	@Override
	public boolean getSaveByStranger() {
		return false;
	}
}
