/*
 * Declares a logging contract with two Log overloads, one taking an int id, and read-only
 * accessors for a log id and a current log file.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.CoreLib;

public interface IDebugLogger {
	int getLogID();

	void Log(String message);

	void Log(String message, int logId);

	String getCurrentLogFile();
}
