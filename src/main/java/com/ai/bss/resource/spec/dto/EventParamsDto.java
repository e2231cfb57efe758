package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * One parameter of an event or command message: field name, unit, data type and length.
 */
@Data
public class EventParamsDto {

    private String fielName;

    private String unit;

    private String dataType;

    private Integer dataLength;

    private String description;
}
