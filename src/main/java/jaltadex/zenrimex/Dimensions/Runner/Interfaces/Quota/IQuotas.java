package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;

/**
 * Quotas of one group; raw Iterable, so iterated elements must be cast.
 */
public interface IQuotas
        extends Iterable {
    IQuota getItem(Object key);

    /**
     * Most arguments are Object, so their types are not checked at compile time.
     */
    IQuota AddNew(int id, String name, Object type, Object target, Object flag, Object group, String logic);

    // Return least filled quota, if same take first
    IQuota LeastFull(CompletedTypeConstants CompletedType, boolean IgnoreQuotaSettings);

    // Pend in all quotas in the list, update pending counters and return the result
    QuotaResultConstants Pend(QuotaPendModes PendMode, int PendLimit);

    // Reverse the changes made to the quota in the list
    QuotaResultConstants Rollback();

    // Update quota completed counters, call after session interview completed
    QuotaResultConstants Complete();

    // Update all quotas pend counters to the completed
    void Update();

    boolean getIsOverQuota();

    boolean getIsBelowQuota();

    int getCount();

    IWasPendedList getWasPendedList();
}
