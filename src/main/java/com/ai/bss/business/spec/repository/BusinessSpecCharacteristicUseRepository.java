/*
 * Reads characteristic uses by starting from the owning BusinessSpec and joining its use list,
 * because only that list knows SPEC_ID.
 */
package com.ai.bss.business.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;

/**
 * Characteristic uses (cb_spec_cha_use), read through their owning spec since SPEC_ID is not mapped on the use.
 */
public interface BusinessSpecCharacteristicUseRepository extends JpaRepository<BusinessSpecCharacteristicUse, Long> {

    /**
     * Because the query starts from the spec, an unknown spec id or a spec with no uses gives an
     * empty list.
     */
    @Query("select u from BusinessSpec s join s.businessSpecCharacteristicUses u where s.specId = ?1")
    List<BusinessSpecCharacteristicUse> findBySpecId(Long specId);

    /**
     * A list, because nothing in the mapping stops one spec from linking the same characteristic
     * twice.
     */
    @Query("select u from BusinessSpec s join s.businessSpecCharacteristicUses u where s.specId = ?1 and u.charSpecId = ?2")
    List<BusinessSpecCharacteristicUse> findBySpecIdAndCharSpecId(Long specId, Long charSpecId);
}
