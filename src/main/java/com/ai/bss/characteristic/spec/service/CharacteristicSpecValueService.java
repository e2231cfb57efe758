/*
 * Loads one value by id, lists a characteristic's values, and finds one dictionary entry by code.
 */
package com.ai.bss.characteristic.spec.service;

import java.util.List;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

/**
 * Characteristic values and dictionary look-ups by code.
 */
public interface CharacteristicSpecValueService {

    CharacteristicSpecValue acquireCharacteristicSpecValue(Long charSpecValueId);

    /**
     * Returns at most one value: one dictionary entry, looked up by the characteristic id and the
     * code.
     */
    CharacteristicSpecValue findBusinessSpecValue(Long charSpecId, String code);

    List<CharacteristicSpecValue> findBusinessSpecValueByCharSpecId(Long charSpecId);

    /**
     * Returns the saved values, with ids filled in for new ones.
     */
    List<CharacteristicSpecValue> saveCharacteristicSpecValue(List<CharacteristicSpecValue> characteristicSpecValues);
}
