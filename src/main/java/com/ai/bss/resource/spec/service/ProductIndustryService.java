/*
 * Declares no operations, so any implementation satisfies it as it stands.
 */
package com.ai.bss.resource.spec.service;

public interface ProductIndustryService {

}
