/*
 * Hosts a survey's user-logic JavaScript in the Rhino engine and answers the survey runtime by
 * calling functions defined in that script. Init files every handler record into per-kind lookup
 * tables, evaluates the script into the UserLogicImpl scope and runs JSDBLInitAllScript; every
 * other method relies on the scope and tables Init builds. Rule and snippet handlers are found by
 * kind and a string key, then called through CallFunctionFull, which enters a Rhino context,
 * resolves the function by name and reports missing functions or script errors to the survey.
 * Around each call the question, chapter or iteration position is set on the shared mImpl so
 * scripts can read it, and is restored or reset to -1 afterwards. Event hooks call optional global
 * functions by fixed names, and ConvertMasterImpl supplies the value conversions and comparisons
 * JSConvert uses between scripts and Java.
 */
package jaltadex.zenrimex.android;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.EnumFromInt;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.userlogic.SurveyQuestion;
import jaltadex.zenrimex.userlogic.impl.DependenciesImpl;
import jaltadex.zenrimex.userlogic.impl.DestinationOptionsImpl;
import jaltadex.zenrimex.userlogic.impl.HData;
import jaltadex.zenrimex.userlogic.impl.UserLogicContents;
import jaltadex.zenrimex.userlogic.impl.eHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.AttachmentSourceHeader;
import jaltadex.zenrimex.userlogic.interfaces.AttachmentSourceImpl;
import jaltadex.zenrimex.userlogic.interfaces.AttachmentSourceParams;
import jaltadex.zenrimex.userlogic.interfaces.CustomActionHeader;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.FileChangeTypes;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IDependencies;
import jaltadex.zenrimex.userlogic.interfaces.IDestinationOptions;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IListSourceItem;
import jaltadex.zenrimex.userlogic.interfaces.IMapCallback;
import jaltadex.zenrimex.userlogic.interfaces.IQCQuestionsCounts;
import jaltadex.zenrimex.userlogic.interfaces.IQCSurveyFlags;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceHeader;
import jaltadex.zenrimex.userlogic.interfaces.ListSourceImpl;
import jaltadex.zenrimex.userlogic.interfaces.OnAnswerChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.OnPreparePageParams;
import jaltadex.zenrimex.userlogic.interfaces.OnSignalStrengthChangedParams;
import jaltadex.zenrimex.userlogic.interfaces.RenderGridParams;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;
import jaltadex.zenrimex.userlogic.interfaces.STGListItem;
import jaltadex.zenrimex.userlogic.interfaces.UserSelectionOptions;
import jaltadex.zenrimex.userlogic.interfaces.eChapterDependencyType;
import jaltadex.zenrimex.userlogic.interfaces.eChapterHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.eEnterChapterResult;
import jaltadex.zenrimex.userlogic.interfaces.eEnterQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.eJumpQuestionResult;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionDependencyType;
import jaltadex.zenrimex.userlogic.interfaces.eQuestionHandlerType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedActionType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaFilledResult;
import jaltadex.zenrimex.userlogic.interfaces.eSnippetType;
import jaltadex.zenrimex.userlogic.interfaces.eUploadOfStoppedInterviewStatus;

import java.io.FileReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContinuationPending;
import org.mozilla.javascript.ExtendedStackOverflowError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * One instance owns one script scope; the three handler tables are assigned only in Init and only
 * read afterwards, so Init must succeed before any handler or hook method is used.
 */
public class JSUserLogic implements IUserLogic
{

