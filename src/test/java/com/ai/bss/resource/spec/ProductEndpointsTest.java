/*
 * Drives the product endpoints through the inherited post helper with JSON bodies built by body().
 * It then checks the results through the services, plain SQL, Redis and the captured console
 * output where audit lines appear. Most products are made by copying a template that the test
 * first fills with a characteristic, values, an event and a command. Every name comes from unique,
 * so tests never see each other's products, and refusals are read from the response through
 * assertError.
 */
package com.ai.bss.resource.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.CommReplyEvent;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.service.CommReplyEventService;
import com.ai.bss.resource.spec.service.ResourceSpecModelRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.resource.spec.service.impl.ResourceSpecServiceImpl;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The product endpoints of ResourceSpecController, end to end. */
public class ProductEndpointsTest extends ServiceTestBase {

    /**
     * Captures console output while each test runs so that assertAudit can search it for audit
     * lines.
     */
    @Rule
    public OutputCapture out = new OutputCapture();

    @Autowired ResourceSpecService specs;
    @Autowired ResourceSpecModelService models;
    @Autowired CommReplyEventService replyEvents;
    @Autowired ResourceSpecRelationService relations;
    @Autowired ResourceSpecModelRelationService modelRelations;
    @Autowired StringRedisTemplate redis;
    @Autowired CharacteristicSpecValueService values;
    @Autowired JdbcTemplate jdbc;
    /**
     * The implementation class, used directly for setDefaultEventForProduct.
     */
    @Autowired ResourceSpecServiceImpl specImpl;

    @Test
    public void checkNameOrModelRefusesOtherProductsOnly() {
        String name = unique("chk");
        Long p = newProduct(newTemplate(unique("chkT")), name);
        // fixed is the single error text used for every refusal.
        String path = "checkResourceSpecNameOrDeviceModel", fixed = "验证产品名称或产品型号错误";
        // The name of an existing product is refused.
        assertError(fixed, post(path, body("specName", name)));
        // A new name is also refused when it comes with the existing product's device model, which
        // the test expects to be name + -model.
        assertError(fixed, post(path, body("specName", unique("n"), "deviceModel", name + "-model")));
        assertTrue(post(path, body("specName", unique("n"), "deviceModel", unique("m"))).getBooleanValue("success"));
        // Passing p's own specId lets p's own name and model through.
        assertTrue(post(path, body("specId", p, "specName", name, "deviceModel", name + "-model")).getBooleanValue("success"));
    }

