package kd.imc.bdm.common.util;

import kd.bos.host.Host;

/** Base-data replacement: the fields of an entity's metadata, comma-joined. */
public class PropertieUtil {

    public static String getAllPropertiesSplitByComma(String entityName, boolean withId) {
        String fields = String.join(",", Host.metadata(entityName).getJSONObject("fields").keySet());
        return withId ? "id," + fields : fields;
    }
}
