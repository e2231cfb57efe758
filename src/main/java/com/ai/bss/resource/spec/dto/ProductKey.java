package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * A newly generated product key.
 */
@Data
public class ProductKey {

    private String productKey;
}
