/*
 * Adds Specification queries, which the template service uses for filtered and paged category
 * lists, and an exact-name finder that backs its duplicate-name check.
 */
package com.ai.bss.resource.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bss.resource.spec.model.ResourceCategory;

public interface ResourceCategoryRepository extends JpaRepository<ResourceCategory, Long>, JpaSpecificationExecutor<ResourceCategory> {

    List<ResourceCategory> findByCategoryName(String categoryName);
}
