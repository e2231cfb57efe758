/*
 * Carries one product spec, or one row of a spec list, as a Lombok @Data bean, so every field has
 * a getter and setter and takes part in equals, hashCode and toString, lists included.
 * ResourceSpecTemplateServiceImpl reads only specName, categoryId, iconUrl and description from
 * it: all four when saving a template, and the first two as filters when listing templates.
 */
package com.ai.bss.resource.spec.dto;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A product spec as sent and returned by the web side, and the row type of the native spec queries.
 */
@Data
public class ResourceSpecDto {

    private Long specId;

    private String specName;

    private String specCode;

    private String specIdOrName;

    private String specIds;

    private Long categoryId;

    private String categoryName;

    private Long templateId;

    /**
     * Compared against the string "1", which the template service writes into
     * ResourceSpec.isTemplate.
     */
    private String isTemplate;

    private String deviceModel;

    private String productKey;

    private Long physicalProtocol;

    private String physicalProtocolCode;

    private String physicalProtocolDisplay;

    private Long dataExchangeProtocol;

    private String dataExchangeProtocolCode;

    private String dataExchangeProtocolDisplay;

    private Long encryption;

    private String encryptionDisplay;

    private Long resourceSpecType;

    private String resourceSpecTypeDisplay;

    private Long vendorPartyId;

    private String vendorName;

    private String authType;

    private String authTypeDisplay;

    private String requestType;

    private String requestTypeDisplay;

    private String paramType;

    private String paramTypeDisplay;

    private String basePath;

    private String headers;

    private String dynamicRegistration;

    private String description;

    private String iconUrl;

    private String industryId;

    private String industryName;

    private Long regionId;

    private String productStatus;

    private String productStatusDisplay;

    private Date createDate;

    /**
     * Kept apart from createDate, and nothing in this class derives one from the other, so whoever
     * fills the DTO sets both; the same holds for doneDateStr.
     */
    private String createDateStr;

    private Date doneDate;

    private String doneDateStr;

    private Integer terminalCount;

    private Long specRelationId;

    private Integer seq;

    private String alias;

    private String relationType;

    private String relSpecName;

    private String relativeCoordinate;

    private ResourceSpecModelRelation model;

    private List<ResourceSpecRelation> resourceSpecRelationList;

    /**
     * The only field that starts non-null: the empty list lets callers add specs without a null
     * check, though setting it to null still clears it.
     */
    private List<CharacteristicSpec> characteristicSpecs = new ArrayList<>();

    private List<TerminalMessageSpec> terminalMessageSpecs;
}
