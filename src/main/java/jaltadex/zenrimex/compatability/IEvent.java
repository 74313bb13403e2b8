/*
 * Single-method callback; implementers put their reaction inside onCalled.
 */
package jaltadex.zenrimex.compatability;

public interface IEvent {

	void onCalled();
}
