/*
 * Declares a debug contract: Log and LogIf overloads, MsgBox overloads that return a
 * DebugMsgBoxResults value, an Echo method, and get/set pairs for an IDebugLogger and an
 * interactive flag.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib.DebugMsgBoxResults;

public interface IDebugObject {
	void Log(String message);

	void Log(String message, int logId);

	/**
	 * LogIf puts a boolean condition ahead of the same message and optional id that Log takes.
	 */
	void LogIf(boolean condition, String message);

	void LogIf(boolean condition, String message, int logId);

	DebugMsgBoxResults MsgBox(String title);

	DebugMsgBoxResults MsgBox(String title, int buttons);

	DebugMsgBoxResults MsgBox(String title, int buttons, String message);

	IDebugLogger getLogger();

	void setLogger(IDebugLogger value);

	boolean getIsInteractive();

	void setIsInteractive(boolean value);

	void Echo(String msg);
}
