/*
 * Builds an array of display and value items from STGListItem entries, with an optional blank
 * first item.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.STGListItem;

public class SimpleDataList 
{
	public SimpleDataListItem[] Items;

		public SimpleDataList()
		{
		}
		
		public SimpleDataList(boolean inAddEmpty, STGListItem[] inItems)
		{
			// For example, inAddEmpty with 3 items gives 4 slots: the blank item at 0 and the
			// items at 1 to 3, with IDs 1 to 3. Without the blank item they sit at 0 to 2, so an
			// item's ID always equals its array position.
			Items = new SimpleDataListItem[(inAddEmpty ? 1 : 0) + inItems.length];
			int idx = inAddEmpty ? 1 : 0;
			if (inAddEmpty)
			{
				Items[0] = new SimpleDataListItem();
				Items[0].Display = "";
				Items[0].Value = "";
				Items[0].Empty = true;
				Items[0].ID=0;
			}
			for (int i = 0; i < inItems.length; i++)
			{
				Items[idx] = new SimpleDataListItem();
				Items[idx].Display = inItems[i].Text;
				Items[idx].Value = inItems[i].Value;
				Items[idx].ID = idx;
				idx++;
			}
		}
}
