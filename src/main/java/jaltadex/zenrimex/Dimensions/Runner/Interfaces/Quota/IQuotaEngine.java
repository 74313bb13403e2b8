package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota.QuotaResultConstants;

/**
 * Top-level quota entry for one engine id: owns the groups and the flat quota list, and drives
 * pend, complete and rollback across them.
 */
public interface IQuotaEngine
  {
    String getNamespace();
    void setNamespace(String value);
	
    int getId();
    void setId(int value);
	
    void AttachRecord(Object value);
	
    Object getADOConnection();
    void setADOConnection(Object value);
	
    Object getProvider(); 
    void setProvider(Object value);
	
    IQuotaGroups getQuotaGroups();
    IQuotaList getQuotaList();
	
    void Init(String namespace, boolean isOffline);
    void Reload(int ProviderId);
    // Update quota completed counters, call after session interview completed
    void Complete();
    // Pend in all quotas, update pending counters and return the result
    QuotaResultConstants Pend();
    // Reverse the changes made to the quota
    void Rollback();
    // Update quota pending counters to be same as completed
    void Update();
    // Throw away all quotas and recreate them
    void RestartSession();
    // Fire method to notify completed counters we have a timeout 
    void TimeoutSession();
    // Have some quotas reached their target, in the sample
    boolean getHasSomeOverQuota();
	
    /**
     * Typed as Object, so callers must cast to the concrete type they expect.
     */
    Object getExpressionPool();
	
    void SetSampleIdForCurrentQuotaEngine(String SampleId);
	
    Object getQuotaFactory();
	
    String getQuotaProjectId();
	
    int GetQuotaEngineIDBySampleId(String SampleId);
	
    /**
     * Identifiers are passed as Object; the engine defines their real type.
     */
    Object getIdentifiers();
    void setIdentifiers(Object value);
  }
