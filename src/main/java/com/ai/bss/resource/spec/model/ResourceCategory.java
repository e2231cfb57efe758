/*
 * Maps one category row with a database-generated id; the parent link upCategoryId is a plain
 * Long, not a JPA relation, so nothing loads or checks the parent.
 */
package com.ai.bss.resource.spec.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A product category (res_resource_spec_category); templates sit in categories, and a category
 * may sit under another.
 */
@Getter
@Setter
@Entity
@Table(name = "res_resource_spec_category")
public class ResourceCategory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "CATEGORY_ID")
    private Long categoryId;

    @Column(name = "CATEGORY_NAME")
    private String categoryName;

    @Column(name = "UP_CATEGORY_ID")
    private Long upCategoryId;

    @Column(name = "CREATE_DATE")
    private Date createDate;

    /**
     * JPA calls this just before an insert, so createDate is set on the first save only and
     * replaces any value the caller set; later updates keep the stored value.
     */
    @PrePersist
    void fillCreateDate() {
        createDate = new Date();
    }
}
