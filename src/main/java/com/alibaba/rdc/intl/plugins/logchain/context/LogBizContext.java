/*
 * Holds per-thread chain-logging state in a ThreadLocal: a stack of session business keys, a stack
 * of open point numbers, and two counters. The session aspect creates the state for the outermost
 * session, pushes keys and takes session depths. FormatLogger pushes and pops point numbers around
 * each logged call. clearSession either drops the whole state or pops keys back to a given depth.
 * Most accessors only log a warning and return a neutral value when the thread has no state.
 */
package com.alibaba.rdc.intl.plugins.logchain.context;

import java.util.LinkedList;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBizContext {

    private final static Logger log = LoggerFactory.getLogger(LogBizContext.class);

    private static final ThreadLocal<LogBizContext> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * The top entry is the key of the innermost open session.
     */
    private LinkedList<String> bizKeyStack;

    /**
     * Holds the numbers of logged calls that have begun but not ended, innermost on top. The entry
     * below the top belongs to the calling step.
     */
    private LinkedList<Integer> pointNoStack;

    /**
     * The next point number to hand out. It only grows, so numbers stay unique until the state is
     * removed.
     */
    private int pointNo;

    /**
     * The next session depth to hand out. clearSession resets it to the depth being closed, so a
     * following sibling session reuses that depth.
     */
    private int sessionNo;


    public static void pushPointNoAndIncr() {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("pushPointNoAndIncr-No @LogChainSession was configed,@LogChainPoint was invalid");
            return;
        }
        // The number is pushed before the counter increments, so the first call on fresh state
        // gets 0 and the next gets 1.
        bizContext.pointNoStack.push(bizContext.pointNo);
        bizContext.pointNo++;
    }

    public static int peekCurrentPointNo() {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("peekCurrentPointNo-No @LogChainSession was configed,@LogChainPoint was invalid");
            return 0;
        }
        // An empty stack reads as 0, which is the same as point 0.
        return ObjectUtils.defaultIfNull(bizContext.pointNoStack.peek(), 0);
    }

    public static int popCurrentPointNo() {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("popCurrentPointNo-No @LogChainSession was configed,@LogChainPoint was invalid");
            return 0;
        }
        if(bizContext.pointNoStack.size()>0)
            return bizContext.pointNoStack.pop();
        return 0;
    }

    public static int getAndIncrSessionNo() {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("getAndIncrSessionNo-No @LogChainSession was configed,@LogChainPoint was invalid");
            return 0;
        }
        // Returns the old value, which is 0 for the outermost session.
        int no = bizContext.sessionNo;
        bizContext.sessionNo++;
        return no;
    }

   private LogBizContext() {
       this.bizKeyStack = new LinkedList<>();
       this.pointNoStack = new LinkedList<>();
       this.pointNo = 0;
       this.sessionNo = 0; //记录session的层级
    }

    /**
     * 初始化线程内数据
     * @return 上级调用的bizKey
     */
    public static String initCurrentSession(){
        if(THREAD_LOCAL.get() == null) {
            THREAD_LOCAL.set(new LogBizContext());
            return "";
        }else{
            LogBizContext bizContext = THREAD_LOCAL.get();
            // This can be null when a context exists but its key stack is empty.
            return bizContext.bizKeyStack.peek();
        }
    }

    public static void clearSession(int sessionNo){
        // Depth 0 is the outermost session, so the whole thread state is dropped, including the
        // point counter.
        if(sessionNo == 0) {
            THREAD_LOCAL.remove();
        }else{
            LogBizContext bizContext = THREAD_LOCAL.get();
            if(bizContext == null) {
                log.warn("clearSession-No @LogChainSession was configed,@LogChainPoint was invalid");
                return;
            }
            bizContext.sessionNo = sessionNo;
            // Trace: keys [A, B] and sessionNo 1 give currentSessionNo 1, so one key (B) is
            // popped. With keys [A, B, C], two keys are popped. With sessionNo above the top
            // index, nothing is popped.
            int currentSessionNo = (bizContext.bizKeyStack.size()-1);
            if((sessionNo - currentSessionNo) <=0) {
                for (int i = 0; i <= currentSessionNo - sessionNo; i++) {
                    if (bizContext.bizKeyStack.size() > 0)
                        bizContext.bizKeyStack.pop();
                }
            }
        }
    }

    public static void pushBizKey(String bizKey) {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("pushBizKey-No @LogChainSession was configed,@LogChainPoint was invalid,key={}",bizKey);
            return;
        }
        log.debug("LogChainSession_set_key={}",bizKey);
        bizContext.bizKeyStack.push(bizKey);
    }

    public static String peekCurrentBizKey() {
        LogBizContext bizContext = THREAD_LOCAL.get();
        if(bizContext == null) {
            log.warn("peekCurrentBizKey-No @LogChainSession was configed,@LogChainPoint was invalid");
            return null;
        }
        // Returns null when the stack is empty, which makes the point aspect skip logging.
        return bizContext.bizKeyStack.peek();
    }
}
