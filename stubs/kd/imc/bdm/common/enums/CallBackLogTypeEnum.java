package kd.imc.bdm.common.enums;

/** Base-data replacement: the callback types of error logs; the value is the name. */
public enum CallBackLogTypeEnum {
    invoiceError, billError;

    public String getValue() {
        return name();
    }
}
