package com.ai.bss.resource.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.UUID;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import com.ai.abc.exception.BaseException;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.alibaba.fastjson.JSONObject;

/**
 * Starts the whole service on a random port against a test database of its own on the local
 * MariaDB, with the local Redis.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties =
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/resource_spec_test?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8")
public abstract class ServiceTestBase {

    @Autowired
    protected TestRestTemplate rest;

    /** A name no earlier run has used: the test database is kept between runs. */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Saves a template in the seeded category 1 through the endpoint and answers its spec id. */
    protected Long newTemplate(String name) {
        JSONObject body = new JSONObject();
        body.put("specName", name);
        body.put("categoryId", 1);
        body.put("iconUrl", "http://icons/" + name + ".png");
        return post("saveResourceSpecTemplate", body).getJSONObject("data").getLong("specId");
    }

    /** Saves a product from the template with the seeded vendor 21 and answers its spec id. */
    protected Long newProduct(Long templateId, String name) {
        return post("saveResourceSpec", productBody(templateId, name)).getJSONObject("data").getLong("specId");
    }

    /** A product of the template with the seeded vendor 21, its model and key made from the name. */
    protected static JSONObject productBody(Long templateId, String name) {
        JSONObject body = new JSONObject();
        body.put("templateId", templateId);
        body.put("vendorPartyId", 21);
        body.put("specName", name);
        body.put("deviceModel", name + "-model");
        body.put("productKey", name + "-key");
        return body;
    }

    /** Posts a JSON body to /dmp/resourceSpec/{path} and answers the ResponseResult as JSON. */
    protected JSONObject post(String path, Object body) {
        return JSONObject.parseObject(rest.postForObject("/dmp/resourceSpec/" + path, body, String.class));
    }

    /** A message spec of the product with the given name, code, topic and type. */
    protected static TerminalMessageSpecDto msg(Long product, String name, String code, String topic, String type) {
        TerminalMessageSpecDto d = new TerminalMessageSpecDto();
        d.setResourceSpecId(product);
        d.setSpecName(name);
        d.setMessageCode(code);
        d.setMessageTopic(topic);
        d.setMessageSpecType(type);
        return d;
    }

    /** The endpoint's answer is an error result with the given message. */
    protected static void assertError(String message, JSONObject result) {
        assertFalse(result.toJSONString(), result.getBooleanValue("success"));
        assertEquals(message, result.getString("message"));
    }

    /** Runs the call and answers the BaseException it must throw with the given message. */
    protected static BaseException fails(String message, Runnable call) {
        try {
            call.run();
        } catch (BaseException e) {
            assertEquals(message, e.getMessage());
            return e;
        }
        throw new AssertionError("no exception, expected " + message);
    }
}
