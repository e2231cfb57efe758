/*
 * Loads and saves BusinessSpec rows through BusinessSpecRepository. Because the entity uses joined
 * inheritance, a spec stored as a subclass row is loaded as that subclass.
 */
package com.ai.bss.business.spec.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.business.spec.model.BusinessSpec;
import com.ai.bss.business.spec.repository.BusinessSpecRepository;
import com.ai.bss.business.spec.service.BusinessSpecService;

/**
 * Business spec service over BusinessSpecRepository.
 */
@Service
public class BusinessSpecServiceImpl implements BusinessSpecService {

    @Autowired
    BusinessSpecRepository businessSpecRepository;

    /**
     * Returns the loaded subclass instance (ResourceSpec or TerminalMessageSpec), or null.
     */
    @Override
    public BusinessSpec acquireBusinessSpec(Long specId) {
        // A null id returns null before findById is called, because findById rejects a null id.
        if (specId == null) {
            return null;
        }
        return businessSpecRepository.findById(specId).orElse(null);
    }

    @Override
    @Transactional
    public BusinessSpec saveBusinessSpec(BusinessSpec businessSpec) {
        // Saving cascades to the characteristic-use list, so uses added to it are inserted and
        // uses dropped from it are deleted.
        return businessSpecRepository.save(businessSpec);
    }
}
