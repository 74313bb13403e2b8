package jaltadex.zenrimex.Dimensions.Runner;

/// Implemented by scriptable objects which support [Key] or [Index] notation while
/// acting as rvalue which should invoke the FindItemBy*
public interface IFindable {

    /**
     * Check getSupportsKey or getSupportsIndex before using the matching lookup.
     */
    Object FindItemByKey(ScriptableDvar inKey);

    Object FindItemByIndex(long inIndex);

    boolean getSupportsKey();

    boolean getSupportsIndex();

}
