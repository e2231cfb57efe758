package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * A product's icon.
 */
@Data
public class ProductIconDto {

    private String iconUrl;
}
