package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * A request for a product's key by user credentials, and the key returned.
 */
@Data
public class ProductKeyDto {

    private String userName;

    private String passWord;

    private Long productId;

    private String productKey;
}
