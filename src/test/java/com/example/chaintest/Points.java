/*
 * Point methods called from Sessions: check and ship return their argument, load and fail drive
 * serializer and exception paths, and nested opens a session inside another.
 */
package com.example.chaintest;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainPoint;
import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;
import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;
import com.example.order.Order;

import org.springframework.stereotype.Service;

@Service
public class Points {

    @LogChainPoint(params = "$[0]", paramSerializer = EvalObjSerializer.STRING, returnObj = "$", rtnObjSerializer = EvalObjSerializer.JSON)
    public Order check(Order order) {
        return order;
    }

    @LogChainPoint(params = "$[0]")
    public Order ship(Order order) {
        return order;
    }

    /**
     * A JSON serializer reads the entity's getters, so passing LogChainTest.Unloaded makes this
     * call fail.
     */
    @LogChainPoint(params = "$[0]", paramSerializer = EvalObjSerializer.JSON)
    public void load(Object entity) {
    }

    @LogChainPoint
    public void fail(RuntimeException e) {
        throw e;
    }

    @LogChainSession(bizKey = "$[0]")
    public void nested(String key) {
    }
}
