package com.ai.bss.characteristic.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * One value of a characteristic (rb_cha_spec_val); dictionaries such as units and value types are
 * characteristics whose values are looked up by code.
 */
@Getter
@Setter
@Entity
@Table(name = "rb_cha_spec_val")
public class CharacteristicSpecValue {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "CHA_SPEC_VAL_ID")
    private Long charSpecValueId;

    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    @Column(name = "CODE")
    private String code;

    @Column(name = "VALUE")
    private String value;

    @Column(name = "DISPLAY_VALUE")
    private String displayValue;

    @Column(name = "DATA_STATUS")
    private String dataStatus;
}
