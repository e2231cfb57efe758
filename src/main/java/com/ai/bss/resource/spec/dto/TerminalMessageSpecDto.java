/*
 * Carries one message spec with the columns of TerminalMessageSpec plus data read from other
 * tables: the parameter lists, the business spec relations and the reply event. As a Lombok @Data
 * bean, every field, lists included, takes part in equals and hashCode.
 */
package com.ai.bss.resource.spec.dto;

import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.List;

import lombok.Data;

/**
 * A product's command or event message spec, with its parameters, relations and reply event.
 */
@Data
public class TerminalMessageSpecDto {

    private Long specId;

    private String specName;

    private String specCode;

    private Long resourceSpecId;

    private Long upSpecId;

    private String messageCode;

    private String messageTopic;

    private String messageSpecType;

    private String isAssetMessageSpec;

    private String messageProcessMetaId;

    private String messageParsingId;

    private String description;

    private String required;

    private Long eventId;

    /**
     * Holds the whole reply event spec, while eventId holds its id alone; nothing here keeps the
     * two matching.
     */
    private TerminalMessageSpec terminalevent;

    private List<CharacteristicSpecDto> commandInputParams;

    private String commandInputParamsDisplay;

    private List<CharacteristicSpecDto> eventOutputParams;

    private String eventOutputParamsDisplay;

    private List<BusinessSpecRelation> messageSpecRelList;
}
