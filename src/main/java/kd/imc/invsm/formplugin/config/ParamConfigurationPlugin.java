/*
 * After any operation on the parameter form, whichever operation ran, it removes the ImcConfigUtil
 * cache entries named by the current config_type and config_key values, one call for each.
 */
package kd.imc.invsm.formplugin.config;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class ParamConfigurationPlugin extends AbstractFormPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String config_type = (String) this.getModel().getValue("config_type");
        String config_key = (String) this.getModel().getValue("config_key");
        removeConfigCache(config_type);
        removeConfigCache(config_key);
    }

    /**
     * 移除相关配置缓存
     */
    public void removeConfigCache(String config_type) {
        ImcConfigUtil.removeCache(config_type);
    }
}
