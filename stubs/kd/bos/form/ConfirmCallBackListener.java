package kd.bos.form;

/** Stand-in for the platform's confirm callback: the id that the answer is delivered under. */
public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
