/*
 * Keeps an ordered, growable list of text/value items behind IListSource, with add, remove, clear,
 * indexed lookup, iteration and an array export. Items built through Add(text, value) or
 * CreateItem are ListSourceItemImpl, which stores its text and value in the inherited STGListItem
 * fields.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.ArrayList;
import java.util.Iterator;

public class ListSourceImpl implements IListSource {

    ArrayList<IListSourceItem> mList = new ArrayList<IListSourceItem>();

    /**
     * Every stored item must also be an STGListItem, as ListSourceItemImpl is, or toArray throws
     * ArrayStoreException.
     */
    public STGListItem[] GetListItems() {
        return mList.toArray(new STGListItem[mList.size()]);
    }

    public Iterator<IListSourceItem> iterator() {
        return mList.iterator();
    }

    public int getCount() {
        return mList.size();
    }

    public int Add(String inText, String inValue) {
        return Add(new ListSourceItemImpl(inText, inValue));
    }

    /**
     * Returns the new count, not the item's index: adding to an empty list returns 1, while the
     * item's 0-based index is 0.
     */
    public int Add(IListSourceItem inItem) {
        mList.add(inItem);
        return mList.size();
    }

    public IListSourceItem CreateItem() {
        return new ListSourceItemImpl();
    }

    public void Clear() {
        mList.clear();
    }

    /**
     * Later items shift down one place, so their indexes each drop by one.
     */
    public void RemoveAt(int inIdx) {
        mList.remove(inIdx);
    }

    public IListSourceItem ginItem(
            // 0 - based
            String inIdx) {
        DVar d = DVar.Create(inIdx);
        return (mList.get(d.CastToInt()) != null ? mList.get(d.CastToInt()) : null);
    }

    /**
     * An index outside 0 to count minus one throws IndexOutOfBoundsException.
     */
    public IListSourceItem getItem(
            // 0 - based
            int inIdx) {
        return (mList.get(inIdx) != null ? mList.get(inIdx) : null);
    }

    public static class ListSourceItemImpl extends STGListItem implements IListSourceItem {
        public ListSourceItemImpl() {
            Text = "";
            Value = "";
        }

        public ListSourceItemImpl(STGListItem inItem) {
            Value = inItem.Value;
            Text = inItem.Text;
        }

        public ListSourceItemImpl(String inText, String inValue) {
            Text = inText;
            Value = inValue;
        }

        public String getText() {
            return Text;
        }

        public void setText(String inValue) {
            Text = inValue;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String inValue) {
            Value = inValue;
        }
    }
}
