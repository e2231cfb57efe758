/*
 * Manages product templates and the category list over two repositories: templates are
 * ResourceSpec rows whose isTemplate is IS_TEMPLATE, and categories are ResourceCategory rows.
 * Writes validate first and throw BaseException before touching the database; the update methods
 * load the stored row, copy in the supplied values and save that row. List methods build JPA
 * Specifications and return every match when pageInfo is null, or else one page, writing the total
 * count back into the caller's PageInfo.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.CategoryListDto;
import com.ai.bss.resource.spec.dto.ResourceCategoryDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceCategory;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceCategoryRepository;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecTemplateService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 产品模板与产品类目
 *
 */
@Service
public class ResourceSpecTemplateServiceImpl implements ResourceSpecTemplateService {

    /** 模板标识 */
    private static final String IS_TEMPLATE = "1";

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    @Autowired
    ResourceCategoryRepository resourceCategoryRepository;

    /**
     * 新增产品模板：名称必填且唯一，保存为模板（isTemplate "1"），产品状态 "0"
     * @param resourceSpecDto
     * @return
     */
    @Override
    public ResourceSpec saveResourceSpecTemplate(ResourceSpecDto resourceSpecDto) {
        if (resourceSpecDto == null) {
            throw new BaseException("参数不得为空!");
        }
        // Rejects null, "" and blank names: "  " passes the first isEmpty but is "" after trim.
        // The steps below rely on getSpecName() being non-null.
        if (StringUtils.isEmpty(resourceSpecDto.getSpecName()) || StringUtils.isEmpty(resourceSpecDto.getSpecName().trim())) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("模板名称"));
        }
        String specName = resourceSpecDto.getSpecName().trim();
        // findBySpecName does not filter on isTemplate, so a new template also cannot take the
        // name of an existing product; the match is exact on the trimmed name.
        List<ResourceSpec> resourceSpecs = resourceSpecRepository.findBySpecName(specName);
        if (resourceSpecs != null && !resourceSpecs.isEmpty()) {
            throw new BaseException("产品名称已存在");
        }

        // A fresh entity with no specId, so save inserts a row; only name, category, icon and
        // description come from the DTO, and every other DTO field is ignored.
        ResourceSpec resourceSpec = new ResourceSpec();
        resourceSpec.setSpecName(specName);
        resourceSpec.setCategoryId(resourceSpecDto.getCategoryId());
        resourceSpec.setIconUrl(resourceSpecDto.getIconUrl());
        resourceSpec.setDescription(resourceSpecDto.getDescription());
        resourceSpec.setIsTemplate(IS_TEMPLATE);
        resourceSpec.setProductStatus("0");
        return resourceSpecRepository.save(resourceSpec);
    }

    /**
     * 更新产品模板：只更新传入的名称、类目、图标和描述，其余保持不变
     * @param resourceSpec
     * @return
     */
    @Override
    public ResourceSpec updateResourceSpecTemplate(ResourceSpec resourceSpec) {
        if (resourceSpec == null || resourceSpec.getSpecId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("模板ID"));
        }
        // findResourceSpecBySpecId answers null for an unknown id, and a spec that is not a
        // template fails the same check, so this method never edits products.
        ResourceSpec oldResourceSpec = resourceSpecRepository.findResourceSpecBySpecId(resourceSpec.getSpecId());
        if (oldResourceSpec == null || !IS_TEMPLATE.equals(oldResourceSpec.getIsTemplate())) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("产品模板"));
        }

        //名称唯一
        if (!StringUtils.isEmpty(resourceSpec.getSpecName()) && !StringUtils.isEmpty(resourceSpec.getSpecName().trim())) {
            String specName = resourceSpec.getSpecName().trim();
            // The SpecIdNot form leaves out this template, so saving spec 5 again under its
            // current name finds no conflict, while a name held by spec 9 does.
            List<ResourceSpec> resourceSpecs = resourceSpecRepository.findBySpecNameAndSpecIdNot(specName, resourceSpec.getSpecId());
            if (resourceSpecs != null && !resourceSpecs.isEmpty()) {
                throw new BaseException("产品名称已存在");
            }
            oldResourceSpec.setSpecName(specName);
        }
        // Null means not supplied, so these three fields cannot be cleared here; an empty string
        // for icon or description is still written.
        if (resourceSpec.getCategoryId() != null) {
            oldResourceSpec.setCategoryId(resourceSpec.getCategoryId());
        }
        if (resourceSpec.getIconUrl() != null) {
            oldResourceSpec.setIconUrl(resourceSpec.getIconUrl());
        }
        if (resourceSpec.getDescription() != null) {
            oldResourceSpec.setDescription(resourceSpec.getDescription());
        }
        // Stamped on every update, even when no field changed.
        oldResourceSpec.setDoneDate(new Date());
        return resourceSpecRepository.save(oldResourceSpec);
    }

    /**
     * 校验类目名称：名称必填，且不能与其他类目重名
     * @param resourceCategoryDto
     */
    @Override
    public void checkResourceCategoryName(ResourceCategoryDto resourceCategoryDto) {
        if (resourceCategoryDto == null || StringUtils.isEmpty(resourceCategoryDto.getCategoryName())
                || StringUtils.isEmpty(resourceCategoryDto.getCategoryName().trim())) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("类目名称"));
        }
        // Looks up the trimmed name, which matches how addResourceCategory and
        // updateResourceCategory store names.
        List<ResourceCategory> resourceCategories = resourceCategoryRepository
                .findByCategoryName(resourceCategoryDto.getCategoryName().trim());
        if (resourceCategories != null) {
            for (ResourceCategory resourceCategory : resourceCategories) {
                // A same-name row passes only if it is the category being checked: updating
                // category 7 to its own name passes, but if category 8 holds that name the check
                // throws. On add the DTO id is null and Long.equals(null) is false, so any match
                // throws.
                if (!resourceCategory.getCategoryId().equals(resourceCategoryDto.getCategoryId())) {
                    throw new BaseException(ExceptionMsgConsts.duplicateParam("类目名称"));
                }
            }
        }
    }

    /**
     * Saves the entity as given, without the name checks that addResourceCategory and
     * updateResourceCategory run.
     */
    @Override
    public ResourceCategory saveResourceCategory(ResourceCategory resourceCategory) {
        return resourceCategoryRepository.save(resourceCategory);
    }

    /**
     * 新增类目
     * @param resourceCategoryDto
     * @return
     */
    @Override
    public ResourceCategory addResourceCategory(ResourceCategoryDto resourceCategoryDto) {
        checkResourceCategoryName(resourceCategoryDto);
        ResourceCategory resourceCategory = new ResourceCategory();
        resourceCategory.setCategoryName(resourceCategoryDto.getCategoryName().trim());
        resourceCategory.setUpCategoryId(resourceCategoryDto.getUpCategoryId());
        // The entity's @PrePersist hook sets createDate during this insert.
        return resourceCategoryRepository.save(resourceCategory);
    }

    /**
     * 更新类目的名称和上级类目
     * @param resourceCategoryDto
     * @return
     */
    @Override
    public ResourceCategory updateResourceCategory(ResourceCategoryDto resourceCategoryDto) {
        if (resourceCategoryDto == null || resourceCategoryDto.getCategoryId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("类目ID"));
        }
        // Runs before the load, so a duplicate name is reported even when the id does not exist.
        checkResourceCategoryName(resourceCategoryDto);
        ResourceCategory resourceCategory = findCategoryById(resourceCategoryDto.getCategoryId());
        if (resourceCategory == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("类目"));
        }
        // Both fields are overwritten, unlike in the template update, so a null upCategoryId in
        // the DTO clears the parent link.
        resourceCategory.setCategoryName(resourceCategoryDto.getCategoryName().trim());
        resourceCategory.setUpCategoryId(resourceCategoryDto.getUpCategoryId());
        return resourceCategoryRepository.save(resourceCategory);
    }

    @Override
    public ResourceCategory findCategoryById(Long id) {
        // Returns null for a null id, because Spring Data's findById rejects a null id with an
        // exception.
        if (id == null) {
            return null;
        }
        return resourceCategoryRepository.findById(id).orElse(null);
    }

    @Override
    public void deleteCategory(ResourceCategoryDto resourceCategoryDto) {
        if (resourceCategoryDto == null || resourceCategoryDto.getCategoryId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("类目ID"));
        }
        // Removes the category row alone; templates whose categoryId points at it and categories
        // whose upCategoryId points at it are left as they are.
        resourceCategoryRepository.deleteById(resourceCategoryDto.getCategoryId());
    }

    /**
     * 分页查询类目：按名称模糊匹配、按上级类目过滤
     * @param resourceCategoryDto
     * @param pageInfo
     * @return
     */
    @Override
    public List<ResourceCategory> findResourceSpecCategorys(ResourceCategoryDto resourceCategoryDto, PageInfo pageInfo) {
        Specification<ResourceCategory> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> list = new ArrayList<>();
            // The emptiness test is on the untrimmed name, so a name of spaces trims to "" and
            // yields "%%", which matches every category.
            if (resourceCategoryDto != null && !StringUtils.isEmpty(resourceCategoryDto.getCategoryName())) {
                // Any % or _ the user types also acts as a wildcard in this LIKE pattern.
                list.add(criteriaBuilder.like(root.get("categoryName"), "%" + resourceCategoryDto.getCategoryName().trim() + "%"));
            }
            if (resourceCategoryDto != null && resourceCategoryDto.getUpCategoryId() != null) {
                list.add(criteriaBuilder.equal(root.get("upCategoryId"), resourceCategoryDto.getUpCategoryId()));
            }
            // With no predicates, and() of an empty array is an always-true conjunction, so every
            // category is returned.
            return criteriaBuilder.and(list.toArray(new Predicate[list.size()]));
        };
        if (pageInfo == null) {
            return resourceCategoryRepository.findAll(specification);
        }
        // PageRequest.of counts pages from zero and throws for a negative page or a size below
        // one, so PageInfo must already hold values in that form.
        Page<ResourceCategory> page = resourceCategoryRepository.findAll(specification,
                PageRequest.of(pageInfo.getPageNumber(), pageInfo.getPageSize()));
        // This is the total across all pages; the returned list holds only the requested page.
        pageInfo.setTotalNumber(page.getTotalElements());
        return page.getContent();
    }

    /**
     * 分页查询模板：按名称模糊匹配、按类目过滤，按创建时间倒序
     * @param resourceSpecDto
     * @param pageInfo
     * @return
     */
    @Override
    public List<ResourceSpec> findProduceTemplatesList(ResourceSpecDto resourceSpecDto, PageInfo pageInfo) {
        // A null DTO drops the name and category filters, but the template condition still
        // applies.
        Specification<ResourceSpec> specification = resourceSpecDto == null ? getTemplateSpecification(null, null)
                : getTemplateSpecification(resourceSpecDto.getSpecName(), resourceSpecDto.getCategoryId());
        // createDate is not declared in ResourceSpec itself, and the property name is only
        // resolved when the query runs, so a rename breaks this sort only at that point.
        Sort sort = Sort.by(Sort.Direction.DESC, "createDate");
        if (pageInfo == null) {
            return resourceSpecRepository.findAll(specification, sort);
        }
        Page<ResourceSpec> page = resourceSpecRepository.findAll(specification,
                PageRequest.of(pageInfo.getPageNumber(), pageInfo.getPageSize(), sort));
        pageInfo.setTotalNumber(page.getTotalElements());
        return page.getContent();
    }

    /**
     * 查询类目下的模板
     * @param resourceCategoryDto
     * @return
     */
    @Override
    public List<ResourceSpec> findProduceTemplates(ResourceCategoryDto resourceCategoryDto) {
        if (resourceCategoryDto == null || resourceCategoryDto.getCategoryId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("类目ID"));
        }
        // Unsorted and unpaged, so the templates come back in whatever order the database returns.
        return resourceSpecRepository.findAll(getTemplateSpecification(null, resourceCategoryDto.getCategoryId()));
    }

    @Override
    public void findAllCategoryList(CategoryListDto categoryListDto) {
        // Fills the caller's DTO in place instead of returning a value, so categoryListDto must
        // not be null.
        categoryListDto.setCategoryList(resourceCategoryRepository.findAll());
    }

    @Override
    public void findAllCategoryAndTemplateList(CategoryListDto categoryListDto) {
        categoryListDto.setCategoryList(resourceCategoryRepository.findAll());
        categoryListDto.setTemplateList(resourceSpecRepository.findAll(getTemplateSpecification(null, null)));
    }

    /**
     * 下载物模型导入模板：内容为 importObjectModel 可直接导入的 JSON（specId 及空的属性、指令、事件列表）
     * @param objectModelId 产品ID
     * @param response
     */
    @Override
    public void downloadImportObjectModelTemplate(Long objectModelId, HttpServletResponse response) {
        if (objectModelId == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
        }
        // The true argument makes fastjson keep insertion order, so the file lists specId,
        // propertyList, commandList and eventList in that order.
        JSONObject modelJson = new JSONObject(true);
        modelJson.put("specId", objectModelId);
        modelJson.put("propertyList", new JSONArray());
        modelJson.put("commandList", new JSONArray());
        modelJson.put("eventList", new JSONArray());
        // Encoding before writing lets Content-Length carry the byte count, which is what that
        // header needs, rather than the character count.
        byte[] bytes = modelJson.toJSONString().getBytes(StandardCharsets.UTF_8);

        // Headers are set before the body is written, because once the response is committed,
        // further header changes are ignored.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        // attachment asks the browser to save the body as objectModel.json instead of showing it.
        response.setHeader("Content-Disposition", "attachment;filename=\"objectModel.json\"");
        response.setContentLength(bytes.length);
        try {
            OutputStream outputStream = response.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            throw new BaseException("下载物模型模板失败：" + e.getMessage());
        }
    }

    /**
     * 模板查询条件：isTemplate "1"，名称模糊匹配、类目相等（传入时）
     * @param specName
     * @param categoryId
     * @return
     */
    private Specification<ResourceSpec> getTemplateSpecification(String specName, Long categoryId) {
        // The lambda captures specName and categoryId, so each returned Specification filters on
        // the arguments of the call that built it.
        return (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> list = new ArrayList<>();
            // This predicate is always added, so products never appear in any list built here,
            // even when both filters are null.
            list.add(criteriaBuilder.equal(root.get("isTemplate"), IS_TEMPLATE));
            if (!StringUtils.isEmpty(specName)) {
                list.add(criteriaBuilder.like(root.get("specName"), "%" + specName.trim() + "%"));
            }
            if (categoryId != null) {
                list.add(criteriaBuilder.equal(root.get("categoryId"), categoryId));
            }
            return criteriaBuilder.and(list.toArray(new Predicate[list.size()]));
        };
    }
}
