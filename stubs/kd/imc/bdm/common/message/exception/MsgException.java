package kd.imc.bdm.common.message.exception;

/** Base-data replacement: a remote cloud's refusal, with its error code and message. */
public class MsgException extends RuntimeException {

    private final String errorCode;

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
