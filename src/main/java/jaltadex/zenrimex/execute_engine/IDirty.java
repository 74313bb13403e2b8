/*
 * Callback through which an object reports a change to its owner.
 */
package jaltadex.zenrimex.execute_engine;

public interface IDirty {
	void SetDirty();
}
