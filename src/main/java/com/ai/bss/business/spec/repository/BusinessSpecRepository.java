package com.ai.bss.business.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.ai.bss.business.spec.model.BusinessSpec;

/**
 * Business specs (cb_spec); loads return the real subclass (product or message spec).
 */
public interface BusinessSpecRepository extends JpaRepository<BusinessSpec, Long> {

    @Query("select s from BusinessSpec s join s.businessSpecCharacteristicUses u where u.specCharUseId = ?1")
    List<BusinessSpec> findOwnersOfCharacteristicUse(Long specCharUseId);
}
