package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Base-data replacement: fills a form from a record. */
public class ModelUtil {

    /** Sets each field of the record that the form has. */
    public static void setModelValueFromDynamicObject(DynamicObject record, AbstractFormPlugin plugin) {
        record.getValues().forEach((key, value) -> {
            if (plugin.getView().getControl(key) != null) {
                plugin.getModel().setValue(key, value);
            }
        });
    }
}
