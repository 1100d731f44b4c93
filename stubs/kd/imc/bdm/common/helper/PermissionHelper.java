package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/** Base-data replacement: throws when the current user lacks a permission item. */
public class PermissionHelper {

    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum item) {
        checkPermission("invsm", plugin.getView().getFormShowParameter().getFormId(), item);
    }

    public static void checkPermission(String appId, String entityNumber, ImcPermItemEnum item) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        if (!PermissionServiceHelper.hasPermission(userId, appId, entityNumber, item.name())) {
            throw new KDBizException(String.format(ResManager.loadKDString("无%s权限，请联系管理员", "PermissionHelper_0",
                    "imc-bdm-common"), item.name()));
        }
    }
}
