// Stand-in for the framework's BaseException: an unchecked exception with a message and an optional code.
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    private final String code;

    public BaseException(String msg) {
        this(null, msg);
    }

    public BaseException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
