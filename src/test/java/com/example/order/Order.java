/*
 * Lombok value whose toString and getters feed the logged params.
 */
package com.example.order;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Order {

    private String orderNo;

    private int quantity;
}
