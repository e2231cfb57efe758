/*
 * Exercises the product model services against the database: characteristics with their values and
 * relations, command and event message specs with their params, message parsing,
 * command-to-reply-event links, the product-to-model relation and object-model import. Each test
 * makes fresh products through product(), so rows from other tests never match its queries.
 * Expected failures are checked by message text through the inherited fails helper, and msg builds
 * message DTOs that are used both for saving and as list filters.
 */
package com.ai.bss.resource.spec;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.characteristic.spec.model.*;
import com.ai.bss.resource.spec.dto.*;
import com.ai.bss.resource.spec.model.*;
import com.ai.bss.resource.spec.service.*;

/** The product model beans: characteristics, commands and events, parsing, reply events, model relation, import. */
public class ModelServiceTest extends ServiceTestBase {

    /**
     * These are the full message type codes. List filters pass the shorter MESSAGE_TYPE_UP or
     * MESSAGE_TYPE_DOWN and still match them, as the list assertions expect.
     */
    private static final String UP = "MESSAGE_TYPE_UP_INFO", DOWN = "MESSAGE_TYPE_DOWN_COMMAND";
    /**
     * Flattens a param row to code|unit|dataType|length|description so that whole lists compare as
     * strings, for example temp|摄氏度|Decimal|null|温度. A missing unit comes back empty and a missing
     * length prints as null.
     */
    private static final Function<EventParamsDto, Object> ROW = x -> x.getFielName() + "|" + x.getUnit() + "|" + x.getDataType()
            + "|" + x.getDataLength() + "|" + x.getDescription();

    @Autowired ResourceSpecModelService model;
    @Autowired MessageParsingService parsing;
    @Autowired CommReplyEventService replies;
    @Autowired ResourceSpecModelRelationService modelRelations;
    @Autowired ResourceSpecRelationService specRelations;
    /**
     * Inserts value rows directly and reads columns the services do not return, such as
     * CREATE_DATE and SPEC_NAME.
     */
    @Autowired JdbcTemplate jdbc;

    @Test
    public void savesListsAndDescribesCharacteristics() {
        // q gets its own characteristic and is related to p, so only the DTO-filtered list below
        // reaches q's rows.
        Long p = product(), q = product();
        // The prop arguments are product, name, code, characteristic type, value type and
        // customized flag; value type 03 displays as 枚举型.
        CharacteristicSpecDto sw = prop(p, "开关", "sw", "A", "03", 1);
        // value() inserts each row first, so these values already carry ids when they are
        // attached.
        sw.setCharacteristicSpecValues(asList(value("开", "1"), value("关", "0")));
        sw.setCharSpecRelList(asList(charRel(4242L)));
        Long swId = model.saveBusinessSpecCharacteristicUse(sw).getCharSpecId();
        CharacteristicSpecDto temp = prop(p, "温度", "temp", "B", "02", 0);
        // The range 0 to 100 and unit C produce the definition 取值范围：0~100 and the unit name 摄氏度
        // asserted below.
        temp.setValueFrom("0");
        temp.setValueTo("100");
        temp.setUnit("C");
        Long tempId = model.saveBusinessSpecCharacteristicUse(temp).getCharSpecId();
        model.saveBusinessSpecCharacteristicUse(prop(p, "备注", "note", "C", "01", 1));
        model.saveBusinessSpecCharacteristicUse(prop(q, "湿度", "hum", "A", "02", 1));
        relate(p, q);

        CharacteristicSpecDto d = model.findCharacteristicSpecDto(swId);
        assertEquals("枚举型", d.getValueTypeDisplay());
        // The enum definition joins each pair as display-value followed by a semicolon, in saved
        // order.
        assertEquals("枚举值：开-1;关-0;", d.getDefinition());
        assertEquals(Long.valueOf(4242), d.getCharSpecRelList().get(0).getRelCharSpecId());
        d = model.findCharacteristicSpecDto(tempId);
        assertEquals(asList("数字型", "摄氏度", "取值范围：0~100"), asList(d.getValueTypeDisplay(), d.getUnitName(), d.getDefinition()));

        CharacteristicSpecDto byTypes = new CharacteristicSpecDto();
        byTypes.setSpecId(p);
        // Types A and B, comma-separated, select 开关 (A) and 温度 (B) from p plus 湿度 (A) from the
        // related q; 备注 (type C) is left out.
        byTypes.setCharSpecType("A,B");
        assertEquals(asList("开关", "温度", "湿度"), names(model.findBusinessSpecCharacteristicUseList(byTypes)));
        // A lookup by product id alone returns all three of p's characteristics and none of q's.
        assertEquals(asList("开关", "温度", "备注"), names(model.findBusinessSpecCharacteristicUseList(p)));
        // The second argument matches the customized flag: 开关 and 备注 were saved with 1, and 温度
        // with 0.
        assertEquals(asList("开关", "备注"), names(model.findBusinessSpecCharacteristicUseList(p, 1L)));
    }

