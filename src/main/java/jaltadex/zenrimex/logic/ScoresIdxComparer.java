/*
 * Orders scores with root scores first and then by ascending item order, through a single lazily
 * created shared instance.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

/**
 * Comparer for score items
 */
public class ScoresIdxComparer implements Comparator<Score>
{
	private static ScoresIdxComparer	sThis	= null;

	public static ScoresIdxComparer getInstance()
	{
		if (sThis == null)
		{
			sThis = new ScoresIdxComparer();

		}

		return sThis;
	}

	private ScoresIdxComparer()
	{
	}

	@Override
	public int compare(Score arg0, Score arg1)
	{
		// root scores first, then by item order
		return (arg0.getIsRoot() == arg1.getIsRoot()) ? arg0.getItemOrder() - arg1.getItemOrder() : (arg0.getIsRoot() ? -1 : 1);
	}

}
