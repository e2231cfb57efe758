/*
 * Spring service that stores, finds and deletes the model relation of a resource spec through its
 * repository, keyed by spec id. Saves and deletes run in transactions that roll back on any
 * Exception, checked ones included.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecModelRelationRepository;
import com.ai.bss.resource.spec.service.ResourceSpecModelRelationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResourceSpecModelRelationServiceImpl implements ResourceSpecModelRelationService {

    @Autowired
    ResourceSpecModelRelationRepository resourceSpecModelRelationRepository;

    @Override
    public ResourceSpecModelRelation findBySpecId(Long specId) {
        // The repository returns a single entity here, so each spec is treated as having at most
        // one model relation.
        return resourceSpecModelRelationRepository.findBySpecId(specId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResourceSpecModelRelation saveResourceSpecModelRelation(ResourceSpecModelRelation resourceSpecModelRelation) {
        // saveDigitalEntity calls this after copying the newly saved spec id onto the relation;
        // the spec id is not checked here.
        return resourceSpecModelRelationRepository.save(resourceSpecModelRelation);
    }

    /**
     * Same rollback rule as the save; deletes the relation of the given spec.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteResourceSpecModelRelation (Long specId) {
        resourceSpecModelRelationRepository.deleteBySpecId(specId);
    }
}
