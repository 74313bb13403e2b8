/*
 * Gives scripts a set of location properties by passing every ILocationProps member on to the
 * wrapped instance. It also adds indexer access, so a script can read a property by name through
 * the default member.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.ILocationProps;

public class DimSTGLocationProps extends DimWrapper implements ILocationProps {

    ILocationProps mProps;

    public DimSTGLocationProps(DimScriptRunner inRunner, ILocationProps inProps) {
        super(inRunner);
        mProps = inProps;
    }


    /**
     * Naming Item as the default member, with getSupportsIndexer returning true, sends indexed
     * script reads to CallGetIndexer instead of using DimWrapper's empty default.
     */
    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "Item";
    }


    @Override
    public boolean getSupportsIndexer() {
        return true;
    }

    /**
     * Needs at least one argument. The first argument is unwrapped from its RunnerOperand, then
     * from a ScriptableDvar to its DVar value, and turned into text, so a numeric operand of 3
     * looks up the property named "3".
     */
    @Override
    protected Object CallGetIndexer(RunnerOperand[] args) {
        Object o = args[0];
        if (o instanceof RunnerOperand) {
            o = ((RunnerOperand) o).getValue();
        }
        o = (o instanceof ScriptableDvar ? ((ScriptableDvar) o).getDVar().getValue() : o).toString();
        return ginItem(o.toString());
    }

    public DVar getItem(String inPropName) {
        return mProps.ginItem(inPropName);
    }

    @Override
    public int getLocationID() {
        return mProps.getLocationID();
    }

    @Override
    public int getLocationNum() {
        return mProps.getLocationNum();
    }

    @Override
    public String getLocationName() {
        return mProps.getLocationName();
    }

    @Override
    public boolean getHasData() {
        return mProps.getHasData();
    }

    @Override
    public int getPropCount() {
        return mProps.getPropCount();
    }

    @Override
    public String[] getPropNames() {

        return mProps.getPropNames();
    }

    @Override
    public DVar ginItem(String inPropName) {
        return mProps.ginItem(inPropName);
    }

}
