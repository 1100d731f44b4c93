package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/** Base-data replacement: resends an error callback log the way every callback is sent. */
public class SendCallBackHelper {

    public static void handlerErrorCallBackTask(DynamicObject callbackLog) {
        Object callbackVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackLog);
        CallbackHelperUtil.callbackHandler(JSON.toJSONString(callbackVo), 2);
    }
}
