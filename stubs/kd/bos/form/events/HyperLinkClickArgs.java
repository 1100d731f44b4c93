package kd.bos.form.events;

/** Stand-in for the platform's list hyperlink click. */
public class HyperLinkClickArgs {

    private final String fieldName;

    public HyperLinkClickArgs(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The host has no default link handling, so there is nothing to cancel. */
    public void setCancel(boolean cancel) {
    }
}
