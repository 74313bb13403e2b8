/*
 * Lists dependencies as separate arrays of chapter IDs and question indices.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IDependencies
{
	public int[] getChapterIDs();
	public int[] getQuestionIndices();
}