    @Test
    public void updatesAndDeletesACharacteristicWithItsMessages() {
        Long p = product();
        CharacteristicSpecDto sw = prop(p, "开关", "sw", "A", "06", 1);
        sw.setCharSpecRelList(asList(charRel(1L)));
        Long id = model.saveBusinessSpecCharacteristicUse(sw).getCharSpecId();
        // Sets up an event, an unrelated event, and a command whose eventId and message relation
        // both point at the first event.
        Long swEvent = model.saveTerminalMessageSpec(msg(p, "开关事件", "swE", "swEvent", UP)).getSpecId();
        model.saveTerminalMessageSpec(msg(p, "其他", "other", "otherTopic", UP));
        TerminalMessageSpecDto ask = msg(p, "查询", "ask", "askTopic", DOWN);
        ask.setEventId(swEvent);
        ask.setMessageSpecRelList(asList(msgRel(swEvent)));
        Long askId = model.saveTerminalMessageSpec(ask).getSpecId();
        // An update without charSpecId is refused before anything changes.
        fails("属性ID不能为空", () -> model.updateBusinessSpecCharacteristicUse(prop(p, "x", "x", "A", "01", 1)));

        CharacteristicSpecDto upd = prop(p, "开关2", "sw", "A", "06", 1);
        upd.setCharSpecId(id);
        // The relation list is replaced, so only relation 2 remains.
        upd.setCharSpecRelList(asList(charRel(2L)));
        model.updateBusinessSpecCharacteristicUse(upd);
        List<CharacteristicSpecDto> list = model.findBusinessSpecCharacteristicUseList(p);
        assertEquals(asList("开关2"), names(list));
        assertEquals(asList(2L), map(list.get(0).getCharSpecRelList(), CharacteristicSpecRelation::getRelCharSpecId));

        // Deleting the characteristic also removes the event 开关事件 but keeps 其他. The command that
        // referred to that event loses its eventId and its message relation.
        model.deleteBusinessSpecCharacteristicUse(p, id);
        assertTrue(model.findBusinessSpecCharacteristicUseList(p).isEmpty());
        assertNull(model.findCharacteristicSpecDto(id));
        // A DTO holding only the product and a type prefix serves as the list filter.
        assertEquals(asList("其他"), map(model.findTerminalMessageSpecDtoList(msg(p, null, null, null, "MESSAGE_TYPE_UP")), TerminalMessageSpecDto::getSpecName));
        ask = model.findTerminalMessageSpecDto(askId);
        assertEquals(asList(null, 0), asList(ask.getEventId(), ask.getMessageSpecRelList().size()));
    }

