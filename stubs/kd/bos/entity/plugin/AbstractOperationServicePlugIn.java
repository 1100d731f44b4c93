package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;

/** Stand-in for the platform's base of entity operation plug-ins. */
public abstract class AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
