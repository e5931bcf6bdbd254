/*
 * Keeps one stock counter starting at 6 for the bean's life: reserve subtracts the quantity and
 * returns what is left, possibly negative, and ship reports whether it is still zero or more.
 */
package com.example.order;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainPoint;
import com.alibaba.rdc.intl.plugins.logchain.enums.EvalObjSerializer;

import org.springframework.stereotype.Service;

@Service
public class StockService {

    private int stock = 6;

    @LogChainPoint(params = "$[0].quantity", returnObj = "$")
    public int reserve(Order order) {
        stock -= order.getQuantity();
        return stock;
    }

    @LogChainPoint(params = "$[0]", paramSerializer = EvalObjSerializer.JSON, returnObj = "$")
    public boolean ship(Order order) {
        return stock >= 0;
    }
}
