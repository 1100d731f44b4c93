/*
 * Manages the callback log list: it hides logs whose target system is originalbill, opens the
 * matching invoice from an invoice-number hyperlink, and resends callbacks for the selected rows
 * from the btn_callback toolbar item. A resend reloads the selected logs from the database and
 * drops status-"0" logs that come from three listed business systems. Error-type logs go to an
 * error handler. The rest become CallbackLogVo objects: invoices from AR-origin logs are written
 * back to their source bills first, and then each log is dispatched as JSON. After a resend the
 * list is cleared of selection and refreshed.
 */
package kd.imc.invsm.formplugin.callback;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;

public class InvCallbackLogListPlugin extends AbstractListPlugin {

    private static final Log LOGGER = LogFactory.getLog(InvCallbackLogListPlugin.class);

    @Override
    public void itemClick(ItemClickEvent evt) {

        // Only the btn_callback item is handled, and the permission check runs before any selected
        // row is read.
        if(evt.getItemKey().equals("btn_callback")){
            PermissionHelper.checkPermission(this, ImcPermItemEnum.IMC_INVSM_CALLBACK);
            IListView view = (IListView) this.getView();
            ListSelectedRowCollection rows = view.getSelectedRows();
            callBack(rows);
        }
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> filter = e.getCustomQFilters();
        // Added to the custom filters on every list query, so logs targeting originalbill never
        // show, whatever filters the user picks.
        QFilter sysFilter = new QFilter("targetsystem", "!=", "originalbill");
        filter.add(sysFilter);
    }
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        // 监听发票号码字段的超链接事件
        if("invoiceno".equals(args.getFieldName())){
            // Cancelling the default hyperlink action leaves only the dialog opened below, or a
            // tip.
            args.setCancel(true);
            IListView billList = (IListView) this.getView();
            Object selId = billList.getFocusRowPkId();

            // Reloads the focused row by id, fetching only the five fields used below; if the row
            // is gone, nothing happens.
            DynamicObject callbackObj = BusinessDataServiceHelper.loadSingle("invsm_callback_log",
                    String.join(",","business_fid","callbacktype",
                            "invoicecode","invoiceno","invoicetype"),
                    new QFilter("id","=",selId).toArray());
            if(callbackObj == null){
                return;
            }
            // Vehicle and used-car sales invoices only get a tip and no dialog is opened.
            if(InvoiceUtils.isVehicleInvoice(callbackObj.getString("invoicetype"))){
                getView().showTipNotification(ResManager.loadKDString("机动车销售统一发票不支持查看。","InvCallbackLogListPlugin_4",
                        "imc-invsm-formplugin", new Object[0]));
                return;
            }
            if(InvoiceUtils.isUsedCarInvoice(callbackObj.getString("invoicetype"))){
                getView().showTipNotification(ResManager.loadKDString("二手车销售统一发票不支持查看。","InvCallbackLogListPlugin_5",
                        "imc-invsm-formplugin", new Object[0]));
                return;
            }
            QFilter invoiceFilter =
                    new QFilter("invoicecode", "=", callbackObj.getString("invoicecode"))
                    .and("invoiceno", "=", callbackObj.getString("invoiceno"));

            Object invoiceId;
            // For callbacktype "bill" the invoice id is looked up in sim_vatinvoice by invoice
            // code and number. For every other type, business_fid is used directly as the invoice
            // id.
            if("bill".equals(callbackObj.getString("callbacktype"))){
                // 按发票代码和号码查找发票id
                DynamicObject obj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice","",invoiceFilter.toArray());
                // No invoice with that code and number: nothing opens.
                if(obj == null){
                    return;
                }
                invoiceId = obj.getPkValue();
            }else{
                invoiceId =callbackObj.get("business_fid");
            }

            // The invoice show dialog receives the invoice primary key under the key "id".
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            map.put("id", invoiceId);
            ViewUtil.openDialog(this,map,"sim_invoice_show",null);
        }

    }


    private void callBack(ListSelectedRowCollection rows) {
        if(rows.isEmpty()){
            getView().showTipNotification(ResManager.loadKDString("请选择一条数据进行操作。",
                    "InvCallbackLogListPlugin_1", "imc-invsm-formplugin", new Object[0]));
            return;
        }
        // Rows are reloaded by primary key with all fields rather than taken from list data; an
        // empty result means the rows vanished since the list was drawn, hence the
        // refresh-and-retry tip.
        Object[] callbackPks = rows.getPrimaryKeyValues();
        String selFields = PropertieUtil
                .getAllPropertiesSplitByComma("invsm_callback_log", true);
        QFilter filter = new QFilter("id", "in", callbackPks);
        DynamicObject[] callbackLogs = BusinessDataServiceHelper.load("invsm_callback_log", selFields,
                filter.toArray());
        if(null != callbackLogs && callbackLogs.length > 0){
            List<DynamicObject> callbackDyList = new ArrayList<>();
            // 状态为0且属于以下系统的日志不重新回调
            for (DynamicObject callbackLog : callbackLogs) {
                // A log with status "0" is resent only if its business system is not KINGDEE_FI,
                // AR_FINARBILL or AR_BUSBILL, while any other status is always resent. For
                // example, status "0" with AR_BUSBILL is skipped, but status "1" with AR_BUSBILL
                // is resent.
                if("0".equals(callbackLog.getString("callback_status"))){
                    ImmutableSet<String> set = ImmutableSet.of("KINGDEE_FI","AR_FINARBILL","AR_BUSBILL");
                    if (!set.contains(callbackLog.getString("business_system_code"))){
                        callbackDyList.add(callbackLog);
                    }
                }else{
                    callbackDyList.add(callbackLog);
                }

            }
            List<CallbackLogVo> callbackLogList = new ArrayList<>(callbackDyList.size());
            for (DynamicObject callBackLogDynamicObject : callbackDyList) {
                // Error-type logs (invoiceError, billError) are handed to the error handler one by
                // one and take no part in the write-back or JSON dispatch below.
                if(CallBackLogTypeEnum.invoiceError.getValue().equals(callBackLogDynamicObject.getString("callbacktype")) ||
                        CallBackLogTypeEnum.billError.getValue().equals(callBackLogDynamicObject.getString("callbacktype"))){
                    SendCallBackHelper.handlerErrorCallBackTask(callBackLogDynamicObject);
                }else{
                    CallbackLogVo callbackVo = (CallbackLogVo) DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callBackLogDynamicObject);
                    callbackLogList.add(callbackVo);
                }
            }
            //业务回写
            if(callbackLogList.size()>0){
                // Write-back runs before the callbacks are dispatched; its exceptions are logged
                // inside writeBack2Original, so the dispatch still runs if it fails.
                writeBack2Original(callbackLogList);
                // Each VO is serialized with fastjson and passed to the callback handler with the
                // argument 2.
                callbackLogList.forEach(callbackLog ->
                    CallbackHelperUtil.callbackHandler(JSON.toJSONString(callbackLog), 2)
                );
            }
            // 提示成功
            getView().showSuccessNotification(ResManager.loadKDString("操作成功",
                    "InvCallbackLogListPlugin_3", "imc-invsm-formplugin", new Object[0]), 3000);
            IListView listView = (IListView) this.getView();
            listView.clearSelection();
            listView.refresh();
        } else {
            getView().showTipNotification(ResManager.loadKDString("列表数据已更新，请刷新重试。",
                    "InvCallbackLogListPlugin_2", "imc-invsm-formplugin", new Object[0]), 3000);
        }
    }

    /**
     * Builds one OR filter over the invoice numbers, and codes when present, of the AR-origin
     * logs, then loads those sim_vatinvoice records. An invoice with issuewritebackstatus "0"
     * triggers the issue write-back service, and an invoice with invoicestatus "6" and
     * abolishwritebackstatus "2" triggers the cancel write-back service. Any exception is only
     * logged.
     */
    private void writeBack2Original(List<CallbackLogVo> callbackLogList){
        try {
            QFilter filter = null;
            for (CallbackLogVo vo : callbackLogList) {
                if(BotpHelper.isFromAr(vo.getBusinessSystemCode())){
                    String invoiceCode = vo.getInvoiceCode();
                    String invoiceNo = vo.getInvoiceNo();
                    QFilter invoiceNoFilter = new QFilter("invoiceno", "=", invoiceNo);
                    // A blank invoice code means matching on the number alone; for example, code
                    // "" and number "123" give invoiceno = 123 only.
                    if(StringUtils.isNotBlank(invoiceCode)){
                        invoiceNoFilter = invoiceNoFilter.and("invoicecode", "=", invoiceCode);
                    }
                    if(null == filter){
                        filter = invoiceNoFilter;
                    }else{
                        filter.or(invoiceNoFilter);
                    }
                }
            }
            // No AR-origin log in the list means no invoice query is run.
            if(filter == null){
                return;
            }
            String fields = String.join(",","issuewritebackstatus","abolishwritebackstatus","invoicestatus");
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", fields,
                    filter.toArray());
            for (DynamicObject invoice :invoices){
                // The two checks are independent, so one invoice can trigger both services.
                if("0".equals(invoice.getString("issuewritebackstatus"))){
                    DispatchServiceHelper.invokeBizService("imc", "sim", "InvoiceWriteBack2OriginalBillServiceImpl",
                            "writeBack",new Object[]{invoice.getPkValue()});
                }
                String abolishWriteBackStatus = invoice.getString("abolishwritebackstatus");
                String invoiceStatus = invoice.getString("invoicestatus");
                if("6".equals(invoiceStatus) && "2".equals(abolishWriteBackStatus)){
                    DispatchServiceHelper.invokeBizService("imc", "sim", "InvoiceCancelWriteBack2OriginalBillServiceImpl",
                            "writeBack",new Object[]{invoice.getPkValue()});
                }
            }
        }catch (Exception e){
            LOGGER.error("writeBackOriginalBillError:"+e.getMessage(),e);
        }
    }
}