    @Test
    public void savesUpdatesListsAndDeletesCommandsAndEvents() {
        // q is used first as the wrong owner for cmdId and later, once related to p, as a source
        // of listed commands.
        Long p = product(), q = product();
        TerminalMessageSpecDto ev = msg(p, "上报1", "evA", "evATopic", UP);
        ev.setEventOutputParams(asList(param("温度", "temp", "02", "C", null)));
        Long ev1 = model.saveTerminalMessageSpec(ev).getSpecId();
        Long ev2 = model.saveTerminalMessageSpec(msg(p, "上报2", "evB", "evBTopic", UP)).getSpecId();
        TerminalMessageSpecDto cmd = msg(p, "开机", "on", "onTopic", DOWN);
        // The param arguments are name, code, value type, unit and maximum cardinality.
        cmd.setCommandInputParams(asList(param("档位", "level", "01", null, 32)));
        cmd.setEventId(ev1);
        cmd.setMessageSpecRelList(asList(msgRel(ev1)));
        Long cmdId = model.saveTerminalMessageSpec(cmd).getSpecId();
        // Saving a command with eventId creates its reply-event link. The link id is kept to check
        // that the update below reuses the same row.
        Long linkId = replies.findByCommandId(cmdId).getId();
        assertEquals(asList("温度"), names(model.findTerminalMessageSpecDto(ev1).getEventOutputParams()));

        // Codes with characters other than letters and digits are refused.
        fails("标识符,只能是英文字母或数字不合法", () -> model.saveTerminalMessageSpec(msg(p, "x", "a-b", "abTopic", DOWN)));
        // Within p, a repeated code fails even with a new topic, and a repeated topic fails even
        // with a new code.
        fails("标识符已存在", () -> model.saveTerminalMessageSpec(msg(p, "x", "on", "newTopic", DOWN)));
        fails("topic已存在", () -> model.saveTerminalMessageSpec(msg(p, "x", "on2", "onTopic", DOWN)));
        TerminalMessageSpecDto alien = msg(q, "x", "on", "onTopic", DOWN);
        alien.setSpecId(cmdId);
        // cmdId belongs to p, so updating it as q's message fails.
        fails("产品下该消息不存在", () -> model.updateTerminalMessageSpec(alien));

        TerminalMessageSpecDto upd = msg(p, "开机2", "on", "onTopic", DOWN);
        upd.setSpecId(cmdId);
        upd.setCommandInputParams(asList(param("档位2", "level2", "01", null, null)));
        upd.setEventId(ev2);
        upd.setMessageSpecRelList(asList(msgRel(ev2)));
        model.updateTerminalMessageSpec(upd);
        TerminalMessageSpecDto d = model.findTerminalMessageSpecDto(cmdId);
        // Both the event output display and terminalevent carry the name of the newly linked
        // event.
        assertEquals(asList("开机2", "上报2", "上报2"), asList(d.getSpecName(), d.getEventOutputParamsDisplay(), d.getTerminalevent().getSpecName()));
        assertEquals(asList(5L, ev2), asList(d.getUpSpecId(), d.getEventId()));
        assertEquals(asList("档位2"), names(d.getCommandInputParams()));
        assertEquals(asList(ev2 + "|" + p), map(d.getMessageSpecRelList(), r -> r.getRelSpecId() + "|" + r.getRelResSpecId()));
        // The same link row now points at ev2.
        assertEquals(asList(linkId, ev2), asList(replies.findByCommandId(cmdId).getId(), replies.findByCommandId(cmdId).getEventId()));
        assertNotNull(jdbc.queryForObject("select CREATE_DATE from cb_spec where SPEC_ID = ?", Date.class, cmdId));

        model.saveTerminalMessageSpec(msg(q, "关机", "off", "offTopic", DOWN));
        relate(p, q);
        parsing.saveMessageParsing(parsingOf(cmdId, "mpCmd"));
        // After relate(p, q), p's command list also holds q's 关机, placed after p's own. The first
        // row shows its input param names and the parsing code as messageParsingId.
        List<TerminalMessageSpecDto> list = model.findTerminalMessageSpecDtoList(msg(p, null, null, null, DOWN));
        assertEquals(asList("开机2", "关机"), map(list, TerminalMessageSpecDto::getSpecName));
        assertEquals(asList("档位2", "mpCmd"), asList(list.get(0).getCommandInputParamsDisplay(), list.get(0).getMessageParsingId()));

        TerminalMessageSpecDto delEvent = new TerminalMessageSpecDto();
        delEvent.setSpecId(ev2);
        // Deleting an event clears eventId and the message relations of every command that pointed
        // at it.
        model.deleteTerminalMessageSpec(delEvent);
        d = model.findTerminalMessageSpecDto(cmdId);
        assertEquals(asList(null, 0), asList(d.getEventId(), d.getMessageSpecRelList().size()));
        TerminalMessageSpecDto del = new TerminalMessageSpecDto();
        del.setSpecId(cmdId);
        // Deleting the command removes its reply link, and later lookups of that id raise 规格ID不存在.
        model.deleteTerminalMessageSpec(del);
        assertNull(replies.findByCommandId(cmdId));
        fails("规格ID不存在", () -> model.findTerminalMessageSpecDto(cmdId));
    }

