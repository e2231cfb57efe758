package com.ai.bss.resource.spec.dto;

import java.util.List;

import lombok.Data;

/**
 * A product's object model: the product name and its function definitions.
 */
@Data
public class FunctionDefinitionParentDto {

    private String productName;

    private List<FunctionDefinitionDto> functionDefinitionDtos;
}
