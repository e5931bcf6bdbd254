/*
 * Runs annotated Sessions and Points beans in a Boot context with debug on and asserts on captured
 * output. There the aspects write one line per session or point: an index, an optional error tag,
 * then bizKey, method, optional params and rtnObj, costTime and any exception. Each regex is
 * matched on its own, so line order is never asserted.
 */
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

import java.io.IOException;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

@SpringBootTest(properties = "rdc.intl.plugins.logchain.debug=true")
@ExtendWith(OutputCaptureExtension.class)
class LogChainTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private Sessions sessions;

    @Autowired
    private Points points;

    @Test
    void starterIsPickedUpThroughItsRegistration() {
        // ChainTestApp scans only com.example.chaintest, so these beans must come in through the
        // starter's registration; hasSize(1) also rules out duplicates.
        for (Class<?> type : new Class<?>[] {FormatLogger.class, LogChainSessionAspect.class, LogChainPointAspect.class}) {
            assertThat(context.getBeanNamesForType(type)).hasSize(1);
        }
        assertThat(context.getBean(LogChainConfigProperties.class).isDebug()).isTrue();
    }

    @Test
    void sessionLogsKeyParamsAndReturnObject(CapturedOutput output) {
        // Serializing Unloaded as JSON calls getItems, which throws; catchThrowable lets both
        // calls go on whether or not that failure reaches the caller.
        catchThrowable(() -> sessions.load("L", new Unloaded()));
        catchThrowable(() -> sessions.loadThroughPoint("M", new Unloaded()));
        Order order = new Order("A1", 2);
        // The caller gets the very instance passed in, while the line shows prefix P- joined to
        // the key, the second argument as params and the returned order's number as rtnObj.
        assertThat(sessions.place(order, "urgent")).isSameAs(order);
        // Points.load has an empty body, so the failure that marks session M as error comes from
        // the point's handling of its argument.
        assertThat(output).containsPattern("(?m)^0#bizKey=P-A1,method=Sessions@place,params=urgent,rtnObj=A1,costTime=\\d+$")
                .containsPattern("(?m)^0#error#bizKey=M,method=Sessions@loadThroughPoint,");
    }

    @Test
    void malformedKeyPathIsLoggedAndMethodStillReturns(CapturedOutput output) {
        // "$.orderNo[" does not parse as a path; the key error is logged, bizKey prints as null,
        // and the method's own result still comes back.
        assertThat(sessions.broken(new Order("A1", 2))).isEqualTo("done");
        assertThat(output).contains("JsonPathEvalUtil.getBizKey error,path=$.orderNo[")
                .containsPattern("(?m)^0#bizKey=null,method=Sessions@broken,costTime=\\d+$");
    }

    @Test
    void pointsAreNumberedInsideASessionAndSilentOutside(CapturedOutput output) {
        Order order = new Order("B1", 1);
        assertThat(points.ship(order)).isSameAs(order);
        // Called outside any session, a point writes no line at all.
        assertThat(output).doesNotContain("bizKey=");
        sessions.deliver(order);
        // Inside deliver, check and ship are numbered 1_0 and 2_0 in call order; the session's own
        // line is 0.
        assertThat(output).containsPattern("(?m)^1_0#bizKey=B1,method=Points@check,")
                .containsPattern("(?m)^2_0#bizKey=B1,method=Points@ship,")
                .containsPattern("(?m)^0#bizKey=B1,method=Sessions@deliver,");
    }

    @Test
    void failureReachesTheCallerAndIsLoggedWithItsCause(CapturedOutput output) {
        RuntimeException failure = new IllegalStateException("E1", new IOException("disk"));
        // The failure is rethrown as the same instance, not wrapped.
        assertThat(catchThrowable(() -> sessions.fail(failure))).isSameAs(failure);
        IOException bareCause = new IOException("bare");
        // With both stack traces emptied, the log prints "at null" where the first frame would be.
        bareCause.setStackTrace(new StackTraceElement[0]);
        RuntimeException bare = new IllegalStateException("E2", bareCause);
        bare.setStackTrace(new StackTraceElement[0]);
        assertThat(catchThrowable(() -> sessions.fail(bare))).isSameAs(bare);
        // The point has no bizKey of its own yet logs E2, the key of the enclosing session, taken
        // from the exception message through $[0].message.
        assertThat(output).containsPattern("(?m)^1_0#error#bizKey=E2,method=Points@fail,costTime=\\d+##Exception:java.lang.IllegalStateException: E2 at null##cause:java.io.IOException: bare at null$")
                .containsPattern("(?m)^1_0#error#bizKey=E1,method=Points@fail,costTime=\\d+"
                        + "##Exception:java.lang.IllegalStateException: E1 at com.example.chaintest.LogChainTest\\..+"
                        + "##cause:java.io.IOException: disk at com.example.chaintest.LogChainTest\\..+$")
                .containsPattern("(?m)^0#error#bizKey=E1,method=Sessions@fail,costTime=\\d+##Exception:");
    }

    @Test
    void serializersRenderStringJsonOrInheritTojson(CapturedOutput output) {
        sessions.deliver(new Order("C1", 3));
        // check renders params through toString (STRING) and rtnObj as JSON; ship sets no
        // serializer and, with tojson not set here, also shows toString.
        assertThat(output).contains("method=Points@check,params=Order(orderNo=C1, quantity=3),rtnObj={\"orderNo\":\"C1\",\"quantity\":3},")
                .contains("method=Points@ship,params=Order(orderNo=C1, quantity=3),");
    }

    @Test
    void outerKeyStandsAgainAfterNestedSessions(CapturedOutput output) {
        sessions.nest("K0");
        // Each nested session takes the next point number and logs the outer key joined to its own
        // with ">"; once they end, ship is 3_0 and logs K0 alone.
        assertThat(output).containsPattern("(?m)^1_0#bizKey=K0>K1,method=Points@nested,")
                .containsPattern("(?m)^2_0#bizKey=K0>K2,method=Points@nested,")
                .containsPattern("(?m)^3_0#bizKey=K0,method=Points@ship,")
                .containsPattern("(?m)^0#bizKey=K0,method=Sessions@nest,");
    }

    /**
     * Its getter always throws, so any serializer that reads bean properties fails on it.
     */
    static class Unloaded {
        public String getItems() {
            throw new IllegalStateException("not loaded");
        }
    }
}
