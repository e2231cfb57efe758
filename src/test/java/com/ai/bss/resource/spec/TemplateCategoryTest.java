/*
 * Exercises template and category handling, partly through the HTTP endpoints by way of the base
 * class's post helper and partly by calling the two injected services directly. The test database
 * keeps its rows between runs, so every name gets a random suffix. Each list check filters by such
 * a name or by a freshly created category, so the counts it expects come only from rows made in
 * the same test. Endpoint failures are checked as error results carrying the Chinese message, and
 * direct service calls are checked by catching the BaseException they throw.
 */
package com.ai.bss.resource.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.CategoryListDto;
import com.ai.bss.resource.spec.dto.FunctionDefinitionParentDto;
import com.ai.bss.resource.spec.dto.ResourceCategoryDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceCategory;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecTemplateService;
import com.alibaba.fastjson.JSONObject;

/** Templates and categories. */
public class TemplateCategoryTest extends ServiceTestBase {

    @Autowired
    private ResourceSpecTemplateService templateService;

    @Autowired
    private ResourceSpecModelService modelService;

    @Test
    public void saveTemplateAnswersItAndRefusesDuplicateOrMissingName() {
        String name = unique("tpl-");
        JSONObject body = new JSONObject();
        body.put("specName", name);
        body.put("categoryId", 1);
        body.put("iconUrl", "http://icons/t.png");
        body.put("description", "a template");
        JSONObject saved = post("saveResourceSpecTemplate", body);
        assertTrue(saved.getBooleanValue("success"));
        Long specId = saved.getJSONObject("data").getLong("specId");
        assertNotNull(specId);

        // findTemplate insists on exactly one match, so this also proves that the unique name and
        // category 1 single out the new row.
        ResourceSpec read = findTemplate(name, 1L);
        assertEquals(specId, read.getSpecId());
        assertEquals("1", read.getIsTemplate());
        assertEquals("http://icons/t.png", read.getIconUrl());
        assertEquals("a template", read.getDescription());
        // A product can be saved from the new template, showing that the answered specId works as
        // a templateId.
        assertNotNull(newProduct(specId, unique("tplprod-")));

        // Re-posting the same body repeats the name, and the endpoint answers with the
        // product-name duplicate message rather than a template-specific one.
        assertError("产品名称已存在", post("saveResourceSpecTemplate", body));
        body.remove("specName");
        // With specName removed, the missing-name message comes back instead, so the name check
        // runs on this body before any duplicate lookup can match.
        assertError("模板名称不能为空", post("saveResourceSpecTemplate", body));
    }

    @Test
    public void updateTemplateChangesWhatIsGivenAndRefusesUnknownId() {
        Long specId = newTemplate(unique("tpl-"));
        String newName = unique("tplnew-");
        JSONObject body = new JSONObject();
        body.put("specId", specId);
        body.put("specName", newName);
        JSONObject updated = post("updateResourceSpecTemplate", body);
        assertTrue(updated.getBooleanValue("success"));
        assertEquals(newName, updated.getJSONObject("data").getString("specName"));

        // A null category leaves only the new, unique name as the filter.
        ResourceSpec read = findTemplate(newName, null);
        assertEquals(specId, read.getSpecId());
        // Neither the category nor the icon was in the update body, yet both keep what newTemplate
        // set: category 1, and an icon URL built from the original "tpl-" name.
        assertEquals(Long.valueOf(1), read.getCategoryId());
        assertTrue(read.getIconUrl().startsWith("http://icons/tpl-"));

        // The test expects -1 to match no saved template.
        body.put("specId", -1);
        assertError("产品模板不存在", post("updateResourceSpecTemplate", body));
    }

    @Test
    public void categoriesAreAddedCheckedUpdatedFoundPagedAndDeleted() {
        String name = unique("cat-");
        ResourceCategory added = templateService.addResourceCategory(category(null, name, 1L));
        assertNotNull(added.getCategoryId());
        try {
            templateService.checkResourceCategoryName(category(null, name, null));
            fail("duplicate category name accepted");
        } catch (BaseException e) {
            assertEquals("类目名称已存在", e.getMessage());
        }

        String renamed = unique("catren-");
        // The test reads the row back next, because the answer of updateResourceCategory is not
        // checked.
        templateService.updateResourceCategory(category(added.getCategoryId(), renamed, 1L));
        ResourceCategory found = templateService.findCategoryById(added.getCategoryId());
        assertEquals(renamed, found.getCategoryName());
        assertEquals(Long.valueOf(1), found.getUpCategoryId());

        ResourceCategory other = new ResourceCategory();
        other.setCategoryName(renamed + "-b");
        other.setUpCategoryId(1L);
        assertNotNull(templateService.saveResourceCategory(other).getCategoryId());

        // Page zero with a page size of one; the query writes the matching total back into this
        // PageInfo.
        PageInfo page = new PageInfo(0, 1);
        List<ResourceCategory> paged = templateService.findResourceSpecCategorys(category(null, renamed, null), page);
        // Two categories contain the renamed name, the renamed one and the "-b" one, but the page
        // of size one holds just one of them.
        assertEquals(Long.valueOf(2), page.getTotalNumber());
        assertEquals(1, paged.size());

        // Only the id is given for the delete, and afterwards the lookup by id answers null rather
        // than throwing.
        templateService.deleteCategory(category(other.getCategoryId(), null, null));
        assertNull(templateService.findCategoryById(other.getCategoryId()));
    }

