/*
 * Evaluates fastjson JSONPath expressions against an object, logging any exception and returning
 * null instead of throwing.
 */
package com.alibaba.rdc.intl.plugins.logchain.patheval;

import com.alibaba.fastjson.JSONPath;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonPathEvalUtil {
    private static final Logger log = LoggerFactory.getLogger(JsonPathEvalUtil.class);

    public static Object eval(Object rootObject, String path) {
        try {
            return JSONPath.eval(rootObject,path);
        } catch (Exception e){
            log.error("JsonPathEvalUtil.eval error,path="+path,e);
        }
        return null;
    }

    @SuppressWarnings({ "rawtypes" })
    public static String getBizKey(Object rootObject, String path) {
        try {
            Object obj = JSONPath.eval(rootObject,path);
            // A path matching several values yields an Iterable, which is joined with no
            // separator, so ["a","b"] becomes "ab".
            if(obj instanceof Iterable){
                Iterable iter = (Iterable)obj;
                return StringUtils.join(iter,"");
            }
            // A null match becomes the string "null"; only an exception returns null.
            return String.valueOf(obj);
        } catch (Exception e){
            log.error("JsonPathEvalUtil.getBizKey error,path="+path,e);
        }
        return null;
    }
}
