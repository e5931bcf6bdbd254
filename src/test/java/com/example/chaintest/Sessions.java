/*
 * Session entry points the tests call; each keys a log chain from its arguments, and several call
 * Points so those lines are numbered under it.
 */
package com.example.chaintest;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;
import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;
import com.example.order.Order;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Sessions {

    @Autowired
    private Points points;

    /**
     * Key is "P-" plus the order number; params is the note and rtnObj the returned order's
     * number.
     */
    @LogChainSession(prefix = "P-", bizKey = "$.orderNo", params = "$[1]", returnObj = "$.orderNo")
    public Order place(Order order, String note) {
        return order;
    }

    /**
     * "$.orderNo[" is not a valid path, so key evaluation fails and the key logs as null.
     */
    @LogChainSession(bizKey = "$.orderNo[")
    public String broken(Order order) {
        return "done";
    }

    @LogChainSession(bizKey = "$[0]", params = "$[1]", paramSerializer = EvalObjSerializer.JSON)
    public void load(String key, Object entity) {
    }

    @LogChainSession(bizKey = "$[0]")
    public void loadThroughPoint(String key, Object entity) {
        points.load(entity);
    }

    @LogChainSession(bizKey = "$.orderNo")
    public void deliver(Order order) {
        points.check(order);
        points.ship(order);
    }

    /**
     * Keys on the exception's message, which the point inside then logs too.
     */
    @LogChainSession(bizKey = "$[0].message")
    public void fail(RuntimeException e) {
        points.fail(e);
    }

    @LogChainSession(bizKey = "$[0]")
    public void nest(String key) {
        points.nested("K1");
        points.nested("K2");
        points.ship(new Order(key, 1));
    }
}