    @Test
    public void mapsEventOutputAndCommandInputParams() {
        Long p = product();
        TerminalMessageSpecDto ev = msg(p, "上报", "ev", "evTopic", UP);
        ev.setEventOutputParams(asList(param("温度", "temp", "02", "C", null), param("备注", "note", "01", null, null)));
        Long evId = model.saveTerminalMessageSpec(ev).getSpecId();
        TerminalMessageSpecDto cmd = msg(p, "设置", "set", "setTopic", DOWN);
        // Among the command params, level has unit m and maximum 32, mode has no maximum, and
        // speed has value type 04.
        cmd.setCommandInputParams(asList(param("档位", "level", "01", "m", 32), param("模式", "mode", "01", null, null),
                param("速度", "speed", "04", null, null)));
        Long cmdId = model.saveTerminalMessageSpec(cmd).getSpecId();
        parsing.saveMessageParsing(parsingOf(evId, "mpEv"));

        MessageSpecParamMappingMetaDto e = model.findEventOutputParams(evId);
        assertEquals(asList(p, evId, "上报", "mpEv"), asList(e.getProductId(), e.getEventId(), e.getEventName(), e.getMessageParsingId()));
        // Value type 01 maps to Ascii and 02 to Decimal, and unit C shows as 摄氏度. An event param
        // with no maximum keeps a null length.
        assertEquals(asList("temp|摄氏度|Decimal|null|温度", "note||Ascii|null|备注"), map(e.getEventParamsList(), ROW));
        MessageSpecParamMappingMetaDto c = model.findCommandInputParams(cmdId);
        // For a command, the eventId field holds the command's own id. messageParsingId is null
        // because no parsing was saved for it.
        assertEquals(asList(cmdId, null), asList(c.getEventId(), c.getMessageParsingId()));
        // Command Ascii params with no maximum get length 19 instead of null, value type 04 also
        // maps to Decimal, and unit m shows as 米.
        assertEquals(asList("level|米|Ascii|32|档位", "mode||Ascii|19|模式", "speed||Decimal|null|速度"), map(c.getCommondParamsList(), ROW));
    }

    @Test
    public void savesAndFindsMessageParsingOnePerMessage() {
        Long evId = model.saveTerminalMessageSpec(msg(product(), "上报", "ev", "evTopic", UP)).getSpecId();
        MessageParsing first = parsingOf(evId, "mp1");
        // The first save sets type 9; the second save sets no type and comes back with type 1.
        first.setMessageParsingType("9");
        Long id = parsing.saveMessageParsing(first).getId();
        // A second parsing for the same message updates the first row: it keeps the same id and
        // takes the new code.
        MessageParsing second = parsing.saveMessageParsing(parsingOf(evId, "mp2"));
        assertEquals(asList(id, "1"), asList(second.getId(), second.getMessageParsingType()));
        MessageParsing byId = new MessageParsing();
        byId.setId(id);
        assertEquals(asList(evId, "mp2"), asList(parsing.findMessageParsing(byId).getMessageSpecId(), parsing.findMessageParsing(byId).getMessageParsingCode()));
        // With a null code, the lookup goes by message id and finds that one row.
        assertEquals(id, parsing.findMessageParsing(parsingOf(evId, null)).getId());
    }