    @Test
    public void saveCopiesTheTemplateAndSavesRelationsModelRedisAndAudit() {
        Long t = newTemplate(unique("tpl"));
        // Fills the template with a characteristic holding two values, an event, and a command
        // whose eventId is that event.
        Long tplChar = templateCharacteristic(t, "color", "红", "绿");
        Long tplEvent = models.saveTerminalMessageSpec(message(t, "evt", "MESSAGE_TYPE_UP_INFO", null)).getSpecId();
        Long tplCommand = models.saveTerminalMessageSpec(message(t, "cmd", "MESSAGE_TYPE_DOWN_COMMAND", tplEvent)).getSpecId();
        Long other = newTemplate(unique("rel"));

        String name = unique("prod");
        // Saves with model 4242 and one relation, of type 1, to another template.
        JSONObject data = saveProduct(t, name, body("modelId", 4242), body("resSpecId", other, "relType", "1"));
        Long p = data.getLong("specId");
        assertEquals("0", data.getString("isTemplate"));
        ResourceSpecDto full = specs.findResourceSpecFullBySpecId(p);
        assertEquals(name, full.getSpecName());
        assertEquals("0", full.getProductStatus());
        assertEquals(Long.valueOf(1), full.getCategoryId());
        assertTrue(full.getIconUrl().startsWith("http://icons/tpl"));

        List<CharacteristicSpecDto> chars = models.findBusinessSpecCharacteristicUseList(p);
        assertEquals(1, chars.size());
        assertEquals("color", chars.get(0).getCharSpecCode());
        // Characteristics are copied under new ids and keep the template's values in order.
        assertNotEquals(tplChar, chars.get(0).getCharSpecId());
        assertEquals(Arrays.asList("红", "绿"), chars.get(0).getCharacteristicSpecValues().stream().map(CharacteristicSpecValue::getDisplayValue).collect(Collectors.toList()));

        TerminalMessageSpecDto event = single(models.findTerminalMessageSpecDtoList(msg(p, null, null, null, "MESSAGE_TYPE_UP")));
        TerminalMessageSpecDto command = single(models.findTerminalMessageSpecDtoList(msg(p, null, null, null, "MESSAGE_TYPE_DOWN")));
        assertEquals("evt", event.getMessageCode());
        assertEquals("cmd", command.getMessageCode());
        assertNotEquals(tplEvent, event.getSpecId());
        assertNotEquals(tplCommand, command.getSpecId());
        // Event output params and command input params are copied along with the messages.
        assertEquals("evtParam", models.findTerminalMessageSpecDto(event.getSpecId()).getEventOutputParams().get(0).getCharSpecCode());
        assertEquals("cmdParam", models.findTerminalMessageSpecDto(command.getSpecId()).getCommandInputParams().get(0).getCharSpecCode());

        // the command -> reply-event link (the copy keeps the template's event id, as the code writes it)
        CommReplyEvent link = replyEvents.findByCommandId(command.getSpecId());
        assertEquals(tplEvent, link.getEventId());

        List<ResourceSpecRelation> rels = relations.findResourceSpecRelations(p);
        assertEquals(1, rels.size());
        assertEquals(other, rels.get(0).getResSpecId());
        assertEquals(Long.valueOf(4242), modelRelations.findBySpecId(p).getModelId());

        // The product is cached in Redis under productKey_ plus its product key, here the name.
        // The value is JSON with id, name, key and type 51.
        JSONObject cached = JSONObject.parseObject(redis.opsForValue().get("productKey_" + name));
        assertEquals(p + " " + name + " " + name + " 51", cached.getLong("specId") + " " + cached.getString("specName") + " "
                + cached.getString("productKey") + " " + cached.getLong("resourceSpecType"));
        // The captured output must hold a line with state NORMAL, the operation and the product
        // name.
        assertAudit("NORMAL 产品保存", name);
    }

    @Test
    public void saveWithoutTemplateOrWithADuplicateNameSavesNothing() {
        String name = unique("dup");
        newProduct(newTemplate(unique("dupT")), name);
        String fresh = unique("none");
        // A missing template and a duplicate name each fail the request, and neither leaves a
        // product with the fresh name or model.
        assertError("产品模板不存在", post("saveResourceSpec", body("templateId", -1, "vendorPartyId", 21, "specName", fresh, "deviceModel", fresh)));
        assertError("产品名称已存在", post("saveResourceSpec", body("templateId", newTemplate(unique("dupT")), "vendorPartyId", 21,
                "specName", name, "deviceModel", fresh, "productKey", fresh)));
        assertEquals(0, countProducts("SPEC_NAME = ?", fresh));
        assertEquals(0, countProducts("DEVICE_MODEL = ?", fresh));
        assertEquals(1, countProducts("SPEC_NAME = ?", name));
        // The failed save is audited as ERROR together with the fresh name from the request.
        assertAudit("ERROR 产品保存", fresh);
    }

