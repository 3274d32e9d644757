package com.garsalia.mental_rehabilitation_user.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class Md5HelperTest {

    @Test
    public void postSignCoversSortedKeysWithoutSpaces() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("phone", "138 0000 0001");
        map.put("code", "123456");
        Md5Helper.encryptionKeyValuePOST(map);
        String timeStamp = map.get("timeStamp");
        assertEquals(Md5Helper.MD5("code:123456,phone:13800000001," + timeStamp + "SIGN_SALT_PLACEHOLDER"), map.get("sign"));
        assertEquals(4, map.size());
    }
}
