/*
 * Flattens a CharacteristicSpec and adds the id of the spec that uses it, a display text for the
 * value type, and the characteristic's values and relations as entities.
 */
package com.ai.bss.resource.spec.dto;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

import java.util.List;

import lombok.Data;

/**
 * A characteristic (property or message parameter) of a product spec, with its values and display texts.
 */
@Data
public class CharacteristicSpecDto {

    /**
     * The business spec this characteristic belongs to; CharacteristicSpec has no such field.
     */
    private Long specId;

    private Long charSpecId;

    private String charSpecName;

    private String charSpecCode;

    private String charSpecType;

    private String valueType;

    /**
     * The display text for the valueType code; the entity has no field for it.
     */
    private String valueTypeDisplay;

    private String unit;

    /**
     * The display text for the unit code; on the entity this field is transient.
     */
    private String unitName;

    private String valueFrom;

    private String valueTo;

    private String rangeInterval;

    private Integer isCustomized;

    private String isAssetChaSpec;

    private Integer maxCardinality;

    private Integer minCardinality;

    private String description;

    private String derivationFormula;

    private String extendedFieldA;

    private String extendedFieldB;

    private String extendedFieldC;

    private String definition;

    private List<CharacteristicSpecValue> characteristicSpecValues;

    /**
     * The characteristic's relations, held as entities rather than DTOs.
     */
    private List<CharacteristicSpecRelation> charSpecRelList;
}
