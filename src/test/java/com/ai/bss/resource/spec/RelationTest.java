/*
 * Tests product-to-product relations and digital entities, some through the HTTP endpoints via
 * post and rest, others through ResourceSpecRelationService directly, with stored rows checked
 * through the service or JdbcTemplate. Before each test a template and three products a, b and c
 * are created under a fresh prefix, so relation counts start from zero. modelRelationService is a
 * spy, so one test can make the model-relation save throw and then check that no part of the
 * digital entity was stored.
 */
package com.ai.bss.resource.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.service.ResourceSpecModelRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Product relations and digital entities. */
public class RelationTest extends ServiceTestBase {

    @Autowired
    private ResourceSpecRelationService relationService;

    @Autowired
    private ResourceSpecModelService modelService;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Calls go to the real bean unless stubbed; only the rollback test stubs it.
     */
    @SpyBean
    private ResourceSpecModelRelationService modelRelationService;

    private String prefix;
    private Long templateId;
    private Long a;
    private Long b;
    private Long c;

    /**
     * Runs before each test, so every test gets its own products with no relations.
     */
    @Before
    public void products() {
        prefix = unique("rel");
        templateId = newTemplate(prefix + "T");
        a = newProduct(templateId, prefix + "A");
        b = newProduct(templateId, prefix + "B");
        c = newProduct(templateId, prefix + "C");
    }

    /**
     * Request body for saveResourceSpecRelation; alias and coordinate come from seq, so seq 1
     * gives "alias1" and "1,0" as checked after the first save.
     */
    private JSONObject relation(Long specId, Long resSpecId, String relType, int seq) {
        JSONObject body = new JSONObject();
        body.put("specId", specId);
        body.put("resSpecId", resSpecId);
        body.put("relType", relType);
        body.put("seq", seq);
        body.put("alias", "alias" + seq);
        body.put("relativeCoordinate", seq + ",0");
        return body;
    }

    /**
     * Entity for the batch service calls; unlike the JSON body it has no alias or coordinate.
     */
    private ResourceSpecRelation rel(Long specId, Long resSpecId, String relType, int seq) {
        ResourceSpecRelation r = new ResourceSpecRelation();
        r.setSpecId(specId);
        r.setResSpecId(resSpecId);
        r.setRelType(relType);
        r.setSeq(seq);
        return r;
    }

    @Test
    public void savesRelationRejectsMissingIdsAndASecondType3() {
        JSONObject ok = post("saveResourceSpecRelation", relation(a, b, "3", 1));
        assertTrue(ok.getBooleanValue("success"));
        List<ResourceSpecRelation> saved = relationService.findBySpecIdAndResSpecId(a, b);
        assertEquals(1, saved.size());
        assertEquals("3", saved.get(0).getRelType());
        assertEquals("alias1", saved.get(0).getAlias());
        assertEquals("1,0", saved.get(0).getRelativeCoordinate());
        assertEquals(Integer.valueOf(1), saved.get(0).getSeq());
        assertNotNull(saved.get(0).getCreateDate());

        // A null resSpecId is rejected with the empty-parameter message.
        JSONObject missing = relation(a, null, "3", 2);
        assertEquals("参数不能为空！", post("saveResourceSpecRelation", missing).getString("message"));
        // A second type "3" relation to b is refused whether it comes from a again or from c, and
        // no row is added either time, so b can have only one type "3" link.
        assertError("该资产模型已经关联设备模型，不能重复关联", post("saveResourceSpecRelation", relation(a, b, "3", 2)));
        assertEquals(1, relationService.findBySpecIdAndResSpecId(a, b).size());
        assertEquals("该资产模型已经关联设备模型，不能重复关联", post("saveResourceSpecRelation", relation(c, b, "3", 3)).getString("message"));
        assertTrue(relationService.findBySpecIdAndResSpecId(c, b).isEmpty());
    }

