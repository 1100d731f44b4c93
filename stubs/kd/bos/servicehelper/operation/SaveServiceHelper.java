package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

/** Stand-in for the platform's save service, writing the host's in-memory records. */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Host.save(dataEntity);
        }
    }
}
