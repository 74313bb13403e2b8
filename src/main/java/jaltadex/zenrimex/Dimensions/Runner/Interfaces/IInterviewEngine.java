package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

/**
 * Names the engine and exposes the script engine and intrinsics, both as untyped Object.
 */
public interface IInterviewEngine {
	String getName();

	/// <summary>
	/// Gets or sets the parse options of the script engine
	/// </summary>
	int getParseOptions();
	/**
	 * Parse options are a plain int.
	 */
	void setParseOptions(int options);

	Object getApplicationIntrinsics();

	Object getScriptEngine();

	boolean getIsLicensed();
	
}
