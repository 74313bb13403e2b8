/*
 * Keeps a list of IEvent observers and, when Notify runs, calls onCalled on each in registration
 * order.
 */
package jaltadex.zenrimex.compatability;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
    /**
     * Copy-on-write lets an observer register or unregister during Notify without breaking the
     * iteration, and such changes only affect later calls. Adding the same observer twice makes it
     * called twice per Notify.
     */
    private CopyOnWriteArrayList<IEvent> Observer = new CopyOnWriteArrayList<IEvent>();

    public void RegisterEvent(IEvent inEvent) {
        Observer.add(inEvent);
    }
    
    public void UnRegisterEvent(IEvent inEvent){
    	Observer.remove(inEvent);
    }

    public void Notify() {
    	for (IEvent currEvent : Observer) {
    		currEvent.onCalled();
    	}
    }
}
