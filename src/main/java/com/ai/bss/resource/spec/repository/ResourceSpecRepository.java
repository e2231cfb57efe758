/*
 * These finders do not filter on isTemplate, so they return products and templates alike. The
 * SpecIdNot forms serve uniqueness checks on update by leaving out the spec being edited, and
 * findResourceSpecBySpecId answers the entity or null instead of an Optional.
 */
package com.ai.bss.resource.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bss.resource.spec.model.ResourceSpec;

public interface ResourceSpecRepository extends JpaRepository<ResourceSpec, Long>, JpaSpecificationExecutor<ResourceSpec> {

    List<ResourceSpec> findBySpecName(String specName);

    List<ResourceSpec> findBySpecNameAndSpecIdNot(String specName, Long specId);

    List<ResourceSpec> findByDeviceModel(String deviceModel);

    List<ResourceSpec> findByDeviceModelAndSpecIdNot(String deviceModel, Long specId);

    ResourceSpec findResourceSpecBySpecId(Long specId);

    List<ResourceSpec> findByProductKey(String productKey);
}
