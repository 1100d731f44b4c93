package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's record loader, reading the host's in-memory records. */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return Host.find(entityName, fields, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> found = Host.find(entityName, fields, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, null, new QFilter("id", "=", pk).toArray());
    }
}
