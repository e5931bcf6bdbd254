/*
 * Demo that starts the order app with logchain debug on, places two orders through OrderService
 * and closes the context through try-with-resources.
 */
package com.example.order;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class OrderApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(OrderApplication.class, "--rdc.intl.plugins.logchain.debug=true")) {
            OrderService orderService = context.getBean(OrderService.class);
            orderService.place(new Order("A100", 2));
            // Stock goes from 6 to 4 after A100, then to -1 here, so ship returns false and this
            // order is waiting.
            orderService.place(new Order("A200", 5));
        }
    }
}
