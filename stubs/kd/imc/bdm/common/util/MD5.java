package kd.imc.bdm.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/** Base-data replacement: MD5 hex, handed on to commons-codec. */
public class MD5 {

    public static String md5Hex(String text) {
        return DigestUtils.md5Hex(text);
    }
}
