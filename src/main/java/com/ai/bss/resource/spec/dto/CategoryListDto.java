package com.ai.bss.resource.spec.dto;

import com.ai.bss.resource.spec.model.ResourceCategory;
import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;

import lombok.Data;

/**
 * The product categories and the product templates, filled in by the template service.
 */
@Data
public class CategoryListDto {

    private List<ResourceCategory> categoryList;

    private List<ResourceSpec> templateList;
}
