// Stand-in for the framework's LogInfoUtil: writes one audit entry (state, operation, object as JSON) to the "audit" logger.
package com.ai.bss.log.utils;

import com.ai.bss.log.constant.LogInfoState;
import com.alibaba.fastjson.JSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogInfoUtil {

    private static final Logger log = LoggerFactory.getLogger("audit");

    public void insertLog(LogInfoState state, String operation, Object object) {
        log.info("{} {} {}", state, operation, JSON.toJSONString(object));
    }
}
