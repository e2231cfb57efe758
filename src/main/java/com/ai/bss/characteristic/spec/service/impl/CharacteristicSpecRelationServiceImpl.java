/*
 * Passes calls through to CharacteristicSpecRelationRepository. A null id gives an empty list
 * without a query. Saves and deletes each run in a single transaction, so a list is written or
 * removed as a whole.
 */
package com.ai.bss.characteristic.spec.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRelationRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecRelationService;

/**
 * Characteristic relation service over CharacteristicSpecRelationRepository; null or empty lists are no-ops.
 */
@Service
public class CharacteristicSpecRelationServiceImpl implements CharacteristicSpecRelationService {

    @Autowired
    CharacteristicSpecRelationRepository characteristicSpecRelationRepository;

    @Override
    public List<CharacteristicSpecRelation> findCharacteristicSpecRelations(Long charSpecId) {
        // A null id returns an empty list rather than querying.
        if (charSpecId == null) {
            return new ArrayList<>();
        }
        return characteristicSpecRelationRepository.findByCharSpecId(charSpecId);
    }

    @Override
    @Transactional
    public void deleteCharacteristicSpecRelation(List<CharacteristicSpecRelation> characteristicSpecRelations) {
        if (characteristicSpecRelations == null || characteristicSpecRelations.isEmpty()) {
            return;
        }
        // Deletes each given relation by its id; because all of them share one transaction, if one
        // fails, the others are rolled back.
        characteristicSpecRelationRepository.deleteAll(characteristicSpecRelations);
    }

    @Override
    @Transactional
    public List<CharacteristicSpecRelation> saveCharacteristicSpecRelation(
            List<CharacteristicSpecRelation> characteristicSpecRelations) {
        // On null or empty input, a new empty list comes back, not the argument.
        if (characteristicSpecRelations == null || characteristicSpecRelations.isEmpty()) {
            return new ArrayList<>();
        }
        // saveAll returns the saved relations in input order; new relations get their generated
        // ids.
        return characteristicSpecRelationRepository.saveAll(characteristicSpecRelations);
    }
}
