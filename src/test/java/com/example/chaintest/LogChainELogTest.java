/*
 * Checks that without the debug property, chain lines go out through ELog, with the chain index as
 * the bracketed code and no "#" prefix. It also checks that with tojson=true, ship, which sets no
 * serializer, renders its params as JSON. The session's own line carries index 0 and ship, the
 * second point, 2_0.
 */
package com.example.chaintest;

import com.example.order.Order;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = "rdc.intl.plugins.logchain.tojson=true")
@ExtendWith(OutputCaptureExtension.class)
class LogChainELogTest {

    @Autowired
    private Sessions sessions;

    @Test
    void linesLeaveThroughELogAndInheritFollowsTojson(CapturedOutput output) {
        sessions.deliver(new Order("D1", 4));
        assertThat(output).containsPattern("eagleeye\\.ELog +: \\[2_0] bizKey=D1,method=Points@ship,params=\\{\"orderNo\":\"D1\",\"quantity\":4},")
                .containsPattern("eagleeye\\.ELog +: \\[0] bizKey=D1,method=Sessions@deliver,")
                .doesNotContain("#bizKey=");
    }
}
