package com.ai.bss.business.spec.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A business spec (cb_spec): the common part of products and terminal message specs, which hold
 * their characteristics through the uses list.
 */
@Getter
@Setter
@Entity
@Table(name = "cb_spec")
@Inheritance(strategy = InheritanceType.JOINED)
public class BusinessSpec {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_ID")
    private Long specId;

    @Column(name = "SPEC_NAME")
    private String specName;

    @Column(name = "SPEC_CODE")
    private String specCode;

    @Column(name = "DESCRIPTION")
    private String description;

    /** Filled on insert only: an update that rebuilds the spec (e.g. a message spec) keeps it. */
    @Column(name = "CREATE_DATE", updatable = false)
    private Date createDate;

    @Column(name = "DONE_DATE")
    private Date doneDate;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "SPEC_ID")
    private List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = new ArrayList<>();

    @PrePersist
    void fillCreateDate() {
        createDate = new Timestamp(System.currentTimeMillis());
    }
}
