/*
 * Wraps every @LogChainPoint method. When the thread has a current session key, it takes a point
 * number before the call, times the call, and logs one line after it, whether the call succeeds or
 * fails. With no key, the method simply runs.
 */
package com.alibaba.rdc.intl.plugins.logchain.aspect;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainPoint;
import com.alibaba.rdc.intl.plugins.logchain.context.LogBizContext;
import com.alibaba.rdc.intl.plugins.logchain.log.FormatLogger;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;

@Aspect
public class LogChainPointAspect {

    @Autowired
    private FormatLogger formatLogger;

    @Around("@annotation(com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainPoint) && @annotation(logChainPoint)")
    public Object around(ProceedingJoinPoint joinPoint, LogChainPoint logChainPoint) throws Throwable {
        String bizKey = LogBizContext.peekCurrentBizKey();

        // A null key means there is no session context on this thread or its key stack is empty,
        // so nothing is numbered or logged.
        if (bizKey == null) {
            return joinPoint.proceed(joinPoint.getArgs());
        }
        Throwable throwable = null;

        StopWatch stopWatch = StopWatch.createStarted();
        Object result = null;
        try {
            // Begin must run before the end call in finally, because the end call pops the point
            // number that begin pushed.
            formatLogger.logChainPointBegin(joinPoint, logChainPoint, bizKey);
            result = joinPoint.proceed(joinPoint.getArgs());
        } catch(Throwable t) {
            // The throwable is kept only so the finally block can log it, and it is rethrown
            // unchanged.
            throwable = t;
            throw t;
        } finally {
            stopWatch.stop();
            formatLogger.logChainPointEnd(joinPoint, logChainPoint, bizKey, result, stopWatch.getTime(), throwable);
        }
        return result;
    }


}
