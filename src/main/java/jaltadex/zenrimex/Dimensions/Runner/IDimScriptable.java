/*
 * Defines what the runner can do with any scriptable value: compare it, save and restore it,
 * combine it with another through an action, call it or read and write its members by name, cast
 * it to a DVar type, and get or set it as a raw object or as a RunnerOperand.
 */
package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.userlogic.interfaces.DVar;

/// An interface which is implemented by all scriptable objects
public interface IDimScriptable extends Comparable<IDimScriptable>, IDimSaveable {

    RunnerOperand Act(DVar.eAction inAction, IDimScriptable inOp2);

    RunnerOperand CallFunction(int inBuiltInID, String inName, RunnerOperand... inArgs);

    RunnerOperand CallGetMember(String inName, RunnerOperand... inArgs);

    void CallSetMember(String inName, RunnerOperand inValue, RunnerOperand[] inArgs);

    Object CastTo(DVar.eVT inType);

    Object getValue();

    void setValue(Object value);

    RunnerOperand getValueRunnerOperand();

    void setValueRunnerOperand(RunnerOperand value);

    IDimScriptable getBaseScriptable();

    boolean getIsExpandable();

}
