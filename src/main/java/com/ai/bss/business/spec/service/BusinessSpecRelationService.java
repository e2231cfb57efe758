/*
 * Reads, saves and deletes relations between business specs.
 */
package com.ai.bss.business.spec.service;

import java.util.List;

import com.ai.bss.business.spec.model.BusinessSpecRelation;

/**
 * Relations from a business spec to other specs.
 */
public interface BusinessSpecRelationService {

    /**
     * The outgoing relations of a spec, matched on SPEC_ID.
     */
    List<BusinessSpecRelation> findBusinessSpecRelations(Long specId);

    void deleteBusinessSpecRelation(List<BusinessSpecRelation> businessSpecRelations);

    /**
     * Deletes the incoming relations of a spec, matched on REL_SPEC_ID.
     */
    void deleteByRelSpecId(Long relSpecId);

    List<BusinessSpecRelation> saveBusinessSpecRelation(List<BusinessSpecRelation> businessSpecRelations);
}
