/*
 * Scheduled task built on AbstractTask; running it performs no work.
 */
package kd.imc.invsm.formplugin.reconcile;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class InvoiceReconcileTask extends AbstractTask {

    /**
     * Reads neither the request context nor the parameter map, and returns without throwing.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

    }

}
