package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

/** Stand-in for the platform's button: clicking it calls its click listeners. */
public class Button extends Control {

    private final List<ClickListener> listeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public boolean click() {
        for (ClickListener listener : listeners) {
            listener.click(new EventObject(this));
        }
        return !listeners.isEmpty();
    }
}
