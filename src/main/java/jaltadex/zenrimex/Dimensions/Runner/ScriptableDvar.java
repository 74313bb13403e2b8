/*
 * Wraps one DVar, which may be null, for the script runner. The default member "Value" reads and
 * writes the wrapped DVar, and Save/Restore carry it through DimSaveableData. Act delegates
 * arithmetic to DVar's operators and returns new wrappers. equals and hashCode work on the DVar
 * value, and iterator splits the formatted text on commas so a brace list can be walked as
 * strings.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBlackHole;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Iterator;

public class ScriptableDvar extends DimBaseObject implements Iterable {

	/**
	 * An arbitrary object is converted with DVar.Create, while the DVar overload below stores its
	 * argument as it is, including null.
	 */
	public ScriptableDvar(DimScriptRunner inRunner, Object inVar) {
		super(inRunner);
		mValue = DVar.Create(inVar);
	}
	public ScriptableDvar(DimScriptRunner inRunner, DVar inVar) {
		super(inRunner);
		mValue = inVar;
	}

	/**
	 * Every wrapper holding null hashes to this one object's identity hash, matching equals, which
	 * treats two null values as equal.
	 */
	private static Object sNull = new Object();
	private DVar mValue;

	@Override
	public String toString() {
		// A null value formats as the empty string, and any other value is formatted by the
		// runner's engine.
		return mValue != null ? getRunner().getEngine().FormatDVar(mValue) : "";
	}

	@Override
	public IDimScriptable getBaseScriptable() {
		return this;
	}

	@Override
	public boolean getIsExpandable() {
		return false;
	}

	public final DVar getDVar() {
		return mValue;
	}

	public boolean getIsEmpty() {
		return mValue == null;
	}

	@Override
	public RunnerOperand getValueRunnerOperand() {
		return new RunnerOperand(getRunner(), getDVar());
	}
	@Override
	public void setValueRunnerOperand(RunnerOperand value) {
		// The operand's scriptable must be a ScriptableDvar; any other type raises
		// ClassCastException.
		mValue = ((ScriptableDvar)value.getScriptable()).getDVar();
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Value";
	}

	@Override
	protected RunnerOperand CallGetDefaultMember(RunnerOperand[] inArgs) {
		return getValueRunnerOperand();
	}

	@Override
	protected void CallSetDefaultMember(RunnerOperand inValue, RunnerOperand[] inArgs) {
		setValueRunnerOperand(inValue);
	}

	@Override
	public DimSaveableData Save() {
		DimSaveableData retVal = new DimSaveableData();
		retVal.setObject(mValue);
		return retVal;
	}
	@Override
	public void Restore(DimSaveableData inData) {
		mValue = (DVar)DimSaveableData.GetSafe(inData).getObject();
	}
	@Override
	public Object CastTo(DVar.eVT dType) {
		// For DaTi, numbers are read as OLE Automation dates and strings are parsed by the engine;
		// all other cases use GetAsType, with a null value converted from an empty DVar.
		if (dType == DVar.eVT.DaTi && mValue != null) {
			if (mValue.getIsNumericType()) {
				return Utils.FromOADate((Double)mValue.GetAsType(DVar.eVT.Deci).getValue()); 
			} else if (mValue.getType() == DVar.eVT.Str) {
				return getRunner().getEngine().ParseDateTime(mValue.toString());
			}
		} 
		return mValue == null ? DVar.Create().GetAsType(dType).getValue() : mValue.GetAsType(dType).getValue();		
	}

	@Override
	public int compareTo(IDimScriptable inOther) {
		// Returns -1 for operands that are not ScriptableDvar. When DVar.Compare flags the
		// comparison as bad, a case-insensitive text comparison is used instead, and a null value
		// on this side gives -1.
		int retVal = -1;
		ScriptableDvar other = (ScriptableDvar)((inOther instanceof ScriptableDvar) ? inOther : null);
		if (other != null) {
			boolean isBad = false;
            RefObject<Boolean> isBadRef = new RefObject<Boolean>(isBad);
			retVal = DVar.Compare(mValue, other.mValue, isBadRef);
            isBad = isBadRef.argvalue;
			if (isBad) {
				if (mValue != null) {
					retVal = mValue.ToString().compareToIgnoreCase(other != null && other.mValue != null ? other.mValue.ToString() : "");
				} else {
					retVal = -1;
				}
			}
		}
		return retVal;
	}

	@Override
	public RunnerOperand Act(DVar.eAction inAction, IDimScriptable op2) {
		RunnerOperand retVal;

		// Unary negation is computed as 0 minus the value, e.g. 5 becomes -5.
		if ((op2 == null) && (inAction == DVar.eAction.Negative)) {
			retVal = new RunnerOperand(new ScriptableDvar(getRunner(),DVar.OpSubtraction(DVar.Create(0), this.getDVar())));
		} else if (op2 instanceof ScriptableDvar == false) {
			if (op2 instanceof DimBlackHole == false) {				
				throw new NotImplementedException("DVarScriptable cannot act on " + op2);
			} else {// don't calculate a BH, only assign
				retVal = new RunnerOperand(this);
			}
		} else { // ScriptableDvar operand
			DVar first = this.getDVar();
			// A null left side is treated as an empty DVar so that the DVar operators receive an
			// object.
			if(first == null){
				first = DVar.Create();
			}
			DVar second = ((ScriptableDvar)op2).getDVar();
			
			switch (inAction) {
			case Add:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpAddition(first, second)));
				break;

			case Subtract:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpSubtraction(first, second)));
				break;

			case Multiply:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpMultiply(first, second)));
				break;

			case Divide:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpDivision(first, second)));
				break;

			case Modulo:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpModulus(first, second)));
				break;

			// Increment and Decrement ignore the second value but still require it to be a
			// ScriptableDvar to reach this switch.
			case Incerment:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpAddition(first, DVar.Create(1))));
				break;

			case Decrement:
				retVal = new RunnerOperand(new ScriptableDvar(this.getRunner(),DVar.OpSubtraction(first, DVar.Create(1))));
				break;

			default:
				throw new NotImplementedException("DVar Action missing - " + inAction);
			}
		}
		return retVal;
	}

	@Override
	public boolean equals(Object other) {
		ScriptableDvar osd = (ScriptableDvar)((other instanceof ScriptableDvar) ? other : null);
		// Two null values are equal; otherwise equality is decided by DVar.equals.
		return osd != null ? (getDVar() == null ? osd.getDVar() == null : getDVar().equals(osd.getDVar())) : false;
	}

	@Override
	public int hashCode() {
		// hash on a type prefix plus the text value
	    if (getDVar() == null) {
	        return sNull.hashCode();
	    } else {
	        // The type prefix gives values of different types with the same text different hashes,
	        // e.g. "STR5" and "INT5".
	        switch (getDVar().getType()) {
	            case Str:
	                return ("STR" + getDVar().toString()).hashCode();
	            case Deci:
	                return ("DECI" + getDVar().toString()).hashCode();
	            case Int:
	                return ("INT" + getDVar().toString()).hashCode();
	            case DaTi:
	                return ("DATI" + getDVar().toString()).hashCode();
	            case Bool:
	                return ("BOOL" + getDVar().toString()).hashCode();
	            default:
	                return ("DEFAULT" + getDVar().toString()).hashCode();
	        }
	    }
	}

	@Override
	public Iterator iterator() {
		// "{a, b}" is stripped to "a, b" and yields the strings "a" and "b"; an empty value yields
		// one empty string.
		String s = this.toString();
		if (s.startsWith("{") && s.endsWith("}")) {
			s = s.substring(1, s.length() - 1);
		}
		String[] categories = s.split("[,]");
		ArrayList<String> l = new ArrayList<String>();
		for (int i = 0; i < categories.length; i++) {
			l.add(categories[i].trim());
		}
		return l.iterator();
	}
}
