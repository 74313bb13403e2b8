package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimInterviewInfo;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestion;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSavePoint;
import jaltadex.zenrimex.Dimensions.Script.DimScriptDocument;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecutePage;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.extras.eRecordingSource;

import java.util.ArrayList;
import java.util.Date;

/**
 * The engine of a survey that runs as Dimensions: its routing is the survey's compiled MDD script.
 * Every page is what the script asks next, so the pages are built as the script runs: page i
 * of the engine is the i-th page the runner asked (the runner's page index). Back returns to the
 * runner's previous savepoint and runs the script from there again.
 */
public class ScriptableAndroidSurvey extends AndroidSurvey implements ISurveyDelegates {

	/**
	 * More pages than this are not passed when an interview is resumed; it stops a script that
	 * keeps asking answered questions.
	 */
	private static final int kMaxRestartPages = 10000;

	private DimScriptRunner mRunner;

	public ScriptableAndroidSurvey() {
		super();
	}

	/**
	 * Null until the first page of the current subject is asked.
	 */
	public DimScriptRunner getRunner() {
		return mRunner;
	}

	// ////////////////////////////////////////
	// Runner
	// ////////////////////////////////////////

	/**
	 * A new subject (or one opened again) gets a new runner on its first page.
	 */
	@Override
	protected void InnerReset(boolean inResetSubject) {
		super.InnerReset(inResetSubject);
		mRunner = null;
	}

	/**
	 * A subject opened again runs its script up to the page it was left on.
	 */
	@Override
	protected void InnerResetPostUI(boolean inResetSubject) {
		super.InnerResetPostUI(inResetSubject);
		if (!inResetSubject && getCurrentSubject() != null && !DotNetToJavaStringHelper.isNullOrEmpty(getCurrentSubject().getMDDEndQuestion())) {
			try {
				StartRunner();
				Restart(getCurrentSubject().getMDDEndQuestion());
			} catch (Exception ex) {
				ReportScriptError(String.format("Dimensions: restarting the interview failed, Error[%1$s]", Utils.GetException(ex)));
			}
		}
	}

	/**
	 * Loads the script and builds the runner. The seed comes from the subject, so a restart draws
	 * the same random orders.
	 */
	private void StartRunner() {
		int seed = getCurrentSubject() != null && getCurrentSubject().getUniqueNum() != null ? getCurrentSubject().getUniqueNum().toString().hashCode()
				: 0;
		mRunner = new DimScriptRunner(this, DimScriptDocument.CreateFromString(getSurvey().GetMDDScriptOps()), seed);
		setSurveyExecutionProvider(new MDDScript(this));
		mPages.clear();
		setCurrentPageIndex(-1);
	}

	/**
	 * Passes the pages that were answered before, until the question the interview was left on.
	 * The recorders the script started meanwhile are started at the end.
	 */
	private void Restart(String inEndQuestion) {
		DimInterviewInfo info = (DimInterviewInfo) mRunner.getIOM().getInfo();
		info.setInnerIsRestart(true);
		try {
			DimScriptRunner.RunArgs args = RunForward(IdxChangeEventArgs.CreateEmptyArgs());
			int pages = 0;
			while (!args.outEOS && !args.outIsTerminating && !mRunner.getBreak() && mRunner.getLastAsked() != null
					&& !mRunner.getLastAsked().getFullName().equalsIgnoreCase(inEndQuestion) && GetPageWasAnswered() && pages++ < kMaxRestartPages) {
				mRunner.GoNext();
				args = RunForward(IdxChangeEventArgs.CreateEmptyArgs());
			}
		} finally {
			info.setInnerIsRestart(false);
		}
		StartDeferredRecorder();
		ShowRunnerPage();
	}

