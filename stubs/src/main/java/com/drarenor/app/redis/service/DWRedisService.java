// Stand-in for the host framework's Redis helper: integer counters over a Spring Data Redis StringRedisTemplate.
package com.drarenor.app.redis.service;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

public class DWRedisService {

    private final StringRedisTemplate template;

    public DWRedisService(StringRedisTemplate template) {
        this.template = template;
    }

    public RedisTemplate getOperator() {
        return template;
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(template.hasKey(key));
    }

    /** The counter stored under the key, or null. */
    public Integer get(String key) {
        String value = template.opsForValue().get(key);
        return value != null ? Integer.valueOf(value) : null;
    }

    public boolean set(String key, Object value) {
        template.opsForValue().set(key, String.valueOf(value));
        return true;
    }

    public long incrBy(String key, long delta) {
        Long value = template.opsForValue().increment(key, delta);
        return value != null ? value : 0L;
    }
}
