/*
 * Declares operations on relations between resource specs, together with binding queries.
 * Relations can be saved singly or as an Iterable. They can be deleted by id, by entity, by
 * collection, by one spec id or by several spec ids. Lookups take a spec id alone, a spec id with
 * a related spec id, optionally with a relation type, or a spec id with a relation type. Unbound
 * resources are paged through a PageInfo, while bound resources for a product spec id are returned
 * unpaged.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;

import java.util.List;

public interface ResourceSpecRelationService {
    /* save, delete,acquire*/
    //save
    ResourceSpecRelation saveResourceSpecRelation(ResourceSpecRelation resourceSpecRelation);
    List<ResourceSpecRelation> saveResourceSpecRelation(Iterable<ResourceSpecRelation> resourceSpecRelations);

    //delete
    void deleteResourceSpecRelation(Long id);
    void deleteResourceSpecRelation(ResourceSpecRelation resourceSpecRelation);
    void deleteResourceSpecRelation(Iterable<ResourceSpecRelation> resourceSpecRelations);
    void deleteResourceSpecRelationBySpecId(Long specId);
    void deleteResourceSpecRelationBySpecIds(Iterable<Long> specIds);

    //acquire
    ResourceSpecRelation acquireResourceSpecRelation(Long id);


    List<ResourceSpecRelation> findResourceSpecRelations(Long specId);
    List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long id,Long accessId);
    List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId,String relType);
    List<ResourceSpecRelation> findBySpecIdAndRelType(Long deviceSpecId,String relType);

    void saveDigitalEntity(ResourceSpecDto resourceSpecDto);

    ResourceSpecDto getDigitalEntity(Long productSpecId);

    List<ResourceSpecDto> findUnbindResource(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);

    List<ResourceSpecDto> findBindResource(Long productSpecId);

    List<ResourceSpecRelation> findParentResource(Long deviceSpecId);
}
