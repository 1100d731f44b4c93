package kd.imc.bdm.common.util;

import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Base-data replacement: opens dialogs and confirms from a plug-in. */
public class ViewUtil {

    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String callBackId) {
        plugin.getView().showForm(new FormShowParameter(formId, params));
    }

    /** A yes/no confirm whose answer reaches the plug-in's confirmCallBack under callBackId. */
    public static void openNormalConfirm(AbstractFormPlugin plugin, String message, String callBackId) {
        plugin.getView().showConfirm(message, "", MessageBoxOptions.YesNo, ConfirmTypes.Default,
                new ConfirmCallBackListener(callBackId), null);
    }
}
