/*
 * Holds an ordered list of ScriptableDvar codings and exposes it to the script runner as a
 * set-like category value. Constructors pass their input through FixAndAddDVar, which keeps plain
 * integer codes and expands other text through the runner's category map. Act builds a new
 * instance for each operator: Add is union, Subtract is removal, Multiply is intersection and
 * Divide is symmetric difference. toString renders "{a, b}", equals delegates to the global
 * ContainsAll, and RemoveNotFound replaces the list in place.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimCategories;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimCategoriesHolder;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimCategory;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Script.DimOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Iterator;

public class ScriptableCategories extends DimBaseObject implements Iterable<ScriptableDvar> {
	public ScriptableCategories(DimScriptRunner inRunner) {
		super(inRunner);
	}

	/**
	 * When inAllowNoCheck is true, every non-empty coding is stored as given and is never resolved
	 * through the category map.
	 */
	public ScriptableCategories(DimScriptRunner inRunner, ScriptableDvar[] inCodings, boolean inAllowNoCheck) {
		super(inRunner);
		for (ScriptableDvar d : inCodings) {
			FixAndAddDVar(d, mCodings, inAllowNoCheck);
		}
	}

	/**
	 * Field initializers run after super() and before any constructor body, so the constructors
	 * declared above can already add to this list.
	 */
	private ArrayList<ScriptableDvar> mCodings = new ArrayList<ScriptableDvar>();

	public ScriptableCategories(DimScriptRunner inRunner, DimOperand inCodings) {
		this(inRunner);
		if (inCodings.getArray() != null) {
			for (DimOperand op : inCodings.getArray()) {
				// Each array element's Value must be an Integer; any other type raises
				// ClassCastException here.
				FixAndAddDVar(new ScriptableDvar(inRunner, DVar.Create(((Integer) op.Value).intValue())), mCodings, false);
			}
		}
	}

	public ScriptableCategories(DimScriptRunner inRunner, ScriptableDvar inCoding) {
		this(inRunner);
		FixAndAddDVar(inCoding, mCodings, false);
	}

	public ScriptableCategories(DimScriptRunner inRunner, ScriptableDvar[] inCodings) {
		this(inRunner,inCodings,false);
	}

	public ScriptableCategories(DimScriptRunner inRunner, DimCategoriesHolder inCats) {
		this(inRunner);
		// Filtered categories are added directly by their coding and skip FixAndAddDVar, so no
		// category-map resolution happens on this path.
		for (ICategory c : inCats.GetFilteredCategories(true)) {
            DimCategory dc = (DimCategory) c;
			mCodings.add(new ScriptableDvar(inRunner, DVar.Create(dc.getCoding())));
		}
	}

	/**
	 * The copy is built through the checking constructor, so a string whose first character is not
	 * a digit is resolved through the category map again.
	 */
	public ScriptableCategories MakeIntoStrings() {
		ArrayList<ScriptableDvar> list = new ArrayList<ScriptableDvar>();
		for (ScriptableDvar d : mCodings) {
			list.add(new ScriptableDvar(this.getRunner(), d.getDVar().ToInvariantString()));
		}
		return new ScriptableCategories(this.getRunner(), list.toArray(new ScriptableDvar[list.size()]));
	}

	void FixAndAddDVar(ScriptableDvar inVar, ArrayList<ScriptableDvar> ioList, boolean inAllowNoCheck) {
		// values that are not plain integer codes are resolved through the category map
		if (inVar == null || DVar.IsNullOrEmpty(inVar.getDVar())){
			return;
		}
		String sVal = inVar.toString().trim();
		// If the text is blank after trimming, the value is kept unchanged rather than looked up.
		if (DotNetToJavaStringHelper.isNullOrEmpty(sVal)){
			ioList.add(inVar);
			return;
		}
		RefObject<Integer> intVal = new RefObject<Integer>(null);
		if (inAllowNoCheck) {
			ioList.add(inVar);
		} else if (sVal.startsWith("{") || (sVal.length() > 0 && Character.isDigit(sVal.charAt(0))==false) || inVar.getDVar().SafeToInt(intVal)==false) {
			ScriptableCategories sc = super.getRunner().getCatMap().FromGeneralString(sVal, true);
			for(ScriptableDvar sd : sc.mCodings){
				ioList.add(sd);
			}
		} else {
			ioList.add(inVar);
		}
	}

	@Override
	public IDimScriptable getBaseScriptable() {
		return this;
	}

	@Override
	public boolean getIsExpandable() {
		return false;
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Item";
	}

	@Override
	public String toString() {
		if (mCodings.size() > 0) {
			StringBuilder retVal = new StringBuilder("{");
			boolean first = true;
			for (ScriptableDvar coding : mCodings) {
				if (first) {
					first = false;
				} else {
					retVal.append(", ");
				}
				retVal.append(coding);
			}
			retVal.append("}");
			return retVal.toString();
		} else {
			return "";
		}
	}

	/**
	 * An Integer is used as the index as it is; any other object is parsed from its text, so "2"
	 * selects element 2, a non-numeric value raises NumberFormatException and an out-of-range
	 * index raises IndexOutOfBoundsException.
	 */
	public final ScriptableDvar getItem(Object Index) {
		if (Index instanceof Integer) {
			return mCodings.get((Integer) Index);
		} else {
			return mCodings.get(Integer.parseInt(Index.toString()));
		}
	}

	public final int getCount() {
		return mCodings.size();
	}

	@Override
	public int compareTo(IDimScriptable inOther) {
		throw new NotImplementedException("CompareTo not implemented for ScriptableCategories");
	}

	@Override
	public final Iterator<ScriptableDvar> iterator() {
		return mCodings.iterator();
	}
	@Override
    public boolean equals(Object other){
    	// Base equality short-circuits; otherwise two category sets are equal when ContainsAll,
    	// called with true, reports that they match.
    	if(super.equals(other)){
    		return true;
    	}
        boolean retVal = false;
        if (other instanceof ScriptableCategories){
            retVal = getRunner().getGlobalFunctions().ContainsAll(this, (ScriptableCategories)other, true);
        }
        return retVal;
    }
	
	@Override
	public Object CastTo(DVar.eVT dType) {
		Object val = null;
		switch (dType) {
		case Bool:
			// Casting to Bool is true whenever at least one coding is present.
			val = getCount() > 0;
			break;
		case Str:
			val = toString();
			break;
		default:
			throw new NotImplementedException("Trying to cast ScriptableCategories to: " + dType);
		}
		return val;
	}

	@Override
	public RunnerOperand Act(DVar.eAction inAction, IDimScriptable op2) {
		RunnerOperand retVal;

		// A single value operand is first turned into a category set by the category map, so the
		// checks below then see a ScriptableCategories.
		if (op2 instanceof ScriptableDvar){
			op2 = getRunner().getCatMap().FromGeneralString(((ScriptableDvar) op2).toString(), true);
		}
		if (op2 instanceof ScriptableCategories == false) {
			throw new NotImplementedException("ScriptableCategories cannot act on " + op2);
		}
		ScriptableCategories second = (op2 instanceof ScriptableCategories) ? (ScriptableCategories)op2 : null;
		switch (inAction) {
		// Union keeps this list's order and appends only unseen codings from the second, e.g.
		// {a,b}+{b,c} gives {a,b,c}; duplicates already in this list stay. Every result is passed
		// through the checking constructor, so codings may be resolved again.
		case Add:
			ArrayList<ScriptableDvar> codings = new ArrayList<ScriptableDvar>(mCodings.size() + second.getCount());
			codings.addAll(mCodings);
			for (ScriptableDvar var : second.mCodings) {
				if (codings.contains(var) == false) {
					codings.add(var);
				}
			}
			retVal = new RunnerOperand(new ScriptableCategories(this.getRunner(), codings.toArray(new ScriptableDvar[0])));
			break;
			
		// Every occurrence of each coding in the second set is removed, e.g. {a,b,a}-{a} gives
		// {b}.
		case Subtract:
			codings = new ArrayList<ScriptableDvar>(mCodings);
			for (ScriptableDvar coding : second) {
				while (codings.remove(coding)) {
				}
			}
			retVal = new RunnerOperand(new ScriptableCategories(this.getRunner(), codings.toArray(new ScriptableDvar[0])));
			break;
			
		// The intersection follows the second operand's order, e.g. {a,b}*{b,a} gives {b,a}.
		case Multiply:
			codings = new ArrayList<ScriptableDvar>(Math.min(mCodings.size(), second.getCount()));
			for (ScriptableDvar coding : second) {
				if (mCodings.contains(coding)) {
					codings.add(coding);
				}
			}
			retVal = new RunnerOperand(new ScriptableCategories(this.getRunner(), codings.toArray(new ScriptableDvar[0])));
			break;
		// Codings present in both sets are removed and those only in the second are appended, e.g.
		// {a,b}/{b,c} gives {a,c}.
		case Divide:
			codings = new ArrayList<ScriptableDvar>(mCodings);
			for (ScriptableDvar coding : second) {
				if (codings.contains(coding)) {
					while (codings.remove(coding)) {
					}
				} else {
					codings.add(coding);
				}
			}

			retVal = new RunnerOperand(new ScriptableCategories(this.getRunner(), codings.toArray(new ScriptableDvar[0])));
			break;
		default:
			throw new NotImplementedException("ScriptableCategories cannot perform act " + inAction);
		}
		return retVal;
	}

	public final boolean Contains(ScriptableDvar dvar) {
		return mCodings.contains(dvar);
	}

	public final DVar[] ToDVars() {
		DVar[] retVal = new DVar[mCodings.size()];
		for (int i = 0; i < mCodings.size(); i++) {
			retVal[i] = mCodings.get(i).getDVar();
		}
		return retVal;
	}

	/**
	 * Keeps only codings whose integer value matches a category in inCats, first by code and then
	 * by name; empty or non-integer codings are dropped, and a null inCats leaves the list
	 * untouched.
	 */
	public void RemoveNotFound(DimCategories inCats) {
		if (inCats != null){
			ArrayList<ScriptableDvar> finals = new ArrayList<ScriptableDvar>();
			for(ScriptableDvar sd : mCodings){
                RefObject<Integer> value = new RefObject<Integer>(null);
				if(!sd.getDVar().getIsEmpty() && sd.getDVar().SafeToInt(value)){
					DimCategory cat = inCats.FindByCode(value.argvalue.toString());
					if(cat == null){
                        String realName = getRunner().getIOM().getMDM().getCategoryMap().get_ValueToName(value.argvalue.intValue());
                        // Only the part of the mapped name after the last '.' is matched, so a
                        // name "Q1.Yes" is looked up as "Yes".
                        int index = realName.lastIndexOf('.');
                        if (index != -1){
                            cat = inCats.FindByName(realName.substring(index + 1));
                        } else {
                            cat = inCats.FindByName(realName);
                        }
					}
					if(cat != null){
						finals.add(sd);
					}
				}
			}
			mCodings = finals;
		}
		
	}

}
