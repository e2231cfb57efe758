/*
 * Maps one directed link from specId to resSpecId, with a type, an order (seq), an alias and a
 * relative coordinate, under a database-generated id. Both ends are plain ids, so deleting a spec
 * does not cascade to these rows. The repository finds links from either end.
 */
package com.ai.bss.resource.spec.model;

import java.util.Date;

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
 * A relation from a product to another product (res_resource_spec_rel); relType "3" binds an
 * asset model to a device model.
 */
@Getter
@Setter
@Entity
@Table(name = "res_resource_spec_rel")
public class ResourceSpecRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_REL_ID")
    private Long specRelId;

    @Column(name = "SPEC_ID")
    private Long specId;

    @Column(name = "RES_SPEC_ID")
    private Long resSpecId;

    @Column(name = "REL_TYPE")
    private String relType;

    @Column(name = "SEQ")
    private Integer seq;

    @Column(name = "RES_SPEC_ALIAS")
    private String alias;

    @Column(name = "RELATIVE_COORDINATE")
    private String relativeCoordinate;

    @Column(name = "REMARKS")
    private String remarks;

    @Column(name = "REGION_ID")
    private Long regionId;

    /**
     * No lifecycle hook fills this or doneDate, so both stay null unless the caller sets them.
     */
    @Column(name = "CREATE_DATE")
    private Date createDate;

    @Column(name = "DONE_DATE")
    private Date doneDate;

    /**
     * This and the two fields below are not stored and are null on every load until code fills
     * them.
     */
    @Transient
    private String specName;

    @Transient
    private String resSpecName;

    @Transient
    private String resourceSpecTypeDisplay;
}
