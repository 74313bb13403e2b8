/*
 * Keeps the categories of one question level in a list, a case-insensitive name map and a key-code
 * map, all filled together by Add. Lookups turn script values (positions, codings, names, braced
 * names, category objects) into categories, falling back to the runner's category map when a value
 * is not a key code. Enumeration through GetFilteredCategories asks getRandomOrderFullIndices for
 * an index sequence, built and cached with DoRandomization, then keeps only visible categories
 * directly under the parent. setOrder and SetCustomOrder clear that cache, so a new order takes
 * effect on the next enumeration. CategoryResolve parses brace expressions made of items, ^
 * exclusions and .. ranges.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ArrayListRandomizer;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Holds a list of categories, indexed by name and by key code, and applies filtering and ordering
 * (random, rotate, reverse, ascending, descending or custom) when they are enumerated.
 */
public class DimCategoriesHolder implements ArrayListRandomizer.IFindByIndex<ICategory>
{
	/**
	 * Supplies the engine, the category map, the survey random source and emulator messages.
	 */
	private DimScriptRunner mRunner;
	private DimQuestion mQuestion;
	private DimCategory mParentCat; // parent of the held categories, null at root level
	private ArrayList<ICategory> mCategories;
	/**
	 * Compares names case-insensitively, so "Yes" and "yes" reach the same entry.
	 */
	private TreeMap<String, DimCategory> mCategoriesByName;
	/**
	 * Keyed by key-code text; getItem looks up a passed DimCategory here by Long.toString of its
	 * coding.
	 */
	private HashMap<String, DimCategory> mCategoriesByCoding;
	/**
	 * Cached result of getRandomOrderFullIndices while filtering is on; null means it must be
	 * rebuilt.
	 */
	int[] mRandomOrder = null;
	/**
	 * Set once an order has been computed; later rebuilds in DoRandomization then prefer the local
	 * Random.
	 */
	public boolean AfterInit;
	private boolean mIgnoreFiltering = false;
	private OrderConstants mOrder = OrderConstants.oNormal;
	/**
	 * Category indices kept by SetCustomOrder, only those belonging to this holder, in the
	 * caller's order.
	 */
	private int[] mCustomOrder = null;
	private Random mRandom = null;
	/**
	 * -1 means no seed; getLocalRandom builds a fresh Random from any other value.
	 */
	private int mRandomSeed = -1;
	public int[] CustomOrder;

	public DimCategoriesHolder(DimScriptRunner inScriptRunner, DimQuestion inQuestion, DimCategory inParentCat,
			boolean inIgnoreFiltering)
	{
		mRunner = inScriptRunner;
		mQuestion = inQuestion;
		mParentCat = inParentCat;
		mCategories = new ArrayList<ICategory>();
		// The case-insensitive comparator is what makes FindByName, Contains and the name lookups
		// in getItem ignore case.
		mCategoriesByName = new TreeMap<String, DimCategory>(String.CASE_INSENSITIVE_ORDER);
		mCategoriesByCoding = new HashMap<String, DimCategory>();
		// In legacy mode the old enumeration will always be used, regardless of the inIgnoreFiltering value
		mIgnoreFiltering = inIgnoreFiltering || inScriptRunner.getEngine().getLegacyFilteredCategoriesEnumeration();
	}

	/**
	 * Returns null when no category has this name, compared without case.
	 */
	DimCategory FindByName(String inName)
	{
		DimCategory retVal = null;
		if (mCategoriesByName.containsKey(inName))
		{
			retVal = mCategoriesByName.get(inName);
		}
		return retVal;
	}

	/**
	 * Copies each category's getIndex value in list order; an empty list gives an empty array.
	 */
	static int[] GetIndices(ArrayList<ICategory> inList)
	{
		int[] retVal = new int[inList.size()];
		int idx = 0;
		for (ICategory ct : inList)
		{
			retVal[idx++] = ct.getIndex();
		}
		return retVal;
	}

	DimCategory FindByCode(String inCode)
	{
		DimCategory retVal = null;
		if (mCategoriesByCoding.containsKey(inCode))
		{
			retVal = mCategoriesByCoding.get(inCode);
		}
		return retVal;
	}

