// Stand-in for the framework's RedisCacheUtil: writes string keys to Redis.
package com.ai.bss.infrastructure.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component("redisCacheUtil")
public class RedisCacheUtil {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public void setValueByKey(String key, String value) {
        stringRedisTemplate.opsForValue().set(key, value);
    }
}
