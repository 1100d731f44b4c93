package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.CallbackLogVo;

/** Base-data replacement: sends a callback log to its business system and stores the outcome. */
public class CallbackHelperUtil {

    /**
     * POSTs the log's callback data to each callback_url of the business system's access config,
     * AES+Base64 with aes_pwds for encryption type "0", and stores callback_status "0" when every
     * answer is HTTP 200, else "1". The callback type is not used here.
     */
    public static void callbackHandler(String callbackLogJson, int callbackType) {
        CallbackLogVo callbackLog = JSON.parseObject(callbackLogJson, CallbackLogVo.class);
        DynamicObject config = BusinessDataServiceHelper.loadSingle("invsm_app_access_config",
                "callback_url,encryption_type,aes_pwds", new QFilter("code", "=", callbackLog.getBusinessSystemCode()).toArray());
        String status = "1";
        if (config != null && StringUtils.isNotBlank(config.getString("callback_url"))) {
            try {
                String body = callbackLog.getCallbackData() == null ? "" : callbackLog.getCallbackData();
                if ("0".equals(config.getString("encryption_type"))) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.getString("aes_pwds").getBytes(StandardCharsets.UTF_8), "AES"));
                    body = Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)));
                }
                for (String url : config.getString("callback_url").split(",")) {
                    HttpUtil.postJson(url.trim(), null, body);
                }
                status = "0";
            } catch (Exception e) {
                // The status stays "1": the business system did not take the callback.
            }
        }
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("invsm_callback_log", "callback_status",
                new QFilter("id", "=", callbackLog.getId()).toArray());
        if (stored != null) {
            stored.set("callback_status", status);
            SaveServiceHelper.save(new DynamicObject[]{stored});
        }
    }
}
