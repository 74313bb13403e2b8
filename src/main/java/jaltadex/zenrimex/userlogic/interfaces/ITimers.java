/*
 * Declares a set of timers keyed by a title string. Timers can be set, paused, resumed, reset and
 * removed, and each can be checked for activity; the count and the keys of held timers are
 * exposed.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ITimers 
{
	void SetTimer(String timerTitle, int seconds, boolean noReset);
	/**
	 * Overload of SetTimer without the noReset flag.
	 */
	void SetTimer(String timerTitle, int seconds);
	void PauseTimer(String timerTitle);
	void ResumeTimer(String timerTitle);
	void RemoveTimer(String timerTitle);
	void ResetTimer(String timerTitle);
	boolean IsTimerActive(String timerTitle);
	int getCount() ;
	String[] getKeys() ;
}
