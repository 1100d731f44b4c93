package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's list filter event. */
public class SetFilterEvent {

    private final List<QFilter> customQFilters;

    public SetFilterEvent(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
