/*
 * Declares operations on a spec's model relation: finding or deleting it by spec id, and saving a
 * given relation.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;

public interface ResourceSpecModelRelationService {

    ResourceSpecModelRelation findBySpecId(Long specId);
    ResourceSpecModelRelation saveResourceSpecModelRelation(ResourceSpecModelRelation resourceSpecModelRelation);
    void deleteResourceSpecModelRelation(Long specId);
}
