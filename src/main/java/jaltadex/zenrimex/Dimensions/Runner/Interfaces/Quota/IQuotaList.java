/*
 * Iterable list of quotas, looked up by numeric id or by an untyped name.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

public interface IQuotaList
        extends java.lang.Iterable {
    int getCount();

    IQuota ItemFromId(int Id);

    IQuota getItem(Object Name);
}
