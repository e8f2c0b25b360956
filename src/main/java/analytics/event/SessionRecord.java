/*
 * A label, null until set, and an integer count starting at zero, each with plain accessors. It
 * does not extend TimestampedRecord.
 */
package analytics.event;

public class SessionRecord {

    
    private String label = null;
    private int count = 0;
    
    public void setCount(int count){
        this.count = count;
    }
    
    public int getCount(){
        return count;
    }
    
    public String getLabel(){
        return label;
    }

    public void setLabel(String lab){
        this.label = lab;
    }
    
    public void onChange(String oldLabel){
        
    }
}
