/*
 * Implements a scriptable that absorbs every script operation. Member reads, function calls and
 * actions return an operand wrapping itself, member writes do nothing, and it compares equal to
 * everything, so a chain like x.A.B(1).C runs through without failing. IsBlackHole matches only
 * the function name Eval, compared case-insensitively.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DimBlackHole extends DimBaseObject implements 	IBlackHole
{
	public static boolean IsBlackHole(String inFunctionName) {
		boolean retVal = false;
		if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(inFunctionName, "Eval")) {
			retVal = true;
		}
		return retVal;
	}

	
	private String mName;
	public DimBlackHole(DimScriptRunner inRunner, String inName)
	{
		super(inRunner);
		mName = inName;
	}

	public String getName() {
		return mName;
	}

	@Override
	public IDimScriptable getBaseScriptable() {
		// Returns itself, so base resolution stops here instead of reading the default member.
		return this;
	}

	@Override
	public String toString()
	{
		return String.format("BlackHole[%1$s]",mName);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return "Name";
	}

	@Override
	public RunnerOperand CallGetMember(String inMember,  RunnerOperand... inArgs) {
		return new RunnerOperand(this);
	}

	@Override
	public void CallSetMember(String inMember, RunnerOperand inValue, RunnerOperand[] inArgs)
	{
		// Do nothing
	}

	@Override
	public RunnerOperand CallFunction(int inCallingScriptLine, String inFuncName, RunnerOperand[] inArgs)
	{
		return new RunnerOperand(this);
	}

	@Override
	public RunnerOperand Act(DVar.eAction inAction, IDimScriptable op2)
	{
		return new RunnerOperand(this);
	}


	@Override
	public Object CastTo(DVar.eVT dType)
	{
		Object o = null;
		// Int and Deci both give the Integer 0, Bool gives false, Str gives the BlackHole[name]
		// text, DaTi gives the current time, and any other type gives null.
		switch (dType)
		{
			case Int:
			case Deci:
				o = 0;
				break;
			case Bool:
				o = false;
				break;
			case Str:
				o = this.toString();
				break;
			case DaTi:
				o = new Date();
				break;
		}
		return o;
	}

	@Override
	public int compareTo(IDimScriptable other)
	{
		return 0;
	}

	@Override
	public Object ChangeType(Class type)
	{
		// Only a request for ScriptableDvar gets a value: a fresh DVar wrapped for this runner.
		// Any other type gives null.
		return ScriptableDvar.class == type ? new ScriptableDvar(this.getRunner(), DVar.Create()) : null;
	}

	@Override
	public Iterator<IBlackHole> iterator()
	{
		// Iterating yields no elements.
		return new ArrayList().iterator();
	}
}
