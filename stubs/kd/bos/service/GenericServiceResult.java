/*
 * Stand-in for the host platform's service result: success with data, or failure with a message.
 */
package kd.bos.service;

public class GenericServiceResult<T> {

    private boolean success;
    private String errorMessage;
    private T data;

    public static <T> GenericServiceResult<T> success(T data) {
        GenericServiceResult<T> result = new GenericServiceResult<>();
        result.success = true;
        result.data = data;
        return result;
    }

    public static <T> GenericServiceResult<T> fail(String errorMessage) {
        GenericServiceResult<T> result = new GenericServiceResult<>();
        result.errorMessage = errorMessage;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
