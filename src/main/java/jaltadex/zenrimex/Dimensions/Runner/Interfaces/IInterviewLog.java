/*
 * Leveled logging with origin, rule and event variants, plus project, respondent and interview
 * identifiers.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces;

public interface IInterviewLog {
    /**
     * Trace takes the message first, while LogThis and LogThisEx take the level first.
     */
    void Trace(String Message, int Level);
	void LogThis(int Level, String Message);
	void LogThisEx(int Level, String Message, int Origin);
    String getProject();
    void setProject(String value);
    String getRespondentID();
    void setRespondentID(String value);
    boolean getIsActive();
    boolean getIsTraceEnabled();
    String getInterviewID();
    void setInterviewID(String value);
    void Log(String responseName, int ruleType, int ruleResponse);
	void LogEvent(String event, int data);
	}
