/*
 * Iterable, counted list of quotas, readable by an untyped key.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

public interface IWasPendedList
        extends Iterable {
    int getCount();

    IQuota getItem(Object key);
}