    @Test
    public void removesAllRelationsOfAPairAndDeletesOneById() {
        // Two relation types between a and b plus one between a and c: removing the pair must drop
        // both a–b rows and leave a–c.
        post("saveResourceSpecRelation", relation(a, b, "1", 1));
        post("saveResourceSpecRelation", relation(a, b, "2", 2));
        post("saveResourceSpecRelation", relation(a, c, "1", 3));
        assertEquals(2, relationService.findBySpecIdAndResSpecId(a, b).size());

        JSONObject pair = new JSONObject();
        pair.put("specId", a);
        pair.put("resSpecId", b);
        assertTrue(post("removeResourceSpecRelation", pair).getBooleanValue("success"));
        assertTrue(relationService.findBySpecIdAndResSpecId(a, b).isEmpty());

        Long id = relationService.findBySpecIdAndResSpecId(a, c).get(0).getSpecRelId();
        JSONObject deleted = JSONObject.parseObject(
                rest.getForObject("/dmp/resourceSpec/deleteResourceSpecRelation?id=" + id, String.class));
        assertTrue(deleted.getBooleanValue("success"));
        assertNull(relationService.acquireResourceSpecRelation(id));

        // Deleting the same id a second time reports failure rather than succeeding silently.
        assertError("删除产品关联关系失败", JSONObject.parseObject(
                rest.getForObject("/dmp/resourceSpec/deleteResourceSpecRelation?id=" + id, String.class)));
    }

