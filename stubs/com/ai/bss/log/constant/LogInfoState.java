// Stand-in for the framework's LogInfoState: the outcome recorded with an audit entry.
package com.ai.bss.log.constant;

public enum LogInfoState {
    NORMAL,
    ERROR
}
