package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's field property: its key and caption. */
public class FieldProp {

    private final String name;

    private final LocaleString displayName;

    public FieldProp(String name, String caption) {
        this.name = name;
        this.displayName = new LocaleString(caption);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
