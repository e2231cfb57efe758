// Stand-in for the framework's ResponseResult: the JSON body of every endpoint (success flag, message, data, total).
package com.ai.bss.infrastructure.protocol;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ResponseResult {

    private final boolean success;
    private final String message;
    private final Object data;
    private final Long total;

    public static ResponseResult error(String msg) {
        return new ResponseResult(false, msg, null, null);
    }

    public static ResponseResult sucess() {
        return new ResponseResult(true, null, null, null);
    }

    public static ResponseResult sucess(Object data) {
        return new ResponseResult(true, null, data, null);
    }

    public static ResponseResult sucess(Long total, Object data) {
        return new ResponseResult(true, null, data, total);
    }
}
