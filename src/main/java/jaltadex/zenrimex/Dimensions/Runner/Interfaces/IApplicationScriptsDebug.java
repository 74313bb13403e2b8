/*
 * An iterable, counted collection of debuggable scripts, looked up by key, name or index.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IApplicationScriptsDebug extends Iterable<IApplicationScriptDebug> {
	IApplicationScriptDebug getItem(Object sKeyNameOrIndex);
	int getCount();
}
