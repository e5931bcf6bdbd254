/*
 * Spring configuration that, when LogChainSession is on the classpath, binds
 * LogChainConfigProperties and registers both aspects, and it is also the logger those aspects
 * call. Each begin call pushes a point number in LogBizContext. Each end call builds one line with
 * the key, Class@method, the optional evaluated params and return value, the elapsed milliseconds
 * and any exception, then pops the matching number to label the line. Lines go to standard output
 * in debug mode and to ELog.info otherwise.
 */
package com.alibaba.rdc.intl.plugins.logchain.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainPoint;
import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;
import com.alibaba.rdc.intl.plugins.logchain.aspect.LogChainPointAspect;
import com.alibaba.rdc.intl.plugins.logchain.aspect.LogChainSessionAspect;
import com.alibaba.rdc.intl.plugins.logchain.configure.LogChainConfigProperties;
import com.alibaba.rdc.intl.plugins.logchain.context.LogBizContext;
import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;
import com.alibaba.rdc.intl.plugins.logchain.patheval.JsonPathEvalUtil;
import com.taobao.eagleeye.ELog;

import org.apache.commons.lang3.ArrayUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@ConditionalOnClass(LogChainSession.class)
@EnableConfigurationProperties(LogChainConfigProperties.class)
@Import({LogChainSessionAspect.class, LogChainPointAspect.class})
public class FormatLogger {

    @Autowired
    private LogChainConfigProperties logChainConfigProperties;

    public void logSessionBegin(ProceedingJoinPoint joinPoint, LogChainSession logChainSession, String bizKey) {
        // Session begin also takes a point number, so the session's own line is labelled the same
        // way as its points.
        LogBizContext.pushPointNoAndIncr();
    }

    public void logSessionEnd(ProceedingJoinPoint joinPoint, LogChainSession logChainSession, String bizKey, Object result, long costTime, Throwable e) {
        // bizKey here is the transfer form from the session aspect, such as "A>B".
        log(joinPoint, bizKey, logChainSession.params(), logChainSession.paramSerializer(), logChainSession.returnObj(), logChainSession.rtnObjSerializer(), result, costTime, e);
    }

    public void logChainPointBegin(ProceedingJoinPoint joinPoint, LogChainPoint logChainPoint, String bizKey) {
        LogBizContext.pushPointNoAndIncr();
    }

    public void logChainPointEnd(ProceedingJoinPoint joinPoint, LogChainPoint logChainPoint, String bizKey, Object result, long costTime, Throwable e) {
        log(joinPoint, bizKey, logChainPoint.params(), logChainPoint.paramSerializer(), logChainPoint.returnObj(), logChainPoint.rtnObjSerializer(), result, costTime, e);
    }

    private void log(ProceedingJoinPoint joinPoint, String bizKey, String paramValuePath, EvalObjSerializer paramObjSerializer, String returnObjValuePath, EvalObjSerializer rtnObjSerializer, Object result, long costTime, Throwable e) {
        String clz = joinPoint.getSignature().getDeclaringType().getSimpleName();
        String methodName = joinPoint.getSignature().getName();
        Object[] args = joinPoint.getArgs();
        // This must run exactly once per end call, because it pops the number the matching begin
        // pushed. A skipped or doubled call would shift every later label.
        String currentPointNum = getCurrentPointNum();

        StringBuilder logInfo  = new StringBuilder(String.format("bizKey=%s,method=%s@%s", bizKey, clz, methodName));
        // Annotation defaults are empty strings, so an unset path leaves the field out. The whole
        // argument array is handed to eval.
        if(!paramValuePath.isEmpty()){
            Object paramObject = JsonPathEvalUtil.eval(args, paramValuePath);
            String paramsValue = getEvalObjString(paramObject, paramObjSerializer);
            logInfo.append(",params=").append(paramsValue);
        }
        if(!returnObjValuePath.isEmpty()) {
            // The return path is evaluated on result, which is still null when the method threw.
            Object rtnObject = JsonPathEvalUtil.eval(result, returnObjValuePath);
            String returnValue = getEvalObjString(rtnObject, rtnObjSerializer);
            logInfo.append(",rtnObj=").append(returnValue);
        }
        logInfo.append(",costTime=").append(costTime);

        if(e != null) {
            // Only the top stack frame of the exception and of its direct cause is kept.
            // ArrayUtils.get yields null instead of failing on an empty trace.
            StringBuilder errorInfo = new StringBuilder("##Exception:").append(e).append(" at ").append(ArrayUtils.get(e.getStackTrace(), 0));
            if(e.getCause() != null) {
                errorInfo.append("##cause:").append(e.getCause()).append(" at ").append(ArrayUtils.get(e.getCause().getStackTrace(), 0));
            }
            logInfo.append(errorInfo);
            // Failed calls get a marked label, for example 1_0#error.
            currentPointNum= currentPointNum+"#error";
        }

        // Debug mode prints label#line, and otherwise the label is passed as ELog's second
        // argument.
        if (logChainConfigProperties.isDebug()) {
            System.out.println(currentPointNum + "#" + logInfo);
        } else {
            ELog.info(logInfo.toString(), currentPointNum);
        }
    }

    // Trace: session begin pushes 0, and a point inside the session pushes 1. The point's end pops
    // 1 and peeks 0, giving "1_0". The session's end pops 0 and peeks an empty stack, which reads
    // as 0, so the equal numbers give just "0". The format is current_parent.
    private String getCurrentPointNum() {
        int currentPointNo = LogBizContext.popCurrentPointNo();
        int parentPointNo = LogBizContext.peekCurrentPointNo();
        if(parentPointNo == currentPointNo)
            return String.valueOf(currentPointNo);
        return currentPointNo+"_"+parentPointNo;
    }

    private String getEvalObjString(Object evalObj, EvalObjSerializer objSerializer) {
        // INHERIT follows the tojson setting and JSON forces fastjson output. STRING, like any
        // non-JSON choice, uses String.valueOf, which prints null as "null".
        boolean isToJson = false;
        if (objSerializer == EvalObjSerializer.INHERIT) {
            isToJson = logChainConfigProperties.isTojson();
        } else if (objSerializer == EvalObjSerializer.JSON) {
            isToJson = true;
        }
        if (isToJson) {
            return JSON.toJSONString(evalObj);
        }
        return String.valueOf(evalObj);
    }
}
