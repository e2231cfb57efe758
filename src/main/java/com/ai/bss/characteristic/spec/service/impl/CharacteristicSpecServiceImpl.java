package com.ai.bss.characteristic.spec.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;

/**
 * Characteristic service over CharacteristicSpecRepository.
 */
@Service
public class CharacteristicSpecServiceImpl implements CharacteristicSpecService {

    @Autowired
    CharacteristicSpecRepository characteristicSpecRepository;

    @Override
    public CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId) {
        return acquireCharacteristicSpec(charSpecId);
    }

    /**
     * The characteristic with this id, and of this type when a type is given; otherwise null.
     */
    @Override
    public CharacteristicSpec findCharacteristicSpecByCharSpecId(Long charSpecId, String charSpecType) {
        CharacteristicSpec characteristicSpec = acquireCharacteristicSpec(charSpecId);
        if (characteristicSpec == null
                || (charSpecType != null && !charSpecType.equals(characteristicSpec.getCharSpecType()))) {
            return null;
        }
        return characteristicSpec;
    }

    /**
     * A new characteristic (null id) is persisted as the given instance, so its id is set on the argument.
     */
    @Override
    @Transactional
    public CharacteristicSpec saveCharacteristicSpec(CharacteristicSpec characteristicSpec) {
        return characteristicSpecRepository.save(characteristicSpec);
    }

    /**
     * Deletes the characteristic and its values; an unknown or already deleted id is ignored.
     */
    @Override
    @Transactional
    public void deleteCharacteristicSpec(Long charSpecId) {
        if (charSpecId == null) {
            return;
        }
        characteristicSpecRepository.findById(charSpecId).ifPresent(characteristicSpecRepository::delete);
    }

    @Override
    public CharacteristicSpec acquireCharacteristicSpec(Long charSpecId) {
        if (charSpecId == null) {
            return null;
        }
        return characteristicSpecRepository.findById(charSpecId).orElse(null);
    }
}
