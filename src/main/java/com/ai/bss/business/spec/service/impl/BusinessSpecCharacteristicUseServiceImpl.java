/*
 * Reads uses with queries that join from the owning spec, and changes them only by editing the
 * owning BusinessSpec's list and saving the spec, because the use entity has no SPEC_ID mapping of
 * its own. Saving relies on the caller setting the transient businessSpec field on the use.
 * Deleting finds the owners by use id, so that field does not have to be set for a delete.
 */
package com.ai.bss.business.spec.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.business.spec.model.BusinessSpec;
import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;
import com.ai.bss.business.spec.repository.BusinessSpecCharacteristicUseRepository;
import com.ai.bss.business.spec.repository.BusinessSpecRepository;
import com.ai.bss.business.spec.service.BusinessSpecCharacteristicUseService;

/**
 * Characteristic uses are written through the owning spec's list (cascade and orphan removal).
 */
@Service
public class BusinessSpecCharacteristicUseServiceImpl implements BusinessSpecCharacteristicUseService {

    @Autowired
    BusinessSpecCharacteristicUseRepository businessSpecCharacteristicUseRepository;

    @Autowired
    BusinessSpecRepository businessSpecRepository;

    @Override
    public List<BusinessSpecCharacteristicUse> findBusinessSpecCharacteristicUses(Long specId) {
        // A null id returns an empty list without a query, which keeps the promise of never
        // returning null.
        if (specId == null) {
            return new ArrayList<>();
        }
        return businessSpecCharacteristicUseRepository.findBySpecId(specId);
    }

    @Override
    public List<BusinessSpecCharacteristicUse> findBusinessSpecCharacteristicUse(Long specId, Long charSpecId) {
        if (specId == null || charSpecId == null) {
            return new ArrayList<>();
        }
        return businessSpecCharacteristicUseRepository.findBySpecIdAndCharSpecId(specId, charSpecId);
    }

    /**
     * Adds the use to the list of the spec it names and saves that spec.
     */
    @Override
    @Transactional
    public void saveBusinessSpecCharacteristicUse(BusinessSpecCharacteristicUse businessSpecCharacteristicUse) {
        // businessSpec is transient and never loaded, so only the caller can set it; if it is
        // null, the next line throws a NullPointerException.
        BusinessSpec businessSpec = businessSpecCharacteristicUse.getBusinessSpec();
        // Adding the use to the list is what writes SPEC_ID: the one-to-many join column is filled
        // from the owner when the spec is flushed.
        businessSpec.getBusinessSpecCharacteristicUses().add(businessSpecCharacteristicUse);
        // Cascade ALL carries this save to the new use, so the use needs no save of its own.
        businessSpecRepository.save(businessSpec);
    }

    /**
     * Removes each use from its owning spec's list; orphan removal deletes the row.
     */
    @Override
    @Transactional
    public void deleteBusinessSpecCharacteristicUse(List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses) {
        // A null list does nothing; an empty list runs the loop zero times.
        if (businessSpecCharacteristicUses == null) {
            return;
        }
        for (BusinessSpecCharacteristicUse use : businessSpecCharacteristicUses) {
            // A null entry, or one that has never been saved and so has no id, has no row to
            // delete and is skipped.
            Long useId = use == null ? null : use.getSpecCharUseId();
            if (useId == null) {
                continue;
            }
            // Owners are found by use id through the join; a use that no spec owns finds no owner
            // and is left in place.
            for (BusinessSpec owner : businessSpecRepository.findOwnersOfCharacteristicUse(useId)) {
                // The use is matched by id, not by instance, because the object passed in is
                // usually not the one in the owner's loaded list; once removed from the list, it
                // is an orphan.
                owner.getBusinessSpecCharacteristicUses().removeIf(u -> useId.equals(u.getSpecCharUseId()));
                // Saving the owner lets orphanRemoval delete the removed row when the change is
                // flushed.
                businessSpecRepository.save(owner);
            }
        }
    }
}
