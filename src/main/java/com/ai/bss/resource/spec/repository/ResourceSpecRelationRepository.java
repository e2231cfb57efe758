/*
 * Finds relations from either end, optionally narrowed by type, and deletes them by source spec or
 * by relation id.
 */
package com.ai.bss.resource.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.resource.spec.model.ResourceSpecRelation;

public interface ResourceSpecRelationRepository extends JpaRepository<ResourceSpecRelation, Long> {

    List<ResourceSpecRelation> findBySpecIdAndResSpecIdAndRelType(Long specId, Long resSpecId, String relType);

    List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId);

    List<ResourceSpecRelation> findBySpecIdAndRelType(Long specId, String relType);

    List<ResourceSpecRelation> findByResSpecIdAndRelType(Long resSpecId, String relType);

    List<ResourceSpecRelation> findBySpecId(Long specId);

    List<ResourceSpecRelation> findByResSpecId(Long resSpecId);

    /**
     * Derived deletes load each matching row and remove it through the persistence context, which
     * is why they need a transaction.
     */
    @Transactional
    void deleteBySpecId(Long specId);

    @Transactional
    void deleteBySpecIdIn(Iterable<Long> specIds);

    @Transactional
    @Modifying
    @Query("delete from ResourceSpecRelation r where r.specRelId in ?1")
    void batchDeleteBySpecRelId(List<Long> specRelIds);
}
