package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for the platform's form view, implemented by the host runtime (kd.bos.host.Form). */
public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void close();

    void showTipNotification(String message);

    void showTipNotification(String message, int millis);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int millis);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operation);
}
