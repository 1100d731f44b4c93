package kd.bos.exception;

/** Stand-in for the platform's business exception, shown to the user as an error. */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
