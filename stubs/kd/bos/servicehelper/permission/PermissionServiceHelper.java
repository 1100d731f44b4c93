package kd.bos.servicehelper.permission;

import kd.bos.host.Host;

/** Stand-in for the platform's permission service: the role and permission items given at the console's login. */
public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return String.valueOf(userId).equals(Host.userId) && "super".equals(Host.role);
    }

    public static boolean isAdminUser(long userId) {
        return String.valueOf(userId).equals(Host.userId) && "admin".equals(Host.role);
    }

    /**
     * Ignores appId and entityNumber; the platform checks items per entity.
     */
    public static boolean hasPermission(long userId, String appId, String entityNumber, String permItem) {
        return isSuperUser(userId) || isAdminUser(userId)
                || String.valueOf(userId).equals(Host.userId) && Host.permItems.contains(permItem);
    }
}
