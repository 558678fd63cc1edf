package com.lanmevex.melstickers;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: each runs the app under Robolectric, and the static state it leaves is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetStaticState() throws Exception {
        TestSupport.resetStaticState();
    }
}
