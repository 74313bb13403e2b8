/*
 * Gives access to the debuggable script collection and a debug logger object.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IApplicationScriptSiteDebug {
	IApplicationScriptsDebug getApplicationScripts();
	Object getDebugLogger();
}
