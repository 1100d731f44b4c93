package kd.imc.bdm.common.util;

import kd.bos.host.Host;

/** Base-data replacement: a text cache with expiry, kept in the host's cache. */
public class CacheHelper {

    public static void put(String key, String value, int seconds) {
        Host.CACHE.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }

    public static String get(String key) {
        Object[] entry = Host.CACHE.get(key);
        return entry == null || (Long) entry[1] < System.currentTimeMillis() ? null : (String) entry[0];
    }

    public static void remove(String key) {
        Host.CACHE.remove(key);
    }
}
