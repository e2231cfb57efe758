/*
 * Finds the relations going out of one characteristic.
 */
package com.ai.bss.characteristic.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;

/**
 * Relations between characteristics (rb_cha_spec_rel).
 */
public interface CharacteristicSpecRelationRepository extends JpaRepository<CharacteristicSpecRelation, Long> {

    /**
     * Derived query on CHA_SPEC_ID; it gives an empty list when the characteristic has no
     * relations.
     */
    List<CharacteristicSpecRelation> findByCharSpecId(Long charSpecId);
}
