package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Base-data replacement: copies a record into a bean; fastjson matches each field name without underscores to a property, ignoring case. */
public class DynamicObjectUtil {

    public static Object dynamicObject2Bean(Class<?> beanType, DynamicObject record) {
        return new JSONObject(record.getValues()).toJavaObject(beanType);
    }
}
