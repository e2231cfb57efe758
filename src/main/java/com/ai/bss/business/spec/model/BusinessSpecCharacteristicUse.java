package com.ai.bss.business.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

/**
 * Links a business spec to one characteristic (cb_spec_cha_use); the owning spec's list writes
 * SPEC_ID, and businessSpec only names the owner when a use is saved on its own.
 */
@Getter
@Setter
@Entity
@Table(name = "cb_spec_cha_use")
public class BusinessSpecCharacteristicUse {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_CHAR_USE_ID")
    private Long specCharUseId;

    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    @Transient
    @JsonIgnore
    @JSONField(serialize = false)
    private BusinessSpec businessSpec;
}
