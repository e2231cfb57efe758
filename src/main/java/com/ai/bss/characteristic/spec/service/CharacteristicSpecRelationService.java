/*
 * Reads, saves and deletes relations between characteristics.
 */
package com.ai.bss.characteristic.spec.service;

import java.util.List;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;

/**
 * Relations from a characteristic to other characteristics.
 */
public interface CharacteristicSpecRelationService {

    /**
     * The relations going out of one characteristic, matched on CHA_SPEC_ID.
     */
    List<CharacteristicSpecRelation> findCharacteristicSpecRelations(Long charSpecId);

    void deleteCharacteristicSpecRelation(List<CharacteristicSpecRelation> characteristicSpecRelations);

    /**
     * Returns the saved relations, with ids filled in for new ones.
     */
    List<CharacteristicSpecRelation> saveCharacteristicSpecRelation(List<CharacteristicSpecRelation> characteristicSpecRelations);
}
