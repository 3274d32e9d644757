/*
 * Checks that JsonUtil.parseList turns a JSON array into one object per element, even when an
 * element is missing fields. A single object, truncated JSON or an empty string must each give an
 * empty list rather than throw.
 */
package com.garsalia.mental_rehabilitation_user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsalia.mental_rehabilitation_user.bean.SystemPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void parseListReadsAnArrayAndGivesEmptyForAnythingElse() {
        List<SystemPic> pics = JsonUtil.parseList(
                "[{\"systemPicId\":\"701\",\"pic\":\"/SpiritRecovery/banner1.png\"},{\"systemPicId\":\"702\"}]", SystemPic.class);
        assertEquals(2, pics.size());
        assertEquals("/SpiritRecovery/banner1.png", pics.get(0).getPic());
        assertTrue(JsonUtil.parseList("{\"systemPicId\":\"701\"}", SystemPic.class).isEmpty());
        assertTrue(JsonUtil.parseList("[{\"systemPicId\":", SystemPic.class).isEmpty());
        assertTrue(JsonUtil.parseList("", SystemPic.class).isEmpty());
    }
}
