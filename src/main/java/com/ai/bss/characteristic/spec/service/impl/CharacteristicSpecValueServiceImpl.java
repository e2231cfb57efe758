/*
 * Passes calls through to CharacteristicSpecValueRepository and turns null ids into null or an
 * empty list instead of a query. The code lookup reduces the list query to one value. Saving
 * writes values directly, not through the characteristic's list.
 */
package com.ai.bss.characteristic.spec.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecValueRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

/**
 * Characteristic value service over CharacteristicSpecValueRepository.
 */
@Service
public class CharacteristicSpecValueServiceImpl implements CharacteristicSpecValueService {

    @Autowired
    CharacteristicSpecValueRepository characteristicSpecValueRepository;

    @Override
    public CharacteristicSpecValue acquireCharacteristicSpecValue(Long charSpecValueId) {
        // A null id returns null before findById is called, because findById rejects a null id.
        if (charSpecValueId == null) {
            return null;
        }
        return characteristicSpecValueRepository.findById(charSpecValueId).orElse(null);
    }

    /**
     * The value of the characteristic (dictionary) with this code, or null, also for a null code.
     */
    @Override
    public CharacteristicSpecValue findBusinessSpecValue(Long charSpecId, String code) {
        // If either key is null, no query is made.
        if (charSpecId == null || code == null) {
            return null;
        }
        List<CharacteristicSpecValue> values = characteristicSpecValueRepository.findByCharSpecIdAndCode(charSpecId, code);
        // Duplicate codes are not rejected: the first row returned wins, and with no ORDER BY the
        // database decides which row that is.
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public List<CharacteristicSpecValue> findBusinessSpecValueByCharSpecId(Long charSpecId) {
        if (charSpecId == null) {
            return new ArrayList<>();
        }
        // A null id returns an empty list, so callers can iterate without a check.
        return characteristicSpecValueRepository.findByCharSpecId(charSpecId);
    }

    @Override
    @Transactional
    public List<CharacteristicSpecValue> saveCharacteristicSpecValue(List<CharacteristicSpecValue> characteristicSpecValues) {
        // On null or empty input, a new empty list comes back, not the argument.
        if (characteristicSpecValues == null || characteristicSpecValues.isEmpty()) {
            return new ArrayList<>();
        }
        // Values are saved on their own, not through a CharacteristicSpec list, so each value must
        // carry its charSpecId for CHA_SPEC_ID to be written.
        return characteristicSpecValueRepository.saveAll(characteristicSpecValues);
    }
}
