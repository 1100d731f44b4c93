package kd.bos.form.field;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;

/** Stand-in for the platform's text field, bound to the model value of the same key. */
public class TextEdit extends Control {

    private final FieldProp property;

    public TextEdit(FieldProp property) {
        super(property.getName());
        this.property = property;
    }

    public FieldProp getProperty() {
        return property;
    }
}
