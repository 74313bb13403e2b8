/*
 * Keeps one style object for each constant of the enum class passed to the constructor, keyed by
 * that constant's ordinal. The map is built on first use by getInnerStyles, and count, indexed
 * lookup, indexer calls and iteration all go through it. So the same DimStyle instances are
 * returned on every later call.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.ControlTypes;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyle;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IStyles;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public class DimStyles extends DimBaseObject implements IStyles {

    private HashMap<Integer, IStyle> mStyles;
    /**
     * Must be an enum class, because EnumSet.allOf rejects any other class with a
     * ClassCastException when the map is first built.
     */
    private final Class mEnum;

    public DimStyles(DimBaseObject inO, Class inEnum) {
        super(inO);
        this.mEnum = inEnum;
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Item";
    }

    private HashMap<Integer, IStyle> getInnerStyles() {
        if (this.mStyles == null) {
            this.mStyles = new HashMap<Integer, IStyle>();
            // one style per enum constant, keyed by its ordinal
            for (Object type : EnumSet.allOf(this.mEnum)) {
                this.mStyles.put(((Enum) type).ordinal(), new DimStyle(this, ControlTypes.ctStatic));
            }
        }
        return this.mStyles;
    }

    @Override
    public final int getCount() {
        return this.getInnerStyles().size();
    }

    @Override
    public final IStyle getItem(Object inIndex) {
        // An Integer is used as the key directly; any other index is converted through its string
        // form, so "2" finds ordinal 2. A non-numeric string throws NumberFormatException, a null
        // index throws NullPointerException, and an unknown ordinal returns null.
        return ((inIndex instanceof Integer) ?
                this.getInnerStyles().get(((Integer)inIndex)) :
                this.getInnerStyles().get(Integer.parseInt(inIndex.toString())));
    }

    @Override
    public boolean getSupportsIndexer() {
        return true;
    }

    @Override
    protected Object CallGetIndexer(RunnerOperand[] args) {
        return getItem(args[0]);
    }

    @Override
    public final Iterator<IStyle> iterator() {
        // Values come in HashMap order, which this code does not tie to ordinal order.
        return this.getInnerStyles().values().iterator();
    }
}
