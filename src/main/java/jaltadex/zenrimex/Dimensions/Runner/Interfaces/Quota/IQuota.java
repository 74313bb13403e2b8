/*
 * Contract for one quota cell counted against a target. Its completed and pending counters move
 * through Pend, UnPend, Complete and Rollback. Read-only views report percentages, over- and
 * below-target status, and how many are missing for a given completion type. Each quota carries a
 * filter expression and a flag, and reports the IQuotaGroup it belongs to. Pend, Complete and
 * Rollback return their outcome as a QuotaResultConstants value.
 */
package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.CompletedTypeConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaFlags;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaType;

public interface IQuota
  {
    int getId();
    String getName();
    void setName(String value);
    String getFullName();
    QuotaType getType();
    int getCount();
    int getCompleted();
    void setCompleted(int value);
    int getTarget();
    void setTarget(int value);
    int getPending();
    // Pend one
    QuotaResultConstants Pend();
    // Unpend one
    void UnPend();
    // Update completed
    QuotaResultConstants Complete();
    // Rollback completed to what it was
    QuotaResultConstants Rollback();
    // Update counters
    void Update();
    int getPercent();
    int getPendingPercent();
    int getOverTargetCount();
    boolean getIsOverQuota();
    boolean getIsBelowQuota();
    String getExpression();
    void setExpression(String value);
    QuotaFlags getFlag();
    void setFlag(QuotaFlags value);
    double getExactPercent();
    boolean getWasPended();
    int Missing(CompletedTypeConstants CompletedType);
    String getMetaData();
    IQuotaGroup getQuotaGroup();
  }
