package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaPendModes;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaType;

/**
 * A named group of quotas that pends, completes and rolls back its members together, using its own
 * pend mode and limit.
 */
public interface IQuotaGroup
  {
    // Collection of quotas belonging to a group
    IQuotas getQuotas();
    // Name of the group
    String getName();
    void setName(String value);
    int getId();
    /**
     * getPendMode has no setter here; the settable pairs are PendMode/PendLimit for one group and
     * PendModeForAll/PendLimitForAll.
     */
    QuotaPendModes getPendMode();
    int getPendLimitForAll();
    void setPendLimitForAll(int value);
    QuotaPendModes getPendModeForAll();
    void setPendModeForAll(QuotaPendModes value);
    int getPendLimit();
    void setPendLimit(int value);
	
    // Pend in all quotas in the group, update pending counters and return the result
    QuotaResultConstants Pend2(QuotaPendModes PendMode, int PendLimit);
    /**
     * Parameterless form; Pend2 takes the pend mode and limit explicitly.
     */
    QuotaResultConstants Pend();
    // Reverse the changes made to the quota in the list
    QuotaResultConstants Rollback();
    // Update quota completed counters, call after session interview completed
    QuotaResultConstants Complete();
    // Update quota pending counters to be same as completed
    void Update();
	
    /**
     * Write-only in this interface; there is no matching getter.
     */
    void setPendMore(QuotaPendModes value);
	
    QuotaType getType();
	
    boolean getIsOverQuota(); // One item is over quota
    boolean getIsBelowQuota();
	
    IQuota LeastFull(CompletedTypeConstants CompletedType,boolean IgnoreQuotaSettings); // return null if all quota items are at the target, otherwise the least filled one
	
    String getNamespace();
  }