    @Test
    public void updateChangesSentFieldsValuesModelAndReplacesRelations() {
        Long t = newTemplate(unique("updT"));
        templateCharacteristic(t, "mode", "低", "高");
        String name = unique("upd");
        // Creates two relations to t, of types 1 and 2, and sets model 1.
        Long p = saveProduct(t, name, body("modelId", 1), body("resSpecId", t, "relType", "1"), body("resSpecId", t, "relType", "2")).getLong("specId");
        CharacteristicSpecDto ch = models.findBusinessSpecCharacteristicUseList(p).get(0);
        ResourceSpecRelation kept = relations.findResourceSpecRelations(p).get(0);
        Long modelRowId = modelRelations.findBySpecId(p).getId();

        // Only the description, one characteristic, the model row and one relation are sent, and
        // the characteristic values carry no ids.
        JSONObject req = body("specId", p, "description", "new text",
                "characteristicSpecs", Arrays.asList(body("charSpecId", ch.getCharSpecId(), "charSpecName", "模式",
                        "characteristicSpecValues", Arrays.asList(body("value", "L", "dataStatus", "1"), body("value", "H", "dataStatus", "1")))),
                "model", body("id", modelRowId, "specId", p, "modelId", 2),
                "resourceSpecRelationList", Arrays.asList(body("specRelId", kept.getSpecRelId(), "specId", p, "resSpecId", t, "relType", "1", "seq", 7)));
        assertTrue(post("updateResourceSpec", req).getBooleanValue("success"));

        ResourceSpecDto full = specs.findResourceSpecFullBySpecId(p);
        // Name and device model were not sent, so they keep their values.
        assertEquals(name, full.getSpecName());
        assertEquals(name, full.getDeviceModel());
        assertEquals("new text", full.getDescription());
        CharacteristicSpecDto updated = models.findBusinessSpecCharacteristicUseList(p).get(0);
        assertEquals("模式", updated.getCharSpecName());
        // The characteristic's values are now exactly the two that were sent.
        assertEquals(Arrays.asList("L", "H"), updated.getCharacteristicSpecValues().stream().map(CharacteristicSpecValue::getValue).collect(Collectors.toList()));
        assertEquals(Long.valueOf(2), modelRelations.findBySpecId(p).getModelId());
        List<ResourceSpecRelation> rels = relations.findResourceSpecRelations(p);
        // Relations are replaced by the list sent: the kept relation keeps its id and takes seq 7,
        // and the type 2 relation is gone.
        assertEquals(1, rels.size());
        assertEquals(kept.getSpecRelId(), rels.get(0).getSpecRelId());
        assertEquals(Integer.valueOf(7), rels.get(0).getSeq());
        assertAudit("NORMAL 产品更新", "new text");
    }

    @Test
    public void productWithoutDeviceModelLosesOnlyTheValueMarkedDeleted() {
        Long t = newTemplate(unique("valT"));
        templateCharacteristic(t, "color", "红", "绿", "蓝");
        String name = unique("val");
        // Saved without deviceModel, which stays null.
        Long p = post("saveResourceSpec", body("templateId", t, "vendorPartyId", 21, "specName", name, "productKey", name))
                .getJSONObject("data").getLong("specId");
        assertNull(specs.findResourceSpecSimpleBySpecId(p).getDeviceModel());
        CharacteristicSpecDto ch = models.findBusinessSpecCharacteristicUseList(p).get(0);
        // The first value is sent with dataStatus 0, followed by two values without ids.
        JSONObject req = body("specId", p, "characteristicSpecs", Arrays.asList(body("charSpecId", ch.getCharSpecId(), "charSpecName", "颜色",
                "characteristicSpecValues", Arrays.asList(body("charSpecValueId", ch.getCharacteristicSpecValues().get(0).getCharSpecValueId(),
                        "dataStatus", "0"), body("value", "G", "dataStatus", "1"), body("value", "B", "dataStatus", "1")))));
        assertTrue(post("updateResourceSpec", req).getBooleanValue("success"));
        CharacteristicSpecDto updated = single(models.findBusinessSpecCharacteristicUseList(p));
        // Only the value marked 0 is removed. The remaining 绿 and 蓝 take the sent values G and B,
        // in order.
        assertEquals(Arrays.asList("绿G", "蓝B"), updated.getCharacteristicSpecValues().stream()
                .map(v -> v.getDisplayValue() + v.getValue()).collect(Collectors.toList()));
    }

    @Test
    public void defaultEventsOfAProductAreAllSaved() {
        Long p = newProduct(newTemplate(unique("defT")), unique("def"));
        // Adds the default event messages to a fresh product; all nine topics are stored and
        // checked in sorted order.
        specImpl.setDefaultEventForProduct(specs.findResourceSpecSimpleBySpecId(p));
        assertEquals(Arrays.asList("CommandStatusReturn", "powerOff", "powerOn", "restart", "uploadAlarm", "uploadFault", "uploadInfo",
                "uploadOffline", "uploadOnline"), jdbc.queryForList("select MESSAGE_TOPIC from res_terminal_message_spec where RESOURCE_SPEC_ID = ? "
                + "order by MESSAGE_TOPIC", String.class, p));
    }

