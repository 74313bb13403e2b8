/*
 * Two-way table of category names and integer values, built from a script document's
 * CategoriesMap. Each entry is appended to two parallel lists and indexed in both directions, and
 * name lookups ignore case.
 */
package jaltadex.zenrimex.Dimensions.Script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class DimCategoryMapDoc
{
	/**
	 * ItemName and ItemValue always grow together, so index i in both lists describes the same
	 * entry, in insertion order.
	 */
	private ArrayList<String> ItemName = new ArrayList<String>();
	private ArrayList<Integer> ItemValue = new ArrayList<Integer>();
	/**
	 * Keys are case-insensitive, so "Yes" and "YES" are one key and a later Add replaces the
	 * earlier value. Likewise a repeated value maps to the last name added, while the lists keep
	 * every entry.
	 */
	private TreeMap<String, Integer> NameToValue = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	private HashMap<Integer, String> ValueToName = new HashMap<Integer, String>();

	public DimCategoryMapDoc(DimScriptDocument inDoc)
	{
		for (DimCategoryMapItem Item : inDoc.CategoriesMap)
		{
			Add(Item.Name, Item.Value);
		}
	}

	public final int getCount()
	{
		return ItemName.size();
	}

	public final void Add(String inName, int inValue)
	{
		ItemName.add(inName);
		ItemValue.add(inValue);
		NameToValue.put(inName,inValue);
		ValueToName.put(inValue,inName);
		
	}

	public final String get_ItemName(int Index)
	{
		return ItemName.get(Index);
	}

	public final int get_ItemValue(int Index)
	{		
		return ItemValue.get(Index);
	}

	public final int get_NameToValue(String Name)
	{
		// Unboxes the stored Integer, so a name that was never added gives null here and throws
		// NullPointerException instead of returning a default.
		return NameToValue.get(Name);
	}

	public final String get_ValueToName(int Value)
	{
		return ValueToName.get(Value);
	}
}
