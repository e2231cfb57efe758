/*
 * Maps one rb_cha_spec row, with its values in an owned list that is loaded eagerly. The scalar
 * fields map their columns as given, and unitName is the only field not stored. Saving or deleting
 * a characteristic carries through to its values.
 */
package com.ai.bss.characteristic.spec.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A characteristic (rb_cha_spec): a product property or a message parameter, with its values.
 */
@Getter
@Setter
@Entity
@Table(name = "rb_cha_spec")
public class CharacteristicSpec {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    @Column(name = "CHA_SPEC_NAME")
    private String charSpecName;

    @Column(name = "CHA_SPEC_CODE")
    private String charSpecCode;

    /**
     * ResourceConsts defines catalogs 1, 2 and 3 for command input, event output and command
     * output parameters.
     */
    @Column(name = "CHA_SPEC_CATALOG_ID")
    private Long charSpecCatalogId;

    @Column(name = "CHA_SPEC_TYPE")
    private String charSpecType;

    /**
     * A code; ResourceConsts names dictionary 1002 as holding the display names of value types.
     */
    @Column(name = "VALUE_TYPE")
    private String valueType;

    /**
     * A code; ResourceConsts names dictionary 1001 as holding the display names of units.
     */
    @Column(name = "UNIT")
    private String unit;

    /**
     * Transient, so it is never loaded or saved: it is null after a load unless a caller fills it.
     */
    @Transient
    private String unitName;

    /**
     * The bounds are stored as strings, so any numeric comparison has to parse them first.
     */
    @Column(name = "VALUE_FROM")
    private String valueFrom;

    @Column(name = "VALUE_TO")
    private String valueTo;

    @Column(name = "IS_CUSTOMIZED")
    private Integer isCustomized;

    @Column(name = "RANGE_INTERVAL")
    private String rangeInterval;

    @Column(name = "IS_ASSET_CHA_SPEC")
    private String isAssetChaSpec;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * Integers that can be null; nothing here checks that the minimum is not above the maximum.
     */
    @Column(name = "MAX_CARDINALITY")
    private Integer maxCardinality;

    @Column(name = "MIN_CARDINALITY")
    private Integer minCardinality;

    @Column(name = "DERIVATION_FORMULA")
    private String derivationFormula;

    @Column(name = "EXTENDED_FIELD_A")
    private String extendedFieldA;

    @Column(name = "EXTENDED_FIELD_B")
    private String extendedFieldB;

    @Column(name = "EXTENDED_FIELD_C")
    private String extendedFieldC;

    /**
     * Values are written through this list: saving the spec inserts new values and deletes those
     * dropped from the list. CharacteristicSpecValue also maps CHA_SPEC_ID itself, so this column
     * is written from both sides.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "CHA_SPEC_ID")
    private List<CharacteristicSpecValue> characteristicSpecValues = new ArrayList<>();
}
