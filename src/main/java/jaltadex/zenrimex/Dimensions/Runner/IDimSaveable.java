package jaltadex.zenrimex.Dimensions.Runner;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimSaveableData;

/// Implemented by object which can be saved/restored (part of a savepoint in the engine)
public interface IDimSaveable
{
    /**
     * Captures the state kept in a savepoint; Restore is given what Save returned.
     */
    DimSaveableData Save();

    void Restore(DimSaveableData inRestore);

    /// Returns a value indicating whether an item can be saved through an entity other then itself.
    boolean getSaveByStranger();

}
