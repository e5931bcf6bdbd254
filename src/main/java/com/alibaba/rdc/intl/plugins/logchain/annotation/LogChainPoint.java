/*
 * Marks a method whose calls are logged as one step inside an enclosing @LogChainSession on the
 * same thread. params is evaluated against the call arguments and returnObj against the return
 * value. An empty path leaves that field out of the line.
 */
package com.alibaba.rdc.intl.plugins.logchain.annotation;

import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LogChainPoint {

    /**
     * json 路径表达式：如 $.requestObj.order，
     *                $.requestObj.getList(1)
     * @return
     */
    String params() default "";

    // INHERIT follows the global tojson setting, while JSON or STRING forces the format of the
    // params value.
    EvalObjSerializer paramSerializer() default EvalObjSerializer.INHERIT;

    /**
     * json 路径表达式：如 $.order
     * @return
     */
    String returnObj() default "";

    EvalObjSerializer rtnObjSerializer() default EvalObjSerializer.INHERIT;
}
