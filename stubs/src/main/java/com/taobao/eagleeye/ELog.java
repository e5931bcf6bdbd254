/*
 * Stand-in for EagleEye's com.taobao.eagleeye.ELog, which is not fetched here:
 * only info(String, String), written through SLF4J so that the line shows in the application's log.
 */
package com.taobao.eagleeye;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ELog {

    private static final Logger LOG = LoggerFactory.getLogger(ELog.class);

    public static void info(String message, String code) {
        LOG.info("[{}] {}", code, message);
    }
}
