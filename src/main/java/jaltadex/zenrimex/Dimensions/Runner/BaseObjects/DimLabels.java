/*
 * Stores labels by name in a case-insensitive map that is created only on the first Add or AddNew.
 * When the collection is built with a non-empty "no implementation parent" name, Add and AddNew
 * store nothing and only report a not-implemented call to the runner under that name. AddNew ties
 * the new label to the owning question when the base object is a DimQuestion; otherwise it builds
 * a label from the runner alone and sets its text afterwards. getItem never returns null: an
 * unknown name yields a new, unstored label plus an emulator message.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabel;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ILabels;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * The type Dim labels.
 */
public class DimLabels extends DimBaseObject implements ILabels {

    /**
     * Stays null until the first successful Add or AddNew, which is why every reader checks it
     * first.
     */
    private TreeMap<String, ILabel> mLabels;
    private DimQuestion mQuestion;
    private String mNoImplementationParent;

    /**
     * Instantiates a new Dim labels.
     *
     * @param inBase the in base
     */
    public DimLabels(DimBaseObject inBase) {
        // The empty parent name enables Add and AddNew.
        this(inBase, "");
    }

    /**
     * Instantiates a new Dim labels.
     *
     * @param inBase               the in base
     * @param inNoImplementationParent the in no implementation parent
     */
    public DimLabels(DimBaseObject inBase, String inNoImplementationParent) {
        super(inBase);
        // Non-null only when the base object is a DimQuestion, which decides which DimLabel
        // constructor AddNew uses.
        mQuestion = (DimQuestion) (inBase instanceof DimQuestion ? inBase : null);
        mNoImplementationParent = inNoImplementationParent;
    }

    @Override
    public final void Add(String inName, ILabel inLabel) {
        if (DotNetToJavaStringHelper.isNullOrEmpty(mNoImplementationParent)) {
            if (mLabels == null) {
                mLabels = new TreeMap<String, ILabel>(String.CASE_INSENSITIVE_ORDER);
            }
            // Putting a name equal ignoring case to an existing one replaces that label.
            mLabels.put(inName, inLabel);
        } else {
            getRunner().DoEmulatorNotImplemented(mNoImplementationParent, "Add");
        }
    }

    @Override
    public final ILabel AddNew(String inName, String inText) {
        // Stays null when adding is disabled, so callers of AddNew can receive null.
        ILabel retVal = null;
        if (DotNetToJavaStringHelper.isNullOrEmpty(mNoImplementationParent)) {
            if (mLabels == null) {
                mLabels = new TreeMap<String, ILabel>(String.CASE_INSENSITIVE_ORDER);
            }
            if (mQuestion != null) {
                // This constructor receives the text directly; the runner-only branch below has to
                // set the text after construction.
                retVal = new DimLabel(inText, mQuestion);
            } else {
                retVal = new DimLabel(getRunner());
                retVal.setText(inText);
            }
            mLabels.put(inName, retVal);
        } else {
            getRunner().DoEmulatorNotImplemented(mNoImplementationParent, "AddNew");
        }

        return retVal;
    }

    @Override
    public final Iterator<ILabel> iterator() {
        // Gives an empty iterator rather than failing when nothing has been added yet.
        return mLabels != null ? mLabels.values().iterator() : Utils.emptyIterator();
    }

    /**
     * Gets default member.
     *
     * @param inArgs the in args
     * @return the default member
     */
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Item";
    }

    @Override
    public void Clear() {
        if (mLabels != null) {
            mLabels.clear();
        }
    }

    @Override
    public void Remove(Object Index) {
        if (mLabels != null) {
            // The index is matched only as a name through toString, so 0 removes a label named
            // "0", not the first label.
            mLabels.remove(Index.toString());
        }
    }

    @Override
    public int getCount() {
        return (mLabels != null ? mLabels.size() : 0);
    }

    @Override
    public ILabel getItem(Object Index) {
        ILabel lbl = null;
        if (mLabels != null) {
            lbl = mLabels.get(Index.toString());
        }
        if (lbl == null) {
            // The placeholder is not stored, so asking again for the same missing name builds
            // another label and reports again.
            lbl = new DimLabel(getRunner());
            getRunner().DoEmulatorMessage("No label: " + Index.toString());
        }
        return lbl;
    }
}
