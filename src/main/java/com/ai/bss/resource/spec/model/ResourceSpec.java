/*
 * Maps the product-level columns of a spec in joined inheritance: SPEC_ID is both this table's key
 * and the join to the BusinessSpec parent row, so saving one entity writes both rows. References
 * to categories, templates and vendors are plain ids, not JPA associations. The two @Transient
 * fields are not stored and are null on every load until code fills them.
 */
package com.ai.bss.resource.spec.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.ai.bss.business.spec.model.BusinessSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

import lombok.Getter;
import lombok.Setter;

/**
 * A product or a product template (res_resource_spec, isTemplate "1"); its name and dates live in
 * cb_spec.
 */
@Getter
@Setter
@Entity
@Table(name = "res_resource_spec")
@PrimaryKeyJoinColumn(name = "SPEC_ID")
public class ResourceSpec extends BusinessSpec {

    @Column(name = "CATEGORY_ID")
    private Long categoryId;

    @Column(name = "DEVICE_MODEL")
    private String deviceModel;

    @Column(name = "PRODUCT_KEY")
    private String productKey;

    @Column(name = "PRODUCT_STATUS")
    private String productStatus;

    /**
     * The template service writes and filters on the exact string "1"; any other value, null
     * included, counts there as not a template.
     */
    @Column(name = "IS_TEMPLATE")
    private String isTemplate;

    @Column(name = "TEMPLATE_SPEC_ID")
    private Long templateId;

    @Column(name = "RES_SPEC_TYPE")
    private Long resourceSpecType;

    @Column(name = "PHYSICAL_PROTOCOL")
    private Long physicalProtocol;

    @Column(name = "ENCRYPTION")
    private Long encryption;

    @Column(name = "DATA_EXCHANGE_PROTOCOL")
    private Long dataExchangeProtocol;

    @Column(name = "VENDOR_PARTY_ID")
    private Long vendorPartyId;

    @Column(name = "VENDOR_CODE")
    private String vendorCode;

    @Column(name = "VENDOR_NAME")
    private String vendorName;

    @Column(name = "AUTH_TYPE")
    private String authType;

    @Column(name = "REQUEST_TYPE")
    private String requestType;

    @Column(name = "PARAM_TYPE")
    private String paramType;

    @Column(name = "DYNAMIC_REGISTRATION")
    private String dynamicRegistration;

    @Column(name = "BASE_PATH")
    private String basePath;

    @Column(name = "HEADERS")
    private String headers;

    @Column(name = "ICON_URL")
    private String iconUrl;

    @Column(name = "INDUSTRY_ID")
    private String industryId;

    @Transient
    private String industryName;

    @Column(name = "CREATE_OP_ID")
    private String createOpId;

    /**
     * The property is orgId while the column is CREATE_ORG_ID; Specification queries and derived
     * finders must use the property name.
     */
    @Column(name = "CREATE_ORG_ID")
    private String orgId;

    @Column(name = "OP_ID")
    private String opId;

    @Column(name = "REGION_ID")
    private Long regionId;

    @Transient
    private List<CharacteristicSpec> characteristicSpecs;
}
