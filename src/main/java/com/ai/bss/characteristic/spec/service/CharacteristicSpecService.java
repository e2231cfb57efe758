/*
 * Finds characteristics by id, optionally filtered by type, and saves or deletes them.
 */
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

/**
 * Loads, saves and deletes characteristics; finders return null when nothing matches.
 */
public interface CharacteristicSpecService {

    CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId);

    /**
     * When a type is given, a characteristic of another type counts as not found; a null type
     * skips the check.
     */
    CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId, String charSpecType);

    CharacteristicSpec saveCharacteristicSpec(CharacteristicSpec characteristicSpec);

    /**
     * The values are deleted with the characteristic, because its value list cascades.
     */
    void deleteCharacteristicSpec(Long charSpecId);

    CharacteristicSpec acquireCharacteristicSpec(Long charSpecId);
}
