-- Base message types: product messages are parented to these and found by their codes.
INSERT IGNORE INTO cb_spec (SPEC_ID, SPEC_NAME, SPEC_CODE, CREATE_DATE) VALUES
    (1, '上报数据', 'MESSAGE_TYPE_UP_INFO', now()),
    (2, '报警事件', 'MESSAGE_TYPE_UP_ALARM', now()),
    (3, '故障事件', 'MESSAGE_TYPE_UP_FAULT', now()),
    (4, '状态事件', 'MESSAGE_TYPE_UP_STATUS', now()),
    (5, '指令', 'MESSAGE_TYPE_DOWN_COMMAND', now());
INSERT IGNORE INTO res_terminal_message_spec (SPEC_ID, MESSAGE_CODE, MESSAGE_SPEC_TYPE) VALUES
    (1, 'MESSAGE_TYPE_UP_INFO', 'MESSAGE_TYPE_UP_INFO'),
    (2, 'MESSAGE_TYPE_UP_ALARM', 'MESSAGE_TYPE_UP_ALARM'),
    (3, 'MESSAGE_TYPE_UP_FAULT', 'MESSAGE_TYPE_UP_FAULT'),
    (4, 'MESSAGE_TYPE_UP_STATUS', 'MESSAGE_TYPE_UP_STATUS'),
    (5, 'MESSAGE_TYPE_DOWN_COMMAND', 'MESSAGE_TYPE_DOWN_COMMAND');

-- Dictionaries: a characteristic each, looked up by its values' ids or codes.
INSERT IGNORE INTO rb_cha_spec (CHA_SPEC_ID, CHA_SPEC_NAME, CHA_SPEC_CODE) VALUES
    (1001, '单位', 'unit'),
    (1002, '值类型', 'valueType'),
    (1003, '供应商', 'vendor'),
    (1004, '物理协议', 'physicalProtocol'),
    (1005, '数据交换协议', 'dataExchangeProtocol'),
    (1006, '产品类型', 'resourceSpecType'),
    (1007, '认证方式', 'authType');
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, CHA_SPEC_ID, CODE, VALUE, DISPLAY_VALUE, DATA_STATUS) VALUES
    (1, 1001, 'C', 'C', '摄氏度', '1'),
    (2, 1001, '%', '%', '百分比', '1'),
    (3, 1001, 'm', 'm', '米', '1'),
    (11, 1002, '01', '01', '文本型', '1'),
    (12, 1002, '02', '02', '数字型', '1'),
    (13, 1002, '03', '03', '枚举型', '1'),
    (14, 1002, '04', '04', '单精度浮点型', '1'),
    (15, 1002, '05', '05', '双精度浮点型', '1'),
    (16, 1002, '06', '06', '布尔型', '1'),
    (17, 1002, '07', '07', '日期型', '1'),
    (18, 1002, '08', '08', '数组型', '1'),
    (21, 1003, 'V001', 'V001', '默认供应商', '1'),
    (31, 1004, 'MQTT', 'MQTT', 'MQTT', '1'),
    (32, 1004, 'LWM2M', 'LWM2M', 'LwM2M', '1'),
    (33, 1004, 'HTTP', 'HTTP', 'HTTP', '1'),
    (41, 1005, 'JSON', 'JSON', 'JSON', '1'),
    (42, 1005, 'BINARY', 'BINARY', '透传', '1'),
    (51, 1006, 'DEVICE', 'DEVICE', '直连设备', '1'),
    (52, 1006, 'GATEWAY', 'GATEWAY', '网关设备', '1'),
    (61, 1007, 'SECRET', 'SECRET', '一机一密', '1'),
    (62, 1007, 'TYPE_SECRET', 'TYPE_SECRET', '一型一密', '1');

INSERT IGNORE INTO res_resource_spec_category (CATEGORY_ID, CATEGORY_NAME, CREATE_DATE) VALUES (1, '默认类目', now());
