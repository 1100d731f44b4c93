package kd.imc.bdm.common.message.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.HttpUtil;

/** Base-data replacement: registers this tenant at the mobile cloud. */
public class SendMsg2Imac {

    /** POSTs the settings to the mobile cloud's register; no answer gives a failed response. */
    public static MsgResponse registerImc(Map<String, String> params) {
        try {
            JSONObject answer = JSON.parseObject(HttpUtil.postJson(params.get("bdm_ismc_config_move_cloud_url") + "/register",
                    params.get("bdm_ismc_config_move_cloud_url_proxy"), JSON.toJSONString(params)));
            return new MsgResponse(answer.getString("errorCode"), answer.getString("errorMsg"), answer.getString("data"));
        } catch (Exception e) {
            return new MsgResponse("9999", e.getMessage(), null);
        }
    }
}
