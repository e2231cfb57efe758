// Stand-in for the framework's handling of @EnableMethodBaseException: turns a thrown BaseException into ResponseResult.error(message).
package com.ai.bss.infrastructure.aspect;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MethodBaseExceptionAspect {

    @Around("@annotation(com.ai.bss.infrastructure.annotations.EnableMethodBaseException)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            return joinPoint.proceed();
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }
}
