package kd.imc.bdm.common.util;

/** Base-data replacement: invoice type checks. */
public class InvoiceUtils {

    public static boolean isVehicleInvoice(String invoiceType) {
        return "03".equals(invoiceType);
    }

    public static boolean isUsedCarInvoice(String invoiceType) {
        return "15".equals(invoiceType);
    }
}
