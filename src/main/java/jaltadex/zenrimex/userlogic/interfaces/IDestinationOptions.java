/*
 * Lists jump destinations as chapter IDs, question indices and other results.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IDestinationOptions
{
	public int[] getChapterIDs();

	public int[] getQuestionIndices();

	public eJumpQuestionResult[] getOtherOptions();
}