    @Test
    public void deleteRemovesProductsAndRefusesPublishedOnes() {
        Long t = newTemplate(unique("delT"));
        templateCharacteristic(t, "size", "S", "L");
        String name = unique("del");
        Long a = saveProduct(t, name, body("modelId", 1), body("resSpecId", t, "relType", "1")).getLong("specId");
        Long aChar = models.findBusinessSpecCharacteristicUseList(a).get(0).getCharSpecId();

        // Deleting by a single specId also removes the product's characteristics, relations and
        // model relation.
        assertTrue(post("deleteResourceSpec", body("specId", a)).getBooleanValue("success"));
        assertNull(specs.findResourceSpecFullBySpecId(a));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from rb_cha_spec where CHA_SPEC_ID = ?", Integer.class, aChar));
        assertTrue(relations.findResourceSpecRelations(a).isEmpty());
        assertNull(modelRelations.findBySpecId(a));
        assertAudit("NORMAL 产品删除", String.valueOf(a));

        String pubName = unique("pub");
        Long keep = newProduct(t, unique("keep"));
        Long pub = newProduct(t, pubName);
        // Marks pub as published directly in the table.
        jdbc.update("update res_resource_spec set PRODUCT_STATUS = '1' where SPEC_ID = ?", pub);
        // specIds takes a comma-separated list. One published product fails the whole request, so
        // keep is not deleted either.
        assertError("产品" + pubName + "已发布，不能删除", post("deleteResourceSpec", body("specIds", keep + "," + pub)));
        assertNotNull(specs.findResourceSpecFullBySpecId(keep));
        assertNotNull(specs.findResourceSpecFullBySpecId(pub));
        assertEquals(1, models.findBusinessSpecCharacteristicUseList(keep).size());
        assertAudit("ERROR 产品删除", keep + "," + pub);
    }

    @Test
    public void productListPagesNonTemplatesNewestFirst() throws InterruptedException {
        String prefix = unique("list");
        Long t = newTemplate(prefix + "T");
        Long older = newProduct(t, prefix + "a");
        Thread.sleep(1100); // create dates are stored to the second
        Long newer = newProduct(t, prefix + "b");

        // specName filters by a contained string. With pageSize 1 the first page holds the newer
        // product, while total counts both.
        JSONObject first = post("findProductList", body("businessParams", body("specName", prefix), "pageSize", 1));
        assertEquals(Long.valueOf(2), first.getLong("total"));
        assertEquals(newer, first.getJSONArray("data").getJSONObject(0).getLong("specId"));
        JSONObject second = post("findProductList", body("businessParams", body("specName", prefix), "pageNumber", 2, "pageSize", 1));
        // Page 2 of size 1 holds the older product.
        assertEquals(older, second.getJSONArray("data").getJSONObject(0).getLong("specId"));
        // an id also matches names containing its digits, so look for the product among the newest
        assertTrue(listIds(String.valueOf(older)).contains(older));
        // Templates are never listed.
        assertFalse(listIds(String.valueOf(t)).contains(t));
    }

    @Test
    public void productKeysNewEachCallAndByUserAuth() {
        String key = post("findProductKey", null).getJSONObject("data").getString("productKey");
        // A fresh key is 32 lowercase hex characters and is different on each call.
        assertTrue(key.matches("[0-9a-f]{32}"));
        assertNotEquals(key, post("findProductKey", null).getJSONObject("data").getString("productKey"));

        String name = unique("auth");
        Long p = newProduct(newTemplate(unique("authT")), name);
        JSONObject found = post("findProductKeyByUserAuth", body("userName", "u", "passWord", "p", "productId", p));
        // Credentials and a productId return p's key, which the test expects to be name + -key.
        assertEquals(name + "-key", found.getJSONObject("data").getString("productKey"));
        // A missing password or an empty body fails with 参数不得为空!.
        assertError("参数不得为空!", post("findProductKeyByUserAuth", body("userName", "u", "productId", p)));
        assertError("参数不得为空!", post("findProductKeyByUserAuth", body()));
    }

