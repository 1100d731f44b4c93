package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Base-data replacement: the invsm_param_configuration rows of a config type as key to value, cached under the type. */
public class ImcConfigUtil {

    public static Map<String, String> getValue(String configType) {
        String cached = CacheHelper.get(configType);
        if (cached == null) {
            cached = putCache(configType);
        }
        return JSON.parseObject(cached, new TypeReference<Map<String, String>>() {
        });
    }

    /** Reads the stored rows of the type into the cache. */
    public static String putCache(String configType) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value",
                new QFilter("config_type", "=", configType).toArray())) {
            values.put(row.getString("config_key"), row.getString("config_value"));
        }
        String json = JSON.toJSONString(values);
        CacheHelper.put(configType, json, 3600);
        return json;
    }

    public static void removeCache(String configType) {
        CacheHelper.remove(configType);
    }
}
