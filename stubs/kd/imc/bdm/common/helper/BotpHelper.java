package kd.imc.bdm.common.helper;

/** Base-data replacement: tells the business systems of the receivables module. */
public class BotpHelper {

    public static boolean isFromAr(String businessSystemCode) {
        return "AR_FINARBILL".equals(businessSystemCode) || "AR_BUSBILL".equals(businessSystemCode);
    }
}
