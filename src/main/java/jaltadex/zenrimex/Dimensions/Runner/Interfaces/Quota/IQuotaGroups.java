/*
 * Iterable set of quota groups, with lookup by an untyped key, a count, and AddNew building a
 * group from its name, target and pend settings.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;

public interface IQuotaGroups
        extends Iterable {
    IQuotaGroup getItem(Object key);

    int getCount();

    IQuotaGroup AddNew(String name, int target, QuotaPendModes pendMode, int pendLimit);
}
