/*
 * Declares product template and resource category operations. Templates are saved from a DTO,
 * updated as an entity, and listed either paged through a spec DTO or by category. Categories can
 * be name-checked, saved as an entity, added or updated from a DTO, found by id, deleted and
 * listed paged. The two findAll category methods take a CategoryListDto and return nothing. The
 * import template for an object model is written to an HttpServletResponse.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.CategoryListDto;
import com.ai.bss.resource.spec.dto.ResourceCategoryDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceCategory;
import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface ResourceSpecTemplateService {

    ResourceSpec saveResourceSpecTemplate(ResourceSpecDto resourceSpecDto);

    ResourceSpec updateResourceSpecTemplate(ResourceSpec resourceSpec);

    void checkResourceCategoryName(ResourceCategoryDto resourceCategoryDto);

    ResourceCategory saveResourceCategory(ResourceCategory resourceCategory);

    ResourceCategory addResourceCategory(ResourceCategoryDto resourceCategoryDto);

    ResourceCategory updateResourceCategory(ResourceCategoryDto resourceCategoryDto);

    ResourceCategory findCategoryById(Long id);

    void deleteCategory(ResourceCategoryDto resourceCategoryDto);

    List<ResourceCategory> findResourceSpecCategorys(ResourceCategoryDto resourceCategoryDto, PageInfo pageInfo);

    List<ResourceSpec> findProduceTemplatesList(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);

    List<ResourceSpec> findProduceTemplates(ResourceCategoryDto resourceCategoryDto);

    void findAllCategoryList(CategoryListDto categoryListDto);

    void findAllCategoryAndTemplateList(CategoryListDto categoryListDto);

    void downloadImportObjectModelTemplate(Long objectModelId , HttpServletResponse response);
}