	private boolean GetPageWasAnswered() {
		for (ExecuteQuestion ques : mRunner.getCurrExeQuestions()) {
			if (!ques.getIsTrivial() && !ques.getWasAnswered()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A recorder the script asked for during a restart.
	 */
	private void StartDeferredRecorder() {
		try {
			String iteration = mRunner.getLastAsked() != null ? mRunner.getLastAsked().getIterationValue() : "";
			switch (mRunner.getShouldStartRecording()) {
				case SoundRecorder:
					getSoundRecBarAndUL().StartRecording();
					break;
				case SilentSoundRecorder:
					getSoundRecQC().StartRecordingEx(-1, -1, iteration, "Silent Recording", eRecordingSource.UserLogic, false);
					break;
				case VideoBack:
				case VideoFront:
					getVideoRecSilentRecording().StartCapturingEx(mRunner.getShouldStartRecording() == DimScriptRunner.eStartRecorder.VideoFront, -1,
							-1, iteration, "Quality Control Video", false);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			DoEmulatorMessage(String.format("Dimensions: starting the recorder failed, Error[%1$s]", Utils.GetException(ex)));
		}
		mRunner.setShouldStartRecording(DimScriptRunner.eStartRecorder.None);
	}

	/**
	 * Runs the script to its next Ask (or its end).
	 */
	private DimScriptRunner.RunArgs RunForward(IdxChangeEventArgs inArgs) {
		DimScriptRunner.RunArgs args = new DimScriptRunner.RunArgs();
		args.ioArgs = inArgs;
		mRunner.setRunArgs(args);
		mRunner.setBreak(false);
		mRunner.Run(null, false);
		return args;
	}

	/**
	 * The questions the runner asked become the page with the runner's page index; later pages
	 * are dropped.
	 */
	private void ShowRunnerPage() {
		int index = Math.max(mRunner.getPageIndex(), 0);
		ExecutePage page = new ExecutePage();
		page.Questions.addAll(mRunner.getCurrExeQuestions());
		page.setHasSuperGrid(mRunner.getHasSuperGrid());
		while (mPages.size() > index) {
			mPages.remove(mPages.size() - 1);
		}
		while (mPages.size() < index) {
			mPages.add(new ExecutePage());
		}
		mPages.add(page);
		setCurrentPageIndex(index);
		DoEmulatorMessage(String.format("Page[%1$s]: Before Showing", index + 1));
		for (ExecuteQuestion ques : page.Questions) {
			StartQuestion(ques);
		}
		DoEmulatorMessage(String.format("Page[%1$s]: Shown", index + 1));
	}

	// ////////////////////////////////////////
	// Navigation
	// ////////////////////////////////////////

	/**
	 * Next: the page is validated (unless the script performs a GoTo), its questions end, the last
	 * asked question is post-asked and the script runs to the next Ask. The end of the script
	 * submits (-2); a script that terminates the interview leaves the rest to the execution
	 * manager.
	 */
	@Override
	protected int GoToNextPage(RefObject<Integer> ioRollBackIdx, IdxChangeEventArgs e, boolean inFastFwd, boolean pushNavEvent) {
		ioRollBackIdx.argvalue = getCurrentPageIndex();
		if (mFlagRaised) {
			DoEmulatorMessage("ignoring GoToNextPage due to flag raised (DOUBLECLICK)");
			return 0;
		}
		if (mRunner == null) {
			StartRunner();
		} else if (mRunner.getPageIndex() >= 0) {
			boolean isGoTo = mRunner.getPerformingGoTo();
			mRunner.setPerformingGoTo(false);
			if (!isGoTo && !CanExitPage(e)) {
				return 0;
			}
			LeavePage();
			mRunner.GoNext();
		}

		int retVal = 0;
		Date askedBefore = mRunner.getLastAskedTime();
		DimScriptRunner.RunArgs args = RunForward(e);
		if (args.outIsTerminating) {
			mFlagRaised = true;
		} else if (args.outQuotaResult) {
			// the script's quota check filtered or canceled the interview
			retVal = ApplyQuotaJump(args.refJumpInfo.argvalue, args.outFilteredOut.argvalue);
			mFlagRaised = true;
			setCurrentPageIndex(getPagesCount());
		} else if (args.outEOS) {
			retVal = EndOfScript(e, inFastFwd);
		} else if (mRunner.getLastAskedTime() == askedBefore || mRunner.getCurrExeQuestions().size() == 0) {
			// the script stopped without asking (a break, such as a child survey, or an error); the
			// page stays
			DoEmulatorMessage("Dimensions: the script stopped without asking");
		} else {
			ShowRunnerPage();
		}
		return retVal;
	}

	/**
	 * The interview is complete: quotas are checked and the submit confirmed. A submit that is not
	 * confirmed returns to the last page.
	 */
	private int EndOfScript(IdxChangeEventArgs e, boolean inFastFwd) {
		int retVal = -2;
		mFlagRaised = true;
		StringBuilder sbBeforeSubmit = new StringBuilder("On Submit Summary:\n");
		RefObject<Integer> jump = new RefObject<Integer>(0);
		RefObject<Integer> filterOut = new RefObject<Integer>(null);
		if (HandleBucketQuestion(null, jump, e, sbBeforeSubmit, filterOut)) {
			retVal = ApplyQuotaJump(jump.argvalue, filterOut.argvalue);
		}
		DoEmulatorMessage(sbBeforeSubmit.toString());

		if (retVal == -2 && !inFastFwd && getSurvey().getPromptOnSubmit() && !DoShouldSubmit()) {
			e.setCancel(true);
			mFlagRaised = false;
			retVal = 0;
			mRunner.GoBack();
		} else {
			setCurrentPageIndex(getPagesCount());
		}
		return retVal;
	}

	/**
	 * A quota that filters (-4) or cancels (-3) the interview; other jumps submit (-2).
	 */
	private int ApplyQuotaJump(Integer inJump, Integer inQuestionID) {
		int questionID = inQuestionID != null ? inQuestionID : -1;
		int retVal = -2;
		if (inJump != null && inJump == -4) {
			SetFilteredOut(questionID);
			retVal = -4;
		} else if (inJump != null && inJump == -3) {
			SetCanceledOut(questionID);
			retVal = -3;
		}
		return retVal;
	}

	/**
	 * The questions of the page end (user logic, durations, recordings).
	 */
	private void LeavePage() {
		StringBuilder sbPageSummary = new StringBuilder(String.format("Page[%s] Summary:\n", getCurrentPageIndex() + 1));
		for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
			RefObject<IdxChangeEventArgs> performedGoTo = new RefObject<IdxChangeEventArgs>(null);
			RefObject<Utils.KeyValuePair<String, Integer>> performedRedirect = new RefObject<Utils.KeyValuePair<String, Integer>>(null);
			EndQuestion(ques, performedGoTo, performedRedirect);
			try {
				DoEMUQuestionWasAnswered(ques, sbPageSummary);
			} catch (Exception ex) {
				sbPageSummary.append(String.format("%1$s: %2$s\n", ques.getVarName(), Utils.GetExceptionMessage(ex)));
			}
		}
		DoEmulatorMessage(sbPageSummary.toString());
	}

	/**
	 * Back: the page's questions stop and the runner returns to its previous savepoint, which runs
	 * the script to that page again (through Go).
	 */
	@Override
	protected int GoToPrevPage(boolean inRewind, int inRetVal) {
		if (mRunner == null) {
			return super.GoToPrevPage(inRewind, inRetVal);
		}
		mFlagRaised = false;
		if (mRunner.getPageIndex() <= 0) {
			return inRetVal;
		}
		for (ExecuteQuestion ques : getCurrPage().GetAllQuestions()) {
			ques.StopRecording(true);
			ques.getCurrSubjectAnswer().setVisited(false);
			ques.HideErrorMsg();
			if (ques.getRulesVisible()) {
				ques.ClearQuestionAnswerDueToBack();
			}
		}
		mRunner.GoBack();
		return inRetVal;
	}

	/**
	 * The script's validation of the asked questions, after the engine found them answered.
	 */
	@Override
	protected boolean RunPageValidations() {
		if (mRunner == null) {
			return super.RunPageValidations();
		}
		ArrayList<DimQuestion> asked = new ArrayList<DimQuestion>(mRunner.getCurrQuestions());
		for (DimQuestion ques : asked) {
			ques.PrepValidate();
		}
		boolean retVal = true;
		for (DimQuestion ques : asked) {
			try {
				retVal = ques.Validate() && retVal;
			} catch (Exception ex) {
				ReportScriptError(String.format("Dimensions: validating [%1$s] failed, Error[%2$s]", ques.getFullName(), Utils.GetException(ex)));
			}
		}
		return retVal;
	}

	// ////////////////////////////////////////
	// ISurveyDelegates
	// ////////////////////////////////////////

	/**
	 * The runner has restored inCurrentTarget; the script runs from it and its page is shown.
	 */
	@Override
	public void Go(DimSavePoint inCurrentTarget, boolean inPrefetchTarget) {
		DimScriptRunner.RunArgs args = new DimScriptRunner.RunArgs();
		mRunner.setRunArgs(args);
		mRunner.setBreak(false);
		mRunner.Run(inCurrentTarget, false);
		if (mRunner.getCurrExeQuestions().size() > 0) {
			ShowRunnerPage();
		}
	}

	/**
	 * Called once every 100 script errors: the logs are sent with the next upload. The script
	 * goes on.
	 */
	@Override
	public boolean SendLogs(int inErrorCount) {
		Logger.LogError(String.format("Dimensions: %1$s script errors in survey %2$s", inErrorCount, getSurvey().getID()));
		GenInfo.SetShouldSendLog(true);
		return false;
	}
}
