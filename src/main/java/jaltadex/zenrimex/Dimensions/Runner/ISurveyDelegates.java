package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSavePoint;

/// The main IOM browsing engine provides a set of methods the engine must invoke
public interface ISurveyDelegates {
    boolean SendLogs(int inLoadState);
    /**
     * Invoked by the engine to move to inCurrentTarget.
     */
    void Go(DimSavePoint inCurrentTarget, boolean inPrefetchTarget);

}
