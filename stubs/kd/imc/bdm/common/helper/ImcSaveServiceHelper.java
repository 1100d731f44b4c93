package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Base-data replacement: saves a list of records. */
public class ImcSaveServiceHelper {

    public static void save(List<DynamicObject> records) {
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
