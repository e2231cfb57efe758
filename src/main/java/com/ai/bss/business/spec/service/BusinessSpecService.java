package com.ai.bss.business.spec.service;

import com.ai.bss.business.spec.model.BusinessSpec;

/**
 * Loads and saves business specs of any subclass.
 */
public interface BusinessSpecService {

    BusinessSpec acquireBusinessSpec(Long specId);

    BusinessSpec saveBusinessSpec(BusinessSpec businessSpec);
}
