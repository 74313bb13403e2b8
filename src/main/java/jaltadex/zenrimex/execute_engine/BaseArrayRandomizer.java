/*
 * Shuffles object or int arrays in place with Fisher–Yates, drawing every index from the caller's
 * Random, so a seeded generator reproduces the same order.
 */
package jaltadex.zenrimex.execute_engine;

import java.util.Random;

public final class BaseArrayRandomizer
{

	// Fisher-Yates shuffle
	public static <T> void Randomize(T[] inArray, Random inRand)
	{

		
		int size = inArray.length;

		for (int i = 0; i < size - 1; i++)
			
		{
			
			 // The draw lies in [i, size-1]; for example, size 3 at i=1 picks slot 1 or 2.
			 int swapPosition = i + inRand.nextInt(size - i);
			 T swap = inArray[swapPosition];
			 inArray[swapPosition] = inArray[i];
			 inArray[i] = swap;
					
		}

	}

	public static void Randomize(int[] inArray, Random inRand)
	{

		
		int size = inArray.length;

		for (int i = 0; i < size - 1; i++)
			
		{
			
			 int swapPosition = i + inRand.nextInt(size - i);
			 int swap = inArray[swapPosition];
			 inArray[swapPosition] = inArray[i];
			 inArray[i] = swap;
					
		}

	}

}
