/*
 * Every display call prints one line to Host.out instead of drawing anything, and every field is a
 * text field in one flat value map.
 */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in runtime: an open form or list built from its metadata. It is the view, the model and
 * the page cache of its plug-in, and prints one line for each thing it shows.
 */
public class Form implements IListView, IDataModel, IPageCache {

    private final FormShowParameter parameter;

    private final AbstractFormPlugin plugin;

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final Map<String, String> pageCache = new HashMap<>();

    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();

    private final List<QFilter> listFilters = new ArrayList<>();

    private boolean initializing;

    private Object focusRowPkId;

    /** The callback id of the confirm waiting for an answer. */
    String confirmCallBackId;

    Form(String number, Map<String, Object> customParams) throws ReflectiveOperationException {
        JSONObject metadata = Host.metadata(number);
        if (metadata == null) {
            throw new IllegalArgumentException("no metadata for " + number);
        }
        parameter = new FormShowParameter(number, customParams);
        JSONObject fields = metadata.getJSONObject("fields");
        fields.forEach((key, caption) -> {
            controls.put(key, new TextEdit(new FieldProp(key, (String) caption)));
            values.put(key, null);
        });
        keys(metadata, "buttons").forEach(key -> controls.put(key, new Button(key)));
        keys(metadata, "labels").forEach(key -> controls.put(key, new Label(key)));
        plugin = (AbstractFormPlugin) Class.forName(metadata.getString("plugin")).newInstance();
        plugin.setView(this);
    }

    private static List<String> keys(JSONObject metadata, String kind) {
        return metadata.containsKey(kind) ? metadata.getJSONArray(kind).toJavaList(String.class) : new ArrayList<>();
    }

    AbstractFormPlugin getPlugin() {
        return plugin;
    }

    /** Opens a form: registerListener, then afterCreateNewData. */
    void open() {
        // Only registerListener and afterCreateNewData run here; the platform's other open events,
        // such as initialize and afterBindData, never fire.
        plugin.registerListener(new EventObject(this));
        plugin.afterCreateNewData(new EventObject(this));
    }

    /** Opens a list: the plug-in sets its filters, then the rows are printed. */
    void openList() {
        ((AbstractListPlugin) plugin).setFilter(new SetFilterEvent(listFilters));
        refresh();
    }

    void select(List<String> ids) {
        selection.clear();
        selection.addAll(ids);
    }

    void focus(Object pkId) {
        focusRowPkId = pkId;
    }

    void printFields() {
        values.forEach((key, value) -> Host.out.println(key + "=" + Objects.toString(value, "")));
        controls.values().stream().filter(Label.class::isInstance)
                .forEach(label -> Host.out.println(label.getKey() + "=" + ((Label) label).getText()));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public Object getValue(String key) {
        checkField(key);
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        checkField(key);
        Object old = values.put(key, value);
        if (!initializing && !Objects.equals(old, value)) {
            TextEdit field = getControl(key);
            plugin.propertyChanged(new PropertyChangedArgs(field.getProperty(), new ChangeData(value)));
        }
    }

    private void checkField(String key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("no field " + key + " on " + parameter.getFormId());
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // This and setVisible only print a line; no control's state changes, unlike the platform
        // view.
        Host.out.println("enable " + enable + ": " + String.join(", ", keys));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.out.println("visible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public void close() {
        Host.out.println("closed");
    }

    @Override
    public void showTipNotification(String message) {
        Host.out.println("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int millis) {
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.out.println("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int millis) {
        showSuccessNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.out.println("error: " + message);
    }

    @Override
    public void showMessage(String message) {
        Host.out.println("message: " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Options, type, detail and button names are ignored, and only one callback id is held, so
        // a second confirm replaces the first.
        confirmCallBackId = listener.getCallBackId();
        Host.out.println("confirm[" + confirmCallBackId + "]: " + message);
    }

    @Override
    public void showForm(FormShowParameter formParameter) {
        // The requested form is only printed, not opened, so its plug-in never runs.
        Host.out.println("form " + formParameter.getFormId() + " " + JSON.toJSONString(formParameter.getCustomParams()));
    }

    /** refresh runs afterCreateNewData on a blank model; save and delete store or remove the model's fields. */
    @Override
    public void invokeOperation(String operation) {
        // Only refresh, save and delete are known; any other key throws, whereas the platform runs
        // whatever operation the form's metadata defines.
        if ("refresh".equals(operation)) {
            values.replaceAll((key, value) -> null);
            plugin.afterCreateNewData(new EventObject(this));
            return;
        }
        if ("save".equals(operation)) {
            DynamicObject record = new DynamicObject(parameter.getFormId());
            record.getValues().putAll(values);
            Host.save(record);
        } else if ("delete".equals(operation)) {
            QFilter filter = new QFilter("id", "!=", "");
            values.forEach((key, value) -> filter.and(key, "=", value));
            Host.delete(parameter.getFormId(), filter.toArray());
        } else {
            throw new IllegalArgumentException("no operation " + operation);
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operation));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selection;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public void clearSelection() {
        selection.clear();
    }

    /** Queries the list's entity with its filters and prints the rows. */
    @Override
    public void refresh() {
        String fields = String.join(",", values.keySet());
        Host.find(parameter.getFormId(), fields, listFilters.toArray(new QFilter[0])).forEach(Console::printRecord);
    }
}
