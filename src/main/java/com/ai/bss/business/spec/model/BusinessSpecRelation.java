/*
 * Maps one cb_spec_rel row as a bare pair of spec ids, so loading a relation loads neither spec.
 */
package com.ai.bss.business.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A relation from one business spec to another (cb_spec_rel), e.g. between message specs.
 */
@Getter
@Setter
@Entity
@Table(name = "cb_spec_rel")
public class BusinessSpecRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_REL_ID")
    private Long specRelId;

    /**
     * The spec the relation starts from; findBySpecId searches this column.
     */
    @Column(name = "SPEC_ID")
    private Long specId;

    /**
     * The spec the relation points at; deleteByRelSpecId searches this column.
     */
    @Column(name = "REL_SPEC_ID")
    private Long relSpecId;

    /**
     * Transient, so it is never loaded or saved: it is null after a load and holds only what a
     * caller sets.
     */
    @Transient
    private Long relResSpecId;
}
