// Stand-in for the framework's EnableMethodBaseException: a BaseException thrown by the marked method becomes ResponseResult.error(message).
package com.ai.bss.infrastructure.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EnableMethodBaseException {
}
