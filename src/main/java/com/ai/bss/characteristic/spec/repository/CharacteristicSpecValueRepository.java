/*
 * Reads characteristic values, either all values of a characteristic or those with one code.
 */
package com.ai.bss.characteristic.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

/**
 * Characteristic values (rb_cha_spec_val), also used as code dictionaries.
 */
public interface CharacteristicSpecValueRepository extends JpaRepository<CharacteristicSpecValue, Long> {

    /**
     * All values of one characteristic, read directly rather than through the characteristic's
     * list.
     */
    List<CharacteristicSpecValue> findByCharSpecId(Long charSpecId);

    /**
     * A list, because several values under one characteristic may share a code.
     */
    List<CharacteristicSpecValue> findByCharSpecIdAndCode(Long charSpecId, String code);
}