    /**
     * The name also serves as device model and product key. Vendor 21 and type 51 are fixed, and
     * the model and relations go in as given.
     */
    private JSONObject saveProduct(Long templateId, String name, JSONObject model, JSONObject... rels) {
        return post("saveResourceSpec", body("templateId", templateId, "vendorPartyId", 21, "specName", name, "deviceModel", name,
                "productKey", name, "resourceSpecType", 51, "model", model, "resourceSpecRelationList", Arrays.asList(rels))).getJSONObject("data");
    }

    private List<Long> listIds(String specName) {
        // pageSize 1000 lets a single page hold every match.
        JSONArray data = post("findProductList", body("businessParams", body("specName", specName), "pageSize", 1000)).getJSONArray("data");
        return data.stream().map(o -> ((JSONObject) o).getLong("specId")).collect(Collectors.toList());
    }

    /**
     * Takes alternating keys and values, and JSONObject(true) keeps insertion order. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
     * ClassCastException.
     */
    private static JSONObject body(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private void assertAudit(String stateAndOperation, String part) {
        // True when any one captured line contains both the state-and-operation text and the given
        // part.
        assertTrue(Arrays.stream(out.toString().split("\n")).anyMatch(l -> l.contains(stateAndOperation) && l.contains(part)));
    }

    private int countProducts(String where, String value) {
        // Joins res_resource_spec to cb_spec so the condition can use columns of either table,
        // such as SPEC_NAME and DEVICE_MODEL. The value binds to the condition's single
        // placeholder.
        return jdbc.queryForObject("select count(*) from res_resource_spec rs join cb_spec s on s.SPEC_ID = rs.SPEC_ID where " + where,
                Integer.class, value);
    }

    /** saveBusinessSpecCharacteristicUse keeps only values that have ids, so they are saved through the value service. */
    private Long templateCharacteristic(Long templateId, String code, String... displayValues) {
        CharacteristicSpecDto dto = param(code);
        dto.setSpecId(templateId);
        dto.setValueType("03");
        Long charSpecId = models.saveBusinessSpecCharacteristicUse(dto).getCharSpecId();
        // Each display string becomes both the code and the display value, with dataStatus 1, and
        // all of them are saved in one call.
        values.saveCharacteristicSpecValue(Arrays.stream(displayValues).map(display -> {
            CharacteristicSpecValue v = new CharacteristicSpecValue();
            v.setCharSpecId(charSpecId);
            v.setCode(display);
            v.setDisplayValue(display);
            v.setDataStatus("1");
            return v;
        }).collect(Collectors.toList()));
        return charSpecId;
    }

    private static CharacteristicSpecDto param(String code) {
        // code is used as both name and code; value type is 02 and the characteristic is not
        // customized.
        CharacteristicSpecDto dto = new CharacteristicSpecDto();
        dto.setCharSpecName(code);
        dto.setCharSpecCode(code);
        dto.setValueType("02");
        dto.setIsCustomized(0);
        dto.setCharacteristicSpecValues(new ArrayList<>());
        return dto;
    }

    private static TerminalMessageSpecDto message(Long productId, String code, String type, Long eventId) {
        // code serves as name, message code and topic. With no eventId the message gets one output
        // param; otherwise it gets one input param and the given reply event. The param code is
        // code + Param.
        TerminalMessageSpecDto dto = msg(productId, code, code, code, type);
        dto.setEventId(eventId);
        dto.setEventOutputParams(eventId == null ? Arrays.asList(param(code + "Param")) : null);
        dto.setCommandInputParams(eventId == null ? null : Arrays.asList(param(code + "Param")));
        return dto;
    }

    private static <T> T single(List<T> list) {
        // Fails unless the list has exactly one element.
        assertEquals(1, list.size());
        return list.get(0);
    }
}
