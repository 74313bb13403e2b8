/*
 * Provides the reflection-based dispatch shared by script-visible objects. Script calls arrive at
 * CallFunction, CallGetMember and CallSetMember. These look up Java methods named after the
 * member, with a get or set prefix for properties, through DimUtils and invoke them with the
 * script operands. An empty member name is replaced by the subclass's GetDefaultMember, which is
 * also how the object's own value is read and written. Function calls with no matching Java method
 * fall back to the runner's script functions, then its global functions.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.DimUtils;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class DimBaseObject implements IDimScriptable {

	private DimScriptRunner mRunner; 
	protected DimBaseObject mBaseObject;
	
	public DimBaseObject(DimScriptRunner inRunner) {
		mRunner = inRunner;
	}

	public DimBaseObject(DimBaseObject inObject) {
		mRunner = inObject.mRunner;
		mBaseObject = inObject;
	}

	/**
	 * The root script runner
	 */
	public final DimScriptRunner getRunner() {
		return mRunner;
	}

	
	@Override
	public IDimScriptable getBaseScriptable() {
		// Resolves the base by reading this object's default-member value and asking that value's
		// scriptable for its own base. DimBlackHole, whose value is itself, overrides this.
		return this.getValueRunnerOperand().getScriptable().getBaseScriptable();
	}

	@Override
	public DimSaveableData Save() {
		return new DimSaveableData();
	}

	@Override
	public void Restore(DimSaveableData inRestoreInformation) {
	}

	protected RunnerOperand CallGetDefaultMember(RunnerOperand[] inArgs) {
		// Both default-member helpers pass the resolved name, so as long as GetDefaultMember
		// returns a non-empty name the calls take the named-member path rather than re-entering
		// default resolution.
		return this.CallGetMember(this.GetDefaultMember(inArgs), inArgs);
	}

	protected void CallSetDefaultMember(RunnerOperand inValue, RunnerOperand[] inArgs) {
		this.CallSetMember(this.GetDefaultMember(inArgs), inValue, inArgs);
	}

	@Override
	public RunnerOperand CallFunction(int inCallingScriptLine, String inFuncName, RunnerOperand[] inArgs) {
		RunnerOperand retVal = null;
		// A Java method on the concrete class matching the name and arguments is preferred; a null
		// return from it yields a null operand.
		Method mi = DimUtils.FindMethod(this.getClass(), inFuncName, inArgs);

		if (mi != null) {
			Object o;
			try {
				o = DimUtils.BindingInvoke(this, mi, inArgs);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
			if (o != null) {
				retVal = new RunnerOperand(this.getRunner(), o);
			}
		} else {
			// In case our object was promoted, call the function on our real
			// object
			ArrayList<RunnerOperand> newArgs = new ArrayList<RunnerOperand>(Arrays.asList(inArgs));
			// The object itself becomes the first argument, so obj.Foo(1) with no Java Foo becomes
			// the runner function Foo(obj, 1).
			newArgs.add(0, new RunnerOperand(this));
                        
			if (mRunner.HasFunction(inFuncName)) {
				try {
					retVal = mRunner.CallFunction(inFuncName, newArgs.toArray(new RunnerOperand[0]), inCallingScriptLine);
				} catch (RuntimeException inner) {
					// The error is rethrown with the class's simple name and the call signature,
					// keeping the original exception as the cause.
					throw new RuntimeException(String.format(
							"Function error: %1$s::%2$s", this.getClass()
									.getSimpleName(), DimUtils
									.GetFunctionSignature(inFuncName, inArgs)),
							inner);
				}
			} else {
				try {
					retVal = mRunner.CallGlobalFunction(inFuncName, newArgs.toArray(new RunnerOperand[0]));
				} catch (RuntimeException inner) {
					throw new RuntimeException(String.format(
							"Function not found: %1$s::%2$s", this.getClass()
									.getSimpleName(), DimUtils
									.GetFunctionSignature(inFuncName, inArgs)),
							inner);
				}
			}
		}
		return retVal;
	}

	@Override
	public void CallSetMember(String inMember, RunnerOperand inValue, RunnerOperand[] inArgs){
		boolean isDefault = false;

		// If member is empty, get default member
		if (DotNetToJavaStringHelper.isNullOrEmpty(inMember)) {
			inMember = GetDefaultMember(inArgs);
			isDefault = true;
		}

		Method method = null;
		try {
			// Find a member method with 1 parameter to give the setter
			method = DimUtils.FindMethod(this.getClass(), "set" + inMember, new RunnerOperand[] { inValue });
		} catch (Exception e) {
		}

		if (method != null) {
			// We need to get the setter
			if (inArgs != null && inArgs.length != 0)
				throw new RuntimeException(String.format("Unknown set member: %1$s::%2$s", this.getClass().getName(), inMember));
			try {
				if (isDefault) {
					// For the default member, CallSetDefaultMember re-enters this method with the
					// resolved name and invokes the setter there.
					CallSetDefaultMember(inValue, null);
				} else {
					DimUtils.BindingInvoke(this, method, new RunnerOperand[] { inValue });
				}
			} catch (Exception e) {
				throw new RuntimeException(String.format("exception in set member: %1$s::%2$s (%3$s)", this.getClass().getName(), inMember, e.toString()),e);
			}
		} else {
			// If there was no setter we will try to get the member and set
			// its value
			RunnerOperand value = inValue;
			// Without a setter, the member is read and its scriptable is given the new value. For
			// example, obj.Item(2) = x writes into the object returned for Item(2). A null read
			// means no getter exists.
			RunnerOperand memberOperand = this.CallGetMember(inMember, inArgs);
			if (memberOperand == null) {
				throw new RuntimeException(String.format("Unknown member: %1$s::%2$s", this.getClass().getName(), inMember));
			}
			memberOperand.getScriptable().setValueRunnerOperand(value);
		}
	}

	@Override
	public RunnerOperand CallGetMember(String inMember, RunnerOperand... inArgs) {
		boolean isDefault = false;

		if (DotNetToJavaStringHelper.isNullOrEmpty(inMember))// If member is
																// empty, get
																// default member
		{
			isDefault = true;
			inMember = this.GetDefaultMember(inArgs);

			// For default access with arguments, a category argument is replaced by its name, so
			// indexing by a category looks up the same entry as indexing by its name string.
			if (inArgs != null && inArgs.length > 0) {
				if (inArgs[0].getScriptable() instanceof DimCategory) {
					inArgs = new RunnerOperand[] { new RunnerOperand(this.getRunner(), ((DimCategory) inArgs[0].getScriptable()).getName()) };
				} else if (!(inArgs[0].getScriptable() instanceof ScriptableDvar) &&
						inArgs[0].getScriptable() instanceof ScriptableCategories) {
{
							RunnerOperand cat = this.CallGetMember("Categories", inArgs);
							inArgs = new RunnerOperand[] { new RunnerOperand(this.getRunner(), ((DimCategory) cat.getScriptable()).getName()) };
						}
				}
			} else {
				inMember = this.GetDefaultMember(inArgs);

			}
		}

		RunnerOperand operand = null;
		{
			// When no matching getter exists the method returns null, which CallSetMember reports
			// as an unknown member.
			Method method = DimUtils.FindMethod(this.getClass(), "get" + inMember, inArgs);

			if (method != null) {
				boolean isIndexer = DotNetToJavaStringHelper.stringsEqualIgnoreCase(inMember, "Item");
				// With arguments on a member other than Item, the getter is called with no
				// arguments and the arguments are applied to its result. A DimBaseObject result
				// that supports an indexer is indexed directly; otherwise a getItem or Item method
				// on the result's class is invoked.
				if (inArgs != null && inArgs.length > 0	&& !isIndexer)
				{
					Object o;// We have arguments, check the result if it's an IndexerObject. if no indexer, check for get_Item member
					try {
						o = method.invoke(this);
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
					if (o instanceof DimBaseObject) {
						DimBaseObject dbo = (DimBaseObject) o;
						if (dbo.getSupportsIndexer()) {
							return new RunnerOperand(this.mRunner,dbo.CallGetIndexer(inArgs));
						}	
					}
					{//get_Item(string)
						try {
							Method getItem = DimUtils.FindMethod(o.getClass(), "getItem", inArgs);
							if (getItem == null) {
								getItem = DimUtils.FindMethod(o.getClass(), "Item", inArgs);
							}
							if (getItem == null) {
								throw new Exception(String.format("Object [%1$s] has no member named [Item]", o.getClass().getName()));
							}
							operand = new RunnerOperand(this.getRunner(), DimUtils.BindingInvoke(o, getItem, inArgs));
						} catch (Exception inner) {
							throw new RuntimeException(inner);
						}

					}
				} else {
					// We ignore other invalid arguments

					try {
						// Item goes to CallGetIndexer when indexers are supported, the default
						// member goes through CallGetDefaultMember with its resolved name, and
						// anything else invokes the getter directly.
						operand = isIndexer && this.getSupportsIndexer() ? new RunnerOperand(this.mRunner,CallGetIndexer(inArgs)) : isDefault ? this.CallGetDefaultMember(inArgs) : new RunnerOperand(this.getRunner(), DimUtils.BindingInvoke(this, method, inArgs));
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}
			}
		}
		return operand;
	}

	protected Object HandleArg(Object inArg) {
		// Unwraps the argument in stages. An operand gives its value, a scriptable gives its base
		// scriptable, and a ScriptableDvar gives its DVar's value, so a wrapped variable ends up
		// as a plain value.
		Object o = inArg;

		// first, we try to cast it to the most powered object
		if (o instanceof RunnerOperand) {
			// We don't allow nested operands.
			o = ((RunnerOperand)o).getValue();
		}

		if (o instanceof IDimScriptable) {
			IDimScriptable retVal = ((IDimScriptable) o).getBaseScriptable();
			o = retVal;
		}
		if (o instanceof ScriptableDvar) {
			o = ((ScriptableDvar) o).getDVar().getValue();
		}
		return o;
	}

	protected Object CallGetIndexer(RunnerOperand[] args){
		// CallGetMember calls this only after getSupportsIndexer returns true, so subclasses that
		// return true supply their own version.
		throw new NotImplementedException();
	}

	/******************************** Interface IScriptable *****************************************************/
	@Override
	public RunnerOperand getValueRunnerOperand() {
		return CallGetMember((String) null);
	}

	@Override
	public void setValueRunnerOperand(RunnerOperand value) {
		CallSetMember((String) null, value, null);
	}

	@Override
	public Object getValue() {
		return getValueRunnerOperand();
	}

	@Override
	public void setValue(Object value) {
		// Plain Java values are wrapped in an operand on this object's runner before being written
		// as the default member.
		if (value instanceof RunnerOperand) {
			setValueRunnerOperand((RunnerOperand)value);

		}
		else {
			setValueRunnerOperand(new RunnerOperand(this.getRunner(), value));
		}
	}

	@Override
	public int compareTo(IDimScriptable other) {
		throw new RuntimeException(this + "::CompareTo - The method or operation is not implemented.");
	}

	@Override
	public Object CastTo(DVar.eVT dType) {
		return getBaseScriptable().CastTo(dType);
	}

	@Override
	public RunnerOperand Act(DVar.eAction inAction, IDimScriptable op2) {
		throw new NotImplementedException(this + ": Act not implemented for base objects");
	}

	/****************************************** Properties **************************************************************/
	@Override
	public boolean getIsExpandable() {
		return true;
	}


	public boolean getSupportsIndexer() {
		return false;
	}

	public boolean getSupportsMultipleIndexers() {
		return false;
	}

	@Override
	public boolean getSaveByStranger() {
		return true;
	}

	protected abstract String GetDefaultMember(RunnerOperand[] inArgs);



}
