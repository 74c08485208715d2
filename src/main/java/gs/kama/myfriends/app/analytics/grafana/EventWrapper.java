/*
 * Stores an analytics Event as one row of the grafana table by keeping its JSON text, and parses
 * that text back into an Event on demand. The row id is assigned by the database on insert.
 */
package gs.kama.myfriends.app.analytics.grafana;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.analytics.grafana.events.Event;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;

import java.io.IOException;

@DatabaseTable(tableName = "grafana")
public class EventWrapper {

    @DatabaseField(columnName = "_id", canBeNull = false, generatedId = true)
    private long mId;
    @DatabaseField(columnName = "event")
    private String mEventJson;

    /**
     * Needed by ORMLite to instantiate rows read from the table.
     */
    public EventWrapper() {
    }

    /**
     * Serializes eagerly, so a failure surfaces here as JsonProcessingException before anything is
     * stored.
     */
    public EventWrapper(Event event) throws JsonProcessingException {
        mEventJson = NetworkService.createDefaultObjectMapper().writeValueAsString(event);
    }

    public long getId() {
        return mId;
    }

    /**
     * Parses the stored text with a fresh default mapper and throws IOException when the text
     * cannot be read back as an Event.
     */
    public Event getEvent() throws IOException {
        return NetworkService.createDefaultObjectMapper().readValue(mEventJson, Event.class);
    }

}
