package com.garsalia.mental_rehabilitation_user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Checks Md5Helper's POST signing and that its MD5 digest gives consistent results when four
 * threads call it at once.
 */
public class Md5HelperTest {

    @Test
    public void postSignCoversSortedKeysWithoutSpaces() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("phone", "138 0000 0001");
        map.put("code", "123456");
        // The map is changed in place: the timeStamp and sign entries are added to it.
        Md5Helper.encryptionKeyValuePOST(map);
        String timeStamp = map.get("timeStamp");
        // The signed text is the keys in sorted order as key:value pairs, each followed by a
        // comma, with spaces removed from the values, then the timestamp and then the salt. Here
        // that is "code:123456,phone:13800000001," + timeStamp + salt.
        assertEquals(Md5Helper.MD5("code:123456,phone:13800000001," + timeStamp + "SIGN_SALT_PLACEHOLDER"), map.get("sign"));
        // Four entries: phone, code, timeStamp and sign. Nothing else may be added.
        assertEquals(4, map.size());
    }

    @Test
    public void threadsSigningAtOnceEachGetTheirOwnDigest() throws Exception {
        // Four threads each hash their own text 20,000 times and compare MD5 with toMD5; any
        // digest state shared between threads would show up as a mismatch.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            String text = "sign" + t;
            results.add(pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    if (!Md5Helper.MD5(text).equals(Md5Helper.toMD5(text))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            // get waits for each thread and rethrows anything it threw, so an exception fails the
            // test too.
            assertTrue(result.get());
        }
        pool.shutdown();
    }
}
