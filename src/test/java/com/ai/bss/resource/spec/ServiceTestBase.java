package com.ai.bss.resource.spec;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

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

    /** Posts a JSON body to /dmp/resourceSpec/{path} and answers the ResponseResult as JSON. */
    protected JSONObject post(String path, Object body) {
        return JSONObject.parseObject(rest.postForObject("/dmp/resourceSpec/" + path, body, String.class));
    }
}
