package com.example.chaintest;

import com.alibaba.rdc.intl.plugins.logchain.annotation.LogChainSession;
import com.example.order.Order;

import org.springframework.stereotype.Service;

@Service
public class Sessions {

    @LogChainSession(prefix = "P-", bizKey = "$.orderNo", params = "$[1]", returnObj = "$.orderNo")
    public Order place(Order order, String note) {
        return order;
    }

    @LogChainSession(bizKey = "$.orderNo[")
    public String broken(Order order) {
        return "done";
    }
}
