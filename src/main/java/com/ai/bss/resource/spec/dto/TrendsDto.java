package com.ai.bss.resource.spec.dto;

import lombok.Data;

/**
 * A count per category (and month) for the statistics queries.
 */
@Data
public class TrendsDto {

    private String months;

    private Long count;

    private String categoryName;
}
