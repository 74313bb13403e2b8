/*
 * Holds one navigation step: a page index, which is -1 when unset, and an iteration value, which
 * is "" when unset; for example, toString gives "NavEvent: 5 abc".
 */
package jaltadex.zenrimex.execute_engine;

public class NavigationEvent 
{
	public int PageIndex = -1;
	public String IterationValue = "";

	public NavigationEvent()
	{
	}

	public NavigationEvent(int pageIndex)
	{
		PageIndex = pageIndex;
	}

	public NavigationEvent(int pageIndex, String iterationValue)
	{
		this(pageIndex);
		IterationValue = iterationValue;
	}

	@Override
	public String toString()
	{
		String s= String.format("NavEvent: %s %s", PageIndex, IterationValue);
		return s;
	}
}
