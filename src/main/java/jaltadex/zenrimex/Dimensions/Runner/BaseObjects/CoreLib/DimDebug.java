/*
 * Gives scripts a debug object whose logging and message boxes go to the runner instead of a real
 * debugger. Log and LogIf send their text to the runner's emulator message channel, and the
 * overloads without a level fill in the script log level. All MsgBox overloads end in the
 * three-argument form, which shows the text through the engine's Prompt and returns OK. Number,
 * IsInteractive and setting Logger only report themselves to the runner as not implemented and
 * return defaults.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib.DebugMsgBoxResults;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib._logLevels;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib.IDebugLogger;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib.IDebugObject;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

/** Implementation of the IDebug interface for the Core.
 */
public class DimDebug extends DimBaseObject implements IDebugObject
{
	//#region Ctor
	public DimDebug(DimScriptRunner inBase)
		{
		super(inBase);
		// The logger is built once, with the same runner; setLogger only reports the call, so this
		// instance is the one getLogger always returns.
		mLogger = new DimDebugLogger(inBase);
		}
	//#endregion

	//#region IDebugObject members
	public final long getNumber()
		{
		// Reports the member to the runner as not implemented and answers 0.
		getRunner().DoEmulatorNotImplemented("Err", "Number");
		return 0;
		}

	@Override
	public final void Log(String inMessage)
		{
		Log(inMessage, _logLevels.LOGLEVEL_SCRIPT.getValue());
		}

	@Override
	public final void Log(String inMessage, int inLogLevel)
		{
		// The level is not consulted, so a message reaches the runner whatever level is passed.
		getRunner().DoEmulatorMessage(inMessage);
		}

	@Override
	public final void LogIf(boolean inCondition, String inMessage)
		{
		LogIf(inCondition, inMessage, _logLevels.LOGLEVEL_SCRIPT.getValue());
		}

	@Override
	public final void LogIf(boolean inCondition, String inMessage, int inLogLevel)
		{
		// When the condition is false nothing is sent.
		if (inCondition)
			{getRunner().DoEmulatorMessage(inMessage);
			}
		}

	@Override
	public final void Echo(String inMessage)
		{
		// Doing nothing
		}

	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{throw new NotImplementedException();
		}

	@Override
	public final boolean getIsInteractive()
		{
		getRunner().DoEmulatorNotImplemented("DimDebug", "IsInteractive");
		return false;
		}

	@Override
	public final void setIsInteractive(boolean value)
		{getRunner().DoEmulatorNotImplemented("DimDebug", "IsInteractive");
		}

	private DimDebugLogger mLogger;
	@Override
	public final IDebugLogger getLogger()
		{
		return mLogger;
		}

	@Override
	public final void setLogger(IDebugLogger value)
		{
		getRunner().DoEmulatorNotImplemented("DimDebug", "Logger");
		}

	@Override
	public final DebugMsgBoxResults MsgBox(String inMessage)
		{
		// Both shorter overloads end in the three-argument form, so Prompt is the only output
		// path.
		return MsgBox(inMessage, 0);
		}

	@Override
	public final DebugMsgBoxResults MsgBox(String inMessage, int Buttons)
		{
		return MsgBox(inMessage, 0, "mrScriptBasic");
		}

	@Override
	public final DebugMsgBoxResults MsgBox(String inMessage, int Buttons, String Title)
		{
		// Show the message as a prompt; buttons and title are ignored
		getRunner().getEngine().Prompt(inMessage);

		// Always OK
		return DebugMsgBoxResults.OK;
		}
	//#endregion
	}
