/*
 * Finds a spec's outgoing relations and deletes the incoming relations of a spec.
 */
package com.ai.bss.business.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.business.spec.model.BusinessSpecRelation;

/**
 * Relations between business specs (cb_spec_rel).
 */
public interface BusinessSpecRelationRepository extends JpaRepository<BusinessSpecRelation, Long> {

    List<BusinessSpecRelation> findBySpecId(Long specId);

    /**
     * A derived delete loads each matching relation and then removes it, which needs an open
     * transaction; this annotation opens one.
     */
    @Transactional
    void deleteByRelSpecId(Long relSpecId);
}
