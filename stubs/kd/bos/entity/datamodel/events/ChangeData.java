package kd.bos.entity.datamodel.events;

/** Stand-in for the platform's record of one changed value. */
public class ChangeData {

    /**
     * Only the new value is kept; the platform's change record also carries the old value and the
     * row index.
     */
    private final Object newValue;

    public ChangeData(Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
