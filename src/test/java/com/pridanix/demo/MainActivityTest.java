/*
 * Checks that starting the example game inits the SDK and copies the server's config into
 * UserParam: a heartbeat of 60, the left position and two pay ways with alipay first.
 */
package com.pridanix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridanix.SdkTestBase;
import com.pridanix.bean.UserParam;

import org.junit.Test;

/** The example game starts the SDK against the platform server and shows the outcome. */
public class MainActivityTest extends SdkTestBase {

    @Test
    public void exampleStartsTheSdkWithTheServersConfig() {
        MainActivity game = startGame().get();

        // Prints the game's text so that a failing run shows what init reported.
        System.out.println("The example shows:\n" + shown(game));
        assertTrue(shown(game), shown(game).contains("init ok"));
        assertEquals(60, UserParam.getHeartbeat());
        assertEquals("left", UserParam.getPosition());
        assertEquals(2, UserParam.getPayWays().size());
        assertEquals("alipay", UserParam.getPayWays().get(0).getType());
    }
}
