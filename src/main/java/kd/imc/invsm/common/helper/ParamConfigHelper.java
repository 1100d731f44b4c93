/*
 * Posts settings as JSON to a cloud url plus /register or /unregister, and treats errorCode "0000"
 * as success. Registration rewrites the bdm_ismc_config rows of invsm_param_configuration from the
 * given params and the answer's data. Unregistration works on that group or on
 * bdm_ismc_config_move: it reads the group through ImcConfigUtil, sends it back and deletes its
 * rows. Every change ends by dropping the ImcConfigUtil cache of the group, so the next
 * ImcConfigUtil.getValue rereads the table. A failed unregistration keeps the rows and only asks
 * the user, while removeIsmcSetup and removeImacSetUp reset a group without contacting any cloud.
 */
package kd.imc.invsm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.ViewUtil;

/**
 * Registers this tenant at the tax-control cloud and unregisters it from the tax-control or mobile
 * cloud, keeping the settings rows of invsm_param_configuration in step.
 */
public class ParamConfigHelper {

    /**
     * Used both as the config_type of the tax-control rows and as the prefix of their keys, e.g.
     * bdm_ismc_config_url.
     */
    private static final String CONFIG_TYPE_BDM_ISMC_CONFIG = "bdm_ismc_config";

    /**
     * Group of the mobile-cloud rows, whose url key is bdm_ismc_config_move_cloud_url.
     */
    private static final String CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE = "bdm_ismc_config_move";

    /**
     * Registers at the tax-control cloud; on success the params and each entry of the answer's data
     * replace the stored rows of bdm_ismc_config. A refusal throws MsgException.
     */
    public static void initIsmcAuthInfo(Map<String, String> params) throws IOException {
        // The url and proxy come from params, and the whole map, url and proxy included, is the
        // request body. An IOException from the call reaches the caller before anything is stored.
        JSONObject answer = JSON.parseObject(HttpUtil.postJson(params.get("bdm_ismc_config_url") + "/register",
                params.get("bdm_ismc_config_url_proxy"), JSON.toJSONString(params)));
        // A missing errorCode reads as null and also counts as a refusal. Nothing has been written
        // yet, so the existing rows stay as they were.
        if (!"0000".equals(answer.getString("errorCode"))) {
            throw new MsgException(answer.getString("errorCode"), answer.getString("errorMsg"));
        }
        // Copied so the caller's map is left untouched. Data entries go in after the params, so a
        // data key overrides a param with the same full key; data {"publicKey":"K"} adds
        // bdm_ismc_config_publicKey=K.
        Map<String, String> configs = new HashMap<>(params);
        JSONObject data = answer.getJSONObject("data");
        if (data != null) {
            data.forEach((key, value) -> configs.put(CONFIG_TYPE_BDM_ISMC_CONFIG + "_" + key, String.valueOf(value)));
        }
        // Every row of the group is deleted first, so a key that was not sent this time does not
        // survive from an earlier registration.
        DeleteServiceHelper.delete("invsm_param_configuration",
                new QFilter("config_type", "=", CONFIG_TYPE_BDM_ISMC_CONFIG).toArray());
        List<DynamicObject> rows = new ArrayList<>(configs.size());
        for (Map.Entry<String, String> config : configs.entrySet()) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
            row.set("config_type", CONFIG_TYPE_BDM_ISMC_CONFIG);
            row.set("config_key", config.getKey());
            row.set("config_value", config.getValue());
            rows.add(row);
        }
        ImcSaveServiceHelper.save(rows);
        ImcConfigUtil.removeCache(CONFIG_TYPE_BDM_ISMC_CONFIG);
    }

    /**
     * Tax-control cloud: the url is under bdm_ismc_config_url, the proxy under
     * bdm_ismc_config_url_proxy, and the force confirm id is forceUninit.
     */
    public static boolean unInit(AbstractFormPlugin plugin) {
        return unregister(plugin, CONFIG_TYPE_BDM_ISMC_CONFIG + "_url", CONFIG_TYPE_BDM_ISMC_CONFIG, "forceUninit");
    }

    /**
     * Mobile cloud: the url is under bdm_ismc_config_move_cloud_url, the proxy under
     * bdm_ismc_config_move_cloud_url_proxy, and the force confirm id is forceUninitMove.
     */
    public static boolean unInitMove(AbstractFormPlugin plugin) {
        return unregister(plugin, CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE + "_cloud_url", CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE,
                "forceUninitMove");
    }

    /**
     * Unregisters at the url stored under urlKey (through the proxy stored under urlKey_proxy) and
     * removes the setup. When the cloud refuses or does not answer, a confirm under forceCallBackId
     * asks whether to force the factory reset, and false is returned.
     */
    private static boolean unregister(AbstractFormPlugin plugin, String urlKey, String configType, String forceCallBackId) {
        // The whole group, as ImcConfigUtil returns it, is sent as the request body.
        Map<String, String> configs = ImcConfigUtil.getValue(configType);
        String reason;
        try {
            JSONObject answer = JSON.parseObject(HttpUtil.postJson(configs.get(urlKey) + "/unregister",
                    configs.get(urlKey + "_proxy"), JSON.toJSONString(configs)));
            if ("0000".equals(answer.getString("errorCode"))) {
                removeSetup(configType);
                return true;
            }
            // A refusal without errorMsg leaves reason null, which String.format prints as "null".
            reason = answer.getString("errorMsg");
        } catch (IOException e) {
            reason = e.getMessage();
        }
        ViewUtil.openNormalConfirm(plugin, String.format(ResManager.loadKDString("反初始化失败：%s，是否强制恢复为出厂设置？",
                "ParamConfigHelper_0", "imc-invsm-formplugin"), reason), forceCallBackId);
        // The rows are still stored at this point.
        return false;
    }

    public static void removeIsmcSetup() {
        removeSetup(CONFIG_TYPE_BDM_ISMC_CONFIG);
    }

    public static void removeImacSetUp() {
        removeSetup(CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
    }

    /**
     * Rows are deleted before the cache is dropped, so a read in between cannot put the old rows
     * back into the cache after the drop.
     */
    private static void removeSetup(String configType) {
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter("config_type", "=", configType).toArray());
        ImcConfigUtil.removeCache(configType);
    }
}
