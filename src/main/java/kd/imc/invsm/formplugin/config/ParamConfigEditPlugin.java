/*
 * Manages a settings form for two remote connections, stored as key/value rows in
 * invsm_param_configuration under config types "bdm_ismc_config" and "bdm_ismc_config_move". When
 * the form is created, loadData copies those rows into the matching fields. It also sets a
 * need-auth flag per connection, which locks fields and blocks a second registration. Toolbar
 * clicks either register a connection (validate fields, call the helper or remote service,
 * persist, reload) or start un-initialization. Un-initialization runs through two chained
 * confirmation dialogs, routed by callback id in confirmCallBack, before ParamConfigHelper does
 * the work. Changing a deploy type refills the URL, account and proxy fields, either from stored
 * rows or from the current request context.
 */
package kd.imc.invsm.formplugin.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.SendMsg2Imac;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.invsm.common.helper.ParamConfigHelper;

public class ParamConfigEditPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(ParamConfigEditPlugin.class);
    /**
     * Flag values held in the ismcneedauth and move_cloud_ismcneedauth fields: "0" marks a
     * connection as already registered, so the register methods refuse to run again, and "1" marks
     * it as still needing registration.
     */
    private static final String ISMC_NOT_NEED_AUTH = "0";

    private static final String ISMC_NEED_AUTH = "1";

    /**
     * Used as the config_type of the move rows, as the cache key for the move settings and as the
     * ImcConfigUtil lookup key.
     */
    public static final String CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE = "bdm_ismc_config_move";

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, itemClick never receives the toolbar button clicks.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // loadData also runs after each successful registration, so the flags and locked fields
        // always reflect what is stored.
        loadData();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        switch (evt.getItemKey()) {
            //注册
            case "btn_init":
                // Registration is gated by this permission item, while the un-init buttons rely on
                // the super user or admin user check inside unInit.
                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);

                this.registerIsmc();
                break;

            case "btn_un_init":
                // The int picks the connection (0 for bdm_ismc_config, 1 for the move config), and
                // it reaches unInitExecute again through the callback ids chosen in unInit.
                this.unInit(0);
                break;

            case "btn_init_move":
                PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INIT);

                this.registerImac();
                break;

            case "btn_uninit_move":
                this.unInit(1);
                break;
            default:
                break;
        }

    }


    /**
     * 反初始化
     */
    private void unInit(int type) {

        // The user id arrives as a string, so a non-numeric id would throw NumberFormatException
        // here.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
            this.getView().showTipNotification(ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
            return;
        }

        Map<String, String> configParams;

        ConfirmCallBackListener confirmCallBacks;
        // Picks both the stored config to test and the callback id that confirmCallBack will
        // receive when the first dialog closes.
        if (type == 0) {
            configParams = ImcConfigUtil.getValue("bdm_ismc_config");
            confirmCallBacks
                    = new ConfirmCallBackListener("btn_un_inittip");
        } else {
            configParams = ImcConfigUtil.getValue(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            confirmCallBacks
                    = new ConfirmCallBackListener("btn_uninit_move_tip");
        }
        // An empty config map means the connection was never initialized, so no dialog is shown at
        // all.
        if (CollectionUtils.isEmpty(configParams)) {
            this.getView().showTipNotification(ResManager.loadKDString("未初始化，不能进行反初始化操作", "ParamConfigEditPlugin_1", "imc-invsm-formplugin"));
            return;
        }
        // Relabels the Cancel and Yes buttons; the map is keyed by the MessageBoxResult integer
        // values.
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "ParamConfigEditPlugin_2", "imc-invsm-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续操作", "ParamConfigEditPlugin_3", "imc-invsm-formplugin"));
        // This only opens the first warning. Yes here reaches confirmCallBack with the *_tip id,
        // which opens a second confirmation; only Yes on that second dialog calls unInitExecute.
        this.getView().showConfirm(ResManager.loadKDString("反初始化操作后将回到出厂设置，未初始化之前则无法继续任何开票操作。请谨慎使用！", "ParamConfigEditPlugin_4", "imc-invsm-formplugin"), "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("deploy".equals(e.getProperty().getName())) {
            // Reads only the first entry of the change set, so it assumes a single-row change.
            String deployType = (String) e.getChangeSet()[0].getNewValue();
            // A cleared deploy type empties url and accountid and unlocks the fields, but leaves
            // url_proxy as it was.
            if (StringUtils.isBlank(deployType)) {
                this.getModel().setValue("url", "");
                this.getModel().setValue("accountid", "");
                this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
                return;
            }
            // Any non-private type is filled from stored rows; only "imc_deploy_private" falls
            // through to the context-based branch below.
            if (!"imc_deploy_private".equals(deployType)) {
                setDeployValue(deployType, "url", "accountid", "url_proxy");
                return;
            }
            try {

                // For the private type the fields are locked and filled from the current request
                // context rather than from stored rows.
                this.getView().setEnable(Boolean.FALSE, "url", "accountid", "url_proxy");

                this.getModel().setValue("url", RequestContext.get().getClientFullContextPath());
                this.getModel().setValue("accountid", RequestContext.get().getAccountId());

                // Asks the remote checkDeploy service whether the deployment exists. Any errorCode
                // other than "0000", or any exception while calling, parsing or reading the reply,
                // clears url and accountid again through openNoDeploy.
                String responseStr = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "checkDeploy", new Object[]{""});
                if (log.isInfoEnabled()) {
                    log.info(responseStr);
                }
                JSONObject jsonData = JSONObject.parseObject(responseStr);
                if (!"0000".equals(jsonData.getString("errorCode"))) {
                    openNoDeploy();
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                openNoDeploy();
            }
        } else if ("deploy_imac".equals(e.getProperty().getName())) {
            // The move connection mirrors the first one only partly: a blank type clears url and
            // account without changing which fields are enabled, and the private type changes
            // nothing.
            String deployType = (String) e.getChangeSet()[0].getNewValue();
            if (StringUtils.isBlank(deployType)) {
                this.getModel().setValue("move_cloud_url", "");
                this.getModel().setValue("move_cloud_accountid", "");
                return;
            }
            if (!"imc_deploy_private".equals(deployType)) {
                setDeployValue(deployType, "move_cloud_url", "move_cloud_accountid", "move_cloud_url_proxy");
            }

        }

    }

    /**
     * Only the first connection's url and accountid are cleared; the confirm is raised with
     * callback id "deploy".
     */
    private void openNoDeploy() {
        this.getModel().setValue("url", "");
        this.getModel().setValue("accountid", "");
        ViewUtil.openNormalConfirm(this,
                ResManager.loadKDString("检测到当前环境未部署税控系统云，请先部署税控系统云再进行初始化，或选择其他部署方式。",
                        "ParamConfigEditPlugin_5", "imc-invsm-formplugin"), "deploy");
    }

    /**
     * Fills up to three fields from rows whose config_type equals deployType, matching keys by
     * suffix. For example, deployType "abc" matches the keys "abc_url", "abc_accountid" and
     * "abc_proxy". A field with no matching row keeps its current value. Fields are re-enabled
     * only for the first connection, detected by urlKey being "url".
     */
    private void setDeployValue(String deployType, String urlKey, String accountIdKey, String proxyKey) {
        if ("url".equals(urlKey)) {
            this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
        }

        QFilter filter = new QFilter("config_type", "=", deployType);
        // Selects only config_key and config_value, the two columns the loop reads.
        DynamicObjectCollection collection = QueryServiceHelper.query("invsm_param_configuration", String.join(",", "config_key", "config_value"), filter.toArray());
        for (DynamicObject paramConfig : collection) {
            if ((deployType + "_url").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(urlKey, paramConfig.getString("config_value"));
            }

            if ((deployType + "_accountid").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(accountIdKey, paramConfig.getString("config_value"));
            }

            if ((deployType + "_proxy").equals(paramConfig.getString("config_key"))) {
                this.getModel().setValue(proxyKey, paramConfig.getString("config_value"));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        // Any result other than Yes ends here, so Cancel at either confirmation stage leaves the
        // stored configuration untouched.
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        switch (messageBoxClosedEvent.getCallBackId()) {
            // The first-stage ids open a second confirmation whose own id then selects the
            // unInitExecute type.
            case "btn_un_inittip":
                ViewUtil.openNormalConfirm(this,
                        ResManager.loadKDString("确认反初始化操作？", "ParamConfigEditPlugin_6", "imc-invsm-formplugin"), "btn_un_init");
                break;
            case "btn_uninit_move_tip":
                ViewUtil.openNormalConfirm(this,
                        ResManager.loadKDString("确认反初始化操作？", "ParamConfigEditPlugin_6", "imc-invsm-formplugin"), "btn_un_init_move");
                break;
            case "btn_un_init":

                unInitExecute(0);
                break;
            case "btn_un_init_move":
                unInitExecute(1);

                break;
            //强制恢复为出厂设置
            case "forceUninit":
                // The permission check is repeated here because this branch is reached only
                // through a dialog callback, not through unInit.
                long userId = Long.parseLong(RequestContext.get().getUserId());
                if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
                    return;
                }

                // Removes the setup directly instead of going through ParamConfigHelper.unInit.
                // The refresh operation then reloads the form so that the flags are recalculated.
                ParamConfigHelper.removeIsmcSetup();
                this.getView().showSuccessNotification(ResManager.loadKDString("反初始化成功", "ParamConfigEditPlugin_7", "imc-invsm-formplugin"));
                this.getView().invokeOperation("refresh");
                break;
            case "forceUninitMove":
                forceUninitMove();
                break;
            default:
                break;

        }

    }

    /**
     * Move-connection counterpart of the forceUninit branch: same super user or admin user check,
     * then ParamConfigHelper.removeImacSetUp and a refresh.
     */
    private void forceUninitMove() {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
            return;
        }

        ParamConfigHelper.removeImacSetUp();
        this.getView().showSuccessNotification(ResManager.loadKDString("反初始化成功", "ParamConfigEditPlugin_7", "imc-invsm-formplugin"));
        this.getView().invokeOperation("refresh");
    }

    private void unInitExecute(int type) {
        try {

            // The permission is checked again at execution time, after both dialogs have closed.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            if (!PermissionServiceHelper.isSuperUser(userId) && !PermissionServiceHelper.isAdminUser(userId)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("您无权限操作，只有全功能用户或管理员才能反初始化，请联系管理员", "ParamConfigEditPlugin_0", "imc-invsm-formplugin"));
                return;
            }

            boolean success;
            if (type == 0) {
                success = ParamConfigHelper.unInit(this);
            } else {
                success = ParamConfigHelper.unInitMove(this);
            }

            // A false result from the helper shows no message and skips the refresh.
            if (success) {
                this.getView().showSuccessNotification(ResManager.loadKDString("反初始化成功", "ParamConfigEditPlugin_7", "imc-invsm-formplugin"));
                this.getView().invokeOperation("refresh");
            }
        } catch (Exception e) {
            // MsgException carries its own user-facing text in getErrorMsg; other exceptions fall
            // back to getMessage, which may be null.
            if (e instanceof MsgException) {
                MsgException msgException = (MsgException) e;
                this.getView().showErrorNotification(msgException.getErrorMsg());
            } else {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    private void registerIsmc() {
        Object ismcneedauth = getModel().getValue("ismcneedauth");
        // An already-registered connection also has its cached "bdm_ismc_config" entry dropped
        // before the refusal is shown.
        if (ISMC_NOT_NEED_AUTH.equals(ismcneedauth)) {
            ImcConfigUtil.removeCache("bdm_ismc_config");
            this.getView().showTipNotification(ResManager.loadKDString("税控系统云已初始化,请勿重复初始化", "ParamConfigEditPlugin_8", "imc-invsm-formplugin"));
            return;
        }
        String ismcUrl = (String) getModel().getValue("url");
        if (StringUtils.isBlank(ismcUrl)) {
            this.getView().showErrorNotification(ResManager.loadKDString("税控系统云地址必填", "ParamConfigEditPlugin_9", "imc-invsm-formplugin"));
            return;
        }
        Object accountid = getModel().getValue("accountid");
        if (StringUtils.isBlank(accountid)) {
            this.getView().showErrorNotification(ResManager.loadKDString("税控系统云数据中心必填", "ParamConfigEditPlugin_10", "imc-invsm-formplugin"));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        while (ismcUrl.endsWith("/")) {
            ismcUrl = ismcUrl.substring(0, ismcUrl.length() - 1);
        }
        // Every key carries the "bdm_ismc_config_" prefix, which loadData strips to find the form
        // field of the same name (for example "bdm_ismc_config_url" maps to "url").
        params.put("bdm_ismc_config_deploy", (String) getModel().getValue("deploy"));
        params.put("bdm_ismc_config_url", ismcUrl);
        params.put("bdm_ismc_config_url_proxy", (String) getModel().getValue("url_proxy"));
        params.put("bdm_ismc_config_accountid", String.valueOf(accountid));
        if (log.isInfoEnabled()) {
            log.info(String.format("初始化参数：%s", JSONObject.toJSONString(params)));
        }
        try {
            // On any failure the method returns before loadData, so the flag stays "1" and the
            // user can retry.
            ParamConfigHelper.initIsmcAuthInfo(params);
        } catch (MsgException e) {
            log.error("初始化失败" + e.getErrorCode(), e);
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("初始化失败：%s", "ParamConfigEditPlugin_21", "imc-invsm-formplugin"), e.getMessage()));
            return;
        } catch (Exception e) {
            log.error("初始化失败" + e.getMessage(), e);
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("初始化失败：%s", "ParamConfigEditPlugin_21", "imc-invsm-formplugin"), e.getMessage()));

            return;
        }
        // The flag is set after loadData, so it overrides whatever loadData derived from the
        // stored rows.
        loadData();
        this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ParamConfigEditPlugin_12", "imc-invsm-formplugin"), 2000);
        this.getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
    }


    private void registerImac() {
        // Validation runs in a fixed order and stops at the first failure: flag, url, account,
        // tenant name, third-party app, password, login phone, and finally the mobile number
        // format through RegexUtil.isMobile.
        Object ismcneedauth = getModel().getValue("move_cloud_ismcneedauth");
        if (ISMC_NOT_NEED_AUTH.equals(ismcneedauth)) {
            this.getView().showTipNotification(ResManager.loadKDString("移动云已初始化,请勿重复初始化", "ParamConfigEditPlugin_13", "imc-invsm-formplugin"));
            return;
        }
        String moveCloudUrl = (String) getModel().getValue("move_cloud_url");
        if (StringUtils.isBlank(moveCloudUrl)) {
            this.getView().showErrorNotification(ResManager.loadKDString("移动云地址必填", "ParamConfigEditPlugin_14", "imc-invsm-formplugin"));
            return;
        }
        Object moveCloudAccountid = getModel().getValue("move_cloud_accountid");
        if (StringUtils.isBlank(moveCloudAccountid)) {
            this.getView().showErrorNotification(ResManager.loadKDString("移动云数据中心必填", "ParamConfigEditPlugin_15", "imc-invsm-formplugin"));
            return;
        }
        String moveCloudTenantName = (String) getModel().getValue("move_cloud_tenantname");
        if (StringUtils.isBlank(moveCloudTenantName)) {
            this.getView().showErrorNotification(ResManager.loadKDString("租户名称必填", "ParamConfigEditPlugin_16", "imc-invsm-formplugin"));
            return;
        }

        String moveOpen3app = (String) getModel().getValue("move_cloud_open3app");
        if (StringUtils.isBlank(moveOpen3app)) {
            this.getView().showErrorNotification(ResManager.loadKDString("第三方应用必填", "ParamConfigEditPlugin_17", "imc-invsm-formplugin"));
            return;
        }

        String move_open3app_pwd = (String) getModel().getValue("move_cloud_open3app_pwd");
        if (StringUtils.isBlank(move_open3app_pwd)) {
            this.getView().showErrorNotification(ResManager.loadKDString("第三方应用密码必填", "ParamConfigEditPlugin_18", "imc-invsm-formplugin"));
            return;
        }

        String move_user = (String) getModel().getValue("move_cloud_open3app_user");
        if (StringUtils.isBlank(move_user)) {
            this.getView().showErrorNotification(ResManager.loadKDString("登录手机号必填", "ParamConfigEditPlugin_19", "imc-invsm-formplugin"));
            return;
        }

        if (!RegexUtil.isMobile(move_user)) {
            this.getView().showErrorNotification(ResManager.loadKDString("手机号格式不正确", "ParamConfigEditPlugin_20", "imc-invsm-formplugin"));
            return;
        }

        // Drops any cached move config before the new settings are written to the cache.
        ImcConfigUtil.removeCache(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);

        while (moveCloudUrl.endsWith("/")) {
            moveCloudUrl = moveCloudUrl.substring(0, moveCloudUrl.length() - 1);
        }

        String move_cloud_proxy = (String) getModel().getValue("move_cloud_url_proxy");
        //缓存配置
        Map<String, String> paramMap = new HashMap<>(5);
        paramMap.put("bdm_ismc_config_move_cloud_url", moveCloudUrl);
        paramMap.put("bdm_ismc_config_move_cloud_accountid", String.valueOf(moveCloudAccountid));
        // The app id, app secret and user entries are fixed values here and are never read from
        // the form.
        paramMap.put("bdm_ismc_config_move_cloud_appid", "YOUR_APP_ID");
        paramMap.put("bdm_ismc_config_move_cloud_appsecuret", "YOUR_APP_SECRET");
        paramMap.put("bdm_ismc_config_move_cloud_user", "imac");
        paramMap.put("bdm_ismc_config_move_cloud_tenantname", moveCloudTenantName);
        paramMap.put("bdm_ismc_config_move_cloud_open3app", moveOpen3app);
        paramMap.put("bdm_ismc_config_move_cloud_open3app_pwd", move_open3app_pwd);
        paramMap.put("bdm_ismc_config_move_cloud_open3app_user", move_user);
        paramMap.put("bdm_ismc_config_move_cloud_url_proxy", move_cloud_proxy);

        // The map is cached as JSON with a 3600 argument before the remote registration call. The
        // cache is written again once the public key has been added.
        CacheHelper.put(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);

        MsgResponse resp = SendMsg2Imac.registerImc(paramMap);

        // On a non-"0000" reply the cache entry is removed and rebuilt through putCache. Nothing
        // is written to the table, and the flag stays unchanged.
        if (!"0000".equals(resp.getErrorCode())) {
            ImcConfigUtil.removeCache(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            ImcConfigUtil.putCache(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            this.getView().showTipNotification(resp.getErrorMsg());
            return;
        }
        // The registration reply data is parsed as JSON, and its publicKey is stored alongside the
        // other settings.
        JSONObject jsonObject = JSON.parseObject(resp.getRespData());
        paramMap.put("bdm_ismc_config_move_cloud_public_key", jsonObject.getString("publicKey"));

        CacheHelper.put(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE, SerializationUtils.toJsonString(paramMap), 3600);

        //插入数据库
        QFilter filter = new QFilter("config_type", "=", ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
        // Deletes every existing move row and then inserts one row per map entry, 11 rows in all,
        // so the stored set is replaced as a whole.
        DeleteServiceHelper.delete("invsm_param_configuration", new QFilter[]{filter});
        List<DynamicObject> list = new ArrayList<>(paramMap.size());
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
            object.set("config_type", ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
            object.set("config_key", entry.getKey());
            object.set("config_value", entry.getValue());
            list.add(object);
        }
        ImcSaveServiceHelper.save(list);
        if (log.isInfoEnabled()) {
            // 日志中隐藏密码和密钥
            Map<String, String> logParams = new HashMap<>(paramMap);
            logParams.put("bdm_ismc_config_move_cloud_open3app_pwd", "******");
            logParams.put("bdm_ismc_config_move_cloud_appsecuret", "******");
            log.info("配置修改：" + SerializationUtils.toJsonString(logParams));
        }
        //修改是否需要认证状态
        loadData();
        this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ParamConfigEditPlugin_12", "imc-invsm-formplugin"), 2000);
        // Set after loadData so the flag shows the connection as registered regardless of what
        // loadData derived.
        this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        List<String> configList = new LinkedList<>();
        configList.add("bdm_ismc_config");
        configList.add(ParamConfigEditPlugin.CONFIG_TYPE_BDM_ISMC_CONFIG_MOVE);
        // The tenant id is written into imcappid on every load, independent of the stored rows.
        this.getModel().setValue("imcappid", RequestContext.get().getTenantId());
        QFilter filter = new QFilter("config_type", "in", configList);

        DynamicObjectCollection list = QueryServiceHelper.query("invsm_param_configuration", "config_key,config_value", new QFilter[]{filter});
        // The prefix length is "bdm_ismc_config".length() + 1 = 16, and keys of both config types
        // start with that prefix. For example, "bdm_ismc_config_move_cloud_url".substring(16)
        // gives "move_cloud_url". A key shorter than 16 characters would throw
        // StringIndexOutOfBoundsException.
        int length = configList.get(0).length() + 1;
        boolean bdmIsmcConfigUrlExist = false;
        boolean bdmIsmcConfigAccountIdExist = false;
        boolean moveCloudConfigUrlExist = false;
        boolean moveCloudConfigAccountIdExist = false;
        for (DynamicObject object : list) {
            String type = object.getString("config_key");
            String value = object.getString("config_value");
            // A key only counts as present when its value is non-empty, so an empty stored url
            // still leaves the connection needing registration.
            if ("bdm_ismc_config_url".equals(type) && StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigUrlExist = true;
            }
            if ("bdm_ismc_config_accountid".equals(type) && StringUtils.isNotEmpty(value)) {
                bdmIsmcConfigAccountIdExist = true;
            }

            if ("bdm_ismc_config_move_cloud_url".equals(type) && StringUtils.isNotEmpty(value)) {
                moveCloudConfigUrlExist = true;
            }
            if ("bdm_ismc_config_move_cloud_accountid".equals(type) && StringUtils.isNotEmpty(value)) {
                moveCloudConfigAccountIdExist = true;
            }

            String controlKey = type.substring(length);
            Control control = this.getView().getControl(controlKey);
            // Keys with no control of the same name on the form, such as the public key, are
            // skipped.
            if (control != null) {
                this.getModel().setValue(controlKey, value);
            }
        }


        // Both url and accountid must be present to lock the fields and mark the connection
        // registered; otherwise the fields are unlocked and the flag is set to "1".
        if (bdmIsmcConfigAccountIdExist && bdmIsmcConfigUrlExist) {
            this.getView().setEnable(Boolean.FALSE, "url", "accountid", "url_proxy");
            //读取不需要认证
            this.getModel().setValue("ismcneedauth", ISMC_NOT_NEED_AUTH);
        } else {
            this.getView().setEnable(Boolean.TRUE, "url", "accountid", "url_proxy");
            //读取需要认证
            this.getModel().setValue("ismcneedauth", ISMC_NEED_AUTH);
        }

        // The move fields are locked when both values exist, but the else branch does not unlock
        // them; it only resets the flag.
        if (moveCloudConfigAccountIdExist && moveCloudConfigUrlExist) {
            this.getView().setEnable(Boolean.FALSE, "move_cloud_url", "move_cloud_accountid", "move_cloud_url_proxy");
            //读取不需要认证
            this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NOT_NEED_AUTH);
        } else {
            //读取需要认证
            this.getModel().setValue("move_cloud_ismcneedauth", ISMC_NEED_AUTH);
        }

    }

}
