package com.ai.bss.characteristic.spec.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

/**
 * Characteristics (rb_cha_spec).
 */
public interface CharacteristicSpecRepository extends JpaRepository<CharacteristicSpec, Long> {
}
