package presence;

import java.util.Collections;
import java.util.Map;

/** Who else views a note right now: their user ids with their names. */
public class ViewersUpdate {
    public final String noteGuid;
    public final Map<Integer, String> viewers;

    public ViewersUpdate(String noteGuid, Map<Integer, String> viewers) {
        this.noteGuid = noteGuid;
        this.viewers = Collections.unmodifiableMap(viewers);
    }
}
