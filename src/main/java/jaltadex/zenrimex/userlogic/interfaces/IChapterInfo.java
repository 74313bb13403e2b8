/*
 * Describes one node in a tree of chapters. It has an ID, index, name, parent and children, its
 * question numbers, tick counters, completion and visibility state, and optional named iterations
 * that are looked up by sub-client number.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IChapterInfo
{
	public int getID();

	public int getIdx();

	public IChapterInfo[] getChildren();

	public IChapterInfo getParent();

	public String getName();

	public boolean getCompleted();

	public boolean getVisible();

	public void setVisible(boolean value);

	public boolean getIsRoot();

	public int[] getQuestions();

	public int getQuestionTick();

	public int getSubChapterTick();

	public boolean getHasIterations();

	public int[] GetIterations();

	public String[] GetIterationsNames();

	public String GetIterationName(int SubClientNum);
	
	public boolean getWillNeverBeShown();
}
