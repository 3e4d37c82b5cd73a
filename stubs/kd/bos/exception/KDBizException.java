// Stand-in for the host platform (kd.bos), not the real thing.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(new ErrorCode("biz", message));
    }
}
