package com.example.chaintest;

import com.alibaba.rdc.intl.plugins.logchain.aspect.LogChainPointAspect;
import com.alibaba.rdc.intl.plugins.logchain.aspect.LogChainSessionAspect;
import com.alibaba.rdc.intl.plugins.logchain.configure.LogChainConfigProperties;
import com.alibaba.rdc.intl.plugins.logchain.log.FormatLogger;
import com.example.order.Order;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = "rdc.intl.plugins.logchain.debug=true")
@ExtendWith(OutputCaptureExtension.class)
class LogChainTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private Sessions sessions;

    @Test
    void starterIsPickedUpThroughItsRegistration() {
        for (Class<?> type : new Class<?>[] {FormatLogger.class, LogChainSessionAspect.class, LogChainPointAspect.class}) {
            assertThat(context.getBeanNamesForType(type)).hasSize(1);
        }
        assertThat(context.getBean(LogChainConfigProperties.class).isDebug()).isTrue();
    }

    @Test
    void sessionLogsKeyParamsAndReturnObject(CapturedOutput output) {
        Order order = new Order("A1", 2);
        assertThat(sessions.place(order, "urgent")).isSameAs(order);
        assertThat(output).containsPattern("(?m)^0#bizKey=P-A1,method=Sessions@place,params=urgent,rtnObj=A1,costTime=\\d+$");
    }

    @Test
    void malformedKeyPathIsLoggedAndMethodStillReturns(CapturedOutput output) {
        assertThat(sessions.broken(new Order("A1", 2))).isEqualTo("done");
        assertThat(output).contains("JsonPathEvalUtil.getBizKey error,path=$.orderNo[")
                .containsPattern("(?m)^0#bizKey=null,method=Sessions@broken,costTime=\\d+$");
    }
}
