/*
 * Describes one selectable list entry: display text, value, an empty-entry flag, a linked Answer
 * and the Android CompoundButton showing it.
 */
package jaltadex.zenrimex.execute_engine;

import android.widget.CompoundButton;

import jaltadex.zenrimex.logic.Answer;

public final class SimpleDataListItem
{
	public String Display;
	public String Value;
	public boolean Empty;
	public Answer Answer;
	public int ID;
	public CompoundButton Button; 

	@Override
	public String toString()
	{
		// Returning Display makes adapters and widgets that call toString show the display text.
		return Display;
	}

	@Override
	public SimpleDataListItem clone()
	{
		// Copies every field except Button, which stays null in the copy; the Answer reference is
		// shared, not duplicated.
		SimpleDataListItem varCopy = new SimpleDataListItem();

		varCopy.Display = this.Display;
		varCopy.Value = this.Value;
		varCopy.Empty = this.Empty;
		varCopy.Answer = this.Answer;
		varCopy.ID = this.ID;
		return varCopy;
	}
}
