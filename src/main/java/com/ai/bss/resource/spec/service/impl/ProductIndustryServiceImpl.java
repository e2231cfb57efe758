/*
 * Spring service bean for product industries that holds an injected ResourceSpecRepository and
 * defines no methods of its own.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ProductIndustryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductIndustryServiceImpl implements ProductIndustryService {

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

}
