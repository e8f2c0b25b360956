/*
 * Base class for records that carry a timestamp, which is 0 until set.
 */
package analytics.event;

public abstract class TimestampedRecord {
    public long timestamp = 0;
    
    public long getTimestamp(){
        return timestamp;
    }
    
    public void setTimestamp(long time){
        this.timestamp = time;
    }
}
