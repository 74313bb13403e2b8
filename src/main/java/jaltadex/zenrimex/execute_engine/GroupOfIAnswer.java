/*
 * A tree node holding an answer, its random-group number and flags that exclude it or its
 * sub-items from randomization.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.IAnswer;

import java.util.List;

public class GroupOfIAnswer {
	public IAnswer Answer;
	public List<GroupOfIAnswer> SubItems = null;
	public int RandomGroup;
	public boolean DoNotRandom;
	public boolean DoNotRandomSubItems;

}
