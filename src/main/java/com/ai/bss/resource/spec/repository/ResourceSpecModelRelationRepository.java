/*
 * Finds or deletes a product's model binding by specId; findBySpecId answers one row or null, and
 * the derived delete loads and then removes rows inside its own transaction.
 */
package com.ai.bss.resource.spec.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;

public interface ResourceSpecModelRelationRepository extends JpaRepository<ResourceSpecModelRelation, Long> {

    ResourceSpecModelRelation findBySpecId(Long specId);

    @Transactional
    void deleteBySpecId(Long specId);
}