    @Test
    public void templateListsFilterByNameAndCategoryAndFillTheDto() {
        // A new category with no parent, so only this test's templates can fall in it.
        ResourceCategory cat = templateService.addResourceCategory(category(null, unique("cat-"), null));
        String prefix = unique("tpllist-");
        Long first = saveTemplateIn(prefix + "a", cat.getCategoryId());
        Long second = saveTemplateIn(prefix + "b", cat.getCategoryId());

        ResourceSpecDto byName = new ResourceSpecDto();
        // The bare prefix is the filter; the test expects it to match both the "a" and the "b"
        // template, so the name match is not exact.
        byName.setSpecName(prefix);
        PageInfo page = new PageInfo(0, 1);
        List<ResourceSpec> paged = templateService.findProduceTemplatesList(byName, page);
        assertEquals(Long.valueOf(2), page.getTotalNumber());
        assertEquals(1, paged.size());
        assertTrue(paged.get(0).getSpecName().startsWith(prefix));
        ResourceSpecDto byCategory = new ResourceSpecDto();
        byCategory.setCategoryId(cat.getCategoryId());
        // A page size of 10 lets both templates of the category come back on page zero.
        assertEquals(2, templateService.findProduceTemplatesList(byCategory, new PageInfo(0, 10)).size());

        List<Long> inCategory = ids(templateService.findProduceTemplates(category(cat.getCategoryId(), null, null)));
        assertEquals(2, inCategory.size());
        assertTrue(inCategory.contains(first) && inCategory.contains(second));

        CategoryListDto categories = new CategoryListDto();
        // findAllCategoryList fills the dto passed to it rather than answering a list.
        templateService.findAllCategoryList(categories);
        assertTrue(categories.getCategoryList().stream().anyMatch(c -> c.getCategoryId().equals(cat.getCategoryId())));
        CategoryListDto both = new CategoryListDto();
        templateService.findAllCategoryAndTemplateList(both);
        assertTrue(both.getCategoryList().stream().anyMatch(c -> c.getCategoryId().equals(cat.getCategoryId())));
        assertTrue(ids(both.getTemplateList()).contains(first));
    }

    @Test
    public void downloadedModelTemplateIsImportedAsItIs() throws Exception {
        String name = unique("tpldl-");
        Long specId = newTemplate(name);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The JSON file is written into the mock response, and its body is fed unchanged to
        // importObjectModel.
        templateService.downloadImportObjectModelTemplate(specId, response);
        assertTrue(response.getContentType().startsWith("application/json"));
        assertTrue(response.getHeader("Content-Disposition").startsWith("attachment"));

        FunctionDefinitionParentDto model = modelService.importObjectModel(response.getContentAsString());
        // The imported model's product name matches the template name, so the round trip keeps it.
        assertEquals(name, model.getProductName());
    }

    /**
     * Posts only a name and a category, unlike newTemplate, which fixes category 1 and adds an
     * icon.
     */
    private Long saveTemplateIn(String name, Long categoryId) {
        JSONObject body = new JSONObject();
        body.put("specName", name);
        body.put("categoryId", categoryId);
        return post("saveResourceSpecTemplate", body).getJSONObject("data").getLong("specId");
    }

    /**
     * A null PageInfo asks for the list without paging; exactly one match is required.
     */
    private ResourceSpec findTemplate(String name, Long categoryId) {
        ResourceSpecDto dto = new ResourceSpecDto();
        dto.setSpecName(name);
        dto.setCategoryId(categoryId);
        List<ResourceSpec> found = templateService.findProduceTemplatesList(dto, null);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Fields passed as null stay unset on the dto, so each call fills in only what that service
     * method reads.
     */
    private static ResourceCategoryDto category(Long id, String name, Long upId) {
        ResourceCategoryDto dto = new ResourceCategoryDto();
        dto.setCategoryId(id);
        dto.setCategoryName(name);
        dto.setUpCategoryId(upId);
        return dto;
    }

    private static List<Long> ids(List<ResourceSpec> specs) {
        return specs.stream().map(ResourceSpec::getSpecId).collect(Collectors.toList());
    }
}
