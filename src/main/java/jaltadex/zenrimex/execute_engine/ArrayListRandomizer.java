/*
 * Reorders lists and int arrays in place, either by rotating them to a start index or by a full
 * Fisher–Yates shuffle, and builds new lists in a caller-given index order. The Random-based
 * rotation overloads pick a start index and report it through outStartKey. The caller can then
 * repeat exactly the same rotation through the int-key overload.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ArrayListRandomizer
{
	
	/**
	 * outStartKey is -1 when the list is null or empty, otherwise a value in [0, size).
	 */
	public static <T>void CyclicRandomize(List<T> inArray, Random inRand,	RefObject<Integer>  outStartKey)
	{
		outStartKey.argvalue = -1;
		if ((inArray != null) && (inArray.size() > 0))

		{
			outStartKey.argvalue = inRand.nextInt(inArray.size());
			CyclicRandomize(inArray, outStartKey.argvalue);
		}
	}

	/**
	 * The finder decides how each entry of inOrder maps to an item, so positions need not be list
	 * indices. The result has one entry per element of inOrder, including repeats.
	 */
	public static <T>  ArrayList<T> CloneListWithOrder(List<T> inOrig, int[] inOrder, IFindByIndex<T> inFinder)
	{
		ArrayList<T> retVal = new ArrayList<T>();
		for (int pos : inOrder)
		{
			T item = inFinder.DoFindByIndex(inOrig, pos);
			retVal.add(item);

		}

		return retVal;

	}
	
	/**
	 * Entries of inOrder are used as direct indices, so an out-of-range value throws
	 * IndexOutOfBoundsException. A repeated index adds the same item twice.
	 */
	public static <T>  ArrayList<T> CloneListWithOrder(List<T> inOrig, int[] inOrder)
	{
		ArrayList<T> retVal = new ArrayList<T>();
		for (int pos : inOrder)
		{
			T item = inOrig.get(pos);
			retVal.add(item);

		}

		return retVal;

	}

	// Rotates the list so that it starts at inStartKey
	public static <T> void CyclicRandomize(List<T> inArray, int inStartKey)
	{

		if ((inArray != null) && (inArray.size() > 0))

		{
			// A snapshot is needed because set() overwrites slots that later iterations still
			// read. For example, [a,b,c,d] with key 1 becomes [b,c,d,a].
			T[] origs = (T[]) inArray.toArray();
			for (int i = 0; i < inArray.size(); i++)				
			inArray.set(i, origs[(inStartKey + i) % inArray.size()]);
		}
	}

	/**
	 * Same as the list overload: -1 for a null or empty array, otherwise the drawn start index
	 * that was applied.
	 */
	public static void CyclicRandomize(int[] inArray, Random inRand,	RefObject<Integer>  outStartKey)
	{
		outStartKey.argvalue = -1;
		if ((inArray != null) && (inArray.length > 0))

		{
			outStartKey.argvalue = inRand.nextInt(inArray.length);
			CyclicRandomize(inArray, outStartKey.argvalue);
		}
	}

	public static void CyclicRandomize(int[] inArray, int inStartKey)
	{

		if ((inArray != null) && (inArray.length > 0))

		{
			// The clone keeps the original values readable while inArray is overwritten. The
			// modulo wraps around, so key 2 on [1,2,3] gives [3,1,2].
			int[] origs = inArray.clone();
			for (int i = 0; i < inArray.length; i++)
				inArray[i] = origs[(inStartKey + i) % inArray.length];
		}
	}
	
	// Fisher-Yates shuffle
	public static <T> void Randomize(List<T> inArray, Random inRand)
	{

		int size = inArray.size();

		// The loop stops at size-1 because the last slot could only swap with itself. Each
		// swapPosition lies in [i, size-1]. Sizes 0 and 1 are left unchanged.
		for (int i = 0; i < size - 1; i++)
			
		{
			
			 int swapPosition = i + inRand.nextInt(size - i);
			 T swap = inArray.get(swapPosition);
			 inArray.set(swapPosition,inArray.get(i));
			 inArray.set(i,swap);
					
		}
		
	}

	/**
	 * Lets CloneListWithOrder resolve an order value to an item by any rule, such as a lookup by
	 * an item's own key.
	 */
	public interface IFindByIndex<T>
	{
		T DoFindByIndex(List<T> inOrig, int inIndex);
	}
}
