/*
 * An event row with a name and a value next to the inherited timestamp. EventDispatcher sets all
 * three before passing it to EventsDao.
 */
package analytics.event;

public class EventRecord extends TimestampedRecord {
    private String name = null;
    private String value = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
