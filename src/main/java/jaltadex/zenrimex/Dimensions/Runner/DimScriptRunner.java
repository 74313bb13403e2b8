/*
 * Runs a compiled survey script as a stack machine: operations of the main script or of a user
 * function are executed one by one by RunOps, which hands each to HandleOp and moves mCurrPos on,
 * jumps on a branch, or goes to an error handler. When an executed call reaches Ask with a visible
 * question, the run stops after that operation and the resume point is stored in mNextCommnd, so
 * the next Run call continues from there, or from a save point when one is given. User function
 * calls push a DimClosure holding locals and the return position, run the function body through a
 * nested RunOps, then pop it. Variables are looked up in the top closure first and then in a
 * case-insensitive global table. Save and Restore persist the closures, the IOM, the random
 * generator and the cached wrapper objects.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib.DimDebug;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib.DimErr;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimClosure;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimClosures;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimEnumerator;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimGlobalFunctions;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimIOM;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimNullStates;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestion;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestionPage;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestions;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSavePoint;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSavePoints;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimScriptConstants;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.MDM.DimCategoryMap;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimChildMgr;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimDatabase;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimGeneral;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimParent;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimRandom;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSTGAttachments;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSTGQuotas;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSTGSubject;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSTGTask;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSTGVariables;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimSoundRec;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimTimers;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimUI;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimWrapper;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers.DimXmlDocument;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.eDimProps_QuestionRuntime;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.NavigationTypes;
import jaltadex.zenrimex.Dimensions.Script.DimFunction;
import jaltadex.zenrimex.Dimensions.Script.DimOperand;
import jaltadex.zenrimex.Dimensions.Script.DimOperation;
import jaltadex.zenrimex.Dimensions.Script.DimPage;
import jaltadex.zenrimex.Dimensions.Script.DimScript;
import jaltadex.zenrimex.Dimensions.Script.DimScriptDocument;
import jaltadex.zenrimex.Dimensions.Script.eDimOpCode;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.execute_engine.IdxChangeEventArgs;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Questions;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class DimScriptRunner implements IDimSaveable {
	// global properties
	private DimScriptDocument mDocument; // script code (which we run from)

	// current position
	private Stack<RunnerOperand> mStack = new Stack<RunnerOperand>(); // operand
																		// stack
																		// for
																		// executing
																		// opcodes
	private ExecutionInfo mNextCommnd = null; // place to start
	/**
	 * Stack of scopes: the bottom is the "Main" closure pushed in the constructor, and
	 * CallFunction pushes one per user function call and pops it when the function ends; only the
	 * top one is searched for local variables.
	 */
	private DimClosures mClosures; // stack depth and local variables

	/**
	 * While true, RunOps stops after the current operation; if it is still true when Run is called
	 * as a continuation, Run throws.
	 */
	private boolean mBreak; // breaks execution of current run
	/**
	 * Set only for the duration of a CallFunction with inIsInternalCall; RunOps reads it once on
	 * entry, so only a break that was already on when the call started is ignored.
	 */
	private boolean mInternalCall = false; // determines if this is an internal
											// call to a function, if so break
											// wont break
	String mDebugTrace;
	// some variables for our current 'status'
	private boolean mHasSuperGrid = false;
	/**
	 * Cleared at the start of every RunOps and set by Ask once a visible question is queued;
	 * RunOps then records its position and returns this value.
	 */
	private boolean mBreakOnAsk; // if responding breaks on ask opcode
	/**
	 * Index into the Operations list of the script RunOps is currently running; CallFunction saves
	 * it in the new closure and puts it back after the function returns.
	 */
	private int mCurrPos = 0; // current command position

	/**
	 * Starts at -1 so the first Run without a save point makes it 0.
	 */
	private int mPageIndex = -1; // in script, the current page we're on
	/**
	 * Script line of the last operation passed to HandleOp; it prefixes every emulator message.
	 */
	private int mCurrLine;
	/**
	 * Counts errors caught in RunOps; every time the count divided by 100 differs from
	 * mErrorRetries, logs are sent, e.g. on the 100th error 100 / 100 = 1 differs from 0.
	 */
	private int mErrorCount = 0;
	/**
	 * Occurrence counts keyed by message, shared by DoEmulatorMissingInsert and
	 * DoEmulatorNotImplemented so each key is reported with a stack trace only the first time.
	 */
	private Hashtable<String, Integer> mRepeatError = new Hashtable<String, Integer>();
	private int mErrorRetries = 0;
	/**
	 * Receives PostAsk and PostAskInner calls from GoNext and GoBack; Ask compares against it to
	 * avoid repeating the display message.
	 */
	private DimQuestion mLastAsked = null; // the last question we asked
	private boolean mIsLastAskedShown = false; // whether the last asked
												// question is shown rather
												// than asked
	private boolean mPerformingGoTo = false; // set while performing a goto
	private eStartRecorder mShouldStartRecording = eStartRecorder.None; // which
																		// recorder,
																		// if
																		// any,
																		// should
																		// be
																		// started
	// containers for arguments etc
	private RunArgs mRunArgs = new RunArgs(); // holds the current runner args
	// members
	private RunnerOperand mNull = new RunnerOperand(this, null); // shared
																	// operand
																	// pushed
																	// for null
	private RunnerOperand mEmpty = new RunnerOperand(this, null); // shared
																	// operand
																	// pushed
																	// for
																	// empty
	private DimScriptRunner mParentRunner;
	/**
	 * Returned by getEngine typed as ExecuteEngine; receives emulator messages, script errors and
	 * navigation requests.
	 */
	private ScriptableAndroidSurvey mEngine;

	// Global states.
	private DimNullStates mNullStates;

	// scoping
	private DimClosure mTopClosure;
	/**
	 * Keyed case-insensitively, so "MR" and "mr" find the same entry; the constructor fills it
	 * with constant entries that scAssignVariable refuses to overwrite.
	 */
	private TreeMap<String, RunnerVar> mVariablesGlobal; // these are the global
															// variables
															// accesible from
															// anywhere

	// Script Collections / Objects
	private DimDebug mDebug;
	/**
	 * Exposed to scripts as "Err"; RunOps writes the description, number and line of caught errors
	 * into it.
	 */
	private DimErr mMDDError;
	private DimGlobalFunctions mGlobalFunctions;
	private DimIOM mIOM;
	public ISurveyDelegates mSurveyDelegates;
	private DimRandom mSurveyRandom;
	/**
	 * Exposed to scripts as "mr".
	 */
	private DimScriptConstants mMr;

	// QuestionStuff
	private ArrayList<DimQuestion> mCurrQuestions;
	/**
	 * Holds the ExecuteQuestion of each entry in mCurrQuestions that has one, so it can be shorter
	 * than that list.
	 */
	private ArrayList<ExecuteQuestion> mCurrExeQuestions;
	/**
	 * Filled through AddAsked and cleared by the first Ask of a run and by Reset;
	 * UpdateTakeNullIntoAccountOverride walks it.
	 */
	private ArrayList<DimQuestion> mAskedQuestions;
	private Date mLastAskedTime;
	/**
	 * Cache of wrapper objects from CreateObject, keyed by the exact text passed in; each entry is
	 * saved under that key.
	 */
	private Hashtable<String, IDimScriptable> mObjects;

	/**
	 * Order matters: the Main closure must be on the stack before AddAssignableVariable writes
	 * into it, DimQuestion.sIndex is reset before any question is built, and questions and
	 * chapters are registered before pages because a page looks its questions up among the local
	 * variables. The last step adds a "_stgSurveyStart_" save point at position zero of the main
	 * script.
	 */
	public DimScriptRunner(ScriptableAndroidSurvey inEngine,
			DimScriptDocument inScript, int inRandomSeed) {
		// for subsurveys
		if (inEngine.GetParentSurvey() instanceof ScriptableAndroidSurvey) {
			// Only set for a sub-survey whose parent is also a ScriptableAndroidSurvey; otherwise
			// it stays null.
			mParentRunner = ((ScriptableAndroidSurvey) inEngine
					.GetParentSurvey()).getRunner();
		}

		// global firsts.
		mNullStates = new DimNullStates(this);

		mTopClosure = new DimClosure(0, "Main", 0);
		mClosures = new DimClosures();
		mClosures.Push(mTopClosure);

		mDocument = inScript;
		mEngine = inEngine;
		// The generator's state travels through Save and Restore under "Random".
		mSurveyRandom = new DimRandom(this, inRandomSeed);

		mGlobalFunctions = new DimGlobalFunctions(this);
		mIOM = new DimIOM(this);
		mDebug = new DimDebug(this);

		// questionStuff

		mCurrQuestions = new ArrayList<DimQuestion>();
		mCurrExeQuestions = new ArrayList<ExecuteQuestion>();
		mAskedQuestions = new ArrayList<DimQuestion>();
		mMr = new DimScriptConstants(this);
		mMDDError = new DimErr(this);
		mErrorCount = 0;
		mRepeatError = new Hashtable<String, Integer>();

		// Init variable lists
		mVariablesGlobal = new TreeMap<String, RunnerVar>(String.CASE_INSENSITIVE_ORDER);
		mObjects = new Hashtable<String, IDimScriptable>();

		// reset the question index counter
		DimQuestion.sIndex = 0;

		// Now add all Global used / exposed vars.
		this.AddGlobalVariable("mr", new RunnerOperand(mMr));
		this.AddGlobalVariable("Err", new RunnerOperand(mMDDError));
		this.AddGlobalVariable("Debug", new RunnerOperand(mDebug));

		// add overall 'collection' based variables
		this.AddAssignableVariable("IOM", new RunnerOperand(mIOM));

		// Add all Questions as vars and all questions go into IOM
		Questions allQuestions = this.getEngine().getSurvey().getQuestions();
		// Each question name becomes both a variable bound to its DimQuestion and an item of
		// IOM.Questions.
		for (String questionName : mDocument.Questions) {
			DimQuestion ques = DimQuestion.FromQuestionVarName(this,
					questionName, allQuestions);
			this.AddAssignableVariable(questionName, new RunnerOperand(ques));
			((DimQuestions) this.mIOM.getQuestions()).Add(ques);
		}

		// Do the same for chapters.
		ArrayList<Chapter> allChapters = this.getEngine().getSurvey().getRootChapter().GetAllSubChapters();
		// Chapters are exposed exactly like questions, each wrapped as a DimQuestion built from
		// the list of all sub-chapters.
		for (String chapterName : mDocument.Chapters) {
			DimQuestion ques = DimQuestion.FromChapterVarName(this, chapterName,
					allChapters);

			this.AddAssignableVariable(chapterName, new RunnerOperand(ques));
			((DimQuestions) this.mIOM.getQuestions()).Add(ques);
		}

		// Pages go into the IOM questions and pages, holding their questions
		for (DimPage page : mDocument.Pages) {
			// A page is a DimQuestionPage with no parent, listed in both IOM.Questions and
			// IOM.Pages.
			DimQuestion ques = new DimQuestionPage(this, null, page);
			this.AddAssignableVariable(page.Name, new RunnerOperand(ques));
			((DimQuestions) this.mIOM.getQuestions()).Add(ques);
			((DimQuestions) this.mIOM.getPages()).Add(ques);
			// Every name in page.Questions must already be a local variable holding a DimQuestion;
			// the get returns null otherwise and the chained call throws.
			for (String varName : page.Questions)
				ques.Add((DimQuestion) getVariablesLocal().get(varName).getOp()
						.getScriptable());
		}

		// finally send this out, so we know what is running.
		this.DoEmulatorMessage("Running Dimension SurveyID: "
				+ mEngine.getSurvey().getID());

		((DimSavePoints) this.mIOM.getSavePoints()).AddSavePoint(
				new DimQuestion(this, null, "_stgSurveyStart_", null),
				ExecutionInfo.EmptyArgs, 0);
	}

	/**
	 * Reaches the category map through IOM, MDM and CategoryMap, casting it to DimCategoryMap.
	 */
	public DimCategoryMap getCatMap() {
		return (DimCategoryMap) this.getIOM().getMDM().getCategoryMap();
	}

	public DimScriptRunner getParentRunner() {
		return mParentRunner;
	}

	/**
	 * Logs the question and then, depth first, each child with the same indent; does nothing
	 * outside debug builds.
	 */
	private void PrintQuestions(DimQuestion inQues) {
		if (GenInfo.IsDebug()) {
			Logger.LogMessage("\t" + inQues);
			for (Object ques : inQues)
				PrintQuestions((DimQuestion) ques);
		}
	}

	/**
	 * Matches inText ignoring case against the supported type names and builds the matching
	 * wrapper.
	 */
	public IDimScriptable CreateObject(String inText) {
		IDimScriptable retVal = null;

		String s = inText.toLowerCase();

		// The cache is keyed by the exact text, while the type match ignores case. "Jaltadex.UI" and
		// "jaltadex.ui" are therefore cached separately.
		if (mObjects.containsKey(inText)) {
			retVal = mObjects.get(inText);

		} else {
			// Each test is an exact whole-string match on the lower-cased text, so extra spaces or
			// a different prefix fall through to the black hole.
			if (s.compareTo("jaltadex.soundrec") == 0)
				retVal = new DimSoundRec(this);
			else if (s.compareTo("jaltadex.subject") == 0)
				retVal = new DimSTGSubject(this);
			else if (s.compareTo("jaltadex.attachments") == 0)
				retVal = new DimSTGAttachments(this);
			else if (s.compareTo("jaltadex.quotas") == 0)
				retVal = new DimSTGQuotas(this);
			else if (s.compareTo("jaltadex.childmgr") == 0)
				retVal = new DimChildMgr(this);
			else if (s.compareTo("jaltadex.variables") == 0)
				retVal = new DimSTGVariables(this);
			else if (s.compareTo("jaltadex.general") == 0)
				retVal = new DimGeneral(this);
			else if (s.compareTo("jaltadex.database") == 0)
				retVal = new DimDatabase(this);
			else if (s.compareTo("jaltadex.ui") == 0)
				retVal = new DimUI(this);
			else if (s.compareTo("jaltadex.timers") == 0)
				retVal = new DimTimers(this);
			else if (s.compareTo("jaltadex.task") == 0)
				retVal = new DimSTGTask(this);
			else if (s.compareTo("jaltadex.parent") == 0)
				retVal = new DimParent(this);

			else if (s.compareTo("jaltadex.xmldocument") == 0)
				retVal = new DimXmlDocument(this);

			// Unknown types yield a DimBlackHole, are never cached and produce the message on
			// every call; known types are cached only when getReuseInstance is true, so the others
			// are new on each call.
			if (retVal == null) {
				this.DoEmulatorMessage(String
						.format("CreateObject was called. This is not supported. Using this call may result in unexpected results.Called: %s",
								inText));
				retVal = new DimBlackHole(this, inText);
			} else if (((DimWrapper) retVal).getReuseInstance())
				mObjects.put(inText, retVal);
		}

		return retVal;
	}

	public RunArgs getRunArgs() {
		return mRunArgs;
	}

	public void setRunArgs(RunArgs inValue) {
		mRunArgs = inValue;
	}

	// ///////////
	// Properties
	// //////////

	public DimScriptDocument getDocument() {
		return mDocument;
	}

	public final boolean getBreak() {
		return mBreak;
	}

	/**
	 * Turning the break on or off also clears the refresh flag of the current ioArgs, when there
	 * are run args and ioArgs.
	 */
	public final void setBreak(boolean value) {
		mBreak = value;
		if (this.mRunArgs != null && this.mRunArgs.ioArgs != null)
			this.mRunArgs.ioArgs.setRefresh(false);
	}

	public final eStartRecorder getShouldStartRecording() {
		return mShouldStartRecording;
	}

	public final void setShouldStartRecording(eStartRecorder value) {
		mShouldStartRecording = value;
	}

	public final DimGlobalFunctions getGlobalFunctions() {
		return mGlobalFunctions;
	}

	public final DimDebug getDebug() {
		return mDebug;
	}

	public final DimIOM getIOM() {
		return mIOM;
	}

	public final DimErr getErr() {
		return mMDDError;
	}

	public final ExecuteEngine getEngine() {
		return mEngine;
	}

	public final DimClosure getTopScope() {
		return mTopClosure;
	}

	public final DimClosure getCurrentScope() {
		return mClosures.Peek();

	}

	/**
	 * Searches only the top closure and then the globals; closures below the top, including Main
	 * while a user function runs, are not searched, and a local shadows a global of the same name.
	 */
	public final boolean TryGetVariable(String inName,
			RefObject<RunnerVar> outRunnerVar) {
		boolean retVal = false;
		// Cleared first so a false result always leaves the out value null.
		outRunnerVar.argvalue = null;

		// try local first
		if (mClosures.Peek().getVariables().containsKey(inName)) {
			outRunnerVar.argvalue = mClosures.Peek().getVariables().get(inName);
			retVal = true;

		}
		// then global scope
		else if (mVariablesGlobal.containsKey(inName)) {
			outRunnerVar.argvalue = mVariablesGlobal.get(inName);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns the top closure's own map, so entries put into it become locals of the current
	 * scope.
	 */
	public final TreeMap<String, RunnerVar> getVariablesLocal() {
		return mClosures.Peek().getVariables();
	}

	public DimRandom getSurveyRandom() {
		return mSurveyRandom;
	}

	public final int getPageIndex() {
		return mPageIndex;
	}

	public final void setPageIndex(int value) {
		mPageIndex = value;
	}

	public final int getLineIndex() // returns current line being executed.
	{
		return mCurrLine;
	}

	public final int getOpIndex() {
		return mCurrPos;
	}

	/**
	 * Counts operations in the main script.
	 */
	public final int getPagesCount() {
		return mDocument.MainScript.Operations.size();
	}

	public final boolean getHasSuperGrid() {
		return mHasSuperGrid;
	}

	public final void setHasSuperGrid(boolean inValue) {
		mHasSuperGrid = inValue;
	}

	/**
	 * Every message is prefixed with the current script line, e.g. "Dimensions[12]: text".
	 */
	public final void DoEmulatorMessage(String inMessage) {
		this.getEngine().DoEmulatorMessage(
				String.format("Dimensions[%1$s]: %2$s", this.getLineIndex(),
						inMessage));
	}

	public final void DoEmulatorMessage(DimQuestion inQuestion, String inMessage) {
		this.getEngine().DoEmulatorMessage(
				inQuestion != null ? inQuestion.getExecuteQuestion() : null,
				String.format("Dimensions[%1$s]: %2$s", this.getLineIndex(),
						inMessage));
	}

	/**
	 * Logs only the first time an index is reported, with the closure stack trace, then keeps
	 * counting silently; e.g. reporting "3" twice logs once and leaves the count for
	 * "MISSING_INSERT-3" at 2. Any exception here is swallowed.
	 */
	public final void DoEmulatorMissingInsert(String inIndex) {
		try {
			String key = "MISSING_INSERT-" + inIndex;
			int val;

			if (this.mRepeatError.containsKey(key))
				val = this.mRepeatError.get(key);
			else
				val = 0;

			if (val == 0) {
				String fullStackTrace = mClosures
						.GetStackTrace(getLineIndex());
				DoEmulatorMessage(String.format(
						"StackTrace[%2$s]: MissingInsert - [%1$s] ", inIndex,
						fullStackTrace));
			}
			this.mRepeatError.put(key, ++val);
		} catch (Exception ex) {
		}
	}

	/**
	 * Same once-per-key scheme as DoEmulatorMissingInsert, keyed as "parent-call", but without
	 * swallowing exceptions.
	 */
	public final void DoEmulatorNotImplemented(String inParent,
			String inCall) { // should send message only once per call
								// throughout run.
		String key = inParent + "-" + inCall;
		int val;

		if (this.mRepeatError.containsKey(key))
			val = this.mRepeatError.get(key);
		else
			val = 0;

		if (val == 0) {
			String fullStackTrace = mClosures.GetStackTrace(getLineIndex());

			DoEmulatorMessage(String.format(
					"StackTrace[%3$s]: Not implemented yet - [%1$s::%2$s] ",
					inParent, inCall, fullStackTrace));
		}
		this.mRepeatError.put(key, ++val);

	}

	// ///////////////////////
	// Saveable interface
	// //////////////////////
	@Override
	public final DimSaveableData Save() {
		// Stores closures, IOM and random state under fixed keys, then each cached wrapper object
		// under the text it was created with.
		DimSaveableData retVal = new DimSaveableData();

		retVal.setItem("Closures", mClosures.Save());
		retVal.setItem("IOM", mIOM.Save());
		retVal.setItem("Random", mSurveyRandom.Save());

		for (Map.Entry<String, IDimScriptable> entry : mObjects.entrySet()) {
			retVal.setItem(entry.getKey(), entry.getValue().Save());
		}

		return retVal;
	}

	@Override
	public void Restore(DimSaveableData inData) {
		// Each fixed section is restored only when its key is present, leaving the current state
		// otherwise.
		DimSaveableData data = DimSaveableData.GetSafe(inData);

		if (data.ContainsKey("Closures"))
			mClosures.Restore((DimSaveableData) data.getItem("Closures"));
		if (data.ContainsKey("IOM"))
			mIOM.Restore((DimSaveableData) data.getItem("IOM"));
		if (data.ContainsKey("Random"))
			mSurveyRandom.Restore((DimSaveableData) data.getItem("Random"));

		// Any exception stops restoring the remaining cached objects and is ignored.
		try {
			// Only objects already in the cache are restored; saved entries with no cached object
			// are skipped. A cached object whose key is missing from the data first gets Restore
			// with that item and is then dropped from the cache.
			for (Enumeration<String> keys = mObjects.keys(); keys
					.hasMoreElements();) {
				String key = keys.nextElement();
				mObjects.get(key).Restore(
						(DimSaveableData) data.getItem(key));
				if (!data.ContainsKey(key))
					mObjects.remove(key);
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public boolean getSaveByStranger() {
		return false;
	}

	/**
	 * Selects which recorder, if any, should be started.
	 */
	public enum eStartRecorder {
		None, VideoFront, VideoBack, SoundRecorder, SilentSoundRecorder;

		/**
		 * Only the three silent-recording props map to a recorder; every other prop gives None,
		 * and SoundRecorder is never produced here.
		 */
		public static eStartRecorder FromProp(eDimProps_QuestionRuntime inProp) {
			eStartRecorder retVal = None;

			switch (inProp) {
			case Jaltadex_Silent_Recording_Audio:
				retVal = SilentSoundRecorder;
				break;
			case Jaltadex_Silent_Video_Back:
				retVal = VideoBack;
				break;
			case Jaltadex_Silent_Video_Front:
				retVal = VideoFront;
				break;
			}
			return retVal;
		}
	}

	/**
	 * Mutable holder passed between runner and engine: RunOps writes outEOS, setBreak writes
	 * through ioArgs, and refJumpInfo and outFilteredOut start at 0 and -1.
	 */
	public static class RunArgs {
		public boolean outEOS;
		public boolean outQuotaResult;
		public RefObject<Integer> refJumpInfo = new RefObject<Integer>(0);
		public IdxChangeEventArgs ioArgs = IdxChangeEventArgs.CreateEmptyArgs();
		public RefObject<Integer> outFilteredOut = new RefObject<Integer>(-1);
		public boolean outIsTerminating = false;// indicates if terminating
	}

	/**
	 * Globals are added as constants and are visible from every scope through TryGetVariable.
	 */
	private void AddGlobalVariable(String inName, RunnerOperand inObject) {
		mVariablesGlobal.put(inName, new RunnerVar(inObject, true));
	}

	/**
	 * Writes into whichever closure is on top, which is how CallFunction binds parameters inside
	 * the new function scope.
	 */
	void AddAssignableVariable(String inName, RunnerOperand inObject) {
		this.getVariablesLocal()
				.put(inName, new RunnerVar(inObject, false));
	}

	/**
	 * runs the back command on the IOM. the implicit execution needs to be
	 * called from within the runtime engine.
	 */
	public final void GoBack() {
		// Clears the null override on asked questions and records Previous as the chosen
		// navigation.
		this.UpdateTakeNullIntoAccountOverride(false);
		mIOM.getNavigations().setLastSelected(
				NavigationTypes.nvPrev);

		// Fetch the last question we asked
		// and drop a Post msg to it
		if (this.getLastAsked() != null) {
			// The last question receives its post-ask calls before the save point moves, as in
			// GoNext.
			this.getLastAsked().PostAsk();
			this.getLastAsked().PostAskInner();
		}

		// Pairs with mNullStates.Push in Run, which snapshots null states each time a new save
		// point is added.
		mNullStates.Restore();
		((DimSavePoints) mIOM.getSavePoints()).GetPrevious().Go();

	}

	/**
	 * Only records the target; the jump happens when the engine advances and Run starts from
	 * mNextCommnd.
	 */
	public void GotoLabel(String inLabelName, int inPosition) {
		this.DoEmulatorMessage(String.format(
				"Performing GoTo to label[%1$s)", inLabelName));

		// The new ExecutionInfo gets only Pos set; Run uses the main script when its Func is null
		// or empty.
		mNextCommnd = new ExecutionInfo();
		mNextCommnd.Pos = inPosition;
		// Stays true until cleared through setPerformingGoTo.
		mPerformingGoTo = true;
		mEngine.OnRequestAdvance();

	}

	/**
	 * runs the next command on the IOM. the implicit execution needs to be
	 * called from within the runtime engine.
	 */
	public final void GoNext() {
		// Same pre-navigation work as GoBack, but with Next and no save point change.
		this.UpdateTakeNullIntoAccountOverride(false);
		mIOM.getNavigations().setLastSelected(
				NavigationTypes.nvNext);
		// Fetch the last question we asked
		// and drop a Post msg to it
		if (this.getLastAsked() != null) {
			this.getLastAsked().PostAsk();
			this.getLastAsked().PostAskInner();
		}
	}

	/**
	 * goes to the savepoint that is given (the implicit execution needs to be
	 * called from within the runtime engine).
	 * 
	 * @param inSavePoint
	 *            : savpoint to go to.
	 */
	public final void Go(DimSavePoint inSavePoint) {
		// Clears the end-of-script flag before handing the save point to the engine.
		mRunArgs.outEOS = false;
		mEngine.Go(inSavePoint, false);
	}

	/**
	 * runs the script from the given savepoint.
	 * 
	 * @param inSavePoint
	 *            : savepoint to start script run from.
	 * @param inContinuation
	 *            : if this is a continuation, or going to another
	 *            savepoint/start anew.
	 */
	public final void Run(DimSavePoint inSavePoint, boolean inContinuation) {
		// A fresh run either starts a new page or loads a save point; a continuation keeps
		// mNextCommnd and mPageIndex as they are.
		if (!inContinuation) {

			// On a new page after an ask, the stop point becomes a save point keyed by the first
			// current question, so mCurrQuestions must not be empty then; on the very first run
			// mNextCommnd is null and the run starts at EmptyArgs.
			if (inSavePoint == null) {
				mPageIndex++; // this is the main page index, main page is 0
								// based

				if (mNextCommnd == null)
					mNextCommnd = ExecutionInfo.EmptyArgs;
				else {
					// Snapshot null states

					mNullStates.Push();
					((DimSavePoints) this.mIOM.getSavePoints()).AddSavePoint(
							mCurrQuestions.get(0), mNextCommnd.Copy(),
							mPageIndex);
				}

			} else {
				// Loading a save point restores both the resume point and the page index it was
				// taken at.
				mNextCommnd = inSavePoint.getExecutionInfo();
				mPageIndex = inSavePoint.getPageIndex();
			}
		} else {
			// A continuation is only valid once the break is cleared.
			if (mBreak)
				throw new RuntimeException("Break is still on");
		}

		// Runs the function named in Func, or the main script when it is empty, on a copy so that
		// RunOps writing Pos and AskPoint never changes a save point's stored ExecutionInfo. The
		// return value is ignored.
		if (!this.RunOps(
				(DotNetToJavaStringHelper.isNullOrEmpty(mNextCommnd.Func) ? mDocument.MainScript
						: mDocument.FindFunc(mNextCommnd.Func)),
				mNextCommnd.Copy())) {
		}
	}

	public final ArrayList<DimQuestion> getCurrQuestions() {
		return mCurrQuestions;
	}

	public final ArrayList<ExecuteQuestion> getCurrExeQuestions() {
		return mCurrExeQuestions;
	}

	public boolean getIsLastAskedShown() {
		return mIsLastAskedShown;
	}

	public void setIsLastAskedShown(boolean inValue) {
		mIsLastAskedShown = inValue;
	}

	public boolean getPerformingGoTo() {
		return mPerformingGoTo;
	}

	public void setPerformingGoTo(boolean inValue) {
		mPerformingGoTo = inValue;
	}

	public DimQuestion getLastAsked() {
		return mLastAsked;
	}

	/**
	 * Also timestamps the call and records the question's full name as the subject's end question;
	 * any failure there, including a null question, is ignored.
	 */
	public void setLastAsked(DimQuestion inValue) {
		mLastAsked = inValue;
		mLastAskedTime = new Date();
		try{
			getEngine().getCurrentSubject().setMDDEndQuestion(inValue.getFullName());
		}catch(Exception ex){}
		
	}

	public Date getLastAskedTime() {
		return mLastAskedTime;
	}

	/**
	 * Clears error counts, the resume point and the question lists; closures, page index,
	 * mErrorRetries and the break flag are kept.
	 */
	public final void Reset() {
		mErrorCount = 0;
		mRepeatError = new Hashtable<String, Integer>();
		mNextCommnd = null;
		mCurrQuestions.clear();
		mCurrExeQuestions.clear();
		mAskedQuestions.clear();
		mHasSuperGrid = false;
	}

	/**
	 * Returns true when the run stopped on an Ask. mRunArgs.outEOS is true only when the last
	 * operation was passed with no break or ask pending.
	 */
	private boolean RunOps(DimScript inScript, ExecutionInfo inInfo) {
		try {

			// //////////////////////////////////////////////////////////////////////////////////////
			// Running Operations, errors are caught here, reported and
			// stored in the Err object so scripts can handle them.
			// //////////////////////////////////////////////////////////////////////////////////////

			boolean retVal = true;
			// set flags
			mRunArgs.outEOS = false;
			// Execution starts at inInfo.Pos, e.g. 0 for a function body or the stored stop
			// position when resuming.
			mCurrPos = inInfo.Pos;
			mBreakOnAsk = false;
			// Computed once, so a break that starts during this run still stops it even in an
			// internal call.
			boolean breakOverride = mInternalCall && mBreak; // internal calls
																// keep running
																// even when
																// break is set

			while ((mBreak == false || breakOverride)
					&& retVal == true
					&& mCurrPos < inScript.Operations
							.size()) {
				// Each pass runs one operation; the loop ends on a break, a false result from
				// HandleOp, or when mCurrPos passes the last operation.
				String error = null;
				int newPos = 0;
				if (GenInfo.IsDebug()) {
				}
				int oldPos = mCurrPos;
				try {
					RefObject<String> errorRef = new RefObject<String>(error);
					RefObject<Integer> newPosRef = new RefObject<Integer>(
							newPos);
					// HandleOp reports a branch through newPos, with -1 meaning none, and an error
					// text for failures.
					retVal = HandleOp(inScript.Operations.get(mCurrPos),
							errorRef, newPosRef);
					error = errorRef.argvalue;
					newPos = newPosRef.argvalue;

					if (retVal) {
						// A branch target replaces the position directly, e.g. newPos 12 moves to
						// operation 12.
						if (newPos != -1) {

							mCurrPos = newPos; // branch to the new position
						} else {
							// Increments only if the operation left mCurrPos alone; the return
							// from an error handler sets mCurrPos itself and must not be skipped
							// past.
							if (oldPos == mCurrPos)
								mCurrPos++; // increment position if none of
											// these are occurring.
						}

						// Because mCurrPos already points past the operation that asked, the
						// stored position resumes at the next operation.
						if (mBreakOnAsk || (mBreak && !breakOverride)) // mark
																		// the
																		// executioninfo
																		// curr
																		// pos
						{
							// store current position
							inInfo.Pos = mCurrPos;
							inInfo.AskPoint = true;
							mNextCommnd = inInfo;
							break;
						}
					} else {
						// HandleOp returned false (unknown opcode or missing array variable): stop
						// without error handling.
						break;
					}
				} catch (Exception ex) {
					// Any exception from an operation lands here; it is counted, reported, and
					// then either handed to the scope's On Error handler or skipped.
					mErrorCount++;

					// get stack details
					String fullStackTrace = mClosures.GetStackTrace(inScript.Operations
							.get(mCurrPos).Line);

					// Arguments are position, stack trace, error text, opcode and closure name, in
					// that order.
					String messageFormat = "Closure[%5$s], OpCode[%1$s]-[%4$s], %2$s, Error[%3$s]";

					if (ex != null) {
						// For errors wrapped by reflection whose root is a DimErrException, Err
						// keeps the description and number the script raised; every other error
						// overwrites them with the message and -1.
						if (ex.getCause() != null
								&& ex.getCause() instanceof InvocationTargetException) {
							if (ex.getCause().getCause() != null
									&& ex.getCause().getCause() instanceof DimErr.DimErrException)
								messageFormat = "User Raised Error "
										+ messageFormat;
							else {
								mMDDError.setDescription(ex.getCause()
										.getMessage());
								mMDDError.setNumber(-1);
								messageFormat = "Error Running "
										+ messageFormat;
							}
						} else {
							mMDDError.setDescription(ex.getMessage());
							mMDDError.setNumber(-1);
							messageFormat = "Error Running " + messageFormat;
						}
					}

					mMDDError.setLineNumber(inScript.Operations.get(mCurrPos).Line);

					// Debug builds report the full exception text, others only the Err
					// description.
					String fullError = String.format(messageFormat, mCurrPos,
							fullStackTrace,
							GenInfo.IsDebug()?Utils.GetException(ex):mMDDError.getDescription(),
							inScript.Operations.get(mCurrPos).OpCode, mClosures
									.Peek().getName());
					this.getEngine().ReportScriptError(String.format("Dimensions[%1$s] Error: %2$s",this.getLineIndex(),fullError));

					if (mEngine != null)
						mEngine.OnScriptError(fullError);

					// Handle error (jump to on error label or next
					// line/statement)
					if (getCurrentScope().OnError != -1) {
						// A scope's OnError is -1 when no handler is set, -2 to resume at the next
						// statement, or the operation index of the handler.
						retVal = true;
						int oldLine = -1;
						int oldPosLog = mCurrPos;

						// The next statement's position is pushed on ErrorPositionBefore so a
						// later return from the handler (-3) knows where to resume.
						try {
							oldLine = inScript.Operations.get(mCurrPos).Line;
						} catch (Exception ex2) {
						}

						// we need to save the old position to become the pos
						// for ErrorPosition.
						int posToReturnTo = FindNextPos(inScript, oldLine);

						// since we have gone to error handle, we set the
						// return position appropriately
						getCurrentScope().ErrorPositionBefore
								.push(posToReturnTo);

						// check if resuming to next statement
						mCurrPos = getCurrentScope().OnError;

						// Resume Next: skip the rest of the failing statement and carry on.
						if (mCurrPos == -2) {

							mCurrPos = posToReturnTo;

							DoEmulatorMessage("Resuming after error to next statement");

							continue;
						}

						// The handler index is parked in TempOnError and OnError cleared, so an
						// error inside the handler is not routed back into it; the -3 return
						// restores it.
						getCurrentScope().TempOnError = getCurrentScope().OnError;

						getCurrentScope().OnError = -1; // cleared while the
														// error handler runs

						DoEmulatorMessage(String.format(
								"Moving to error handler - old line %1$s old pos %2$s ",
								oldLine, oldPosLog));

						continue;
					}

					// the error was not handled, continue at the next
					// statement
					retVal = true;
					// Without a handler the rest of the failing statement is skipped and the run
					// goes on.
					int oldLine = -1;
					int oldPosLog = mCurrPos;

					try {
						oldLine = inScript.Operations.get(mCurrPos).Line;
					} catch (Exception ex2) {
					}

					mCurrPos = FindNextPos(inScript, oldLine);

					// Once per hundred errors the engine sends logs, and its answer becomes the
					// break flag, so it can stop the run.
					if ((mErrorCount / 100) != mErrorRetries) {
						mErrorRetries++;

						mBreak = mEngine.SendLogs(mErrorCount);
					}
				}
			}

			mRunArgs.outEOS = (mCurrPos >= inScript.Operations.size()) && !mBreak && !mBreakOnAsk;
		} catch (RuntimeException ex) {
			// Op exceptions are handled by the inner catch; this one sees runtime exceptions
			// raised outside it, including inside that catch block, saves the subject and
			// rethrows.
			DoEmulatorNotImplemented("Uncaught Exception", ex.toString());

			// Save subject as a failsafe
			this.getEngine().getUserAccesiableUserLogic().getExecutionMgr()
					.SaveSubject();

			throw ex; // we rethrow RuntimeExceptions
		}
		return mBreakOnAsk;
	}

	private void HandleError() {

	}

	private int FindNextPos(DimScript inScript, int oldLine) {

		// Starts one past the failing operation, so the result is always at least mCurrPos + 1.
		int posToReturnTo = (mCurrPos + 1);

		{
			// Running past the last operation throws an index exception that is caught, leaving
			// the result equal to the operation count, which ends the RunOps loop.
			try {
				// move forward while the opcode belongs to the old line,
				// stopping at an opcode that starts a new statement
				while (inScript.Operations.get(posToReturnTo).Line == oldLine
						&& !inScript.Operations.get(posToReturnTo).IsNewStatement)
				{
					++posToReturnTo;
				}
			} catch (Exception ex2) {
			}
			;
		}
		return posToReturnTo;
	}

	/**
	 * Executes one opcode against the operand stack; false only for an unknown opcode or a missing
	 * array variable, and outNewPos stays -1 unless a branch is taken.
	 */
	private boolean HandleOp(DimOperation inOp, RefObject<String> outError,
			RefObject<Integer> outNewPos) {
		boolean retVal = true;
		outError.argvalue = "";
		outNewPos.argvalue = -1;
		mDebugTrace = null;
		// Updated before the switch so every message and error raised by this operation carries
		// its line.
		mCurrLine = inOp.Line;
		if (GenInfo.IsDebug()) {
			String stackTrace = mClosures.GetStackTrace(mCurrLine);
		}
		DimOperand op;
		switch (inOp.OpCode) {
		// Push opcodes
		case scPushNumeric:
		case scPushReal:
		case scPushLiteral:
		case scPushBool:

			// Literal operands are wrapped as they stand and pushed.
			op = inOp.Operands[0];
			mStack.push(new RunnerOperand(this, op));
			break;
		case scPushCategorical: // these are arrays which are handled by
								// ScriptableCategories.
			op = inOp.Operands[0];
			// Category lists become a ScriptableCategories, which PopAndCompare treats with
			// containment semantics.
			RunnerOperand operand = new RunnerOperand(
					new ScriptableCategories(this, op));
			mStack.push(operand);
			break;
		case scPushNull:
			// The same shared instance is pushed each time, also by scFunction and scGetMember for
			// null results.
			mStack.push(mNull);
			break;
		case scPushEmpty:
			mStack.push(mEmpty);
			break;

		case scPushVariable:
			// Handle local and global, local variables come first.
		{
			// Looks up the current closure, then the globals.
			op = inOp.Operands[0];
			RefObject<RunnerVar> variable = new RefObject<RunnerVar>(null);
			if (TryGetVariable(op.toString(), variable)) {
				if (GenInfo.IsDebug()) {
				}

				mStack.push(variable.argvalue.getOp());
			} else {
				// An unknown name is created as an empty DVar local in the current scope and
				// pushed, so later reads of it find that variable and are not reported again.
				DoEmulatorMessage(String.format(
						"PushVariable was called on empty variable [%s] ",
						op.toString()));
				this.getVariablesLocal().put(
						op.toString(),
						new RunnerVar(new RunnerOperand(this, DVar.Create()),
								false));
				mStack.push(this.getVariablesLocal().get(op.toString()).getOp());
			}
		}
			break;
		case scPushArrayElement: {
			op = inOp.Operands[0];
			RefObject<RunnerVar> variable = new RefObject<RunnerVar>(null);
			// The indexes are popped top first, so args[0] is the last index pushed.
			int argCount = (Integer) inOp.Operands[1].Value;
			RunnerOperand[] args = new RunnerOperand[argCount];
			int i;
			for (i = 0; i < argCount; i++)
				args[i] = mStack.pop();
			if (this.TryGetVariable(op.toString(), variable)) {
				if (!variable.argvalue.getOp().getIsNullOrEmpty()) {
					RunnerOperand o;

					IDimScriptable scriptable = variable.argvalue.getOp()
							.getScriptable();

					// Objects with several indexers apply them from args[length-1] down to
					// args[0], i.e. in the order pushed; e.g. a(1, 2) pops args = [2, 1] and reads
					// member 1 then member 2. Others use only args[0], the last index.
					if (scriptable instanceof DimBaseObject
							&& ((DimBaseObject) scriptable)
									.getSupportsMultipleIndexers()) {
						o = variable.argvalue.getOp();
						for (i = args.length - 1; i >= 0; i--)
							o = o.getScriptable()
									.CallGetMember("", args[i]);

					} else
						o = scriptable.CallGetMember("", args[0]);

					mStack.push(o);
				} else {
					DoEmulatorMessage(String
							.format("PushArrayElement was called on empty variable [%s] ",
									op.toString()));
					// A null or empty variable yields an empty DVar with a message, not an error.
					this.mStack.push(new RunnerOperand(this, DVar.Create()));
				}
			} else {
				// Unlike scPushVariable, an unknown name here fails the operation and ends the
				// run.
				outError.argvalue = "variable not found: " + op.toString();
				retVal = false;
			}
		}
			break;

		// Operation opcodes
		case scOpAdd:
			// Each arithmetic opcode pops its operands and pushes the result of PopAndAct.
			mStack.push(PopAndAct(DVar.eAction.Add));
			break;
		case scOpSub:
			mStack.push(PopAndAct(DVar.eAction.Subtract));
			break;
		case scOpMul:
			mStack.push(PopAndAct(DVar.eAction.Multiply));
			break;
		case scOpDiv:
			mStack.push(PopAndAct(DVar.eAction.Divide));
			break;
		case scOpMod:
			mStack.push(PopAndAct(DVar.eAction.Modulo));
			break;
		case scOpNeg:
			mStack.push(PopAndAct(DVar.eAction.Negative));
			break;

		// Compare op codes
		case scCmpEqual:
		case scCmpNotEqual:
		case scCmpGtr:
		case scCmpGtrEqual:
		case scCmpLess:
		case scCmpLessEqual:
			// Comparisons pop two operands and push the boolean from PopAndCompare.
			mStack.push(new RunnerOperand(this, PopAndCompare(inOp.OpCode)));
			break;
		case scCmpLike:
			throw new RuntimeException("Not implemented");
		// A null reference or an operand whose getIsNull is true counts as null.
		case scCmpIsNull: {
			boolean result;
			RunnerOperand op1 = mStack.pop();
			if (op1 != null && !op1.getIsNull())
				result = false;
			else
				result = true;

			mStack.push(new RunnerOperand(this, result));
		}
			break;
		// Same null test as scCmpIsNull with the result inverted.
		case scCmpIsNotNull: {
			boolean result;
			RunnerOperand operand1 = mStack.pop();
			if (operand1 != null && !operand1.getIsNull())
				result = false;
			else
				result = true;

			mStack.push(operand = new RunnerOperand(this, !result));
		}
			break;
		// Both operands are always popped; the Java && only skips the second ToBool call.
		case scLogicalAnd: {
			boolean result;
			RunnerOperand op1 = mStack.pop(), op2 = mStack.pop();

			if (op1.ToBool() && op2.ToBool())
				result = true;
			else
				result = false;

			mStack.push(new RunnerOperand(this, result));
		}
			break;
		case scLogicalOr: {
			boolean result;
			RunnerOperand op1 = mStack.pop(), op2 = mStack.pop();

			if ((op1.ToBool() || op2.ToBool()))
				result = true;
			else
				result = false;

			mStack.push(new RunnerOperand(this, result));
		}
			break;
		case scLogicalXOr: {
			boolean result;
			RunnerOperand op1 = mStack.pop(), op2 = mStack.pop();

			result = (op1.ToBool() ^ op2.ToBool());

			mStack.push(new RunnerOperand(this, result));
		}
			break;
		case scLogicalNot: {
			boolean result = !mStack.pop().ToBool();
			mStack.push(new RunnerOperand(this, result));
		}
			break;

		case scCmpHasIntersection:
			throw new RuntimeException("Not implemented");

		// Function call opcodes
		case scFunction: // Global functions
			// Arguments are stored in reverse pop order, so args[0] is the first argument pushed,
			// the opposite of the array element and member opcodes.
			RunnerOperand o;
			String funcName = (String) inOp.Operands[0].Value;
			int argCount = (Integer) inOp.Operands[1].Value; // to pop
			boolean hasRet = (Boolean) inOp.Operands[2].Value; // to push
			RunnerOperand[] args = new RunnerOperand[argCount];
			int i;

			for (i = 0; i < argCount; i++)
				args[argCount - i - 1] = mStack.pop();

			o = mEmpty;
			try {
				// Handle Blackholes:
				if (DimBlackHole.IsBlackHole(funcName)) {
					// Functions known as black holes are only reported and return a DimBlackHole,
					// so later calls on the result keep running.
					String blackhole = String.format("%1$s(%2$s)", funcName,
							Utils.ToStringPrintArray(args));
					DoEmulatorMessage(String
							.format("Function [%1$s] was called at Line[%2$s]. This is not supported yet."
									+ "\r\nUsing this call may result in unexpected results. Called[%3$s]",
									funcName,
									inOp.Line,
									blackhole));
					// Otherwise user functions in the document take precedence, then global
					// functions.
					o = new RunnerOperand(new DimBlackHole(this, funcName));
				} else {
					// by default, check user defined and then global
					o = CallFunction(funcName, args, inOp.Line);
				}
			} finally {
				// if there exceptions, will push empty
				if (hasRet)
					mStack.push((o == null ? mNull : o));
			}
			// When a return value is expected something is always pushed, even if the call threw:
			// the empty operand on failure, the shared null for a null result.
			break;

		// assignment opcodes
		case scAssignVariable: {
			// Operands are the variable name and whether to assign through the existing object
			// rather than rebinding.
			DimOperand operand1 = inOp.Operands[0];
			boolean expandProp = (Boolean) inOp.Operands[1].Value;
			RunnerOperand value = mStack.pop();

			// replace a missing value with an empty one
			if (value == null || value.getScriptable() == null) {
				value = new RunnerOperand(new ScriptableDvar(this, null));
				DoEmulatorMessage("Assign Variable found an empty value");
			}

			RefObject<RunnerVar> existing = new RefObject<RunnerVar>(null);
			// Existing names are handled by the mode: expanding writes the base value into an
			// expandable object or rebinds to the base value; plain assignment rebinds unless the
			// variable is constant.
			if (TryGetVariable(operand1.toString(), existing)) {
				if (expandProp) {
					if (getVariablesLocal().get(operand1.toString()).getOp()
							.getScriptable().getIsExpandable())
						getVariablesLocal()
								.get(operand1.toString()).getOp().getScriptable()
								.setValue(value.getScriptable().getBaseScriptable());
					else {
						// Reassign prop
						getVariablesLocal().put(
								operand1.toString(),
								new RunnerVar(
										new RunnerOperand(value.getScriptable()
												.getBaseScriptable()), false));
					}
				} else {
					// Constant variables are the globals registered in the constructor; assigning
					// to one throws into the RunOps error path.
					if (!existing.argvalue.getIsConstant()) // ensure not
															// assigning a
															// constant.
						getVariablesLocal().put(
								operand1.toString(),
								new RunnerVar(value, false));
					else
						throw new RuntimeException(
								"Cannot assign value to a constant");
				}
			} else // doesn't already exist, add new local variable
			{
				// A new name always becomes a local of the current scope.
				if (expandProp)
					getVariablesLocal().put(
							operand1.toString(),
							new RunnerVar(
									new RunnerOperand(value.getScriptable()
											.getBaseScriptable()), false));
				else
					getVariablesLocal().put(operand1.toString(),
							new RunnerVar(value, false));
			}
		}
			break;
		case scAssignArrayElement: {
			// The value is on top of the stack and the single index beneath it.
			DimOperand operand1 = inOp.Operands[0];
			int ArgCount = (Integer) inOp.Operands[1].Value;
			boolean expandProp = (Boolean) inOp.Operands[2].Value;
			RunnerOperand value = mStack.pop();
			RunnerOperand index = mStack.pop();

			RefObject<RunnerVar> existing = new RefObject<RunnerVar>(null);

			// A missing name or a non-array value is replaced by an empty local array first.
			if (!this.TryGetVariable(operand1.toString(), existing)
					|| existing.argvalue.getOp().getArray() == null) {
				RunnerOperand ro = RunnerOperand.CreateArray(new RunnerOperand[0]);
				existing.argvalue = new RunnerVar(ro, false);
				this.getVariablesLocal().put(operand1.toString(),
						existing.argvalue);
			}
			// The index is truncated to int; a negative one throws into the RunOps error path.
			int idx = (int) index.ToLong();

			// The array grows to exactly idx + 1 slots, copying the old ones and leaving new gaps
			// null; e.g. length 2 and idx 4 give length 5 with slots 2 and 3 null.
			if (existing.argvalue.getOp().getArray().length <= idx) {
				RunnerOperand[] arr = new RunnerOperand[idx + 1];

				System.arraycopy(existing.argvalue.getOp().getArray(), 0, arr, 0,
						existing.argvalue.getOp().getArray().length);
				RunnerOperand ro = RunnerOperand.CreateArray(arr);
				existing.argvalue = new RunnerVar(ro, false);
				this.getVariablesLocal().put(operand1.toString(),
						existing.argvalue);

			}
			existing.argvalue.getOp().getArray()[idx] = value;

		}
			break;

		// Method call opcodes
		case scCallMethod:
			// Operands are method name, argument count and, at index 3, whether a result is
			// pushed.
			funcName = (String) inOp.Operands[0].Value;
			argCount = (Integer) inOp.Operands[1].Value;
			hasRet = (Boolean) inOp.Operands[3].Value; // to push
			args = new RunnerOperand[argCount];
			// Reversed like scFunction; the object being called was pushed before its arguments
			// and is popped last.
			for (i = 0; i < argCount; i++) {
				args[argCount - i - 1] = mStack.pop();
			}
			RunnerOperand callee = mStack.pop();
			o = mEmpty;
			try {
				// Unlike scFunction, a null result is pushed as it is.
				o = callee.getScriptable().CallFunction(inOp.Line, funcName, args);
			} finally {
				// if there exceptions, will push empty
				if (hasRet)
					mStack.push(o);

			}
			break;
		case scSetMember:
			// Stack order from the top: the value, then the argument count of indexes with args[0]
			// being the last pushed, then the target object.
			String member = (String) inOp.Operands[0].Value;
			argCount = (Integer) inOp.Operands[1].Value;
			RunnerOperand value = mStack.pop();
			op = inOp.Operands[2];
			boolean IsRefMember = (Boolean) inOp.Operands[3].Value;
			args = new RunnerOperand[argCount];

			for (i = 0; i < argCount; i++) {
				args[i] = mStack.pop();
			}

			RunnerOperand popped = mStack.pop();
			popped.getScriptable().CallSetMember(member, value, args);
			break;
		case scGetMember:
			// Var member retrieval
			member = (String) inOp.Operands[0].Value;
			// Indexes are popped as in scSetMember, then the object whose member is read.
			argCount = (Integer) inOp.Operands[1].Value;
			op = inOp.Operands[2];
			args = new RunnerOperand[argCount];
			for (i = 0; i < argCount; i++) {
				args[i] = mStack.pop();
			}
			RunnerOperand obj = mStack.pop();
			try {
				mDebugTrace = String.format("Calling [%1$s]::Get(%2$s)",
						obj.toString(), member);
			} catch (Exception ex2) {
			}

			// A null result means the member is unsupported: a message is logged and a
			// DimBlackHole is pushed so the script continues.
			RunnerOperand memberWeGot = obj.getScriptable().CallGetMember(member, args);
			if (memberWeGot != null) {
				// Null results are replaced by the shared mNull instance.
				if (memberWeGot.getIsNull()) {
					mStack.push(mNull);
				} else {
					mStack.push(memberWeGot);
				}
			} else {
				String error;
				if (obj.getScriptable() instanceof DimQuestion) {
					error = String.format(
							"The member[%1$s] for object [%2$s:%3$s] is not implemented yet",
							member, obj.getScriptable().getClass().getName(),
							((DimQuestion) obj.getScriptable()).getFullName());
				} else {
					error = String.format(
							"The member[%1$s] for object [%2$s] is not implemented yet",
							member, obj.getScriptable().getClass().getName());
				}
				this.DoEmulatorMessage(String
						.format("%1$s this may result in unexpected results."
								+ " Called at: %2$s ]", error, this.mClosures
								.GetStackTrace(inOp.Line)));

				this.mStack.push(new RunnerOperand(
						new DimBlackHole(this, member)));
			}

			break;

		// internal opcodes
		case scNew: {
			// Only the enumerator type can be created; any other type name throws into the RunOps
			// error path.
			DimOperand type = inOp.Operands[0];
			if (!DotNetToJavaStringHelper.stringsEqual(type.Value.toString(),
					"mrScriptCoreLib.Enumerator"))
				throw new RuntimeException("Type [" + type.Value.toString()
						+ "] unknown");
			mStack.push(new RunnerOperand(new DimEnumerator(this)));
		}
			break;

		case scBranch:
			// Branch targets are absolute operation indexes in the running script.
			outNewPos.argvalue = (Integer) inOp.Operands[0].Value;
			break;

		case scBranchOnFalse:
			// The condition is popped whether or not the branch is taken.
			if (!mStack.pop().ToBool())
				outNewPos.argvalue = (Integer) inOp.Operands[0].Value;
			break;
		case scBranchOnTrue:
			if (mStack.pop().ToBool())
				outNewPos.argvalue = (Integer) inOp.Operands[0].Value;
			break;

		case scBranchOnError: {
			// -3 marks the end of an error handler; any other value becomes the scope's OnError,
			// where -1 turns handling off and -2 means resume at the next statement.
			int errorPos = (Integer) inOp.Operands[0].Value;

			// set on error pos to the index specified.
			if (errorPos == -3) // returning after On Error Statement
			{
				// Setting mCurrPos directly makes RunOps skip its increment and resume exactly at
				// the position pushed when the error happened; the parked handler is re-armed and
				// Err cleared.
				mCurrPos = getCurrentScope().ErrorPositionBefore.pop();
				getCurrentScope().OnError = getCurrentScope().TempOnError;
				mMDDError.Clear();
			} else
				getCurrentScope().OnError = errorPos;
		}
			break;

		// Labels are only branch targets and do nothing when executed.
		case scLabel:
			break;
		default:
			// An unknown opcode makes HandleOp return false, ending the RunOps loop.
			outError.argvalue = "unknown operation: " + inOp.OpCode;
			retVal = false;
			break;

		}
		return retVal;
	}

	public boolean HasFunction(String inFunction) {
		return mDocument.HasFunc(inFunction);
	}

	/**
	 * Plain call: the caller's break-on-ask and end-of-script flags are not restored and break
	 * stays effective.
	 */
	public final RunnerOperand CallFunction(String funcName,
			RunnerOperand[] args, int inCallingScriptLine) {
		return CallFunction(funcName, args, inCallingScriptLine, false, false);
	}

	public final RunnerOperand CallFunction(String funcName,
			RunnerOperand[] args, int inCallingScriptLine,
			boolean inRestoreState, boolean inIsInternalCall) {
		RunnerOperand retVal = null;

		// A user function runs in its own closure that remembers the caller's position and line
		// for stack traces.
		if (mDocument.HasFunc(funcName)) { // document includes a user-function
											// that can be called.
			DimFunction func = mDocument.FindFunc(funcName);

			mClosures.Push(new DimClosure(mCurrPos, funcName,
					inCallingScriptLine));

			// Parameters by convention are handled by variable assignment on
			// opcode level. Add them here
			if (func.Parameters != null && func.Parameters.length > 0) {
				// Arguments bind to parameters by position; extra arguments are dropped and
				// missing ones leave those parameters unbound.
				for (int i = 0; i < args.length && i < func.Parameters.length; i++)
					AddAssignableVariable(func.Parameters[i], args[i]);
			}

			// RunOps resets these two flags, so they are saved here and put back when
			// inRestoreState is set.
			boolean breakOnAsk = mBreakOnAsk; // save break on ask values
			boolean eos = mRunArgs.outEOS;

			// Lets the function body run even if a break was already on; the flag is cleared again
			// afterwards.
			if (inIsInternalCall)
				mInternalCall = true;
			// The body always starts at its first operation, with the function name as Func so a
			// stop inside it records which script to resume.
			RunOps(func, ExecutionInfo.CreateEmpty(funcName)); // Start from
																// the beginning
																// of the
																// function
			if (inIsInternalCall)
				mInternalCall = false;
			// Set them back (RunOps uses them)
			if (inRestoreState) {
				mBreakOnAsk = breakOnAsk;
				mRunArgs.outEOS = eos;
			}

			// retrieve return val and position
			DimClosure closure = mClosures.Pop();

			// Restoring the caller's position leaves mCurrPos equal to the position RunOps saw
			// before this opcode, so it steps on by one.
			mCurrPos = closure.getPosition();

			// The return value is the local variable named after the function, i.e. what the body
			// assigned to the function name; none gives null.
			RunnerVar functionReturn = closure.getVariables().get(funcName);

			if (functionReturn != null)
				retVal = functionReturn.getOp();
		} else
			// non user defined. perform call from global functions
			retVal = mGlobalFunctions.CallFunction(funcName, args);

		// Calls named "isstg", in any case, always return true, whatever the call itself returned.
		if (funcName.compareToIgnoreCase("isstg") == 0)
			retVal = new RunnerOperand(this, true);

		return retVal;
	}

	/**
	 * Skips user functions in the document, calling the global function table directly.
	 */
	public final RunnerOperand CallGlobalFunction(String inFuncName,
			RunnerOperand[] inArgs) {
		return mGlobalFunctions.CallFunction(inFuncName, inArgs);
	}

	private boolean PopAndCompare(eDimOpCode inOpCode) {

		// The right-hand operand is on top, so op2 is popped first.
		RunnerOperand op2 = mStack.pop();
		RunnerOperand op1 = mStack.pop();
		boolean retVal = false;
		boolean doNormalCompare = true;

		// Mark (A) when categories are involved the comparisons use
		// containment semantics instead of a scalar compare
		if (op2.getScriptable() != null && op1.getScriptable() != null) {
			IDimScriptable op1Base = op1.getScriptable().getBaseScriptable();
			IDimScriptable op2Base = op2.getScriptable().getBaseScriptable();

			// Containment semantics apply when the left side is categories, or a DVar compared
			// with categories; anything else compares as scalars.
			if (op1Base instanceof ScriptableDvar
					&& (op2Base instanceof ScriptableCategories))
				doNormalCompare = false;
			else if (op1Base instanceof ScriptableCategories)
				doNormalCompare = false;

			// Each operator maps to a category helper: = and <> use exact ContainsAll, >
			// DBLContainsAllAndAnother, >= non-exact ContainsAll, < DBLContainsSomeButNoOthers and
			// <= ContainsAny.
			if (!doNormalCompare) // Mark (A)
			{
				switch (inOpCode) {
				case scCmpEqual:
					retVal = this.mGlobalFunctions.ContainsAll(op1Base, op2Base,
							true);
					break;
				case scCmpNotEqual:
					retVal = !this.mGlobalFunctions.ContainsAll(op1Base,
							op2Base, true);
					break;
				case scCmpGtr:
					retVal = this.mGlobalFunctions.DBLContainsAllAndAnother(
							op1Base, op2Base);
					break;
				case scCmpGtrEqual:
					retVal = this.mGlobalFunctions.ContainsAll(op1Base, op2Base,
							false);
					break;
				case scCmpLess:
					retVal = this.mGlobalFunctions
							.DBLContainsSomeButNoOthers(op1Base, op2Base);
					break;
				case scCmpLessEqual:
					retVal = this.mGlobalFunctions.ContainsAny(op1Base, op2Base,
							true);
					break;
				}
			}
		}

		// Scalar comparisons test the sign of Compare; e.g. 3 > 2 gives a positive result and
		// true.
		if (doNormalCompare) {
			// a scalar type
			switch (inOpCode) {
			case scCmpEqual:
				retVal = op1.Compare(op2) == 0;
				break;
			case scCmpNotEqual:
				retVal = op1.Compare(op2) != 0;
				break;
			case scCmpGtr:
				retVal = op1.Compare(op2) > 0;
				break;
			case scCmpGtrEqual:
				retVal = op1.Compare(op2) >= 0;
				break;
			case scCmpLess:
				retVal = op1.Compare(op2) < 0;
				break;
			case scCmpLessEqual:
				retVal = op1.Compare(op2) <= 0;
				break;
			}
		}

		return retVal;
	}

	private RunnerOperand PopAndAct(DVar.eAction inAction) {
		RunnerOperand retVal;

		// the left hand operand performs the action with the right hand one
		RunnerOperand op1 = mStack.pop();

		// For binary actions the first pop is the right operand; e.g. "a - b" pushes a then b, so
		// op1 is b and the call is a.Act(Subtract, b).
		if (inAction != DVar.eAction.Negative) {
			RunnerOperand op2 = mStack.pop();

			retVal = op2.Act(this, inAction, op1);
		} else
			retVal = op1.Act(this, inAction, null);

		return retVal;
	}

	/**
	 * Adds to the questions already queued in this run rather than replacing them.
	 */
	public final void Ask(DimQuestion inQuestion) {
		Ask(inQuestion, false);
	}

	public final void Ask(DimQuestion inQuestion, boolean inOverride) {
		// The first Ask of a run, or a forced one, empties the current and asked lists; later asks
		// in the same run add to them, e.g. several questions of one page.
		if (!mBreakOnAsk || inOverride) {
			mCurrQuestions.clear();
			mCurrExeQuestions.clear();
			mAskedQuestions.clear();
			mBreakOnAsk = true;
			mHasSuperGrid = false;
		}

		// Hidden questions are not queued, and the break is recomputed from the list size, so a
		// run that asks only hidden questions keeps going.
		if (inQuestion.getIsVisible()) {
			mCurrQuestions.add(inQuestion);

			if (inQuestion.getExecuteQuestion() != null) {
				mCurrExeQuestions.add(inQuestion.getExecuteQuestion());
			}
		}

		// break on ask only if there are visible questions
		mBreakOnAsk = mCurrQuestions.size() > 0;

		// Reports the display unless the question was the last one asked or is a chapter intro;
		// mLastAsked itself is not changed here.
		if (mLastAsked != inQuestion
				&& (inQuestion.getExecuteQuestion() == null || !inQuestion
						.getExecuteQuestion().getIsChapterIntro()))
		{
			DoEmulatorMessage(String.format(
					"Displaying(%1$s) Inner Variable[%2$s]",
					mIsLastAskedShown ? "Show" : "Ask", inQuestion.getFullName()));
		}
	}

	/**
	 * Applies only to the questions recorded through AddAsked since the lists were last cleared.
	 */
	void UpdateTakeNullIntoAccountOverride(boolean inAllow) {

		// update the null override on all asked questions
		for (DimQuestion ques : this.mAskedQuestions)
			ques.setTakeNullIntoAccountOverride(inAllow);

	}

	public void AddAsked(DimQuestion dimQuestion) {
		this.mAskedQuestions.add(dimQuestion);
	}

	public Iterable<DimQuestion> GetAsked() {
		return mAskedQuestions;
	}

	/**
	 * Failures from the null-state tracker are reported as emulator messages instead of
	 * propagating.
	 */
	public void NotifyNullStateChange(int inIndex, boolean inIsNull) {
		try {
			mNullStates.NotifyNullStateChange(inIndex, inIsNull);
		} catch (Exception ex) {
			DoEmulatorMessage(String.format(
					"Exception in NotifyNullStateChange, Error[%1$s]",
					Utils.GetException(ex)));
		}

	}

}