    @Test
    public void findsUnboundProductsOtherThanTheSpecOnTheFirstPage() {
        JSONObject params = new JSONObject();
        params.put("specId", a);
        params.put("specName", prefix);
        JSONObject body = new JSONObject();
        body.put("pageSize", 10);
        body.put("businessParams", params);

        JSONObject result = post("findUnbindResource", body);
        assertTrue(result.getBooleanValue("success"));
        assertEquals(2L, result.getLongValue("total"));
        Set<Long> ids = result.getJSONArray("data").stream()
                .map(o -> ((JSONObject) o).getLong("specId")).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList(b, c)), ids);
    }

    @Test
    public void findsBoundProductsOneRowPerRelation() {
        post("saveResourceSpecRelation", relation(a, b, "1", 1));
        post("saveResourceSpecRelation", relation(a, c, "1", 2));

        JSONArray rows = JSONObject.parseObject(rest.getForObject(
                "/dmp/resourceSpec/findBindResource?specId=" + a, String.class)).getJSONArray("data");
        assertEquals(2, rows.size());
        assertEquals(a, rows.getJSONObject(0).getLong("specId"));
        assertEquals(prefix + "A", rows.getJSONObject(0).getString("specName"));
        assertEquals(prefix + "B", rows.getJSONObject(0).getString("relSpecName"));
        assertEquals(b, rows.getJSONObject(0).getLong("specRelationId"));
        assertEquals(prefix + "C", rows.getJSONObject(1).getString("relSpecName"));

        // A non-numeric specId gives the failure message instead of an error page.
        JSONObject bad = JSONObject.parseObject(rest.getForObject("/dmp/resourceSpec/findBindResource?specId=abc", String.class));
        assertEquals("查询已绑定产品失败", bad.getString("message"));
    }

    @Test
    public void savesDigitalEntityWithRelationsModelAndTemplateCopies() {
        CharacteristicSpecDto cha = new CharacteristicSpecDto();
        cha.setSpecId(templateId);
        cha.setCharSpecName("temperature");
        cha.setCharSpecCode("temperature");
        cha.setValueType("02");
        Long templateChaId = modelService.saveBusinessSpecCharacteristicUse(cha).getCharSpecId();
        TerminalMessageSpecDto msg = new TerminalMessageSpecDto();
        msg.setResourceSpecId(templateId);
        msg.setSpecName("report");
        msg.setMessageCode("report");
        msg.setMessageTopic("report");
        msg.setMessageSpecType("MESSAGE_TYPE_UP_INFO");
        modelService.saveTerminalMessageSpec(msg);

        String name = prefix + "D";
        JSONObject body = digitalEntity(name);
        assertTrue(post("saveDigitalEntity", body).getBooleanValue("success"));

        Long id = jdbc.queryForObject("select SPEC_ID from cb_spec where SPEC_NAME = ?", Long.class, name);
        ResourceSpecDto entity = relationService.getDigitalEntity(id);
        assertEquals(name, entity.getSpecName());
        assertEquals(Long.valueOf(77), entity.getModel().getModelId());
        assertEquals(id, entity.getModel().getSpecId());
        List<ResourceSpecRelation> rels = entity.getResourceSpecRelationList();
        assertEquals(2, rels.size());
        assertEquals(b, rels.get(0).getResSpecId());
        assertEquals(prefix + "B", rels.get(0).getResSpecName());
        assertEquals(c, rels.get(1).getResSpecId());
        assertNotNull(relationService.acquireResourceSpecRelation(rels.get(0).getSpecRelId()).getCreateDate());
        assertEquals(1, entity.getCharacteristicSpecs().size());
        assertEquals("temperature", entity.getCharacteristicSpecs().get(0).getCharSpecName());
        assertNotEquals(templateChaId, entity.getCharacteristicSpecs().get(0).getCharSpecId());
        assertEquals(1, entity.getTerminalMessageSpecs().size());
        assertEquals("report", entity.getTerminalMessageSpecs().get(0).getMessageCode());

        // A missing template (-1) makes the save fail with the save-error message.
        body.put("specName", prefix + "E");
        body.put("templateId", -1);
        assertError("保存数字实体新增错误", post("saveDigitalEntity", body));
    }

    @Test
    public void digitalEntitySavesNothingWhenALaterStepFails() {
        doThrow(new IllegalStateException("model relation")).when(modelRelationService).saveResourceSpecModelRelation(any());
        String name = prefix + "F";
        assertEquals("保存数字实体新增错误", post("saveDigitalEntity", digitalEntity(name)).getString("message"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from cb_spec where SPEC_NAME = ?", Integer.class, name));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from res_resource_spec_rel where RES_SPEC_ID = ?", Integer.class, b));
    }

    /**
     * The relations have a null specId because the entity has no id until it is saved.
     */
    private JSONObject digitalEntity(String name) {
        JSONObject body = productBody(templateId, name);
        body.put("resourceSpecRelationList", Arrays.asList(relation(null, b, "1", 1), relation(null, c, "2", 2)));
        JSONObject model = new JSONObject();
        model.put("modelId", 77);
        body.put("model", model);
        return body;
    }

    @Test
    public void batchSavesAndFindsRelations() {
        List<ResourceSpecRelation> saved = relationService.saveResourceSpecRelation(
                Arrays.asList(rel(a, b, "1", 1), rel(a, b, "2", 2), rel(a, c, "2", 3)));
        assertEquals(3, saved.size());
        Long first = saved.get(0).getSpecRelId();
        assertEquals(b, relationService.acquireResourceSpecRelation(first).getResSpecId());
        assertNull(relationService.acquireResourceSpecRelation(-1L));

        List<ResourceSpecRelation> all = relationService.findResourceSpecRelations(a);
        assertEquals(3, all.size());
        assertEquals(prefix + "A", all.get(0).getSpecName());
        assertEquals(prefix + "B", all.get(0).getResSpecName());
        assertEquals(2, relationService.findBySpecIdAndResSpecId(a, b).size());
        List<ResourceSpecRelation> typed = relationService.findBySpecIdAndResSpecId(a, b, "2");
        assertEquals(1, typed.size());
        assertEquals(saved.get(1).getSpecRelId(), typed.get(0).getSpecRelId());
        Set<Long> type2 = relationService.findBySpecIdAndRelType(a, "2").stream()
                .map(ResourceSpecRelation::getResSpecId).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList(b, c)), type2);
        // c is a related product only of a, so a is its one parent.
        List<ResourceSpecRelation> parents = relationService.findParentResource(c);
        assertEquals(1, parents.size());
        assertEquals(a, parents.get(0).getSpecId());
    }

    @Test
    public void deletesRelationsInBatchBySpecIdAndBySpecIds() {
        // Four relations, three of them from distinct specs. Deleting a list removes only its
        // members; deleting by a's id clears a's relations and keeps b→c; deleting by b and c
        // clears the rest.
        List<ResourceSpecRelation> saved = relationService.saveResourceSpecRelation(
                Arrays.asList(rel(a, b, "1", 1), rel(a, c, "1", 2), rel(b, c, "1", 1), rel(c, a, "1", 1)));
        relationService.deleteResourceSpecRelation(saved.subList(0, 1));
        assertNull(relationService.acquireResourceSpecRelation(saved.get(0).getSpecRelId()));
        assertNotNull(relationService.acquireResourceSpecRelation(saved.get(1).getSpecRelId()));

        relationService.deleteResourceSpecRelationBySpecId(a);
        assertTrue(relationService.findResourceSpecRelations(a).isEmpty());
        assertEquals(1, relationService.findResourceSpecRelations(b).size());

        relationService.deleteResourceSpecRelationBySpecIds(Arrays.asList(b, c));
        assertTrue(relationService.findResourceSpecRelations(b).isEmpty());
        assertTrue(relationService.findResourceSpecRelations(c).isEmpty());
    }
}
