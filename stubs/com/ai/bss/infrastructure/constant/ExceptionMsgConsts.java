// Stand-in for the framework's ExceptionMsgConsts: builds the Chinese error messages.
package com.ai.bss.infrastructure.constant;

public class ExceptionMsgConsts {

    public static String paramNotNull(String name) {
        return name + "不能为空";
    }

    public static String paramNotExist(String name) {
        return name + "不存在";
    }

    public static String illegalParam(String name) {
        return name + "不合法";
    }

    public static String duplicateParam(String name) {
        return name + "已存在";
    }
}
