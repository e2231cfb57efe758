/*
 * Reads a spec's characteristic links, and adds or removes single links.
 */
package com.ai.bss.business.spec.service;

import java.util.List;

import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;

/**
 * Links between business specs and their characteristics; never returns null lists.
 */
public interface BusinessSpecCharacteristicUseService {

    List<BusinessSpecCharacteristicUse> findBusinessSpecCharacteristicUses(Long specId);

    /**
     * The uses of one spec that point at one characteristic.
     */
    List<BusinessSpecCharacteristicUse> findBusinessSpecCharacteristicUse(Long specId, Long charSpecId);

    /**
     * The use must name its owning spec in businessSpec, because the link is written through that
     * spec.
     */
    void saveBusinessSpecCharacteristicUse(BusinessSpecCharacteristicUse businessSpecCharacteristicUse);

    /**
     * Uses are matched by their ids; entries without an id are skipped.
     */
    void deleteBusinessSpecCharacteristicUse(List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses);
}