    @Test
    public void savesFindsAndDeletesReplyEvents() {
        // Negative ids are derived from System.nanoTime, with event one below command. The link
        // can then be found by either id.
        long command = -System.nanoTime(), event = command - 1;
        CommReplyEvent link = new CommReplyEvent();
        link.setCommandId(command);
        link.setEventId(event);
        Long id = replies.saveCommReplyEvent(link).getId();
        assertEquals(Long.valueOf(event), replies.findById(id).getEventId());
        assertEquals(id, replies.findByCommandId(command).getId());
        assertEquals(id, replies.findByEventId(event).getId());
        // A null command id returns null rather than failing.
        assertNull(replies.findByCommandId(null));
        replies.deleteByCommandId(command);
        assertNull(replies.findByCommandId(command));
    }

    @Test
    public void savesFindsAndDeletesTheModelRelationBySpecId() {
        Long p = product();
        ResourceSpecModelRelation rel = new ResourceSpecModelRelation();
        rel.setSpecId(p);
        // Links product p to model 77. Reads and the delete both go by the product's spec id, not
        // the row id.
        rel.setModelId(77L);
        Long id = modelRelations.saveResourceSpecModelRelation(rel).getId();
        assertEquals(asList(id, 77L), asList(modelRelations.findBySpecId(p).getId(), modelRelations.findBySpecId(p).getModelId()));
        modelRelations.deleteResourceSpecModelRelation(p);
        assertNull(modelRelations.findBySpecId(p));
    }

    @Test
    public void importsAnObjectModelAndAnswersItsFunctionDefinitions() {
        Long p = product();
        // The imported property names this charSpecId, so the existing 温度 is renamed 温度2 and not
        // duplicated.
        Long temp = model.saveBusinessSpecCharacteristicUse(prop(p, "温度", "temp", "A", "02", 1)).getCharSpecId();
        FunctionDefinitionParentDto f = model.importObjectModel("{\"specId\":" + p
                + ",\"propertyList\":[{\"charSpecId\":" + temp + ",\"charSpecName\":\"温度2\",\"charSpecCode\":\"temp\",\"valueType\":\"02\"}]"
                + ",\"commandList\":[{\"specName\":\"开机\",\"messageCode\":\"on\",\"messageTopic\":\"onTopic\"}]"
                + ",\"eventList\":[{\"specName\":\"上报\",\"messageCode\":\"up\",\"messageTopic\":\"upTopic\"}]}");
        assertEquals(jdbc.queryForObject("select SPEC_NAME from cb_spec where SPEC_ID = ?", String.class, p), f.getProductName());
        // Definitions list properties first, then events, then commands. Only the property has a
        // data type: value type 02, shown as 数字型.
        assertEquals(asList("温度2|temp|数字型|属性", "上报|up||事件", "开机|on||指令"), map(f.getFunctionDefinitionDtos(),
                x -> x.getFunctionName() + "|" + x.getFunctionCode() + "|" + x.getDataType() + "|" + x.getFunctionType()));
    }

