package kd.bos.form.control.events;

/** Stand-in for the platform's toolbar item click. */
public class ItemClickEvent {

    private final String itemKey;

    public ItemClickEvent(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
