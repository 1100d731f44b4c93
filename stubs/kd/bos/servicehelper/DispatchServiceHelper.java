package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Host;

/** Stand-in for the platform's cross-application call: no other application runs beside this module, so a call is printed and answers null. */
public class DispatchServiceHelper {

    public static Object invokeBizService(String appId, String cloudId, String serviceName, String methodName, Object... args) {
        Host.out.println("dispatch " + String.join(".", appId, cloudId, serviceName, methodName) + " " + JSON.toJSONString(args));
        return null;
    }
}
