// Stand-in for the host platform (kd.bos), not the real thing: the error's message, with the
// arguments after it.
package kd.bos.exception;

import java.util.Arrays;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage() + (args.length == 0 ? "" : " " + Arrays.toString(args)));
    }
}