	/**
	 * A repeated name or key code overwrites the map entry, but the list keeps both categories, so
	 * positions and map lookups can then disagree.
	 */
	public final void Add(DimCategory cat)
	{
		mCategoriesByName.put(cat.getName(), cat);
		mCategoriesByCoding.put(cat.getKeyCode(), cat);
		mCategories.add(cat);
	}

	@Override
	public String toString()
	{
		// Uses the ordered and filtered list; with no categories the text would be "{}", whose
		// length of 2 makes the method return an empty string instead.
		String retVal = "{";
		boolean first = true;
		for (ICategory cat : GetFilteredCategories(true))
		{
			if (first)
			{
				first = false;
			}
			else
			{
				retVal += ", ";
			}
			retVal += cat.getKeyCode();
		}
		retVal += "}";
		if (retVal.length() > 2)
		{
			return retVal;
		}
		else
		{
			return "";
		}
	}

	public final int getCount()
	{
		int retVal = 0;
		// Walking the filtered list also builds and caches the order when filtering is on.
		if (mIgnoreFiltering)
		{
			retVal = mCategories.size();
		}
		else
		{
			for (ICategory category : GetFilteredCategories(false))
			{
				retVal++;
			}
		}
		return retVal;
	}

	/**
	 * A numeric value is the coding; a string is parsed as a number, or failing that mapped
	 * through the category map from name to value. Any other type leaves -1 and gives an empty
	 * list.
	 */
	public final ArrayList<ICategory> GetCategorical(ScriptableDvar inCoding)
	{
		ArrayList<ICategory> retVal = new ArrayList<ICategory>();
		int coding = -1;
		if (inCoding.getDVar().getIsNumericType())
		{
			coding = inCoding.getDVar().CastToInt();
		}
		else if (inCoding.getDVar().getType() == DVar.eVT.Str)
		{
			try
			{
				coding = Integer.parseInt(inCoding.getDVar().toString());
			}
			catch (Exception eL)
			{
				coding = mRunner.getIOM().getMDM().getCategoryMap().get_NameToValue(inCoding.getDVar().toString());
			}
		}
		if (coding != -1)
		{// let's see if this coding exists as a key code
			// First choice is a category whose key code equals the coding, such as "5" for coding
			// 5.
			DimCategory category = mCategoriesByCoding.get(String.valueOf(coding));
			if (category != null)
			{
				retVal.add(category);
			}
			else
			{
				// Not in data, let's look at the name
				String catName = mRunner.getIOM().getMDM().getCategoryMap().get_ValueToName(coding);
				// Only the part after the last dot is compared, so a mapped name "a.b" is looked
				// up as "b".
				int index = catName.lastIndexOf('.');
				if (index != -1)
				{
					catName = catName.substring(index + 1);
				}
				if (mCategoriesByName.containsKey(catName))
				{
					retVal.add(mCategoriesByName.get(catName));
				}
				else
				{
					// Well, is this a supernet? do we have this name prefix for any of our categories?
					catName += ".";
					for (ICategory cat : mCategories)
					{
						if (cat.getName().startsWith(catName))
						{
							retVal.add(cat);
						}
					}
				}
			}
		}
		return retVal;
	}
	/**
	 * Matches by name only, without case.
	 */
	public final boolean Contains(DimCategory inCategory)
	{
		return mCategoriesByName.containsKey(inCategory.getName());
	}
	public boolean Contains(String inCategoryName)
	{
		return mCategoriesByName.containsKey(inCategoryName);
	}
	/**
	 * A numeric value is a position in the enumeration order, while a numeric string is a coding:
	 * 2 gives the third listed category, "2" gives the one with key code 2. Anything unmatched
	 * sends an emulator message and throws.
	 */
	public final ICategory getItem(Object Index)
	{
		ICategory retVal = null;
		Object properIndex = Index;
		if (Index instanceof RunnerOperand)
		{
			properIndex = ((RunnerOperand) Index).getValue();
		}
		// A DimCategory is kept as it is; other scriptables are replaced by their base object
		// before the type checks.
		if (!(properIndex instanceof DimCategory) && properIndex instanceof IDimScriptable)
		{
			IDimScriptable properIndex1 = ((IDimScriptable) properIndex).getBaseScriptable();
			properIndex = properIndex1;
		}
		if (properIndex instanceof ScriptableDvar)
		{
			try
			{
				ScriptableDvar dvar = (ScriptableDvar) properIndex;
				if (dvar.getDVar().getIsNumericType())
				{
					// A position past the end throws, and the catch below then retries the same
					// value as a coding through GetCategorical.
					retVal = ByIndex(dvar.getDVar().ToInt());
				}
				else if (dvar.getDVar().getType() == DVar.eVT.Str)
				{
					RefObject<Integer> coding = new RefObject<Integer>(null);
					if (!dvar.getDVar().getIsEmpty() && dvar.getDVar().SafeToInt(coding))
					{
						retVal = TryByCoding(coding.argvalue);
					}
					else
					{
						// A braced value is looked up by the name inside the braces
						if (dvar.getDVar().toString().startsWith("{"))
						{
							// Every brace is removed, so "{a}" is looked up as "a".
							String val = dvar.getDVar().ToString().replace("{", "").replace("}", "");
							if (mCategoriesByName.containsKey(val))
							{
								retVal = mCategoriesByName.get(val);
							}
						}
						else
						{
							retVal = mCategoriesByName.get(dvar.getDVar().ToDStr().toString());
						}
					}
				}
			}
			catch (Exception eL)
			{
				try
				{ // Last resort - giving the list evaluator a shot
					// An empty result makes get(0) throw; that is swallowed and the null check
					// below reports the failure.
					retVal = GetCategorical((ScriptableDvar) properIndex).get(0);
				}
				catch (Exception eS)
				{
				}
			}
		}
		else if (properIndex instanceof DimCategory)
		{
			// The match is by coding, so the category returned is this holder's own instance with
			// that key code.
			retVal = mCategoriesByCoding.get(Long.toString(((DimCategory) properIndex).getCoding()));
		}
		else if (properIndex instanceof ScriptableCategories)
		{
			ScriptableCategories sCat = (ScriptableCategories) (properIndex instanceof ScriptableCategories ? properIndex
					: null);
			// A list of any other size throws before the not-found message is sent.
			if (sCat.getCount() == 1)
			{
				ScriptableDvar dvar = sCat.getItem(0);
				if (dvar.getDVar().getIsNumericType())
				{
					retVal = TryByCoding(dvar.getDVar().ToInt());
				}
				else if (dvar.getDVar().getType() == DVar.eVT.Str)
				{
					try
					{
						retVal = TryByCoding(Integer.parseInt(dvar.getDVar().ToDStr().toString()));
					}
					catch (Exception eCatch)
					{
						retVal = mCategoriesByName.get(dvar.getDVar().ToDStr().toString());
					}
				}
			}
			else
			{
				throw new RuntimeException("Categories list must have 1 element");
			}
		}
		else if (properIndex instanceof String)
		{
			if (mCategoriesByName.containsKey((String) properIndex))
			{
				retVal = mCategoriesByName.get(properIndex);
			}
		}

		if (retVal == null)
		{
			String message = String.format("There is no category named \"%1$s\" for the \"%2$s\" question",
					properIndex, mQuestion.getVarName());
			mRunner.DoEmulatorMessage(message);
			throw new RuntimeException(message);
		}
		return retVal;
	}
	/**
	 * Key code first, otherwise the full mapped name is looked up, without the dot stripping that
	 * GetCategorical does.
	 */
	private DimCategory TryByCoding(Integer inCoding)
	{
		DimCategory retVal = null;
		if (mCategoriesByCoding.containsKey(inCoding.toString()))
		{
			retVal = mCategoriesByCoding.get(inCoding.toString());
		}
		else
		{
			// Well, we don't have this coding as a key code. Let's look at its name
			String name = mRunner.getCatMap().get_ValueToName(inCoding);
			retVal = mCategoriesByName.get(name);
		}
		return retVal;
	}

