/*
 * Wraps a script value as a scriptable object (an IOM entity or a ScriptableDvar), as an array of
 * nested operands, or as a null or empty marker. Constructors and factories choose the shape from
 * their input. ToBool, ToLong, ToDvar and the comparisons read that shape back. Act hands actions
 * to the underlying base scriptable, promoting a scalar to a category set when categories are
 * involved. CreateValueArray maps an operand list onto a list of parameter types, and Save and
 * Restore delegate to the wrapped scriptable.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimCategory;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimQuestion;
import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;
import jaltadex.zenrimex.Dimensions.Script.DimOperand;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.lang.reflect.Array;
import java.util.Arrays;

/// A basic operand for the basic "INT" scripting engine. Holds an instance of a scriptable which can be
/// an IOM entity (question, category, etc), an array of RunnerOperand or scalar value represented by ScriptableDvar.
public class RunnerOperand implements IDimSaveable, Comparable<RunnerOperand> {

    private boolean mIsEmpty;
    private boolean mIsNull;
    private RunnerOperand[] mArray;
    private IDimScriptable mScriptable;
    private boolean mIsCategorical;

    public final boolean getIsNullOrEmpty() {
        boolean retVal = mIsEmpty || mIsNull;
        return retVal;
    }


    public final boolean getIsNull() {
        return mIsNull;
    }

    /**
     * Builds one slot per parameter type, and a null operand list yields an empty array. When the
     * counts are equal, each operand maps one-to-one, even if the last parameter is variadic.
     */
    public static Object[] CreateValueArray(RunnerOperand[] inArray, Class[] inParameters, boolean inHasVariadic) {
        Object[] retVal;
        if (inArray != null) {
            retVal = new Object[inParameters.length];

            boolean hasVariadic = inHasVariadic;
            if (retVal.length == inArray.length) {
                for (int i = 0; i < retVal.length; i++)
                    retVal[i] = GetItem(inArray[i]);
            } else if (hasVariadic) {
                // With 3 parameters and 5 operands, slots 0 and 1 take operands 0 and 1, and slot
                // 2 gets a new 3-element array (5 - 3 + 1) of the last parameter's component type
                // holding operands 2 to 4. There must be at least parameters minus one operands,
                // or the array size goes negative.
                for (int i = 0; i < retVal.length - 1; i++)
                    retVal[i] = GetItem(inArray[i]);

                // The remaining arguments are packed into the array of the last (variadic) parameter
                Object extraParams = Array.newInstance(inParameters[inParameters.length - 1].getComponentType(), inArray.length - (retVal.length) + 1);

                int j = 0;
                for (int i = retVal.length - 1; i < inArray.length; i++) {
                    Array.set(extraParams, j++, GetItem(inArray[i]));
                }
                retVal[retVal.length - 1] = extraParams;

            } else {
                // Without a variadic tail, missing trailing arguments become 0 for int, false for
                // boolean and null otherwise, and surplus operands are dropped.
                int i = 0;
                for (Class pi : inParameters) {
                    if (i < inArray.length)
                        retVal[i] = GetItem(inArray[i]);
                    else {
                        Object o = null;
                        if (pi == Integer.class || pi == int.class)
                            o = 0;
                        else if (pi == Boolean.class || pi == boolean.class)
                            o = false;
                        retVal[i] = o;
                    }
                    i++;
                }
            }
        } else
            retVal = new Object[0];

        return retVal;
    }


    /**
     * An array operand is passed as its RunnerOperand[] itself; otherwise the IDimScriptable is
     * passed, not a plain Java value.
     */
    private static Object GetItem(RunnerOperand inOperand) {
        Object retVal = null;
        if (inOperand == null)
            retVal = null;
        else if (inOperand.getArray() != null)
            retVal = inOperand.getArray();
        else
            retVal = inOperand.getValue();

        return retVal;
    }

    private RunnerOperand() {
    }

    /**
     * A null argument leaves no scriptable and no array, yet getIsNull still reports false.
     */
    public RunnerOperand(IDimScriptable inO) {
        IDimScriptable o = (inO instanceof IDimScriptable) ? inO : null;

        mScriptable = (o != null ? o : null);
    }

    public static RunnerOperand CreateNull() {
        RunnerOperand op = new RunnerOperand();
        op.mIsNull = true;
        return op;
    }

    public static RunnerOperand CreateArray(RunnerOperand[] inArray) {
        RunnerOperand op = new RunnerOperand();
        op.mArray = inArray;
        return op;
    }

    public RunnerOperand(DimScriptRunner inRunner, Object inO) {
        // A null input is flagged null but still gets a ScriptableDvar holding null, so
        // getScriptable is not null for it.
        if (inO == null) {
            this.mIsNull = true;
            mScriptable = new ScriptableDvar(inRunner, null);
        } else if (inO instanceof DimOperand) {
            DimOperand op = (DimOperand) inO;
            if (op.Value == null) {
                // A DimOperand with no value but with an array becomes a deeply converted array
                // operand; with neither, every field stays at its default.
                if (op.getArray() != null) {
                    mArray = new RunnerOperand[op.getArray().length];
                    for (int i = 0; i < op.getArray().length; i++)
                        mArray[i] = new RunnerOperand(inRunner, op.getArray()[i]);
                }
            } else {
                mScriptable = new ScriptableDvar(inRunner, DVar.Create(op.Value));
            }
        } else if (inO instanceof IDimScriptable) {
            mScriptable = (IDimScriptable) (inO instanceof IDimScriptable ? inO : null);
        } else if (inO instanceof RunnerOperand) {
            // Shares the other operand's array and scriptable references rather than duplicating
            // them.
            RunnerOperand other = (RunnerOperand) (inO instanceof RunnerOperand ? inO : null);
            mArray = other.mArray;
            mScriptable = other.mScriptable;
            this.mIsEmpty = other.mIsEmpty;
            this.mIsNull = other.mIsNull;
            this.mIsCategorical = other.mIsCategorical;
        } else
            mScriptable = new ScriptableDvar(inRunner, DVar.Create(inO));
    }

    public final RunnerOperand[] getArray() {
        return mArray;
    }

    public final IDimScriptable getValue() {
        return mScriptable;
    }

    public String toString() {
        return mScriptable != null ? mScriptable.toString() : "";
    }

    public final boolean ToBool() {
        boolean retVal = false;
        // Null or empty gives false. CastTo may return a DVar, where an empty DVar gives false, or
        // a Boolean; a null cast result gives false.
        if (!mIsEmpty && !mIsNull) {
            Object val = mScriptable.CastTo(DVar.eVT.Bool);
            if (val != null) {
                if (val instanceof DVar) {
                    if (!((DVar) val).getIsEmpty())
                        retVal = ((DVar) val).CastToBool();
                } else
                    retVal = (Boolean) val;
            }
        }
        return retVal;

    }

    public final IDimScriptable getScriptable() {
        return mScriptable;
    }

    /**
     * A question resolves through its response, which must hold a RunnerOperand. Any other
     * non-DVar scriptable recurses into its value operand, and the loop check only compares that
     * operand with this one.
     */
    public final DVar ToDvar() {
        DVar retVal;
        if (getScriptable() instanceof DimQuestion)
            retVal = ((RunnerOperand) (((DimQuestion) getScriptable()).getResponse().getValue())).ToDvar();
        else if (getScriptable() instanceof ScriptableDvar)
            retVal = ((ScriptableDvar) getScriptable()).getDVar();
        else if (getScriptable() == null)
            throw new NotImplementedException("Cannot convert this operand to DVar");
        else {
            RunnerOperand ro = getScriptable().getValueRunnerOperand();
            if (ro == null)
                throw new NotImplementedException("Cannot convert this operand to DVar - NULL RO");
            else if (ro == this)
                throw new NotImplementedException("Cannot convert this operand to DVar - LOOP");
            else
                retVal = ro.ToDvar();
        }
        return retVal;
    }

    public final int Compare(RunnerOperand op2) {
        // Shapes not matched by any branch below, such as a scriptable against a two-element
        // array, compare as -1.
        int retVal = -1;

        if (mIsEmpty && op2.mIsEmpty || mIsNull && op2.mIsNull)
            retVal = 0;
        else if (mScriptable != null && op2.mScriptable != null)
            retVal = Compare(mScriptable.getBaseScriptable(), op2.mScriptable.getBaseScriptable());
        else if (mArray != null && op2.mArray != null) {
            // Arrays compare element by element until one differs, then by length: [1,2] against
            // [1,2,3] gives 2 - 3 = -1.
            retVal = 0;
            for (int i = 0; i < mArray.length && i < op2.mArray.length && retVal == 0; i++)
                retVal = mArray[i].Compare(op2.mArray[i]);
            if (retVal == 0)
                retVal = mArray.length - op2.mArray.length;
        } else if (mArray != null && mArray.length == 1)
            retVal = mArray[0].Compare(op2);
        else if (op2.mArray != null && op2.mArray.length == 1)
            retVal = Compare(op2.getArray()[0]);

        return retVal;

    }

    /**
     * Identical references give 0, a missing first value gives 1, a missing second gives -1;
     * otherwise the first value's compareTo decides.
     */
    private int Compare(IDimScriptable inFirst, IDimScriptable inSecond) {
        return inFirst == inSecond ? 0 : (inFirst == null && inSecond != null ? 1 : (inFirst != null && inSecond == null ? -1 : inFirst.compareTo(inSecond)));
    }


    /**
     * This operand, and op2 when given, must carry a scriptable; the action runs on the base
     * scriptables, not the wrappers.
     */
    public final RunnerOperand Act(DimScriptRunner inRunner, DVar.eAction inAction, RunnerOperand op2) {
        IDimScriptable op1Base = this.getScriptable().getBaseScriptable();
        IDimScriptable op2Base = null;
        if (op2 != null)
            op2Base = op2.getScriptable().getBaseScriptable();

        // A scalar acting with a category is promoted to a categories set
        if (op1Base instanceof ScriptableDvar) {
            if (this.getScriptable() instanceof DimCategory
                    || op2 != null && op2.getScriptable() instanceof DimCategory
                    || op2Base instanceof ScriptableCategories) {
                // A null or empty operand, or an empty DVar, becomes an empty category set;
                // otherwise the set is seeded from the scalar.
                if (getIsNullOrEmpty() || ((ScriptableDvar) op1Base).getDVar().getIsEmpty()) {
                    op1Base = new ScriptableCategories(inRunner);
                } else {
                    op1Base = new ScriptableCategories(inRunner, (ScriptableDvar) (op1Base instanceof ScriptableDvar ? op1Base : null));
                }
            }
        }
        RunnerOperand retVal = op1Base.Act(inAction, op2Base);
        return retVal;

    }

    /**
     * Only String (via toString) and Integer (via ToLong cut to int) are handled; any other type
     * yields null.
     */
    private Object ToType(Class type) {
        Object retVal = null;
        if (type == String.class)
            retVal = this.toString();
        else if (type == Integer.class)
            retVal = (int) this.ToLong();
        return retVal;

    }

    /**
     * The Deci cast must come back as a Double and is truncated toward zero, so 3.9 gives 3 and
     * -3.9 gives -3; null or empty gives 0.
     */
    public final long ToLong() {
        long retVal = 0;
        if (!mIsEmpty && !mIsNull) {
            double d = (Double) mScriptable.CastTo(DVar.eVT.Deci);
            retVal = (long) d;
        }
        return retVal;
    }

    /**
     * Shallow: the copy shares the array and scriptable, so restoring or changing the scriptable
     * through one is seen by the other.
     */
    public final RunnerOperand Copy() {
        RunnerOperand retVal = new RunnerOperand();
        retVal.mArray = this.mArray;
        retVal.mScriptable = this.mScriptable;
        retVal.mIsEmpty = this.mIsEmpty;
        retVal.mIsNull = this.mIsNull;
        retVal.mIsCategorical = this.mIsCategorical;
        return retVal;
    }


    /**
     * super.equals is Object identity. Two nulls or two empties are equal; otherwise the
     * scriptables decide, or a deep array comparison if this has no scriptable, and with neither
     * set the result is false.
     */
    public boolean equals(Object obj) {
        boolean retVal = false;
        if (super.equals(obj))
            retVal = true;
        else if (obj instanceof RunnerOperand) {
            RunnerOperand other = (RunnerOperand) obj;
            if (other.mIsNull && this.mIsNull || other.mIsEmpty && this.mIsEmpty)
                retVal = true;
            else {
                if (mScriptable != null)
                    retVal = this.mScriptable.equals(other.mScriptable);
                else if (this.mArray != null)
                    retVal = Arrays.deepEquals(this.mArray, other.mArray);
            }
        }
        return retVal;
    }

    /**
     * Records only for a non-array operand whose scriptable allows saving by another, under the
     * Scriptable key; any other operand saves an empty record.
     */
    public final DimSaveableData Save() {
        DimSaveableData retVal = new DimSaveableData();

        if (this.mArray == null && this.mScriptable != null) {
            if (this.mScriptable.getSaveByStranger())
                retVal.setItem("Scriptable", this.mScriptable.Save());
        }

        return retVal;

    }

    /**
     * Restores into the existing scriptable only; an operand without one, or data lacking the
     * Scriptable key, is left unchanged.
     */
    public void Restore(DimSaveableData inRestore) {
        DimSaveableData data = DimSaveableData.GetSafe(inRestore);
        if (mScriptable != null) {
            if (data.ContainsKey("Scriptable"))
                this.mScriptable.Restore((DimSaveableData) data.getItem("Scriptable"));
        }

    }


    /**
     * Unlike Compare, this goes through ToDvar, so it throws for operands that ToDvar cannot
     * convert, such as arrays; the equality flag is discarded.
     */
    public int compareTo(RunnerOperand other) {
        RefObject<Boolean> outIsEqual = new RefObject<Boolean>(null);
        return DVar.Compare(this.ToDvar(), other.ToDvar(), outIsEqual);
    }

    /**
     * Returning true lets RunnerVar include this operand in its own saved data.
     */
    public boolean getSaveByStranger() {
        boolean retVal = true;
        return retVal;
    }

}