    @Test
    public void answersBaseExceptionsForBadArguments() {
        // -1 is not an existing product id, so each product-scoped call below fails with its own
        // message.
        CharacteristicSpecDto none = prop(-1L, "x", "x", "A", "01", 1);
        fails("产品ID不存在", () -> model.saveBusinessSpecCharacteristicUse(none));
        fails("该产品不存在!", () -> model.findBusinessSpecCharacteristicUseList(none));
        fails("产品ID不存在", () -> model.findBusinessSpecCharacteristicUseList(-1L));
        fails("产品ID不存在", () -> model.deleteBusinessSpecCharacteristicUse(-1L, 1L));
        fails("参数不得为空!", () -> parsing.saveMessageParsing(null));
        // A parsing needs a message id and a code, and the message id must exist.
        fails("消息ID不能为空", () -> parsing.saveMessageParsing(parsingOf(null, "mp")));
        fails("元数据标识不能为空", () -> parsing.saveMessageParsing(parsingOf(1L, null)));
        fails("事件ID不存在", () -> parsing.saveMessageParsing(parsingOf(-1L, "mp")));
        ResourceSpecDto unknown = new ResourceSpecDto();
        unknown.setSpecId(-1L);
        // The failure also carries code 20101.
        assertEquals("20101", fails("产品不存在", () -> model.getFunctionDefinitionDto(unknown)).getCode());
        // Unparsable JSON and JSON without specId are refused with different messages.
        fails("导入物模型格式错误。", () -> model.importObjectModel("not json"));
        fails("specId不能为空", () -> model.importObjectModel("{\"propertyList\":[]}"));
    }

    /**
     * Creates a fresh template and product under a unique name; the template's name adds a t.
     */
    private Long product() {
        String name = unique("mdl");
        return newProduct(newTemplate(name + "t"), name);
    }

    /**
     * Adds a relType 3 relation from p to q; the list tests rely on it to pull in q's rows.
     */
    private void relate(Long p, Long q) {
        ResourceSpecRelation rel = new ResourceSpecRelation();
        rel.setSpecId(p);
        rel.setResSpecId(q);
        rel.setRelType("3");
        specRelations.saveResourceSpecRelation(rel);
    }

    private static CharacteristicSpecDto prop(Long specId, String name, String code, String type, String valueType, int customized) {
        CharacteristicSpecDto d = param(name, code, valueType, null, null);
        d.setSpecId(specId);
        d.setCharSpecType(type);
        d.setIsCustomized(customized);
        return d;
    }

    /**
     * Starts with an empty value list. unit and max go to unit and maxCardinality, and either may
     * be null.
     */
    private static CharacteristicSpecDto param(String name, String code, String valueType, String unit, Integer max) {
        CharacteristicSpecDto d = new CharacteristicSpecDto();
        d.setCharSpecName(name);
        d.setCharSpecCode(code);
        d.setValueType(valueType);
        d.setUnit(unit);
        d.setMaxCardinality(max);
        d.setCharacteristicSpecValues(new ArrayList<>());
        return d;
    }

    /** A value row of no characteristic yet. */
    private CharacteristicSpecValue value(String display, String value) {
        CharacteristicSpecValue v = new CharacteristicSpecValue();
        v.setCode(value);
        v.setValue(value);
        v.setDisplayValue(display);
        v.setDataStatus("1");
        // SimpleJdbcInsert maps the bean properties of v to rb_cha_spec_val columns by name and
        // returns the generated CHA_SPEC_VAL_ID, which becomes the value's id.
        v.setCharSpecValueId(new SimpleJdbcInsert(jdbc).withTableName("rb_cha_spec_val").usingGeneratedKeyColumns("CHA_SPEC_VAL_ID")
                .executeAndReturnKey(new BeanPropertySqlParameterSource(v)).longValue());
        return v;
    }

    private static CharacteristicSpecRelation charRel(Long relCharSpecId) {
        CharacteristicSpecRelation r = new CharacteristicSpecRelation();
        r.setRelCharSpecId(relCharSpecId);
        return r;
    }

    private static BusinessSpecRelation msgRel(Long relSpecId) {
        BusinessSpecRelation r = new BusinessSpecRelation();
        r.setRelSpecId(relSpecId);
        return r;
    }

    private static MessageParsing parsingOf(Long messageSpecId, String code) {
        MessageParsing m = new MessageParsing();
        m.setMessageSpecId(messageSpecId);
        m.setMessageParsingCode(code);
        return m;
    }

    private static <T> List<Object> map(List<T> list, Function<T, Object> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    private static List<Object> names(List<CharacteristicSpecDto> list) {
        return map(list, CharacteristicSpecDto::getCharSpecName);
    }
}
