package kd.imc.bdm.common.util;

/** Base-data replacement: format checks. */
public class RegexUtil {

    /** An 11-digit mainland mobile number. */
    public static boolean isMobile(String text) {
        return text != null && text.matches("^1[3-9]\\d{9}$");
    }
}