	/**
	 * Gets a specific category by its index within the list.
	 */
	public DimCategory ByIndex(int inIndex)
	{
		// inIndex is a list position, not a getIndex value; when filtering, it counts only the
		// ordered, filtered categories.
		return mIgnoreFiltering ? (DimCategory) mCategories.get(inIndex)
				: (DimCategory) GetFilteredCategories(false).get(inIndex);
	}
	public OrderConstants getOrder()
	{
		return mOrder;
	}
	public void setOrder(OrderConstants inValue)
	{
		// Clearing the cache makes the next enumeration rebuild the order for the new mode.
		mRandomOrder = null;
		mOrder = inValue;
	}

	/**
	 * Linear scan by getIndex value, called through IFindByIndex, as when CloneListWithOrder
	 * receives this holder; returns null when nothing matches.
	 */
	public ICategory DoFindByIndex(List<ICategory> inList, int inIndex)
	{
		ICategory retVal = null;
		for (ICategory category : inList)
		{
			if (category.getIndex() == inIndex)
			{
				retVal = category;
				break;
			}
		}
		return retVal;
	}

	public Iterable<ICategory> GetAllCategories()
	{
		return mCategories;
	}
	public ArrayList<ICategory> GetFilteredCategories(boolean inReturnCustomOrder)
	{
		// In normal order with filtering off, the backing list itself is returned, so changes to
		// the result change the holder.
		ArrayList<ICategory> retVal = mCategories;
		if (mOrder != OrderConstants.oNormal)
		{
			int[] cacheOrder = getRandomOrderFullIndices();
			// Index values from the order are turned back into category objects with this holder's
			// DoFindByIndex.
			retVal = ArrayListRandomizer.CloneListWithOrder(mCategories, cacheOrder, this);
		}

		if (!mIgnoreFiltering && mCategories.size() > 0)
		{
			// In case we need the filtering - we take the results we have
			ArrayList<ICategory> temp = new ArrayList<ICategory>();
			for (ICategory icat : retVal)
			{
				DimCategory cat = (DimCategory) icat;
				// Only categories directly under the parent, and only visible or hidden-when-allow-null ones
				if (cat != null && cat.getParent() == mParentCat && (cat.getVisible() || cat.getIAnswer().getHideWhenAllowNull()))
				{
					temp.add(cat);
				}
			}
			retVal = temp;
		}
		return retVal;
	}
	/**
	 * For example "{a..c, ^b}" includes a, b and c, then removes b to give a and c. "{^b}" has no
	 * inclusive item, so it starts from every category. "{}" gives an empty list. An unclosed or
	 * stray brace, an unresolved item or any exception throws with the original text.
	 */
	public final ArrayList<ICategory> CategoryResolve(String inCategoryExpression)
	{
		ArrayList<ICategory> inclusions = new ArrayList<ICategory>();
		ArrayList<ICategory> exclusions = new ArrayList<ICategory>();
		boolean hasInclusive = false;
		ArrayList<ICategory> categories;
		String expression = inCategoryExpression.trim();
		boolean ok = true;
		// The brace check uses the untrimmed input, so leading spaces before "{" make the
		// expression invalid.
		if (inCategoryExpression.startsWith("{"))
		{
			int index = inCategoryExpression.lastIndexOf("}");
			if (index != -1)
			{
				expression = inCategoryExpression.substring(1, index);
			}
			else
			{
				ok = false;
			}
		}
		else if (inCategoryExpression.endsWith("}") || inCategoryExpression.contains("{"))
		{
			ok = false;
		}
		if (ok)
		{
			if (!DotNetToJavaStringHelper.isNullOrEmpty(expression))
			{
				try
				{
					// Start evaluating the string
					String[] subExpressions = expression.split("[,]", -1);
					for (String subExpression : subExpressions)
					{
						boolean isExclusive = false;
						// Everything after the first ^ is the item; the substring end works out to
						// the item's full length.
						int index = subExpression.indexOf("^");
						if (index != -1)
						{
							isExclusive = true;
							expression = subExpression.substring(index + 1,
									(index + 1) + subExpression.length() - index - 1).trim();
						}
						else
						{
							hasInclusive = true;
							expression = subExpression.trim();
						}

						if (expression.contains(".."))
						{
							if (isExclusive)
							{
								exclusions.addAll(HandleExpressionRange(expression));
							}
							else
							{
								inclusions.addAll(HandleExpressionRange(expression));
							}
						}
						else
						{
							// Single items go through GetCategorical, so names are resolved via
							// the category map and numbers as codings, not through the holder's
							// name map.
							categories = GetCategorical(new ScriptableDvar(mRunner, expression));
							if (categories.size() > 0)
							{
								for (ICategory cat : categories)
								{
									if (isExclusive)
									{
										exclusions.add(cat);
									}
									else
									{
										inclusions.add(cat);
									}
								}
							}
							else
							{
								ok = false;
							}
						}
					}
				}
				catch (Exception eL)
				{
					ok = false;
				}
			}
			else
			{
				hasInclusive = true;
			}
		}
		if (!ok)
		{
			throw new RuntimeException(String.format("The Range \"%1$s\" is not a valid range", inCategoryExpression));
		}
		else if (!hasInclusive)
		{
			inclusions.addAll(mCategories);
		}
		// Now we extract all exclusive categories...
		for (ICategory cat : exclusions)
		{
			// remove drops one occurrence for each excluded entry.
			inclusions.remove(cat);
		}
		return inclusions;
	}

