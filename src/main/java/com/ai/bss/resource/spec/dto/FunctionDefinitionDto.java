package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * One function of a product's object model: a property, an event or a command.
 */
@Data
public class FunctionDefinitionDto {

    private String functionName;

    private String functionCode;

    private String dataType;

    private String functionType;
}
