/*
 * Describes a named script: its source, an optional source file with a start line, debugger
 * attachment and parse state.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IApplicationScriptDebug {
	String getName();
	String getSource();
	String getSourceFile();
	int getSourceFileStartLine();
	boolean getHasSourceFile();
	void AttachDebugger(Object oDebugger);
	void Parse();
	boolean getIsParsed();
	
}
