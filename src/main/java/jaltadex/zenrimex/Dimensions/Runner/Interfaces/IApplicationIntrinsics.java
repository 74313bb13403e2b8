/*
 * Exposes a script engine object and looks up intrinsic variables by type, name, container and
 * block line range.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IApplicationIntrinsics {

	Object getApplicationScriptEngine();
	
	Object GetApplicationIntrinsicVariables(String sType, String sName, Object oContainer, int nBlockStart, int nBlockEndLine);
	
}