	/**
	 * Every handler record from the survey contents, in list order; Init calls Fix on each one and
	 * files it into exactly one of the three tables below.
	 */
	ArrayList<HData> mDatas;
	/**
	 * One map per question handler kind, indexed by the kind's ordinal, each mapping a record's
	 * Key to the record; lookups use a question index in decimal text, or the fixed key -1977 for
	 * the general jump rule.
	 */
	private HashMap<String, HData>[] mQuestionTable;
	/**
	 * One map per chapter handler kind, indexed by ordinal and keyed by the chapter ID in decimal
	 * text.
	 */
	private HashMap<String, HData>[] mChapterTable;
	/**
	 * One map per snippet kind (bucket, text replacement, list source, attachment source, custom
	 * action and others), keyed by the snippet's ID text.
	 */
	private HashMap<String, HData>[] mCodeSnippetsTable;
/**
 * Receives script error reports; it may be null, and every reporting site in this class checks for
 * that before calling it.
 */
IUserLogicSurveyInterface mSurvey;
/**
 * The script's global scope and the object scripts call back into; it also carries the current
 * question, chapter and iteration position that handler methods set before a call and put back
 * afterwards.
 */
UserLogicImpl mImpl;
	/**
	 * Returns true when the script was evaluated; on any load failure it returns false with a
	 * user-facing message in outError. The tables are built before the script runs, so they are
	 * filled even when evaluation fails. A missing or failing JSDBLInitAllScript is only logged
	 * and does not make Init return false.
	 */
	public boolean Init(IUserLogicSurveyInterface inSurvey, UserLogicContents inULContents, RefObject<String> outError)
	{
		mDatas = inULContents.Items;
		// Sized by the ordinal of the eqhtLast sentinel, so there is one map for each kind that
		// precedes it; the same pattern is used for chapters and snippets below.
		mQuestionTable = new HashMap[eQuestionHandlerType.eqhtLast.ordinal()];
		int i;
		for (i = 0; i < eQuestionHandlerType.eqhtLast.ordinal(); i++)
		{
			mQuestionTable[i] = new HashMap<String, HData>();
		}
		mChapterTable = new HashMap[eChapterHandlerType.echtLast.ordinal()];
		for (i = 0; i < eChapterHandlerType.echtLast.ordinal(); i++)
		{
			mChapterTable[i] = new HashMap<String, HData>();
		}
		mCodeSnippetsTable = new HashMap[eSnippetType.estLast.ordinal()];
		for (i = 0; i < eSnippetType.estLast.ordinal(); i++)
		{
			mCodeSnippetsTable[i] = new HashMap<String, HData>();
		}

		// Filing happens in list order, so if two records share a subkind and Key the later one
		// replaces the earlier in its map.
		for (HData data : mDatas)
		{
			// Fix runs before HTp, the subkind and Key are read, so the values used for filing are
			// the fixed ones.
			data.Fix();
			// Only the question, chapter and snippet kinds are filed; a record of any other
			// handler kind is left out of every table and can never be found by GetHandlerData.
			switch (data.HTp)
			{
			case ehtQuestion:
				mQuestionTable[data.QTp.ordinal()].put(data.Key, data);
				break;
			case ehtChapter:
				mChapterTable[data.CTp.ordinal()].put(data.Key, data);
				break;
			case ehtSnippet:
				mCodeSnippetsTable[data.STp.ordinal()].put(data.Key, data);
				break;
			}
		}

		mSurvey = inSurvey;
		// Cleared up front so a successful Init hands back empty text rather than the caller's
		// previous value.
		outError.argvalue = "";


		try
		{
			// Associates a Rhino context with the current thread for evaluation and the
			// initialization call; the Context.exit at the end of the method releases it.
			Context cx = Context.enter();
			// Level -1 makes Rhino interpret instead of compiling to bytecode, which Rhino's
			// continuation support requires; NavSurvey relies on this when suspending and resuming
			// dbl_NavSurvey.
			cx.setOptimizationLevel(-1);
			// Installs the converter before any script code runs, so conversions during evaluation
			// already go through ConvertMasterImpl.
			JSConvert.SetConvertMaster(ConvertMasterImpl.Instance());

			// The scope object is created and bound to the survey before initStandardObjects makes
			// it the global scope and MyDefineAll exposes its methods to scripts.
			mImpl = new UserLogicImpl();
			mImpl.Init(mSurvey);

			// Initialize the standard objects (Object, Function, etc.)
			// This must be done before scripts can be executed. Returns
			// a scope object that we use in later calls.
			cx.initStandardObjects(mImpl);

			// define our object's methods, so they can be called from
			// JS

			mImpl.MyDefineAll(UserLogicImpl.class, 2);

			if (inULContents.SourceFile != null)
			{
				FileReader reader = new FileReader(inULContents.SourceFile);
				cx.evaluateReader(mImpl, reader, "ulscript", 1, null);
				reader.close();

			} else
			{
				cx.evaluateString(mImpl, inULContents.Source, "ulscript", 1, null);

			}

			// release original and converted sources
			inULContents.Source = null;
			// Both source fields are cleared after evaluation, so the contents object no longer
			// holds the script text once its functions live in the scope.
			inULContents.SourceFile = null;


			// found may start as null because CallFunctionFull sets it to false before any lookup,
			// so the unboxing test below never sees null.
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);
			// Called as required and with any arity; because mSurvey is already set, a missing
			// function is reported to the survey as a script error as well as being logged below.
			CallFunctionFull("JSDBLInitAllScript", false, false, found, hadException);
			if (found.argvalue) {
				Logger.AddTrace("JSDBLInitAllScript ran successfully");
			} else {
				Logger.LogError("Could not run JSDBLInitAllScript");
			}
		}
		catch (ExtendedStackOverflowError ee)
		{
			// LastMethod from the error is embedded in the message so the user sees which script
			// method was running when the stack overflowed.
			Logger.LogException("JSUserLogic::Init", ee);
			outError.argvalue = String.format("Could not load survey: It seems there might be an issue with the script code at [%1$s]. Please contact the scripter or Fabrikam support to resolve the issue.",
					ee.LastMethod);
			return false;
		}
		catch (StackOverflowError ee)
		{
			Logger.LogException("JSUserLogic::Init(SOE)", ee);
			outError.argvalue = "(SOE) Could not load survey: It seems there might be an issue with the script code. Please contact the scripter or Fabrikam support to resolve the issue.";
			return false;
		}
		catch (Exception e)
		{
			Logger.LogException("JSUserLogic::Init", e);
			outError.argvalue = "(General) Could not load survey: It seems there might be an issue with the script code. Please contact the scripter or Fabrikam support to resolve the issue." + e.getMessage();
			return false;
		}
		Context.exit();
		return true;
	}

	/**
	 * Returns the record filed under inKey in the table for inType, choosing the map by
	 * inSubHandler's ordinal. inSubHandler must belong to the matching enum family
	 * (eQuestionHandlerType, eChapterHandlerType or eSnippetType). Returns null when nothing is
	 * filed under that key or the kind is none of the three.
	 */
	private HData GetHandlerData(eHandlerType inType, Enum inSubHandler, String inKey)
	{
		HData retVal = null;
		switch (inType)
		{
		case ehtQuestion:
			retVal = mQuestionTable[inSubHandler.ordinal()].get(inKey);
			break;
		case ehtChapter:
			retVal = mChapterTable[inSubHandler.ordinal()].get(inKey);
			break;
		case ehtSnippet:
			retVal = mCodeSnippetsTable[inSubHandler.ordinal()].get(inKey);
			break;
		}
		return retVal;
	}

	/**
	 * Lets a caller keep one context entered across several calls and hand it to CalcBucket; each
	 * call must be paired with ContextExit on the same thread.
	 */
	public Object ContextEnter()
	{
		return Context.enter();
	}

	/**
	 * The argument is not read; Context.exit releases the context most recently entered on the
	 * current thread.
	 */
	public void ContextExit(Object inCX)
	{
		Context.exit();
	}

	/**
	 * True only when the name resolves in the script scope to a callable Function; an absent name
	 * or a variable of another type gives false.
	 */
	public boolean HasFunction(String inName)
	{
		Context.enter();
		
		Object fObj = mImpl.get(inName, mImpl);
		boolean retVal = fObj instanceof Function;
		Context.exit();
		return retVal;

	}
	/**
	 * Ignores arity and does not report found or exception status; returns the script's raw
	 * result, or null when the function is missing or fails.
	 */
	public Object CallFunction(String inFunction, boolean inIsOptional, Object... params)
	{
		return CallFunctionFull(inFunction, inIsOptional, false, null, null, params);
	}
	/**
	 * Resolves inFunction in the script scope and calls it with mImpl as both scope and this.
	 * Errors and exceptions are caught here, logged and reported, so callers get null and
	 * outHadException true instead of a throw. outWasFound becomes true only after the call
	 * returns normally, so a function that exists but throws leaves it false and callers that test
	 * it will go on to their fallback signatures.
	 */
	public Object CallFunctionFull(String inFunction, boolean inIsOptional, boolean inMatchParamCount, RefObject<Boolean> outWasFound, RefObject<Boolean> outHadException, Object... params)
	{
		Object o = null;
		// Both outputs are reset first so whatever the caller put in them, including null, never
		// survives.
		if (outWasFound != null) outWasFound.argvalue = false;
		if (outHadException != null) outHadException.argvalue = false;
		try
		{
			Context cx = Context.enter();
			// Identify the object's method to call, using the standard
			// "in scope" evaluation scheme.
			Object fObj = mImpl.get(inFunction, mImpl);
			// Rejected when the name is not a Function, or when arity matching is on and it is a
			// script-defined NativeFunction whose declared parameter count differs from
			// params.length. Example: function f(a, b) called with three params and
			// inMatchParamCount true is treated as not found; with inMatchParamCount false it is
			// called.
			if (!(fObj instanceof Function && (inMatchParamCount == false || !(fObj instanceof NativeFunction) || ((NativeFunction)fObj).getArity() == params.length)))
			{
				// Optional functions that are missing only reach the debug trace; required ones
				// become script errors when a survey is attached, and are traced otherwise.
				if (inIsOptional)
				{
					Logger.AddDebugTrace(String.format("ULFunction %s is not found", inFunction));
				} else if (mSurvey != null)
				{
					mSurvey.ReportScriptError(String.format("ULFunction %s is not found", inFunction));
				} else
				{
					Logger.AddDebugTrace(String.format("ULFunction %s is not found", inFunction));
				}
			}
			else
			{
				Function f = (Function) fObj;
				Logger.AddDebugTrace("ULCall START: %s", inFunction);
				// The result is returned unconverted, so callers receive Rhino values such as
				// numbers, Boolean, Undefined or wrapped Java objects and convert them themselves.
				o = f.call(cx, mImpl, mImpl, params);
				Logger.AddDebugTrace("ULCall END: %s", inFunction);
				
				if (outWasFound != null) outWasFound.argvalue = true;

			}
		}
		catch (Error err)
		{
			// Java Errors such as a StackOverflowError from runaway script recursion are caught as
			// well, so they reach the survey as script errors rather than the caller.
			Logger.LogException("ULCallFunction::" + inFunction, err);
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError(String.format("Error in function: %s [%s]", inFunction, Utils.GetException(err)));
			}
			if (outHadException != null) outHadException.argvalue = true;
		}
		catch (Exception ex)
		{
			// Script exceptions are not written to the Java log; instead their script stack trace
			// is appended to the reported message so the location inside the script is visible.
			if (!(ex instanceof org.mozilla.javascript.RhinoException)) {
				Logger.LogException("ULCallFunction::" + inFunction, ex);
			}
			if (mSurvey != null)
			{
				String message = Utils.GetExceptionMessage(ex);
				if (ex instanceof org.mozilla.javascript.RhinoException) {
					message += "\r\n" + ((org.mozilla.javascript.RhinoException)ex).getScriptStackTrace();
				}
				mSurvey.ReportScriptError(String.format("Error in function: %s [%s]", inFunction, message));
			}
			if (outHadException != null) outHadException.argvalue = true;
		}
		
		// Reached after a normal return and after either catch, balancing the enter at the top of
		// the try.
		Context.exit();
		return o;
	}
	/**
	 * Runs on a context the caller already entered, so it neither enters nor exits one and ignores
	 * arity. Only Exceptions are caught, and those are logged but not reported to the survey;
	 * Errors propagate to the caller.
	 */
	public Object CallFunctionWithContext(Context inCX, String inFunction, boolean inIsOptional, Object... params)
	{
		Object retVal = null;
		try
		{
			// Identify the object's method to call, using the standard
			// "in scope" evaluation scheme.
			Object fObj = mImpl.get(inFunction, mImpl);
			if (!(fObj instanceof Function))
			{
				if (inIsOptional)
				{
					Logger.AddDebugTrace(String.format("ULFunction %s is not found", inFunction));
				} else if (mSurvey != null)
				{
					mSurvey.ReportScriptError(String.format("ULFunction %s is not found", inFunction));
				} else
				{
					Logger.AddDebugTrace(String.format("ULFunction %s is not found", inFunction));
				}
			}
			else
			{

				Function f = (Function) fObj;
				Object o = f.call(inCX, mImpl, mImpl, params);
				retVal = o;
			}
		}
		catch (Exception ex)

		{
			Logger.LogException("ULCallFunction::" + inFunction, ex);

		}

		return retVal;
	}

	/**
	 * StartSurvey is called as a required function, so its absence is reported through
	 * CallFunctionFull rather than thrown.
	 */
	public void StartSurvey()
	{
		try
		{
			CallFunction("StartSurvey", false);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Runs dbl_NavSurvey as a resumable coroutine with Rhino continuations. Pass null to start it,
	 * or the ContinuationPending returned earlier to resume it. Returns the new pending
	 * continuation when the script suspends again, or null once the function runs to completion.
	 */
	public Object NavSurvey(Object inCurr)
	{
		ContinuationPending retVal = null;

		// get static context for this call
		Context cx = Context.enter();
		Function f = (Function) mImpl.get("dbl_NavSurvey", mImpl);
		// Continuations can only be captured in interpreted mode, so this context is also set to
		// level -1.
		cx.setOptimizationLevel(-1);

		try
		{
			if (inCurr == null)
			{
				cx.callFunctionWithContinuations(f, mImpl, new Object[] {});
			}
			else
			{
				// inCurr must be a ContinuationPending returned earlier by this method, and its
				// application state must be an Integer; that value becomes the result of the
				// suspended call inside the script when it resumes.
				Integer saved = (Integer) ((ContinuationPending) inCurr).getApplicationState();
				cx.resumeContinuation(((ContinuationPending) inCurr).getContinuation(), mImpl, saved);
			}
		}
		catch (ContinuationPending pending)
		{
			// A suspension arrives as a thrown ContinuationPending; catching and returning it is
			// how the caller obtains the state needed to resume.
			retVal = pending;

		}
		Context.exit();

		return retVal;
	}

	/**
	 * Runs the question's entrance rule with the position set to inQuestionIdx. Returns
	 * eeqrNotImpl when no rule exists or the script returned null (missing or failed); otherwise
	 * eeqrEnter for true and eeqrSkip for false. outError is not written by this method.
	 */
	public eEnterQuestionResult EnterQuestion(int inQuestionIdx, RefObject<String> outError)
	{
		HData handler = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtEntranceRule, Integer.toString(inQuestionIdx));
		eEnterQuestionResult retVal = eEnterQuestionResult.eeqrNotImpl;
		if (handler != null)
		{
			// The previous index is saved so the caller's position is back in place once the rule
			// has run.
			int questionIdxRollback = mImpl.GetQuesIdx();
			try
			{
				mImpl.SetQuesIdx(inQuestionIdx);
				Object result = CallFunction(handler.Name, false);
				if (result != null)
				{
					// A non-Boolean result throws ClassCastException, which the empty catch
					// absorbs, leaving eeqrNotImpl.
					if ((Boolean) result)
					{
						retVal = eEnterQuestionResult.eeqrEnter;
					}
					else
					{
						retVal = eEnterQuestionResult.eeqrSkip;
					}
				}
			}
			catch (Exception ex)
			{
			}
			// Restoring after the catch puts the position back whether or not the rule failed.
			mImpl.SetQuesIdx(questionIdxRollback);
		}
		return retVal;

	}

	// / <summary>
	// / Get the Variables that are used within a a specific question condition
	// / </summary>
	public IDependencies GetQuestionDependencies(int inQuestionIdx, eQuestionDependencyType inType)
	{
		IDependencies retVal = null;
		eQuestionHandlerType handlerType = eQuestionHandlerType.eqhtLast;
		// Each dependency kind selects the handler table of the same rule; the record's QDep and
		// CDep lists are wrapped as the result.
		switch (inType)
		{
		case eqdtEntrance:
			handlerType = eQuestionHandlerType.eqhtEntranceRule;
			break;
		case eqdtJump:
			handlerType = eQuestionHandlerType.eqhtJumpingRule;
			break;
		case eqdtValidation:
			handlerType = eQuestionHandlerType.eqhtValidationRule;
			break;
		case eqdtExpression:
			handlerType = eQuestionHandlerType.eqhtExpression;
			break;
		case eqdtStart:
			handlerType = eQuestionHandlerType.eqhtStart;
			break;
		case eqdtEnd:
			handlerType = eQuestionHandlerType.eqhtEnd;
			break;
		}

		// Null when the question has no handler of the selected kind.
		HData data = GetHandlerData(eHandlerType.ehtQuestion, handlerType, Integer.toString(inQuestionIdx));
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}

		return retVal;
	}

	// / <summary>
	// / General Jump rules
	// / </summary>
	// / <param name="inQuestionIdx">The last question entered</param>
	// / <param name="outIdx">The destination question</param>
	// / <param name="outError">Runtime error, if occured</param>
	// / <returns>The specific destination or quota filled action</returns>
	public eJumpQuestionResult JumpQuestion(int inQuestionIdx, RefObject<Integer> outIdx, RefObject<String> outError)
	{
		eJumpQuestionResult retVal = eJumpQuestionResult.ejqrNone;
		boolean done = false;
		// The general jump rule is filed under the fixed key -1977 and is tried first; when it
		// yields a destination, the question's own rule is not consulted.
		HData handler = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtJumpingRule, Integer.toString(-1977));
		if (handler != null)
		{
			int questionIdxRollback = this.mImpl.GetQuesIdx();
			try
			{
				// The script fills the holder's fields; they start at Java's 0, so a script that
				// sets nothing yields forValue(0) and destination 0.
				JumpRetVal ioJump = new JumpRetVal();
				mImpl.SetQuesIdx(inQuestionIdx);
				RefObject<Boolean> wasFound = new RefObject<Boolean>(false);
				RefObject<Boolean> hadException = new RefObject<Boolean>(false);
				CallFunctionFull(handler.Name, false, false, wasFound, hadException, ioJump);
				retVal = eJumpQuestionResult.forValue(ioJump.retVal);
				// A general rule that threw is ignored entirely: the result is forced to ejqrNone,
				// outError explains why, and the per-question rule runs next.
				if (hadException.argvalue == false)
				{
					if (retVal != eJumpQuestionResult.ejqrNone)
					{
						// Example of the conversion below: a general rule outIdx of 5 ends as 4,
						// while 0 or a negative value ends as -1.
						outIdx.argvalue = ioJump.outIdx;
						// need to compensate for the external indexing of
						// questions; make them zero based;
						outIdx.argvalue = (outIdx.argvalue > 0 ? outIdx.argvalue - 1 : -1);
						done = true;
					}
				} else {
					retVal = eJumpQuestionResult.ejqrNone;
					outError.argvalue = "General jump rules was ignored becuase there was an exception in it's script";
				}
			}
			catch (Exception ex)
			{
				outError.argvalue = String.format("General jump rules error[%1$s]", ex);

			}
			mImpl.SetQuesIdx(questionIdxRollback);
		}

		// Reached when there is no general rule, it chose ejqrNone, it threw inside the script, or
		// the Java side threw.
		if (!done)
		{
			handler = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtJumpingRule, Integer.toString(inQuestionIdx));
			if (handler != null)
			{
				int questionIdxRollback = this.mImpl.GetQuesIdx();
				try
				{
					JumpRetVal ioJump = new JumpRetVal();
					mImpl.SetQuesIdx(inQuestionIdx);
					// Goes through CallFunction, so script failures are reported but not detected
					// here; whatever the holder contains afterwards is used, and its outIdx is
					// passed on without the one-based to zero-based shift applied to the general
					// rule.
					CallFunction(handler.Name, false, ioJump);
					retVal = eJumpQuestionResult.forValue(ioJump.retVal);
					if (retVal != eJumpQuestionResult.ejqrNone)
					{
						outIdx.argvalue = ioJump.outIdx;
					}
				}
				catch (Exception ex)
				{
					outError.argvalue = String.format("Jump rules error[%1$s]", ex);

				}
				mImpl.SetQuesIdx(questionIdxRollback);
			}
		}

		return retVal;
	}

	// / <summary>
	// / Destination options to a jump rule on a specific question
	// / </summary>
	// / <param name="inQuestionIdx">The question to get the destinations</param>
	// / <returns>The possible destinations (options)</returns>
	public IDestinationOptions GetJumpOptions(int inQuestionIdx)
	{
		// Reads the stored destination lists QJmp, CJmp and OJmp without running any script; null
		// when the question has no jump rule.
		IDestinationOptions retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtJumpingRule, Integer.toString(inQuestionIdx));
		if (data != null)
		{
			retVal = new DestinationOptionsImpl(data.QJmp, data.CJmp, data.OJmp);
		}
		return retVal;
	}

	// / <summary>
	// / Validation rules
	// / </summary>
	// / <param name="inQuestionIdx">The last question entered</param>
	// / <param name="outID">The resulting error code</param>
	// / <param name="outMessage">The resulting error message</param>
	// / <returns>True : if not failed; False : if validation error</returns>
	public boolean ValidateQuestion(int inQuestionIdx, RefObject<Integer> outID, RefObject<String> outMessage)
	{
		// These defaults mean valid, ID -1 and empty message, and stand when there is no rule or
		// the rule passes.
		outID.argvalue = -1;
		outMessage.argvalue = "";
		boolean retVal = true;
		HData handler = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtValidationRule, Integer.toString(inQuestionIdx));
		if (handler != null)
		{
			int questionIdxRollback = this.mImpl.GetQuesIdx();
			try
			{
				ValidateRetVal ioValidate = new ValidateRetVal();
				mImpl.SetQuesIdx(inQuestionIdx);
				CallFunction(handler.Name, false, ioValidate);
				// If the script never assigns retVal (including a missing or failing function,
				// which CallFunction absorbs), Java's default false makes this a failure with
				// outID 0 and a null message.
				retVal = ioValidate.retVal;
				if (retVal == false)
				{
					outID.argvalue = ioValidate.outID;
					outMessage.argvalue = ioValidate.outMessage;
				}
			}
			catch (RuntimeException ex)
			{
			}
			mImpl.SetQuesIdx(questionIdxRollback);
		}

		return retVal;
	}

	// / <summary>
	// / Calculates a question expression/ piping rule, returning a text
	// replacement
	// / </summary>
	// / <param name="inQuestionIdx">the question to calc the expression for</param>
	// / <param name="outSuccessful">success = true, fail= false</param>
	// / <param name="outError">error message if success= false</param>
	// / <returns>The result of the expression</returns>
	public DVar CalcQuestionExpression(int inQuestionIdx, RefObject<Boolean> outSuccessful, RefObject<String> outError)
	{
		DVar retVal = null;
		outSuccessful.argvalue = true;
		outError.argvalue = "";
		// The index is switched before the lookup, so it is restored on every path, including when
		// no expression exists.
		int questionIdxRollback = mImpl.GetQuesIdx();
		mImpl.SetQuesIdx(inQuestionIdx);
		try
		{
			HData data = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtExpression, Integer.toString(inQuestionIdx));
			if (data != null)
			{
				Object o = CallFunction(data.Name, false);
				if (o != null)
				{
					// Wrapped Java objects are unwrapped so DVar receives the underlying Java
					// value rather than the Rhino wrapper.
					if (o instanceof NativeJavaObject)
					{
						NativeJavaObject cType = ((NativeJavaObject) o);
						retVal = DVar.Create(cType.unwrap());
					}
					else
					{
						retVal = DVar.Create(o);
					}
				}
			}
		}
		catch (RuntimeException ex)
		{

			// Only exceptions escaping CallFunction or DVar.Create land here, since script errors
			// are caught inside CallFunctionFull; outSuccessful then becomes false.
			outError.argvalue = ex.toString();
			outSuccessful.argvalue = false;
		}
		mImpl.SetQuesIdx(questionIdxRollback);

		// Never returns null: a missing handler or a null result yields an empty DVar.
		if (retVal == null)
		{
			retVal = DVar.Create();
		}
		return retVal;
	}

	// / <summary>
	// / The action to run on a questions entering
	// / </summary>
	// / <param name="inQuestionIdx">the question entered</param>
	// / <param name="outError">error message if not null or empty</param>
	public void StartQuestion(int inQuestionIdx, RefObject<String> outError)
	{
		// Script errors do not appear in outError; CallFunctionFull reports them to the survey, so
		// outError only carries Java-side runtime exceptions.
		outError.argvalue = "";
		int questionIdxRollback = this.mImpl.GetQuesIdx();
		mImpl.SetQuesIdx(inQuestionIdx);
		try
		{
			HData data = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtStart, Integer.toString(inQuestionIdx));
			if (data != null)
			{
				CallFunction(data.Name, false);
			}
		}
		catch (RuntimeException ex)
		{
			outError.argvalue = ex.toString();
		}
		mImpl.SetQuesIdx(questionIdxRollback);
	}

	// / <summary>
	// / The action to run on a questions exiting
	// / </summary>
	// / <param name="inQuestionIdx">the question entered</param>
	// / <param name="outError">error message if not null or empty</param>
	public void EndQuestion(int inQuestionIdx, RefObject<String> outError)
	{
		// Same contract as StartQuestion but for the eqhtEnd handler; the debug traces around the
		// call bracket it by question index.
		outError.argvalue = "";
		int questionIdxRollback = this.mImpl.GetQuesIdx();
		mImpl.SetQuesIdx(inQuestionIdx);
		try
		{
			HData data = GetHandlerData(eHandlerType.ehtQuestion, eQuestionHandlerType.eqhtEnd, Integer.toString(inQuestionIdx));
			if (data != null)
			{
				Logger.AddDebugTrace("EndQuestion start - " + Integer.toString(inQuestionIdx));
				CallFunction(data.Name, false);
				Logger.AddDebugTrace("EndQuestion end - " + Integer.toString(inQuestionIdx));

			}
		}
		catch (RuntimeException ex)
		{
			outError.argvalue = ex.toString();
		}
		mImpl.SetQuesIdx(questionIdxRollback);
	}

	// / <summary>
	// / The code snippet to run on a quota - to return the proper bucket
	// / </summary>
	// / <param name="inCX">The invoking context, or null to enter a new one</param>
	// / <param name="inBucketID">The bucket of the quota</param>
	// / <returns>The bucket of the quota cell, or -1 to abort</returns>
	public int CalcBucket(Object inCX, int inBucketID)
	{
		// -1 is returned when no bucket snippet has this ID, the script returns null, or its
		// result does not come back as a non-null integer DVar.
		int retVal = -1;
		try
		{
			HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estBucket, Integer.toString(inBucketID));
			if (data != null)
			{
				Object o;
				// A caller already holding a context from ContextEnter passes it so the call runs
				// inside it; null makes CallFunction enter and exit its own.
				if (inCX == null)
					o = CallFunction(data.Name, false, inBucketID);
				else
					o = CallFunctionWithContext((Context) inCX, data.Name, false, inBucketID);
				if (o != null)
				{
					DVar d = DVar.Create(o);
					if (d != null)
					{
						// A result that is not an integer DVar either yields null here or throws
						// on the cast; both leave -1.
						DVarInt di = (DVarInt) d.GetAsType(DVar.eVT.Int);
						if (di != null)
						{
							retVal = (Integer) di.getValue();
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.toString();
		}
		return retVal;
	}

	public final int[] GetBuckets()
	{
		// Lists every bucket snippet ID by parsing the table keys; order follows HashMap iteration
		// and is unsorted, and a non-decimal key makes parseInt throw.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String key : mCodeSnippetsTable[eSnippetType.estBucket.getValue()].keySet())
		{
			list.add(Integer.parseInt(key));
		}
		return Utils.ToIntArray(list);
	}

	// / <summary>
	// / Get the Variables that are used in the quota bucket snippet's condition
	// / </summary>
	// / <param name="inBucketID">The bucket ID to get the variables for</param>
	// / <returns>The used variables</returns>
	public final IDependencies GetBucketDependencies(int inBucketID)
	{
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estBucket, new Integer(inBucketID).toString());
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}

		return retVal;
	}

	// / <summary>
	// / Get the Variables that are used within a text replacement code snippet
	// / </summary>
	// / <returns>The used variables</returns>
	public final IDependencies GetTextReplacementDependencies(String inTextReplacemnetID)
	{
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estTextReplacement, inTextReplacemnetID);
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}

		return retVal;
	}

	// / <summary>
	// / Call the code snippet to get the text replacement
	// / </summary>
	public final String GetTextReplacement(String inTextReplacemnetID, int inIteratorIdx)
	{
		// Empty text is the result when no snippet has this ID; a null script result (missing or
		// failing function) throws on toString, which the catch absorbs, so that case also yields
		// empty text.
		String retVal = "";
		try
		{
			HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estTextReplacement, inTextReplacemnetID);
			if (data != null)
			{
				retVal = CallFunction(data.Name, false, inIteratorIdx).toString();
			
			}
		}
		catch (RuntimeException ex)
		{
			ex.toString();
		}
		return retVal;
	}

	// / <summary>
	// / Get the Variables that are used within a chapter's entrance rule
	// / </summary>
	public final IDependencies GetChapterDependencies(int inChapterID, eChapterDependencyType inType)
	{
		// inType is not read; the entrance rule's dependencies are returned for every dependency
		// type.
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtEntranceRule, new Integer(inChapterID).toString());
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}
		return retVal;
	}

	/**
	 * Runs the chapter entrance rule with the chapter ID published on mImpl; eecrNotImpl when no
	 * rule exists. A null or non-Boolean result throws while being unboxed, the exception text
	 * goes to outError, and the result stays eecrNotImpl.
	 */
	public final eEnterChapterResult EnterChapter(int inChapterID, RefObject<String> outError)
	{
		outError.argvalue = "";
		eEnterChapterResult retVal = eEnterChapterResult.eecrNotImpl;
		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtEntranceRule, new Integer(inChapterID).toString());
		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				boolean enter = (Boolean)CallFunction(handler.Name, false);
				if (enter)
				{
					retVal = eEnterChapterResult.eecrEnter;
				}
				else
				{
					retVal = eEnterChapterResult.eecrSkip;
				}
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			// The chapter ID is reset to -1 rather than restored to its earlier value.
			mImpl.SetChapterID(-1);
		}

		return retVal;

	}

	/**
	 * Publishes chapter and iteration before calling the start handler, then resets both to -1;
	 * script errors are reported by CallFunctionFull, and only Java runtime exceptions reach
	 * outError.
	 */
	public final void StartChapter(int inChapterID, int inIterationID, RefObject<String> outError)
	{
		outError.argvalue = "";

		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtStart, new Integer(inChapterID).toString());

		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationID);
				CallFunction(handler.Name, false);
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}

	}
	/**
	 * Same sequence as StartChapter for the echtEnd handler.
	 */
	public final void EndChapter(int inChapterID, int inIterationID, RefObject<String> outError)
	{
		outError.argvalue = "";

		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtEnd, new Integer(inChapterID).toString());

		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationID);

				CallFunction(handler.Name, false);
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}

	}
	/**
	 * Same sequence for the start-of-iteration handler, with inIterationIndex as the published
	 * iteration.
	 */
	public final void IterationStartScript(int inChapterID, int inIterationIndex, RefObject<String> outError)
	{
		outError.argvalue = "";

		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtStartIteration, new Integer(inChapterID).toString());

		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationIndex);
				CallFunction(handler.Name, false);
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}

	}
	/**
	 * Same sequence for the end-of-iteration handler.
	 */
	public final void IterationEndScript(int inChapterID, int inIterationIndex, RefObject<String> outError)
	{
		outError.argvalue = "";

		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtEndIteration, new Integer(inChapterID).toString());

		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationIndex);
				CallFunction(handler.Name, false);
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}

	}

	/**
	 * Defaults to false, keeping the iteration going, when no handler exists or its result cannot
	 * be unboxed to Boolean; in the latter case outError holds the exception text.
	 */
	public final boolean BreakIteration(int inChapterID, int inIterationIndex, RefObject<String> outError)
	{
		outError.argvalue = "";
		boolean retVal = false;
		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtBreakIteration, new Integer(inChapterID).toString());
		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationIndex);
				boolean enter = (Boolean)CallFunction(handler.Name, false);
				retVal = enter;
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}

		return retVal;
	}

	/**
	 * Defaults to true, so the iteration is entered when no handler exists or its result cannot be
	 * unboxed to Boolean.
	 */
	public final boolean EnterIteration(int inChapterID, int inIterationIndex, RefObject<String> outError)
	{
		outError.argvalue = "";
		boolean retVal = true;
		HData handler = GetHandlerData(eHandlerType.ehtChapter, eChapterHandlerType.echtEnterIteration, new Integer(inChapterID).toString());
		if (handler != null)
		{
			try
			{
				mImpl.SetChapterID(inChapterID);
				mImpl.SetIterationID(inIterationIndex);
				boolean enter = (Boolean)CallFunction(handler.Name, false);
				retVal = enter;
			}
			catch (RuntimeException ex)
			{
				outError.argvalue = ex.toString();
			}
			mImpl.SetChapterID(-1);
			mImpl.SetIterationID(-1);
		}
		return retVal;
	}

	// / <summary>
	// / Get the Variables that are used within a a list model's string
	// / </summary>
	// / <param name="inListSourceID">The user specified ID set on the snippet
	// configuration dialog at designer</param>
	// / <returns>The used variables</returns>
	public final IDependencies GetListSourceDependencies(int inListSourceID)
	{
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estListSource, new Integer(inListSourceID).toString());
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}

		return retVal;
	}

	// / <summary>
	// / Fill in a List Source snippet, to be used for list questions, grids
	// and other.
	// / </summary>
	// / <param name="inListSourceID"> the ID of the Source</param>
	// / <param name="inQuestionIdx">The question which will use the List</param>
	// / <returns>Array of List Source items</returns>
	public STGListItem[] GetListSource(int inListSourceID, int inQuestionIdx)
	{
		// The snippet fills the ListSourceImpl passed as its single argument, and that collector's
		// items are returned. Because CallFunction absorbs script errors, a script failing partway
		// still returns whatever items it added; null comes only when no snippet exists or the
		// Java side threw.
		STGListItem[] retVal = null;
		HData handler = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estListSource, Integer.toString(inListSourceID));
		if (handler != null)
		{
			int questionIdxRollback = this.mImpl.GetQuesIdx();
			try
			{
				mImpl.SetQuesIdx(inQuestionIdx);
				ListSourceImpl impl = new ListSourceImpl();
				CallFunction(handler.Name, false, impl);
				retVal = impl.GetListItems();
			}
			catch (Exception ex)
			{
			}
			mImpl.SetQuesIdx(questionIdxRollback);
		}
		return retVal;
	}

	/**
	 * -1 from FillFromLocation means nothing was filled and gives null; an exception is logged
	 * with the resource message and also gives null.
	 */
	public STGListItem[] GetLocationList()
	{
		STGListItem[] retVal = null;
		try
		{
		ListSourceImpl impl = new ListSourceImpl();
		if (-1 != mImpl.FillFromLocation(impl))
		{
			retVal = impl.GetListItems();
		}
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_AS005E, Utils.GetException(ex));
		}
		return retVal;
	}
	public STGListItem[] GetSubjectStoreList()
	{
		STGListItem[] retVal = null;
		try {
		ListSourceImpl impl = new ListSourceImpl();
		if (-1 != mImpl.FillFromSubjectStore(impl))
		{
			retVal = impl.GetListItems();
		}
		}
		catch (Exception ex)
		{
			
		}
		return retVal;
	}
	public STGListItem[] GetStoreList(int inExtRefNum)
	{
		STGListItem[] retVal = null;
		try {
		ListSourceImpl impl = new ListSourceImpl();
		if (-1 != mImpl.FillFromStore(impl, "@_@" + Integer.toString(inExtRefNum)))
		{
			retVal = impl.GetListItems();
		}
		}
		catch (Exception ex)
		{
			
		}
		return retVal;
	}

	/**
	 * One header per list-source snippet, using the display name when non-empty and the function
	 * name otherwise; order follows the map's iteration and keys must parse as integers.
	 */
	public ListSourceHeader[] GetListSources()
	{
		ArrayList<ListSourceHeader> list = new ArrayList<ListSourceHeader>();
		for (String key : mCodeSnippetsTable[eSnippetType.estListSource.getValue()].keySet())
		{
			HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estListSource, key);
			ListSourceHeader header = new ListSourceHeader(Integer.parseInt(key), DotNetToJavaStringHelper.isNullOrEmpty(data.DispName) ? data.Name : data.DispName);
			list.add(header);
		}

		return list.toArray(new ListSourceHeader[list.size()]);
	}

	// / <summary>
	// / Getthe variables used within a attachment snippet condition
	// / </summary>
	// / <param name="inListSourceID">The user specified ID</param>
	// / <returns>The dependencies of the snippet</returns>
	public final IDependencies GetAttachmentSourceDependencies(int inListSourceID)
	{
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estAttachmentSource, new Integer(inListSourceID).toString());
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}
		return retVal;
	}

	/**
	 * Calls the OnGetImageWatermark user logic function in order to get the overlay text for the captured image.
	 */
	public final String OnGetImageWatermark(int inQuestionIdx, String inFilePath, String inName)
	{
		// Tries OnGetImageWatermark(path, name) with an exact two-parameter match first; if that
		// is not found or threw, calls the same name again with a one-based question number
		// prepended and no arity check. A found function that returns a non-string is reported,
		// and null is returned.
		String retVal = null;
		int questionIdxRollback = this.mImpl.GetQuesIdx();

		try
		{
			mImpl.SetQuesIdx(inQuestionIdx);
			RefObject<Boolean> wasFound = new RefObject<Boolean>(false);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnGetImageWatermark", true, true, wasFound, hadException, inFilePath, inName);
			if (!wasFound.argvalue) {
				// inQuestionIdx + 1 turns the zero-based index into the one-based number scripts
				// use; index 0 is passed as 1.
				o = CallFunctionFull("OnGetImageWatermark", true, false, wasFound, hadException, inQuestionIdx + 1, inFilePath, inName);
			}

			if (wasFound.argvalue)
			{
				if (o != null && o instanceof String)
				{
					retVal = (String)o;
				}
				else if (mSurvey != null)
				{
					mSurvey.ReportScriptError("OnGetImageWatermark - not returning value");
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnGetImageWatermark - " + ex.toString());
			}
		}

		mImpl.SetQuesIdx(questionIdxRollback);
		return retVal;
	}

	public final String OnGetAttachmentNameEx(int inQuestionIdx, String inFilePath, String inName, int inQuestionAttachmentCount, int inGlobalAttachmentCount,
	        eAttachmentType inType)
	{
		// Falls back through three script signatures and returns inName unchanged unless a found
		// function returns a string. Example: with only OnGetAttachmentName(q, path, name, qc, gc)
		// defined, the Ex lookup fails by name, the second fails its exact four-parameter match,
		// and the third call passes inQuestionIdx + 1 first.
		String retVal = inName;
		int questionIdxRollback = this.mImpl.GetQuesIdx();

		try
		{
			mImpl.SetQuesIdx(inQuestionIdx);
			RefObject<Boolean> wasFound = new RefObject<Boolean>(false);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);
			
			// Check for "Ex" signature
			Object o = CallFunctionFull("OnGetAttachmentNameEx", true, true, wasFound, hadException, inFilePath, inName, inQuestionAttachmentCount, inGlobalAttachmentCount, inType);
			
			// Each fallback also runs when the previous candidate existed but threw, since a throw
			// leaves wasFound false.
			if (!wasFound.argvalue) {
				// Check for OnGetAttachmentName with fixed parameters.
				o = CallFunctionFull("OnGetAttachmentName", true, true, wasFound, hadException, inFilePath, inName, inQuestionAttachmentCount, inGlobalAttachmentCount);
				
				if (!wasFound.argvalue)
					// Check for OnGetAttachmentName with the question number first, without matching parameter count.
					o = CallFunctionFull("OnGetAttachmentName", true, false, wasFound, hadException, inQuestionIdx + 1, inFilePath, inName, inQuestionAttachmentCount, inGlobalAttachmentCount);
			}

			if (wasFound.argvalue) {
				if (o != null && o instanceof String)
				{
					retVal = (String)o;
				}
				else if (mSurvey != null)
				{
					mSurvey.ReportScriptError("OnGetAttachmentName - not returning value");
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnGetAttachmentName - " + ex.toString());
			}
		}
		mImpl.SetQuesIdx(questionIdxRollback);
		return retVal;
	}
	// / <summary>
	// / Get the data for an attachment snippet
	// / </summary>
	// / <param name="inListSourceID">the ID of the attachment source
	// snippet</param>
	// / <param name="inQuestionIdx"> question index</param>
	// / <param name="ioParams"> Paramerets and properties</param>
	// / <param name="inIterationID">current chapter iteration</param>
	// / <param name="inChapterID">current chapter</param>
	public final STGAttachmentItem[] GetAttachmentSource(int inListSourceID, int inQuestionIdx, AttachmentSourceParams ioParams, int inIterationID,
	        int inChapterID)
	{
		// Publishes question, iteration and chapter, then lets the snippet fill an
		// AttachmentSourceImpl with ioParams available to it. All three values are read from mImpl
		// beforehand and restored afterwards, rather than reset to -1, so an enclosing handler's
		// position survives this call.
		STGAttachmentItem[] retVal = null;
		HData handler = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estAttachmentSource, new Integer(inListSourceID).toString());
		if (handler != null)
		{
			int questionIdxRollback = this.mImpl.GetQuesIdx();
			int iterRollback = this.mImpl.mIterationID;
			int chapterRollback = this.mImpl.mChapterID;

			try
			{
				mImpl.SetQuesIdx(inQuestionIdx);
				mImpl.SetIterationID(inIterationID);
				mImpl.SetChapterID(inChapterID);

				AttachmentSourceImpl impl = new AttachmentSourceImpl(mSurvey);
				CallFunction(handler.Name, false, impl, ioParams);
				retVal = impl.GetListItems();
			}
			catch (RuntimeException ex)
			{
			}
			mImpl.SetQuesIdx(questionIdxRollback);
			mImpl.SetIterationID(iterRollback);
			mImpl.SetChapterID(chapterRollback);
		}
		return retVal;
	}

	/**
	 * One header per attachment-source snippet, named as in GetListSources; order follows HashMap
	 * iteration.
	 */
	public final AttachmentSourceHeader[] GetAttachmentSources()
	{
		ArrayList<AttachmentSourceHeader> list = new ArrayList<AttachmentSourceHeader>();
		for (String key : mCodeSnippetsTable[eSnippetType.estAttachmentSource.getValue()].keySet())
		{
			HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estAttachmentSource, key);
			AttachmentSourceHeader header = new AttachmentSourceHeader(Integer.parseInt(key), DotNetToJavaStringHelper.isNullOrEmpty(data.DispName) ? data.Name : data.DispName);
			list.add(header);
		}
		return list.toArray(new AttachmentSourceHeader[0]);
	}

	public IDependencies GetCustomActionDependencies(int inCustomActionID)
	{
		IDependencies retVal = null;
		HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estCustomAction, Integer.toString(inCustomActionID));
		if (data != null)
		{
			retVal = new DependenciesImpl(data.QDep, data.CDep);
		}

		return retVal;
	}

	/**
	 * One header per custom-action snippet, named by display name when non-empty, otherwise by
	 * function name.
	 */
	public CustomActionHeader[] GetCustomActions()
	{
		ArrayList<CustomActionHeader> list = new ArrayList<CustomActionHeader>();
		for (String key : mCodeSnippetsTable[eSnippetType.estCustomAction.getValue()].keySet())
		{
			HData data = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estCustomAction, key);
			CustomActionHeader header = new CustomActionHeader(Integer.parseInt(key), DotNetToJavaStringHelper.isNullOrEmpty(data.DispName) ? data.Name : data.DispName);
			list.add(header);
		}
		return list.toArray(new CustomActionHeader[list.size()]);
	}
	// / <summary>
	// / Get whether a custom action is available
	// / </summary>
	// / <param name="inID">the user specified ID of the snippet</param>
	// / <returns>true = available</returns>
	public boolean CheckCustomAction(int inID)
	{
		// The same snippet both checks and runs an action: it receives false here and true in
		// DoCustomAction. Returns false when there is no snippet or the script returns nothing; a
		// non-Boolean result throws on the cast and is reported.
		boolean retVal = false;
		HData handler = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estCustomAction, Integer.toString(inID));
		if (handler != null)
		{
			try
			{
				Object result = CallFunction(handler.Name, false, false);
				if (result != null)
				{
					retVal = (Boolean) result;
				}
			}
			catch (Exception ex)
			{
				if (mSurvey != null)
				{
					mSurvey.ReportScriptError("CheckCustomAction = " + ex.toString());
				}
			}
		}
		return retVal;
	}

	// / <summary>
	// / Run a custom action
	// / </summary>
	// / <param name="inID">The snippet ID to run</param>
	public void DoCustomAction(int inID)
	{
		// Runs the snippet with true as its single argument; the return value is not read.
		HData handler = GetHandlerData(eHandlerType.ehtSnippet, eSnippetType.estCustomAction, Integer.toString(inID));
		if (handler != null)
		{
			try
			{
				CallFunction(handler.Name, false, true);
			}
			catch (Exception ex)
			{
				if (mSurvey != null)
				{
					mSurvey.ReportScriptError("DoCustomAction = " + ex.toString());
				}
			}
		}
	}

	/**
	 * Each lifecycle hook here calls the same-named script function as optional, so a missing one
	 * is only traced.
	 */
	public void OnLoadForm()
	{
		CallFunction("OnLoadForm", true);
	}

	public void OnCancel()
	{
		CallFunction("OnCancel", true);
	}

	public void OnSave()
	{
		CallFunction("OnSave", true);
	}

	public void OnSubmit()
	{
		CallFunction("OnSubmit", true);
	}

	public void OnFilter()
	{
		CallFunction("OnFilter", true);

	}
	public void OnPageRendered()
	{
		CallFunction("OnPageRendered", true);

	}
	
	public eQuotaFilledResult OnQuotaFilled(String inQuotaName, int inBucketID, eQuotaExceedActionType inActionType, eQuotaExceedType inExceedType,
	        int inQuestionUserIndex)
	{
		// Default stands unless a found OnQuotaFilled returns a value; that value is cast to
		// Double, truncated to int and mapped by forValue. Example: a return of 2.7 maps as 2,
		// while a non-Double result throws on the cast and is reported.
		eQuotaFilledResult retVal = eQuotaFilledResult.Default;
		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnQuotaFilled", true, false, found, hadException, inQuotaName, inBucketID, inActionType, inExceedType, inQuestionUserIndex);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnQuotaFilled - not returning value");
					}

				}
				else
				{
					Double d = (Double) o;
					int quotaResult = d.intValue();
					retVal = eQuotaFilledResult.forValue(quotaResult);
				}
			}

		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnQuotaFilled - " + ex.toString());
			}
		}
		return retVal;
	}

	// / <summary>
	// / Implementation of shuffle chapter iterations
	// / </summary>
	// / <param name="inChapterIndex">The user defined chapter index</param>
	// / <returns>an array of iteration numbers, in the new order</returns>
	public int[] OnCreateIterationOrder(int inChapterIndex, int[] inIterationOrder)
	{
		// Accepts three result shapes: a JavaScript array, each element converted through DVar to
		// int; a wrapped Java int[] or DVar[]; or a raw int[]. Any other result, including a
		// wrapped array of another element type or a missing function, leaves null.
		int[] retVal = null;
		try
		{
			Object o = CallFunction("OnCreateIterationOrder", true, inChapterIndex, inIterationOrder);
			if (o != null)
			{
				if (o instanceof NativeArray)
				{
					NativeArray arr = (NativeArray) o;
					ArrayList<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < arr.getLength(); i++)
					{
						Object item = arr.get(i, null);
						DVar d = DVar.Create(item);
						list.add(d.ToInt());
					}
					retVal = Utils.ToIntArray(list);
				}
				else if (o instanceof NativeJavaArray)
				{
					// DVar elements go through SafeInt one by one, so each DVar in the wrapped
					// array yields one int in the same position.
					NativeJavaArray arr = (NativeJavaArray) o;
					if (arr.unwrap() instanceof int[]) retVal = (int[]) arr.unwrap();
					else if (arr.unwrap() instanceof DVar[]) {
						DVar[] unwrapped = (DVar[])arr.unwrap();
						int[] array = new int[unwrapped.length];
						for (int i = 0; i < unwrapped.length; i++) {
							array[i] = DVar.SafeInt(unwrapped[i]);
						}
						retVal = array;
					}
				}
				else if (o instanceof int[])
				{
					o = (int[]) o;
					retVal = (int[]) o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnCreateIterationOrder - " + ex.toString());
			}
		}
		return retVal;
	}

	public void OnTimer(String inKey)
	{
		CallFunction("OnTimer", true, inKey);
	}

	public void OnGPSUpdated(ICoordinates inCords)
	{
		CallFunction("OnGPSUpdated", true, inCords);

	}

	public void OnFileMonitor(String inKey, String inFilePath, String inName, String inOldPath, String inOldName, FileChangeTypes inChangeType)
	{
	}

	/**
	 * Exposes the script scope object through the user-accessible interface.
	 */
	public IUserAccessiable GetUA()
	{
		return mImpl;
	}

	@Override
	public void OnFaceVideoCaptureComplete(String inCookie, boolean inSuccess, String inError, long inOffset)
	{
		CallFunction("OnFaceVideoCaptureComplete", true, inCookie, inSuccess, inError, inOffset);
	}

	@Override
	public void OnDownloadComplete(String inCookie, String[] inLocalPath, String[] inURL, boolean inSuccess, String inError)
	{
		CallFunction("OnDownloadComplete", true, inCookie, inLocalPath, inURL, inSuccess, inError);
	}

	
	public void OnGetUserSelectionItems(IListSource ioList, String inTag, IListSourceItem inCurrSelection, UserSelectionOptions ioParams) {
	}
	/**
	 * The fixed, optional OnGetUserSelectionItems function fills a fresh ListSourceImpl; when it
	 * is missing or fails, whatever the untouched collector holds is returned.
	 */
	public STGListItem[] CallOnGetUserSelectionItems(String inTag, IListSourceItem inCurrSelection, UserSelectionOptions ioParams) {
		STGListItem[] retVal = null;
		
		try {
			ListSourceImpl impl = new ListSourceImpl();
			CallFunction("OnGetUserSelectionItems", true, impl, inTag, inCurrSelection, ioParams);
			retVal = impl.GetListItems();
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnGetUserSelectionItems - " + ex.toString());
			}
		}
		return retVal;
	}

	/**
	 * Optional hook; script errors are reported by CallFunctionFull, and the catch here only
	 * covers Java-side exceptions.
	 */
	public void OnChildEnded(String inChildName, int inChildID,
			boolean inComplete, IVariables inOutputParams) {
		try
		{
			CallFunction("OnChildEnded", true, inChildName, inChildID, inComplete, inOutputParams);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnChildEnded - " + ex.toString());
			}
		}
		
	}

	public void OnChildCanceled(String inChildName, IVariables inOutputParams) {
		try
		{
			CallFunction("OnChildCanceled", true, inChildName, inOutputParams);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnChildCanceled - " + ex.toString());
			}
		}
	}

	/**
	 * Defaults to true; only a found function returning a value overrides it, and a value that is
	 * not a Boolean throws on the cast and is reported.
	 */
	public boolean OnSilentRecordingShouldRun(boolean inIsRecordingQuestion, int inIndex, int inIteration) {
		boolean retVal = true;
		
		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnSilentRecordingShouldRun", true, false, found, hadException, inIsRecordingQuestion, inIndex, inIteration);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnSilentRecordingShouldRun  - not returning value");
					}
				}
				else
				{
					retVal = (Boolean)o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnSilentRecordingShouldRun - " + ex.toString());
			}
		}
		
		
		
		
		return retVal;
	}
	public void OnNFCTagRead(String[] inRecords) {
		try
		{
			// The array is wrapped in an Object[] so the varargs call passes all records as one
			// script argument instead of spreading each record into a separate argument.
			CallFunction("OnNFCTagRead", true, new Object[] { inRecords });			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnNFCTagRead - " + ex.toString());
			}
		}
		
	}

	/**
	 * Defaults to true, so the map is shown unless a found function returns false.
	 */
	public boolean OnMapShowing(IMapCallback inCallback, int inQuestionIndex, int inIteration) {
		boolean retVal = true;
		
		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnMapShowing", true, false, found, hadException, inCallback, inQuestionIndex, inIteration);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnMapShowing  - not returning value");
					}
				}
				else
				{
					retVal = (Boolean)o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnMapShowing - " + ex.toString());
			}
		}
		
		return retVal;		
	}
	/**
	 * Tries OnRecordingStopped with exactly two declared parameters, then falls back to the name
	 * OnRecrodingStopped with no arity check when the first is missing, has another arity, or
	 * threw.
	 */
	@Override
	public void OnRecordingStopped(boolean inStoppedByLimit, String inAttach)
	{
		try
		{
			RefObject<Boolean> wasFound = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(null);
			CallFunctionFull("OnRecordingStopped", true, true, wasFound, hadException, inStoppedByLimit, inAttach);
			if (!wasFound.argvalue) {
				CallFunction("OnRecrodingStopped", true, inStoppedByLimit, inAttach);				
			}			
		} catch (Exception ex) {
		if (mSurvey != null)
		{
			mSurvey.ReportScriptError("OnRecordingStopped - " + ex.toString());
		}
	}		
	}
	@Override
	public void OnQuestionsQCCalculated(
			IQCQuestionsCounts inCounts)
	{
		try
		{
			CallFunction("OnQuestionsQCCalculated", true, inCounts);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnQuestionsQCCalculated - " + ex.toString());
			}
		}
		
	}
	
	@Override
	public void OnSurveyQCFlagChanged(IQCSurveyFlags inFlags)
	{
		try
		{
			CallFunction("OnSurveyQCFlagChanged", true, inFlags);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnSurveyQCFlagChanged - " + ex.toString());
			}
		}
		
	}

	@Override
	public void OnSMSMessageResult(boolean inSuccess, String inPhoneNumber, String inError) {
		try
		{
			CallFunction("OnSMSMessageResult", true, inSuccess, inPhoneNumber, inError);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnSMSMessageResult - " + ex.toString());
			}
		}
		
	}
	@Override
	public void OnSendEmailResult(String inTicket, boolean inResult, String inError) {
		try
		{
			CallFunction("OnSendEmailResult", true, inTicket, inResult, inError);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnSendEmailResult - " + ex.toString());
			}
		}
	}
	
	@Override
	public void OnWebServiceResult(String inTicket, String inOriginalUrl, String inResult, boolean inIsError, int inHttpStatusCode, String inContentType) {
		try
		{
			CallFunction("OnWebServiceResult", true, inTicket, inOriginalUrl, inResult, inIsError, inHttpStatusCode, inContentType);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnWebServiceResult - " + ex.toString());
			}
		}
		
	}
	
	@Override
	public void OnWriteFileTextResult(String inFileName, boolean inSuccess, boolean inAppended) {
		try
		{
			CallFunction("OnWriteFileTextResult", true, inFileName, inSuccess, inAppended);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnWriteFileTextResult - " + ex.toString());
			}
		}
		
	}

	@Override
	public void OnReadFileTextResult(String inFileName, boolean inSuccess, String inFileText) {
		try
		{
			CallFunction("OnReadFileTextResult", true, inFileName, inSuccess, inFileText);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnReadFileTextResult - " + ex.toString());
			}
		}
		
	}

	@Override
	public void OnReadFileBytesResult(String inFileName, boolean inSuccess, byte[] inFileText) {
		try
		{
			CallFunction("OnReadFileBytesResult", true, inFileName, inSuccess, inFileText);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnReadFileBytesResult - " + ex.toString());
			}
		}
		
	}
	
	@Override
	public void OnReadFileLinesResult(String inFileName, boolean inSuccess, String[] inFileLines) {
		try
		{
			CallFunction("OnReadFileLinesResult", true, inFileName, inSuccess, inFileLines);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnReadFileLinesResult - " + ex.toString());
			}
		}
		
	}
	
	@Override
	public void OnIntentDone(String inTicket, int inCode, IIntentInfo inInfo) {
		try
		{
			CallFunction("OnIntentDone", true, inTicket, inCode, inInfo);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnIntentDone - " + ex.toString());
			}
		}
		
	}
	
	@Override
	public void OnRenderGridInit(int inChapterIndex, RenderGridParams ioParams) {
		try
		{
			CallFunction("OnRenderGridInit", true, inChapterIndex, ioParams);			
		} catch (Exception ex) {
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnRenderGridInit - " + ex.toString());
			}
		}
		
	}
	@Override
	public void OnNetworkStateChanged(String inNetworkName, boolean inInternetReachable) {
		try
		{
			CallFunction("OnNetworkStateChanged", true, inNetworkName, inInternetReachable);
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnNetworkStateChanged - " + ex.toString());
			}
		}
	}

	@Override
	public boolean OnMultiTopicDynamicContentRefresh(
			int inQuesIndex, DVar[] ioTopicValues)
	{
		// Defaults to false; a found function's Boolean result replaces it.
		boolean retVal = false;

		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnMultiTopicDynamicContentRefresh", true, false, found, hadException, inQuesIndex, ioTopicValues);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnMultiTopicDynamicContentRefresh  - not returning value");
					}
				}
				else
				{
					retVal = (Boolean)o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnMultiTopicDynamicContentRefresh - " + ex.toString());
			}
		}
		
		
		
		
		return retVal;
	}

	@Override
	public void OnPreparePage(OnPreparePageParams ioOnPreparePageParams)
	{
		try
		{
			CallFunction("OnPreparePage", true, ioOnPreparePageParams);
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnPreparePage - " + ex.toString());
			}
		}
		
	}


	@Override
	public void OnAnswerChanged(int inQuesIndex, int inIterationIndex,
			OnAnswerChangedParams ioOnAnswerChangedParams) {
		
	}


	/**
	 * Publishes chapter, iteration and question, then calls the script with the one-based question
	 * number and the iteration index mImpl reports. All three are reset to -1 afterwards rather
	 * than restored.
	 */
	@Override
	public void CallOnAnswerChanged(int inChapterID, int inIterationID, int inQuesIndex,
			OnAnswerChangedParams ioOnAnswerChangedParams) {
		try
		{
			mImpl.SetQuesIdx(inQuesIndex);
			mImpl.SetIterationID(inIterationID);
			mImpl.SetChapterID(inChapterID);
			// inQuesIndex + 1 gives the one-based number; index 0 is passed as 1.
			CallFunction("OnAnswerChanged", true, inQuesIndex + 1, mImpl.getIterationIndex(), ioOnAnswerChangedParams);
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnAnswerChanged - " + ex.toString());
			}
		}
		mImpl.SetIterationID(-1);
		mImpl.SetQuesIdx(-1);
		mImpl.SetChapterID(-1);
		
	}

	/**
	 * Defaults to -1; unlike the Double casts elsewhere, any numeric result is truncated through
	 * Number, so both Double and Integer returns are accepted.
	 */
	@Override
	public int OnGetAttachmentSinkQuestion(int inQuesIdx, String inFilePath, String inName, boolean inIsSilentRecording) {
		int retVal = -1;

		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnGetAttachmentSinkQuestion", true, false, found, hadException, inQuesIdx, inFilePath, inName, inIsSilentRecording);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnGetAttachmentSinkQuestion  - not returning value");
					}
				}
				else
				{
					retVal = ((Number)o).intValue();
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnGetAttachmentSinkQuestion - " + ex.toString());
			}
		}
		
		
		
		
		return retVal;
	}

	/**
	 * Throws unconditionally; the script hook of this name is reached through
	 * OnUploadOfStoppedInterview instead.
	 */
	@Override
	public boolean OnAllowUploadOfStoppedInterview()
	{
		throw new RuntimeException("Don't call me!");
	}
	
	@Override
	public eUploadOfStoppedInterviewStatus OnUploadOfStoppedInterview()
	{
		// Prefers a numeric OnUploadOfStoppedInterview result mapped by forValue; when that
		// function is absent or threw, falls back to a Boolean OnAllowUploadOfStoppedInterview,
		// where true means StoppedWithUpload. Stopped is the default on every other path.
		eUploadOfStoppedInterviewStatus retVal = eUploadOfStoppedInterviewStatus.Stopped;
		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnUploadOfStoppedInterview", true, false, found, hadException);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnUploadOfStoppedInterview  - not returning value");
					}
				}
				else
				{
					retVal = eUploadOfStoppedInterviewStatus.forValue(((Double) o).intValue());
				}
			}
			else {
				// The legacy hook is also called with no arguments and any arity.
				o = CallFunctionFull("OnAllowUploadOfStoppedInterview", true, false, found, hadException);
				if (found.argvalue)
				{
					if (o == null || o instanceof Undefined)
					{
						if (mSurvey != null)
						{
							mSurvey.ReportScriptError("OnAllowUploadOfStoppedInterview  - not returning value");
						}
					}
					else
					{
						if ((Boolean)o)
						{
							retVal = eUploadOfStoppedInterviewStatus.StoppedWithUpload;
						}
						else {
							retVal = eUploadOfStoppedInterviewStatus.Stopped;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnAllowUploadOfStoppedInterview - " + ex.toString());
			}
		}
		
		
		
		
		return retVal;
	}

	@Override
	public boolean OnVideoSkipped(int inQuestionIndex, int inIteration, int inAttachmentIndex, String inAttachmentName)
	{
		// Defaults to true; a found function's Boolean result replaces it.
		boolean retVal = true;

		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnVideoSkipped", true, false, found, hadException, inQuestionIndex, inIteration, inAttachmentIndex, inAttachmentName);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnVideoSkipped  - not returning value");
					}
				}
				else
				{
					retVal = (Boolean)o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnVideoSkipped - " + ex.toString());
			}
		}
		
		
		
		
		return retVal;
	}

	@Override
	public boolean OnSignalStrengthChanged(OnSignalStrengthChangedParams inParams)
	{
		// Defaults to false, which is also what a found function returning nothing produces.
		boolean retVal = false;

		try
		{
			RefObject<Boolean> found = new RefObject<Boolean>(null);
			RefObject<Boolean> hadException = new RefObject<Boolean>(false);

			Object o = CallFunctionFull("OnSignalStrengthChanged", true, false, found, hadException, inParams);

			if (found.argvalue)
			{
				if (o == null || o instanceof Undefined)
				{
					if (mSurvey != null)
					{
						mSurvey.ReportScriptError("OnSignalStrengthChanged  - not returning value, defaulting False");
					}
					// return false
				}
				else
				{
					retVal = (Boolean)o;
				}
			}
		}
		catch (Exception ex)
		{
			if (mSurvey != null)
			{
				mSurvey.ReportScriptError("OnSignalStrengthChanged - " + ex.toString());
			}
		}
		



		return retVal;
		}

	/**
	 * Single shared converter installed into JSConvert by Init. It decides which Java and script
	 * value pairs can be converted or compared and performs the conversions, using DVar as the
	 * common representation.
	 */
	final static class ConvertMasterImpl implements JSConvert.IConvertMaster
	{
		final static ConvertMasterImpl sInstnace = new ConvertMasterImpl();

		public static ConvertMasterImpl Instance()
		{
			return sInstnace;
		}

		/**
		 * The fields are never assigned, so they hold Java's zero defaults: false, 0 and 0.0.
		 */
		public static class PrimitiveDefaults
		{
			

			private static boolean DEFAULT_BOOLEAN;
			private static byte DEFAULT_BYTE;
			private static short DEFAULT_SHORT;
			private static int DEFAULT_INT;
			private static long DEFAULT_LONG;
			private static float DEFAULT_FLOAT;
			private static double DEFAULT_DOUBLE;

			/**
			 * Boxes the zero default of a primitive class as a sample value of that type; returns
			 * null for any non-primitive class, such as String.class or Integer.class.
			 */
			private static Object CreateInstance(Class<?> inClass)
			{
				Object retVal = null;
				try
				{
					if (inClass.equals(boolean.class))
					{
						retVal = DEFAULT_BOOLEAN;
					}
					else if (inClass.equals(byte.class))
					{
						retVal = DEFAULT_BYTE;
					}
					else if (inClass.equals(short.class))
					{
						retVal = DEFAULT_SHORT;
					}
					else if (inClass.equals(int.class))
					{
						retVal = DEFAULT_INT;
					}
					else if (inClass.equals(long.class))
					{
						retVal = DEFAULT_LONG;
					}
					else if (inClass.equals(float.class))
					{
						retVal = DEFAULT_FLOAT;
					}
					else if (inClass.equals(double.class))
					{
						retVal = DEFAULT_DOUBLE;
					}
				}
				catch (Exception ex)
				{
				}
				return retVal;
			}
		}

		/**
		 * The rules are checked in order and the first matching target rule decides; a null value
		 * or target gives false.
		 */
		public boolean CanDoConversion(Object fromObj, Class<?> to)
		{
			boolean retVal = false;
			if (fromObj != null && to != null)
			{
				// int[] and Integer[] convert into each other in either direction.
				if ((fromObj instanceof int[] && to == Integer[].class) || (fromObj instanceof Integer[] && to == int[].class))
				{
					retVal = true;
				}
				else if (to == DVar.class || DVar.class.isAssignableFrom(to))
				{
					// Any value DVar can wrap into a non-empty DVar may convert to DVar or a DVar
					// subclass.
					DVar vv = DVar.Create(fromObj);
					retVal = vv != null && vv.getIsEmpty() == false;
				}
				else if (to.isEnum())
				{
					try {
						// Enums convert only from numbers whose int value EnumFromInt resolves to
						// a constant; a non-number or a lookup failure gives false.
						if (fromObj instanceof Number) {
							int enumValue = ((Number)fromObj).intValue();
							Enum v = EnumFromInt.getForInt(to, enumValue);
							retVal = v != null;
						} else {
							retVal = false;
						}
					} catch (Exception e) { 
						retVal = false;					
					}
				}
				else if (to == DVar[].class || DVar[].class.isAssignableFrom(to))
				{
					// For a DVar[] target the source must be an array whose primitive component
					// type converts to DVar, tested on that type's zero default. An Object[]
					// source gives a null sample and is therefore rejected.
					if (fromObj.getClass().isArray() && CanDoConversion(PrimitiveDefaults.CreateInstance(fromObj.getClass().getComponentType()), DVar.class))
					{
						retVal = true;
					}
					else
					{

						retVal = false;
					}
				}
				else if (fromObj instanceof DVar)
				{
					// A DVar source converts to any Java type that DVar maps to an eVT other than
					// None.
					if (DVar.GeteVTForType(to) != DVar.eVT.None)
					{
						retVal = true;
					}
				}
			}
			return retVal;
		}

		/**
		 * Performs the conversions CanDoConversion approves, checking int arrays, DVar targets,
		 * enums, DVar sources and DVar[] targets in turn; returns null when no branch produces a
		 * value.
		 */
		public Object Convert(Class<?> desiredType, Object value)
		{
			Object retVal = null;
			if (desiredType == Integer[].class)
			{
				if (value instanceof int[])
				{
					retVal = Utils.ToIntegerArray((int[]) value);
				}
			}
			else if (desiredType == int[].class)
			{
				if (value instanceof Integer[])
				{
					retVal = Utils.ToIntArray((Integer[]) value);
				}
				else if (value instanceof DVar[]) {
					
				}
			}
			else if (desiredType == DVar.class || DVar.class.isAssignableFrom(desiredType))
			{
				// Script objects are reduced to their default primitive value before wrapping, so
				// a JavaScript Number or String object becomes its plain value.
				if (value instanceof org.mozilla.javascript.Scriptable) {
					Object defaultValue = ((org.mozilla.javascript.Scriptable)value).getDefaultValue(null);
					value = defaultValue;
				}
				DVar dvar = DVar.Create(value);
				retVal = DVar.CastToIntNoLoss(dvar);
			}
			else if (desiredType.isEnum()) {
				// value is taken to be numeric, matching CanDoConversion, which approves enum
				// targets only for numbers.
				int enumValue = ((Number)value).intValue();
				retVal = EnumFromInt.getForInt(desiredType, enumValue);
			}
			else if (value instanceof DVar)
			{
				retVal = ((DVar) value).AsType(DVar.GeteVTForType(desiredType)).getValue();
			}
			else if (desiredType == DVar[].class || DVar[].class.isAssignableFrom(desiredType))
			{
				if (value.getClass().isArray())
				{
					try
					{
						// Each element goes through the DVar branch of this method; any failure
						// leaves the result null.
						DVar[] vv = new DVar[Array.getLength(value)];
						for (int i = 0; i < vv.length; i++)
						{
							vv[i] = (DVar) Convert(DVar.class, Array.get(value, i));
						}
						retVal = vv;
					}
					catch (Exception ex)
					{
						// if all else fails disable conversion
					}
				}
			}
			return retVal;
		}

		/**
		 * DVar on either side delegates to DVar.CanCompare; an enum on the left with a Double on
		 * the right is accepted; otherwise a SurveyQuestion on either side decides through its own
		 * CanCompare, and everything else gives false.
		 */
		public boolean CanDoCompare(Object l, Object r)
		{
			boolean retVal = false;
			if (l instanceof DVar || r instanceof DVar)
			{
				DVar dl = DVar.Create(l);
				DVar dr = DVar.Create(r);

				retVal = DVar.CanCompare(dl, dr);
			} else if ((l instanceof Enum && r instanceof Double) || (l instanceof Enum && r instanceof Double)) {
					retVal = true;
			}
			else if (l instanceof SurveyQuestion)
			{
				SurveyQuestion iodata = (SurveyQuestion) l;
				retVal = iodata.CanCompare(r);
			}
			else if (r instanceof SurveyQuestion)
			{
				SurveyQuestion ioData = (SurveyQuestion) r;
				retVal = ioData.CanCompare(l);
			}

			return retVal;
		}

		/**
		 * Both operands are wrapped as DVar and compared; the validity flag DVar.Compare sets is
		 * not read.
		 */
		public int Compare(Object l, Object r)
		{
			RefObject<Boolean> outValid = new RefObject<Boolean>(null);
			DVar dl = DVar.Create(l);
			DVar dr = DVar.Create(r);
			return DVar.Compare(dl, dr, outValid);
		}
	}

	/**
	 * Mutable holder handed to jump scripts, which write the result code and destination question
	 * into its fields; both start at 0.
	 */
	public final class JumpRetVal
	{
		public int retVal;
		public int outIdx;
	}

	/**
	 * Holder filled by a validation script: retVal true means the answer passed, otherwise outID
	 * and outMessage describe the failure.
	 */
	public final class ValidateRetVal
	{

		public boolean retVal;
		public int outID;
		public String outMessage;
	}

}