	/**
	 * Positions come from the unfiltered list. An empty side means first or last, so "..c" starts
	 * at the first category; an unknown name throws; "c..a" is swapped to act like "a..c".
	 */
	private ArrayList<ICategory> HandleExpressionRange(String inRange)
	{
		ArrayList<ICategory> retVal = new ArrayList<ICategory>();
		int endIndex;
		int startIndex;
		DimCategory cat;
		int i = mCategories.size() - 1;
		String[] ranges = inRange.split(Pattern.quote(".."), -1);
		ranges[0] = ranges[0].trim();
		ranges[1] = ranges[1].trim();
		if (DotNetToJavaStringHelper.isNullOrEmpty(ranges[0]))
		{
			startIndex = 0;
		}
		else
		{
			cat = mCategoriesByName.get(ranges[0]);
			if (cat == null)
			{
				throw new RuntimeException();
			}
			else
			{
				startIndex = mCategories.indexOf(cat);
			}
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(ranges[1]))
		{
			endIndex = mCategories.size() - 1;
		}
		else
		{
			cat = mCategoriesByName.get(ranges[1]);
			if (cat == null)
			{
				throw new RuntimeException();
			}
			else
			{
				endIndex = mCategories.indexOf(cat);
			}
		}
		if (startIndex > endIndex)
		{
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		for (i = startIndex; i <= endIndex; i++)
		{
			retVal.add(mCategories.get(i));
		}
		return retVal;
	}

	/**
	 * With filtering off, the stored order is returned as is, no order mode is applied and nothing
	 * is cached.
	 */
	public int[] getRandomOrderFullIndices()
	{
		// First, get the full list and get a random order list for items that have sub list - we handle them in a
		// separate loop
		// Second, order the list of arraylists according to the usual algorithm
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		if (mIgnoreFiltering)
		{
			for (ICategory cat : mCategories)
			{
				retVal.add(cat.getIndex());
			}
			return Utils.ToIntArray(retVal);
		}
		else// Filtering is on
		{
			if (mRandomOrder == null)
			{
				// Wrapped so DoRandomization can replace the list, as it does for a custom order
				// and for fixed positions.
				RefObject<ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>> subOrders = new RefObject<ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>>(
						null);
				subOrders.argvalue = new ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>();
				boolean hasFixed = false;
				for (ICategory cat : mCategories)
				{
					if (cat.getParent() == mParentCat && ((DimCategory) cat).getVisible())
					{
						// A category with children is put in front of its sub-order so it moves
						// together with them as one group.
						ArrayList<Integer> subOrder = Utils.ToArrayList(((DimCategory) cat).getRandomOrder());
						if (cat.getCategories() != null && cat.getCategories().getCount() != 0)
						{
							subOrder.add(0, cat.getIndex());
						}
						subOrders.argvalue.add(new Utils.Tuple<DimCategory, ArrayList<Integer>>((DimCategory) cat,
								subOrder));
						hasFixed |= ((DimCategory) cat).getIAnswer().getDoNotRandom();
					}
				}
				// One group or none needs no reordering.
				if (subOrders.argvalue.size() > 1)
				{
					// Now that we have a list of sub orders, we hand it off for the actual ordering
					DoRandomization(this, mOrder, subOrders, mParentCat, hasFixed);
				}
				for (Utils.Tuple<DimCategory, ArrayList<Integer>> sub : subOrders.argvalue)
				{
					retVal.addAll(sub.Second);
				}
				// At the top level, invisible categories are appended after all ordered groups.
				if (mParentCat == null)
				{
					for (ICategory cat : mCategories)
					{
						if (!((DimCategory) cat).getVisible())
						{
							retVal.add(cat.getIndex());
						}
					}
				}
				mRandomOrder = Utils.ToIntArray(retVal);
				AfterInit = true;
			}
			return mRandomOrder;
		}
	}

	/**
	 * Reorders whole groups in place or replaces the list in refIndices.
	 */
	private static void DoRandomization(DimCategoriesHolder inHolder, OrderConstants inOrder,
			RefObject<ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>> refIndices, DimCategory inParent,
			boolean inHasFixed)
	{
		ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>> fixedIndices = null;
		// For randomize, reverse and rotate, DoNotRandom groups keep their slots. For groups A, B
		// (fixed), C, D reversed to D, C, B, A, the template [null, B, null, null] is filled from
		// non-fixed groups in order to give D, B, C, A.
		if (inHasFixed && (inOrder == OrderConstants.oRandomize
				|| inOrder == OrderConstants.oReverse || inOrder == OrderConstants.oRotate))
		{
			fixedIndices = new ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>(refIndices.argvalue.size());
			for (int i = 0; i < refIndices.argvalue.size(); i++)
			{
				fixedIndices
						.add(refIndices.argvalue.get(i).First.getIAnswer().getDoNotRandom() ? refIndices.argvalue.get(i)
								: null);
			}
		}
		switch (inOrder)
		{
		case oReverse:
				// Reversal happens only when the subject's survey device index is even; odd
				// indices keep the stored order.
				if (inHolder.mRunner.getEngine().getCurrentSubject().getSurveyDeviceIndex() % 2 == 0)
				{
					Collections.reverse(refIndices.argvalue);
				}
				break;
			case oAscending:
					/*
					 * DoNotRandom categories are sorted to the end
					 */
					Collections.sort(refIndices.argvalue, new Comparator<Utils.Tuple<DimCategory, ArrayList<Integer>>>()
					{
						public int compare(Utils.Tuple<DimCategory, ArrayList<Integer>> lhs,
								Utils.Tuple<DimCategory, ArrayList<Integer>> rhs)
						{
							return lhs.First.getIAnswer().getDoNotRandom() ? 1
									: rhs.First.getIAnswer().getDoNotRandom() ? -1 : lhs.First.getTextForSort()
											.compareTo(rhs.First.getTextForSort());
						}

					});
				break;
			case oDescending:
					Collections.sort(refIndices.argvalue, new Comparator<Utils.Tuple<DimCategory, ArrayList<Integer>>>()
					{
						public int compare(Utils.Tuple<DimCategory, ArrayList<Integer>> lhs,
								Utils.Tuple<DimCategory, ArrayList<Integer>> rhs)
						{
							// Unlike ascending, DoNotRandom groups are sorted to the front.
							return lhs.First.getIAnswer().getDoNotRandom() ? -1
									: rhs.First.getIAnswer().getDoNotRandom() ? 1 : rhs.First.getTextForSort()
											.compareTo(lhs.First.getTextForSort());
						}
					});
				break;
			case oCustom:
					// Each custom index moves the first group containing it. Groups named by no
					// custom index are dropped from the result.
					if (inHolder.mCustomOrder != null && inHolder.mCustomOrder.length > 0)
					{
						ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>> newOrders = new ArrayList<Utils.Tuple<DimCategory, ArrayList<Integer>>>(
								refIndices.argvalue.size());
						for (int index : inHolder.mCustomOrder)
						{
							for (int i = 0; i < refIndices.argvalue.size(); i++)
							{
								if (refIndices.argvalue.get(i).Second.contains(index))
								{
									newOrders.add(refIndices.argvalue.get(i));
									refIndices.argvalue.remove(i);
									break;
								}
							}
						}
						refIndices.argvalue = newOrders;
					}
				break;
			case oRandomize:
				// The first build uses the survey's metadata random source; later rebuilds use the
				// local Random when one exists, so a seed gives a repeatable shuffle.
				ArrayListRandomizer.Randomize(refIndices.argvalue, inHolder.AfterInit
						&& inHolder.getLocalRandom() != null ? inHolder.getLocalRandom() : inHolder.mRunner
						.getSurveyRandom().getInitialMetaDataRandom());
				break;
			case oRotate:
				RefObject<Integer> start = new RefObject<Integer>(null);
				ArrayListRandomizer.CyclicRandomize(
						refIndices.argvalue,
						inHolder.AfterInit && inHolder.getLocalRandom() != null ? inHolder.getLocalRandom()
								: inHolder.mRunner.getSurveyRandom().getInitialMetaDataRandom(), start);
				break;
			default:
				break;
		}
		if (fixedIndices != null)
		{
			int j = -1;
			for (int i = 0; i < fixedIndices.size(); i++)
			{
				if (fixedIndices.get(i) == null)
				{
					// Skips DoNotRandom groups, which already sit in their fixed slots.
					do
					{
						j++;
					} while (j < refIndices.argvalue.size() && refIndices.argvalue.get(j).First.getIAnswer().getDoNotRandom());

					fixedIndices.set(i, refIndices.argvalue.get(j));
				}
			}
			refIndices.argvalue = fixedIndices;
		}
	}

	/**
	 * Replaces the cache directly; only read while filtering is on, and null forces a rebuild.
	 */
	public void setRandomOrderFullIndices(int[] inValue)
	{
		mRandomOrder = inValue;
	}

	/**
	 * The same order is pushed down to each child category list. Here only indices of this
	 * holder's categories are kept, in input order: for indices {1, 2, 3}, input [3, 9, 1] keeps
	 * [3, 1].
	 */
	public void SetCustomOrder(int[] inOrder)
	{
		if (inOrder != null)
		{
			ArrayList<Integer> customOrder = new ArrayList<Integer>();
			HashSet<Integer> byIndex = new HashSet<Integer>();
			for (ICategory cat : mCategories)
			{
				if (cat.getCategories() != null && cat.getCategories().getCount() > 0)
				{
					((DimCategories) cat.getCategories()).SetCustomOrder(inOrder);
				}
				byIndex.add(cat.getIndex());
			}
			for (int index : inOrder)
			{
				if (byIndex.contains(index))
				{
					customOrder.add(index);
				}
			}
			mCustomOrder = Utils.ToIntArray(customOrder);
		}
		else
		{
			mCustomOrder = null;
		}
		// Cleared whether or not an order was given, so null also forces a rebuild.
		mRandomOrder = null;
	}

	public Random getLocalRandom()
	{
		// When only a seed is set, every call returns a new Random restarting the same sequence;
		// an explicit Random takes precedence.
		return mRandom == null && mRandomSeed != -1 ? new Random(mRandomSeed) : mRandom;
	}

	public void setLocalRandom(Random inValue)
	{
		mRandom = inValue;
	}

	public int getLocalRandomSeed()
	{
		return mRandomSeed;
	}

	public void setLocalRandomSeed(int inValue)
	{
		mRandomSeed = inValue;
	}

}
