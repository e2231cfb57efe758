package com.ai.bss.resource.spec.dto;

import java.util.List;

import lombok.Data;

/**
 * The parameters of an event or command message, with its product and parsing metadata id.
 */
@Data
public class MessageSpecParamMappingMetaDto {

    private Long productId;

    private String productName;

    private Long eventId;

    private String eventName;

    private String messageParsingId;

    private List<EventParamsDto> eventParamsList;

    private List<EventParamsDto> commondParamsList;
}
