/*
 * Maps one binding of a product (specId) to a model (modelId) with a database-generated id; both
 * are plain ids, not JPA relations. No hook fills doneDate, so it stays null unless the caller
 * sets it.
 */
package com.ai.bss.resource.spec.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The model a product is bound to (res_resource_spec_model_rel), one row per product.
 */
@Getter
@Setter
@Entity
@Table(name = "res_resource_spec_model_rel")
public class ResourceSpecModelRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "SPEC_ID")
    private Long specId;

    @Column(name = "MODEL_ID")
    private Long modelId;

    @Column(name = "DONE_DATE")
    private Date doneDate;
}
