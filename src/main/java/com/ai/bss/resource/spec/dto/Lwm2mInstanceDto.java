package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * An object spec from the LwM2M spec registry, keyed by its id.
 */
@Data
public class Lwm2mInstanceDto {

    private String id;
}
