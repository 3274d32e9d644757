/*
 * Checks two FunctionUtil helpers on Robolectric. parseHttpResultStr must return resultData as
 * text only when resultCode is "0", return "" for other failures, and for the expiry message
 * return "login_invalid" and post one LoginInvalidEvent on the default EventBus. getFilePath must
 * leave full URLs alone and put the server base in front of relative paths.
 */
package com.garsalia.mental_rehabilitation_user.util;

import static org.junit.Assert.assertEquals;

import com.garsalia.mental_rehabilitation_user.event.LoginInvalidEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionUtilTest {

    /**
     * A subscriber that counts the LoginInvalidEvent posts it receives.
     */
    public static class Listener {
        int invalid;

        @Subscribe
        public void on(LoginInvalidEvent event) {
            invalid++;
        }
    }

    @Test
    public void parseHttpResultStrGivesDataOnlyForCodeZeroAndReportsExpiry() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            assertEquals("[{\"a\":1}]", FunctionUtil.parseHttpResultStr(
                    "{\"resultCode\":\"0\",\"resultMsg\":\"成功\",\"resultData\":[{\"a\":1}]}"));
            // A non-zero code gives "" even when resultData holds a value, and it posts no event.
            assertEquals("", FunctionUtil.parseHttpResultStr("{\"resultCode\":\"1\",\"resultMsg\":\"失败\",\"resultData\":\"x\"}"));
            assertEquals(0, listener.invalid);
            assertEquals("login_invalid", FunctionUtil.parseHttpResultStr(
                    "{\"resultCode\":\"1\",\"resultMsg\":\"登录信息过期，请重新登录\",\"resultData\":\"\"}"));
            assertEquals(1, listener.invalid);
        } finally {
            // Unregistered in finally so the default bus does not keep this listener after the
            // test, even when an assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void getFilePathPrefixesServerPathsOnly() {
        // Both null and empty give "", not the bare base URL.
        assertEquals("", FunctionUtil.getFilePath(null));
        assertEquals("", FunctionUtil.getFilePath(""));
        assertEquals("https://cdn.example/a.png", FunctionUtil.getFilePath("https://cdn.example/a.png"));
        assertEquals("http://api-host.example/SpiritRecovery/a.png", FunctionUtil.getFilePath("/SpiritRecovery/a.png"));
        assertEquals("http://api-host.example/SpiritRecovery/a.png", FunctionUtil.getFilePath("a.png"));
    }
}
