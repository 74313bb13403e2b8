/*
 * Writable variable store that adds set and clear operations to the read-only map of names to DVar
 * values. Every change is reported to an IDirty callback so the owner can tell the store was
 * modified. The constructors chain down to one that supplies a do-nothing callback when none is
 * given.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.HashMap;

public class VariableInfo extends VariableInfoRO implements IVariables
{

    private IDirty mDirty = null;

    public VariableInfo(IDirty inDirty, boolean inIsCaseSensitive,
            HashMap<String, String> inParams)
    {
        super(inIsCaseSensitive, inParams);
        // Substituting DummyDirty lets the setters call SetDirty without checking for null.
        mDirty = inDirty == null ? new DummyDirty() : inDirty;

    }

    public VariableInfo(IDirty inDirty)
    {
        this(inDirty, false);
    }

    public VariableInfo(boolean inIsCaseSensitive)
    {
        this(null, inIsCaseSensitive);
    }

    public VariableInfo(IDirty inDirty, boolean inIsCaseSensitive)
    {
        this(inDirty, inIsCaseSensitive, null);
    }

    public void SetValue(String inName, String inValue)
    {
        sinItem(inName, DVar.Create(inValue));
    }
    
	public final void SetCustomVariable(String name, DVar value) {
		// A null value removes the entry. The dirty flag is raised even when there was nothing to
		// remove.
		if (value == null) {
			if (mCustomVariables.containsKey(name))
				mCustomVariables.remove(name);
		} else
			mCustomVariables.put(name, value);
		mDirty.SetDirty();
	}


    public void sinItem(String inPropName, DVar value)
    {
        SetCustomVariable(inPropName, value);
    }

    public void Clear(String inPropName)
    {
        SetCustomVariable(inPropName, null);
        
    }

    static class DummyDirty implements IDirty
    {
        public void SetDirty()
        {
        }
    }


}
