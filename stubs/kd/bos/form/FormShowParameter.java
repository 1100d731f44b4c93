package kd.bos.form;

import java.util.Map;

/** Stand-in for the platform's form parameters: the form number and its custom params. */
public class FormShowParameter {

    private final String formId;

    private final Map<String, Object> customParams;

    public FormShowParameter(String formId, Map<String, Object> customParams) {
        this.formId = formId;
        this.customParams = customParams;
    }

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
