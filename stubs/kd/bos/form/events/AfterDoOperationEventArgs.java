package kd.bos.form.events;

/** Stand-in for the platform's after-operation event of a form. */
public class AfterDoOperationEventArgs {

    private final String operateKey;

    public AfterDoOperationEventArgs(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
