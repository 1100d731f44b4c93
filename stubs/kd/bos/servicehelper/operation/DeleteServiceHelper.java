package kd.bos.servicehelper.operation;

import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's delete service, removing the host's in-memory records. */
public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        Host.delete(entityName, filters);
    }
}
