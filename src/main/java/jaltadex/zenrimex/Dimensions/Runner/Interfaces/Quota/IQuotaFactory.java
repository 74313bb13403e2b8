package jaltadex.zenrimex.Dimensions.Runner.Interfaces.Quota;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.MDM.IDocument;

/**
 * Builds quota engines from an MDM document and keeps their definitions in step with it.
 */
public interface IQuotaFactory
  {
    void Initialize(Object provider,IDocument doc, String namespace); 
    // Synchronize with what is defined in the MDM Map
    void Synchronize(IDocument doc);

    // Make sure the expression are synchronized for all quota engines
    void SynchronizeExpressions(IQuotaEngine quotaEngine,IDocument doc);
	
    /**
     * Returns Object, so the caller casts to the engine type it expects.
     */
    Object CreateQuotaEngine(int quotaEngineID,IDocument document,Object quotaDbIdentifiers);
  }
