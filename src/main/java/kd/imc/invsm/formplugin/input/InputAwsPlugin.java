/*
 * Backs a settings form for an invoice service connection, whose values live as rows of one config
 * type in invsm_param_configuration. On new data the rows are loaded into same-named fields, with
 * secret fields shown masked. The page cache keeps the clear text of clientsecret and encryptkey,
 * and both the save and test buttons read the secrets from there rather than from the model. Save
 * rewrites the whole row set and refreshes the shared config cache. Test signs a token request and
 * reports the HTTP outcome.
 */
package kd.imc.invsm.formplugin.input;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class InputAwsPlugin extends AbstractFormPlugin {
    @Override
    public void  registerListener( EventObject e){
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData( EventObject e){

        // Only rows of config type dim_imc_config_fpy are loaded; each row's config_key carries
        // that type as a prefix.
        QFilter queryFilter = new QFilter("config_type", "in", new String[] { "dim_imc_config_fpy"});
        DynamicObject[] collection = BusinessDataServiceHelper.load("invsm_param_configuration",
                "config_type,config_key,config_value",
                new  QFilter[] { queryFilter });

        IPageCache page = this.getPageCache();
        this.getModel().beginInit();

        for (DynamicObject config : collection) {
            // e.g. dim_imc_config_fpy_url
            String key = config.getString("config_key");
            String value = config.getString("config_value");
            // A missing url value gets a built-in default endpoint, so the form never opens with
            // an empty url field when the row exists.
            if(value == null && "dim_imc_config_fpy_url".equals(key)){
                this.getModel().setValue("url","https://api-dev.invoice-cloud.example/test");
            }
            // The field key is the config_key with its prefix removed, so dim_imc_config_fpy_url
            // fills the url field.
            String controlKey = key.replace("dim_imc_config_fpy_", "");
            Control control  = this.getControl(controlKey);
            // Rows whose field is not on the form, and null values, are skipped, so null values
            // never overwrite what is already in the field.
            if(control != null  && ( value != null )) {
                // The clear secret goes to the page cache for later save and test, and the model
                // only ever shows the masked form.
                if("clientsecret".equals(controlKey) || "encryptkey".equals(controlKey)) {
                    page.put(controlKey, value);
                    this.getModel().setValue(controlKey, encrypt(value));
                } else {
                    this.getModel().setValue(controlKey, value);
                }
            }
        }
        this.getModel().endInit();
        // The help text is built from four numbered lines, three of them taken from resource
        // bundle entries, and is shown in the labelap label.
        String tips =  String.format("1、url%1$s：https://api.invoice-cloud.example，%2$s：https://api-dev.invoice-cloud.example/test，%3$s\n","正式环境","测试环境","如果使用代理跳转根据实际情况配置");
        tips += String.format(ResManager.loadKDString("2、%s：xxx.xxx.xxx.xxx:port\n","InputAwsPlugin_10","imc-invsm-formplugin",new Object[0]),"如果有host代理，配置代理ip和端口，如") ;
        tips += String.format(ResManager.loadKDString("3、使用原有授权，公有云授权使用系统服务云->基础资料->发票云配置的授权信息，否则需要配置授权信息%s","InputAwsPlugin_11","imc-invsm-formplugin",new Object[0]),"\n") ;
        tips += String.format(ResManager.loadKDString("4、Clenit Id 、Clenit Secret、EncryptKey可从云桥发票云产品授权信息邮件中获取（任意一条授权信息即可）；如未收到授权邮件或其它疑问请联系发票云实施团队。%s","InputAwsPlugin_12","imc-invsm-formplugin",new Object[0]),"\n") ;
        Label  label  = (Label)  this.getControl("labelap");
        label.setText(tips);
    }
    @Override
    public void itemClick( ItemClickEvent evt){
        String key = evt.getItemKey();
        IPageCache page = this.getPageCache();
        if( "save".equals(key)){
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_SAVE);
            String url = (String) this.getModel().getValue("url");
            String proxy = (String) this.getModel().getValue("proxy");
            String type = (String) this.getModel().getValue("type");
            String clientId  = (String) this.getModel().getValue("clientid");
            // Secrets come from the page cache because the model fields hold only the masked text.
            String clientsecret  = page.get("clientsecret");
            String encryptkey  = page.get("encryptkey");
            // Url, client id, client secret and encrypt key are required; the first empty one
            // stops the save with an error. Type and proxy are not checked.
            if(url == null || "".equals(url)){
                this.getView().showErrorNotification(ResManager.loadKDString("url不能为空","InputAwsPlugin_3","imc-invsm-formplugin",new Object[0]));
                return;
            }
            if(clientId == null || "".equals(clientId)){
                this.getView().showErrorNotification(ResManager.loadKDString("Client id不能为空","InputAwsPlugin_4","imc-invsm-formplugin",new Object[0]));
                return;
            }
            if(clientsecret == null || "".equals(clientsecret)){
                this.getView().showErrorNotification(ResManager.loadKDString("Client Secret不能为空","InputAwsPlugin_5","imc-invsm-formplugin",new Object[0]));
                return;
            }

            if(encryptkey == null || "".equals(encryptkey)){
                this.getView().showErrorNotification(ResManager.loadKDString("Encrypt Key不能为空","InputAwsPlugin_6","imc-invsm-formplugin",new Object[0]));
                return;
            }

            // Every existing row of this config type is deleted first, so the save replaces the
            // whole set. A proxy cleared on the form therefore leaves no row at all.
            QFilter queryFilter = new QFilter("config_type", "=", "dim_imc_config_fpy");
            DeleteServiceHelper.delete("invsm_param_configuration", new  QFilter[] { queryFilter });

            List<DynamicObject> list = new ArrayList<DynamicObject>(8);
            list.add(createDynamicObject( "url",url));
            list.add(createDynamicObject( "type",type));
            if(proxy != null && !"".equals(proxy)){
                list.add(createDynamicObject( "proxy",proxy));
            }
            list.add(createDynamicObject( "clientid",clientId));
            list.add(createDynamicObject( "clientsecret",clientsecret));
            list.add(createDynamicObject( "encryptkey",encryptkey));
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));

            // The cached config is dropped and then read again, so later readers see the new rows
            // at once.
            ImcConfigUtil.removeCache("dim_imc_config_fpy");
            ImcConfigUtil.getValue("dim_imc_config_fpy");

            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功","InputAwsPlugin_7","imc-invsm-formplugin",new Object[0]));
            return;
        } else if("test".equals(key)){
            String url = (String) this.getModel().getValue("url");
            String proxy = (String) this.getModel().getValue("proxy");
            String clientId  = (String) this.getModel().getValue("clientid");
            // Unlike save, test runs no permission check and no empty-field checks before it sends
            // the request.
            String clientsecret  = page.get("clientsecret");
            getAccessToken(url,proxy,clientId,clientsecret);
        }
    }

    /**
     * Builds an unsaved config row whose key is the prefix plus the field name, so "url" becomes
     * dim_imc_config_fpy_url.
     */
    private  DynamicObject createDynamicObject(String key, String value) {

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        dynamicObject.set("config_type","dim_imc_config_fpy");
        dynamicObject.set("config_key","dim_imc_config_fpy_" + key);
        dynamicObject.set("config_value",value);
        return dynamicObject;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
         String name = e.getProperty().getName();
         if("type".equals(name)){
             Object newData = e.getChangeSet()[0].getNewValue();
             // Only type "1" changes visibility, showing the three credential fields. No other
             // value hides them again here.
             if("1".equals(newData)){
                 this.getView().setVisible(Boolean.TRUE,
                         new String[] { "clientid",
                                 "clientsecret",
                                 "encryptkey" });
             }
         } else if("clientsecret".equals(name) || "encryptkey".equals(name)){
             Object newData = e.getChangeSet()[0].getNewValue();
             if(newData!=null){
                 String val = newData.toString();
                 IPageCache page = this.getPageCache();
                 // Values longer than 4 characters with no "**" are treated as fresh input: the
                 // clear text is cached and the field is set to the masked form. When that masked
                 // value comes back through this handler it contains "****", so the cached clear
                 // text is not overwritten. Values of 4 characters or fewer are never masked and
                 // are cached as they are.
                 if(val.length() > 4 && val.indexOf("**")<0){
                        page.put(name, val);
                        this.getModel().setValue(name, encrypt(val));
                 } else if(val.length() <=4 ){
                     page.put(name, val);
                 }
             }
         }
     }

    /**
     * Posts client_id, timestamp and sign as JSON to baseurl + "/base/oauth/token", where sign is
     * the MD5 hex of clientId + clientSecret + timestamp in milliseconds. The result is shown as a
     * message and nothing is returned.
     */
    public   void getAccessToken(String baseurl, String proxy, String clientId, String clientSecret) {
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5.md5Hex(clientId+clientSecret+timestamp) ;
        String url = baseurl + "/base/oauth/token";
        param.put("client_id",clientId);
        param.put("sign",sign);
        param.put("timestamp",timestamp);
        HttpClient client = HttpUtil.getConnection(proxy);
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;
        String rs = null;
        try {
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            StringEntity httpEntity = new StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);
            response = (CloseableHttpResponse) client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                EntityUtils.consume(entity);
            }
            // Both 200 and 500 are reported with the success message; any other status uses the
            // failure message. Each message includes the url, the status and the response body.
            if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR){
                this.getView().showMessage(String.format(ResManager.loadKDString("连接成功[%1$s] statusCode[%2$s]%3$s","InputAwsPlugin_13","imc-invsm-formplugin",new Object[0]),url,statusCode,rs));
            }else {
                this.getView().showMessage(String.format(ResManager.loadKDString("连接失败[%1$s] statusCode[%2$s]%3$s","InputAwsPlugin_14","imc-invsm-formplugin",new Object[0]),url,statusCode,rs));
            }
        } catch (Exception e) {
            // Any exception raised while sending or reading is shown as a failure message with the
            // exception text, and is not rethrown.
            this.getView().showMessage(String.format(ResManager.loadKDString("连接失败[%1$s]%2$s","InputAwsPlugin_15","imc-invsm-formplugin",new Object[0]),url,e.getMessage()));
        }  finally {
            // Errors from closing the response and from releasing the connection are ignored, so
            // the message already shown stays the only result.
            try {
                if(response!=null)
                    response.close();
            } catch (IOException ie) {
                // donothing
            }
            try {
                post.abort();
                post.releaseConnection();
            } catch (Exception e) {
                // donothing
            }
        }
    }
    /**
     * Masks a string by keeping avg characters at each end, where avg is a third of the length
     * capped at 4, and replacing the middle with "****". For example "abcdefghij" (length 10)
     * gives avg 3 and a 4-character middle, so "abc****hij". Length 5 gives avg 1, so "abcde"
     * becomes "a****e". Strings of 4 characters or fewer and non-strings are returned unchanged.
     */
    public static Object encrypt(Object value){
         if(value instanceof String){
             String str = (String) value;
             int length = str.length();
             if(length > 4){
                 int avg = length/3;
                 if(avg > 4)
                     avg = 4;
                 if(avg > 0)
                     return str.replaceAll("(.{"+avg+"}).{" + (str.length() - (avg*2)) + "}(.{" +avg + "})", "$1****$2");
             }
        }
        return value;
    }
 }
