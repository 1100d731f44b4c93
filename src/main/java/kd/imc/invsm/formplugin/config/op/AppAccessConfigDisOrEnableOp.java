package kd.imc.invsm.formplugin.config.op;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stamps the current user and time on each record after the enable or disable operation's
 * transaction has run, and saves the stamp.
 */
public class AppAccessConfigDisOrEnableOp extends AbstractOperationServicePlugIn {

    /**
     * Both fields are added to the loaded properties so the entities passed to the
     * after-transaction event carry them and can be set.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("modify_time");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {

            dataEntity.set("modifier", RequestContext.get().getUserId());
            dataEntity.set("modify_time", new Date());

        }
        SaveServiceHelper.save(dataEntities);
    }
}
