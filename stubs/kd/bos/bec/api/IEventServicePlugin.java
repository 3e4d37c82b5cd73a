// Stand-in for the host platform (kd.bos), not the real thing: a handler that the event centre
// calls for the events it is subscribed to.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
