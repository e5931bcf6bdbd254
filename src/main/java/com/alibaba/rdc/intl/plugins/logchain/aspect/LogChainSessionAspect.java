/*
 * Wraps every @LogChainSession method. It resolves the business key from the arguments, opens or
 * nests a per-thread session in LogBizContext, and runs the method. It then logs one line and
 * unwinds the session, even when the method or the log call throws.
 */
package com.alibaba.rdc.intl.plugins.logchain.aspect;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;
import com.alibaba.rdc.intl.plugins.logchain.context.LogBizContext;
import com.alibaba.rdc.intl.plugins.logchain.log.FormatLogger;
import com.alibaba.rdc.intl.plugins.logchain.patheval.JsonPathEvalUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;

@Aspect
public class LogChainSessionAspect {

    @Autowired
    private FormatLogger formatLogger;

    @Around("@annotation(com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession) && @annotation(logChainSession)")
    public Object around(ProceedingJoinPoint joinPoint, LogChainSession logChainSession) throws Throwable {
        int sessionNo = 0;
        String bizKey = null;
        String preSessionBizKey = null;
        Throwable throwable = null;
        StopWatch stopWatch = StopWatch.createStarted();
        Object result = null;
        try {
            bizKey = JsonPathEvalUtil.getBizKey(joinPoint.getArgs(), logChainSession.bizKey());
            String prefix = logChainSession.prefix();
            if(StringUtils.isNotBlank(prefix)) {
                bizKey = prefix + bizKey;
            }
            // Returns the enclosing session's key, or an empty string when this call creates the
            // thread's context. It must run before getAndIncrSessionNo and pushBizKey, which only
            // warn when no context exists.
            preSessionBizKey = LogBizContext.initCurrentSession();
            // This is the session's depth: 0 for the outermost session, 1 for a session nested in
            // it, and so on. clearSession uses it to decide how far to unwind.
            sessionNo = LogBizContext.getAndIncrSessionNo();
            LogBizContext.pushBizKey(bizKey);
            formatLogger.logSessionBegin(joinPoint, logChainSession, bizKey);
            result = joinPoint.proceed(joinPoint.getArgs());
        } catch(Throwable t) {
            throwable = t;
            throw t;
        } finally {
            stopWatch.stop();
            // The nested finally makes clearSession run even if building or writing the log line
            // throws.
            try {
                formatLogger.logSessionEnd(joinPoint, logChainSession, getBizKeyTransferInfo(preSessionBizKey, bizKey), result, stopWatch.getTime(), throwable);
            } finally {
                LogBizContext.clearSession(sessionNo);
            }
        }
        return result;
    }

    /**
     * Shows nesting in the logged key. Outer key A with inner key B gives "A>B", while an
     * outermost session, whose predecessor is empty, logs only its own key.
     */
    private String getBizKeyTransferInfo(String preSessionBizKey, String bizKey) {
        if(StringUtils.isNotBlank(preSessionBizKey))
            return String.format("%s>%s", preSessionBizKey, bizKey);
        return bizKey;
    }

}
