/*
 * Session that reserves stock and then ships, returning "placed" when ship reports enough stock
 * and "waiting" otherwise; the key is "order-" plus the order number.
 */
package com.example.order;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderService {

    @Autowired
    private StockService stockService;

    @LogChainSession(prefix = "order-", bizKey = "$.orderNo", params = "$[0]", returnObj = "$")
    public String place(Order order) {
        stockService.reserve(order);
        return stockService.ship(order) ? "placed" : "waiting";
    }
}
