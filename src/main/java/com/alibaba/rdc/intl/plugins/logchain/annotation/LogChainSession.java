/*
 * Marks a method that opens a logging session. bizKey is evaluated against the call arguments,
 * with prefix prepended when it is not blank. The result becomes the key that every nested
 * @LogChainPoint on the thread logs under until the method returns.
 */
package com.alibaba.rdc.intl.plugins.logchain.annotation;

import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LogChainSession {

    /**
     * 前置条件，bizKey的前缀
     * @return
     */
    String prefix() default "";

    /**
     * 业务主键
     *  json 路径表达式：如 $.requestObj.order.orderNo
     * @return
     */
    String bizKey();

    /**
     * 输入参数
     * json 路径表达式：如 $.requestObj.order，
     *                $.requestObj.getList(1)
     * @return
     */
    String params() default "";

    // Means the same as on @LogChainPoint and applies to the params value logged when the session
    // ends.
    EvalObjSerializer paramSerializer() default EvalObjSerializer.INHERIT;

    /**
     * json 路径表达式：如 $.order
     * @return
     */
    String returnObj() default "";

    EvalObjSerializer rtnObjSerializer() default EvalObjSerializer.INHERIT;

}
