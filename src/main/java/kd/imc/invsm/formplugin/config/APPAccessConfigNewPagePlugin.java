/*
 * Creates or edits an app access config record in invsm_app_access_config. If the form is opened
 * with a pkId custom parameter, the stored record is loaded into the model and the code field is
 * locked; otherwise the form starts blank. Clicking btn_save validates the AES key, the callback
 * URLs and the uniqueness of the code, then saves and closes the form. saveConfig rejects reserved
 * system codes, checks the new or edit permission depending on pkId, copies the form fields onto a
 * new or loaded record and saves it. Any validation message is thrown as a KDBizException, so
 * nothing is saved and the form stays open.
 */
package kd.imc.invsm.formplugin.config;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ModelUtil;

public class APPAccessConfigNewPagePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取页面的自定义参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Missing parameters or a blank pkId leave the form as a new, empty record.
        if(null == customParams){
            return;
        }

        Object configId = customParams.get("pkId");
        if (configId == null || StringUtils.isBlank(configId.toString())) {
            return;
        }

        // This first load fetches only the id to test that the record exists; the full record is
        // loaded by primary key only after that.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("invsm_app_access_config", "id",
                new QFilter("id", "=", configId).toArray());
        if (dynamicObject == null) {
            return;
        }
        dynamicObject = BusinessDataServiceHelper.loadSingle(dynamicObject.getPkValue(),
                "invsm_app_access_config");
        // 自定义参数中如果有id,填充页面数据
        ModelUtil.setModelValueFromDynamicObject(dynamicObject, this);
        // When editing, the code cannot be changed, so the uniqueness check is never met with a
        // new code.
        this.getView().setEnable(false, "code");
    }

    @Override
    public void registerListener(EventObject e) {
        // Registering here routes btn_save clicks to click below.
        Button button=this.getView().getControl("btn_save");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control=(Control) evt.getSource();
        if("btn_save".equals(control.getKey())){
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String msg = checkParams(customParams);
            if(StringUtils.isNotBlank(msg)){
                // Throwing stops the flow before saveConfig and close run.
                throw new KDBizException(msg);
            }
            saveConfig();
            this.getView().close();
        }
    }

    private String checkParams(Map<String, Object> customParams){
        String encryptionType = (String)this.getModel().getValue("encryption_type");
        String aesPwds = (String)this.getModel().getValue("aes_pwds");
        // Type "0" is the AES+BASE64 strategy and needs a key of exactly 16 ASCII letters or
        // digits; for example, "abc123" fails because it has only 6 characters.
        if("0".equals(encryptionType)){
            if(StringUtils.isBlank(aesPwds)){
                return ResManager.loadKDString("数据加密策略为AES+BASE64,请输入AES加密秘钥","APPAccessConfigNewPagePlugin_0",
                        "imc-invsm-formplugin",new Object[0]);
            }

            String regxStr = "^[a-zA-Z0-9]{16}$";
            if(!aesPwds.matches(regxStr)){
                return ResManager.loadKDString("AES秘钥只能是16位数字、字母的组合","APPAccessConfigNewPagePlugin_1",
                        "imc-invsm-formplugin",new Object[0]);
            }
        }
        // 校验是否是url格式
        String msg = checkUrl("callback_url","callback_url_two","callback_url_thr");
        if(StringUtils.isNotBlank(msg)){
            return msg;
        }
        // 业务系统编码唯一校验
        String code = (String)this.getModel().getValue("code");
        QFilter qFilter = new QFilter("code", "=",code);
        DynamicObjectCollection collection = QueryServiceHelper.query("invsm_app_access_config", "id", qFilter.toArray());
        // A duplicate code is rejected only when the form was opened without any custom
        // parameters; for example, a new record with an existing code "X" gets the message with
        // "X" filled in.
        if(customParams.isEmpty() && !collection.isEmpty()){
            return String.format(ResManager.loadKDString("业务系统编码:【%s】已存在,请勿重复添加", "APPAccessConfigNewPagePlugin_4",
                            "imc-invsm-formplugin", new Object[0]), code);
        }
        return "";
    }
    /**
     * A blank field passes, and so does a value that matches the host-name pattern or the IPv4
     * pattern. The first failing field stops the loop, and its message names the field by the
     * display name of its control.
     */
    private String checkUrl( String ... urlFields){
        String urlRegx = "^https?://(www)?([-A-Za-z0-9]+.){1,4}[-A-Za-z0-9]+.*";
        String ipRegx = "^https?://[0-9]{1,3}(.[0-9]{1,3}){3}.*";
        for (String urlFieldName:urlFields){
            String callBackUrl = (String)this.getModel().getValue(urlFieldName);
            if(StringUtils.isNotBlank(callBackUrl) && !callBackUrl.matches(urlRegx) && !callBackUrl.matches(ipRegx) ){
                // 回调地址支持以逗号分隔的多地址
                String[] urls =callBackUrl.split(",");
                if(urls.length>=4){
                    continue;
                }
                TextEdit urlField = (TextEdit)this.getControl(urlFieldName);
                return String.format(ResManager.loadKDString("请输入正确的%1$s:http(s)://***", "APPAccessConfigNewPagePlugin_6",
                                "imc-invsm-formplugin", new Object[0]),
                        urlField.getProperty().getDisplayName().getLocaleValue());
            }
        }
        return "";
    }


    // 不允许配置的系统
    public static final ImmutableSet<String> notAllowSys  = new ImmutableSet.Builder<String>().add("IMAC_QR")
            .add("KINGDEECLOUD").add("EAS").add("XKQJ").add("KINGDEE_FI").add("CQOMS").add("PMGT_BILL")
            .add("REPC_BILL").add("OCPOS_SALEORDER").add("OCPOS_SALEORDER_RETURN").add("AR_FINARBILL")
            .add("AR_BUSBILL").add("XK_BUSINESS_FPY").build();

    private void saveConfig() {
        String system = (String) this.getModel().getValue("code");

        if (notAllowSys.contains(system)) {
            throw new KDBizException(ResManager.loadKDString("不支持的系统编码","APPAccessConfigNewPagePlugin_5",
                    "imc-invsm-formplugin",new Object[0]));
        }
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        Object pkId = map.get("pkId");
        DynamicObject config;
        // A blank pkId means a new record, which needs the new permission and gets the creator,
        // create time and is_valid "1". Otherwise the stored record is loaded and needs the edit
        // permission, and only the modifier and modify time are stamped.
        if (StringUtils.isBlank(pkId)) {
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config",
                    ImcPermItemEnum.ITEM_NEW);
            config = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
            config.set("creater", RequestContext.get().getUserId());
            config.set("create_time", new Date());
            config.set("is_valid", "1");
        } else {
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config",
                    ImcPermItemEnum.ITEM_EDIT);
            config = BusinessDataServiceHelper.loadSingle(pkId, "invsm_app_access_config");
            config.set("modifier", RequestContext.get().getUserId());
            config.set("modify_time", new Date());
        }

        String encryptionType = (String)this.getModel().getValue("encryption_type");
        // The AES key is stored only for type "0"; any other type stores an empty string, so
        // saving an edit under another type clears an earlier key.
        String aesPwds = "0".equals(encryptionType)? (String)this.getModel().getValue("aes_pwds"): "";
        config.set("code", system);
        config.set("name", this.getModel().getValue("name"));
        config.set("encryption_type", encryptionType);
        config.set("aes_pwds", aesPwds);
        config.set("callback_url", this.getModel().getValue("callback_url"));
        config.set("callback_url_two", this.getModel().getValue("callback_url_two"));
        config.set("callback_url_thr", this.getModel().getValue("callback_url_thr"));
        config.set("remark", this.getModel().getValue("remark"));
        SaveServiceHelper.save(new DynamicObject[]{config});
    }

}
