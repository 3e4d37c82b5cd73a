/*
 * Immutable result of a service call. success(data) sets success true with no message;
 * failure(message) sets it false with no data. The private constructor leaves these two factories
 * as the way to build one.
 */
package kd.scm.pssc.business.pojo;

/**
 * 服务调用结果，由服务序列化为 JSON
 */
public class InvokeResult {
    private final boolean success;
    private final String message;
    private final Object data;

    private InvokeResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static InvokeResult success(Object data) {
        return new InvokeResult(true, null, data);
    }

    public static InvokeResult failure(String message) {
        return new InvokeResult(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
