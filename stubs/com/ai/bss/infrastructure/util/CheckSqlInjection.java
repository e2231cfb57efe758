// Stand-in for the framework's CheckSqlInjection: rejects a String, or any String property of a bean, that looks like SQL injection.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;
import java.beans.PropertyDescriptor;
import java.util.regex.Pattern;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

public class CheckSqlInjection {

    private static final Pattern SQL_PATTERN = Pattern.compile(
            "'|--|;|/\\*|\\b(select|insert|update|delete|drop|union|exec)\\b",
            Pattern.CASE_INSENSITIVE);

    public static void checkObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            checkString((String) object);
            return;
        }
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(object.getClass())) {
            if (pd.getPropertyType() == String.class && pd.getReadMethod() != null) {
                checkString((String) ReflectionUtils.invokeMethod(pd.getReadMethod(), object));
            }
        }
    }

    private static void checkString(String value) {
        if (value != null && SQL_PATTERN.matcher(value).find()) {
            throw new BaseException("参数含有非法字符");
        }
    }
}
