/*
 * Maps one rb_cha_spec_rel row as a bare pair of characteristic ids, with no entity links.
 */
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
 * A relation from one characteristic to another (rb_cha_spec_rel).
 */
@Getter
@Setter
@Entity
@Table(name = "rb_cha_spec_rel")
public class CharacteristicSpecRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "CHA_SPEC_REL_ID")
    private Long charSpecRelId;

    /**
     * The characteristic the relation starts from; findByCharSpecId searches this column.
     */
    @Column(name = "CHA_SPEC_ID")
    private Long charSpecId;

    /**
     * The related characteristic, held only as an id, so it is not loaded with the relation.
     */
    @Column(name = "REL_CHA_SPEC_ID")
    private Long relCharSpecId;
}
