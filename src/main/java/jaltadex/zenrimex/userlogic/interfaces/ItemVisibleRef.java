/*
 * Holds an item index with a values string; clone returns a new instance with both fields copied.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public final class ItemVisibleRef {
    public int ItemIdx;
    public String Values;

    public ItemVisibleRef clone() {
        ItemVisibleRef varCopy = new ItemVisibleRef();

        varCopy.ItemIdx = this.ItemIdx;
        varCopy.Values = this.Values;
        return varCopy;
    }
}
