/*
 * Holds a page name, null until set, plus the inherited timestamp.
 */
package analytics.event;

public class PageRecord extends TimestampedRecord {
    private String pageName = null;

    public void setPageName(String name) {
        this.pageName = name;
    }

    public String getPageName() {
        return this.pageName;
    }
}
