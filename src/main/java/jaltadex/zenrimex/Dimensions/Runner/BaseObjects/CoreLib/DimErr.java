/*
 * Holds the script's Err state: a number, a line number and a description, reset by Clear to 0, -1
 * and an empty string. Each SetErrorInfo overload leads to the five-argument form, which stores
 * only the number and the line number. Each Raise overload leads to the five-argument form, which
 * records the number, storing 0 as -1, and the description, then throws DimErrException so control
 * leaves the script statement. HelpFile, Location, Source and HelpContext only report themselves
 * to the runner as not implemented.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.CoreLib;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib.IErrObject;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

/** Implements the Err object in the dimensions runner. This is a pretty simple implementation. 
 */
public class DimErr extends DimBaseObject implements IErrObject
{
	//#region Ctor
	public DimErr(DimScriptRunner inRunner)
		{
		super(inRunner);
		// Field initializers run before this line, so calling Clear here makes a new object start
		// with line number -1 and an empty description rather than 0 and null.
		Clear();
		}
	//#endregion

	//#region Private members
	private int mNumber = 0;
	/**
	 * -1 after Clear marks that no line has been recorded.
	 */
	private int mLineNumber;
	private String mDescription;
	//#endregion

	//#region IErrObject members
	@Override
	public final int getNumber()
		{return mNumber;
		}

	@Override
	public final void setNumber(int value)
		{mNumber = value;
		}

	@Override
	public final int getLineNumber()
		{return mLineNumber;
		}

	@Override
	public final void setLineNumber(int value)
		{mLineNumber = value;
		}

	@Override
	public final String getDescription()
		{return mDescription;
		}

	@Override
	public final void setDescription(String value)
		{mDescription = value;
		}

	@Override
	public final String getHelpFile()
		{getRunner().DoEmulatorNotImplemented("Err","HelpFile");
		return "";
		}

	@Override
	public final void setHelpFile(String value)
		{getRunner().DoEmulatorNotImplemented("Err","HelpFile");
		}

	@Override
	public final String getLocation()
		{getRunner().DoEmulatorNotImplemented("Err","Location");
		return "";
		}
	@Override
	public final void setLocation(String value)
		{getRunner().DoEmulatorNotImplemented("Err","Location");
		}

	@Override
	public final String getSource()
		{getRunner().DoEmulatorNotImplemented("Err","Source");
		return "";
		}

	@Override
	public final void setSource(String value)
		{getRunner().DoEmulatorNotImplemented("Err","Source");
		}

	@Override
	public final int getHelpContext()
		{getRunner().DoEmulatorNotImplemented("Err","HelpContext");
		return -1;
		}
	@Override
	public final void setHelpContext(int value)
		{getRunner().DoEmulatorNotImplemented("Err","HelpContext");
		}

	@Override
	public final void Clear()
		{mNumber = 0;
		mLineNumber = -1;
		// Empty rather than null, so getDescription returns a string until a caller sets something
		// else.
		mDescription = "";
		}

	@Override
	public final void SetErrorInfo(int inNumber, Object inErrorInfo)
		{SetErrorInfo(inNumber, inErrorInfo, "");
		}

	@Override
	public final void SetErrorInfo(int inNumber, Object inErrorInfo, String inLocation)
		{SetErrorInfo(inNumber, inErrorInfo, "", -1);
		}

	@Override
	public final void SetErrorInfo(int inNumber, Object inErrorInfo, String inLocation, int inLineNumber)
		{SetErrorInfo(inNumber, inErrorInfo, inLocation, inLineNumber, 0);
		}

	@Override
	public final void SetErrorInfo(int inNumber, Object inErrorInfo, String inLocation, int inLineNumber, int inOutputLCID)
		{mNumber = inNumber;
		// Only these two fields change; inErrorInfo, location and LCID leave the object's state as
		// it was.
		mLineNumber = inLineNumber;
		}

	@Override
	public final void Raise(int inNumber)
		{Raise(inNumber, null);
		}

	@Override
	public final void Raise(int inNumber, Object inSource)
		{Raise(inNumber, inSource, null);
		}

	@Override
	public final void Raise(int inNumber, Object inSource, Object inDescription)
		{Raise(inNumber, inSource, inDescription, null);
		}

	@Override
	public final void Raise(int inNumber, Object inSource, Object inDescription, Object inHelpFile)
		{Raise(inNumber, inSource, inDescription, inHelpFile, null);
		}

	@Override
	public final void Raise(int inNumber, Object inSource, Object inDescription, Object inHelpFile, Object inHelpContext)
		{
		// When using VBScript: the Err.Raise method is used as follows: Err.Raise Number, Source, Description, HelpFile, HelpContext

		// Note that inSource is not implemented here

		// when we use Raise, some command is expected to fail
		mNumber = inNumber == 0 ? -1 : inNumber;
		// A null description becomes an empty string; any other object is stored through toString,
		// so Integer 5 is stored as "5".
		mDescription = inDescription == null ? "" : inDescription.toString();

		// The message uses the raw arguments: Raise(0, null, null) stores Number -1 and
		// Description "", but the message reads Number[0], Description[null].
		throw new DimErrException(String.format("Error was raised: Number[%1$s], Description[%2$s]", inNumber, inDescription));
		}

	/**
	 * Unchecked, so script-facing callers need not declare it; it carries only the formatted
	 * message.
	 */
	public static class DimErrException extends RuntimeException
		{
		public DimErrException(String inMessage)
			{super(inMessage);
			}
		}

	//#endregion

	//#region BaseClass
	@Override
	protected String GetDefaultMember(RunnerOperand [] inArgs)
		{return "Number";
		}
	//#endregion
	}
