package analytics.payload;

import app.stats.util.StatsConfig.EventType;

/**
 * Model of default info.
 */
public class DefaultPayload extends JsonPayload {

    /**
     * Creates an instance without message.
     *
     * @param type
     *            the event type.
     */
    public DefaultPayload(EventType type) {
        // Only the base fields are set here: type, device id, model and SDK version.
        super(type);
    }
}
