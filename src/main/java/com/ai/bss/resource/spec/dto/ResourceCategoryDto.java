package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * A product category as sent by the web side.
 */
@Data
public class ResourceCategoryDto {

    private Long categoryId;

    private String categoryName;

    private Long upCategoryId;
}
