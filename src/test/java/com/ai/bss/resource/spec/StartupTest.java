package com.ai.bss.resource.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class StartupTest extends ServiceTestBase {

    @Test
    public void startsAndAnswersANewProductKeyEachCall() {
        JSONObject first = post("findProductKey", null);
        assertTrue(first.getBooleanValue("success"));
        String key = first.getJSONObject("data").getString("productKey");
        assertEquals(32, key.length());
        assertNotEquals(key, post("findProductKey", null).getJSONObject("data").getString("productKey"));
    }
}
