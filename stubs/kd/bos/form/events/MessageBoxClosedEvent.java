package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

/** Stand-in for the platform's answer to a confirm. */
public class MessageBoxClosedEvent {

    private final String callBackId;

    private final MessageBoxResult result;

    public MessageBoxClosedEvent(String callBackId, MessageBoxResult result) {
        this.callBackId = callBackId;
        this.result = result;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
