/*
 * Passes calls through to BusinessSpecRelationRepository. A null spec id gives an empty list
 * without a query. Saves and list deletes each run in one transaction. deleteByRelSpecId relies on
 * the repository method's own transaction.
 */
package com.ai.bss.business.spec.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.business.spec.repository.BusinessSpecRelationRepository;
import com.ai.bss.business.spec.service.BusinessSpecRelationService;

/**
 * Business spec relation service over BusinessSpecRelationRepository; null or empty lists are no-ops.
 */
@Service
public class BusinessSpecRelationServiceImpl implements BusinessSpecRelationService {

    @Autowired
    BusinessSpecRelationRepository businessSpecRelationRepository;

    @Override
    public List<BusinessSpecRelation> findBusinessSpecRelations(Long specId) {
        // A null id returns an empty list, so callers never get null.
        if (specId == null) {
            return new ArrayList<>();
        }
        return businessSpecRelationRepository.findBySpecId(specId);
    }

    @Override
    @Transactional
    public void deleteBusinessSpecRelation(List<BusinessSpecRelation> businessSpecRelations) {
        if (businessSpecRelations == null || businessSpecRelations.isEmpty()) {
            return;
        }
        // The whole list is deleted in one transaction, so if one item fails, the deletes already
        // made are rolled back.
        businessSpecRelationRepository.deleteAll(businessSpecRelations);
    }

    @Override
    public void deleteByRelSpecId(Long relSpecId) {
        // This method has no transaction of its own; the repository method opens one when the
        // caller has none.
        businessSpecRelationRepository.deleteByRelSpecId(relSpecId);
    }

    @Override
    @Transactional
    public List<BusinessSpecRelation> saveBusinessSpecRelation(List<BusinessSpecRelation> businessSpecRelations) {
        // On null or empty input, a new empty list comes back, not the argument.
        if (businessSpecRelations == null || businessSpecRelations.isEmpty()) {
            return new ArrayList<>();
        }
        // saveAll saves each relation and returns the results in input order; new relations get
        // their generated ids.
        return businessSpecRelationRepository.saveAll(businessSpecRelations);
    }
}
