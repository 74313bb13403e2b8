/*
 * Logger object returned by DimDebug.getLogger; both Log overloads pass the message straight to
 * the runner's emulator message channel and ignore the level. CurrentLogFile and LogID report
 * themselves to the runner as not implemented and return an empty string and -1.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib.IDebugLogger;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;

public class DimDebugLogger extends DimBaseObject implements IDebugLogger
{
	public DimDebugLogger(DimScriptRunner inRunner)
		{super(inRunner);
		}

	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{throw new NotImplementedException();
		}

	@Override
	public final String getCurrentLogFile()
		{getRunner().DoEmulatorNotImplemented("DimDebugLogger","CurrentLogFile");
		return "";
		}

	@Override
	public final int getLogID()
		{getRunner().DoEmulatorNotImplemented("DimDebugLogger","LogID");
		return -1;
		}

	@Override
	public final void Log(String Message)
		{getRunner().DoEmulatorMessage(Message);
		}

	@Override
	public final void Log(String Message, int logLevels)
		{getRunner().DoEmulatorMessage(Message);
		}
}
