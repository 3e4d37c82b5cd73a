// Stand-in for the host platform (kd.bos), not the real thing.
package kd.bos.bec.model;

import java.util.HashMap;
import java.util.Map;

public class KDBizEvent {
    private final Object eventId;
    private final Map<String, Object> variables = new HashMap<>();

    public KDBizEvent(Object eventId) {
        this.eventId = eventId;
    }

    public Object getEventId() {
        return eventId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }
}
