/*
 * Integration tests that build categories, templates and products through the services and check
 * the ResourceSpecService queries, publishing, icon lookup, LwM2M fetch and report aggregates
 * against them. Terminal and asset rows have no service here, so they are inserted with
 * JdbcTemplate. Each test names its data from a prefix returned by unique(...) and filters every
 * result down to those names or ids, so rows left by other tests do not change the assertions.
 * Product saves run under whatever session is set on the test thread, and clearSession resets it
 * after each test.
 */
package com.ai.bss.resource.spec;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.ai.abc.core.session.Session;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ResourceCategoryDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.resource.spec.service.ResourceSpecTemplateService;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

/** Product queries, publishing and reports through the ResourceSpecService bean. */
public class QueryReportTest extends ServiceTestBase {

    @Autowired ResourceSpecService specs;
    @Autowired ResourceSpecTemplateService templates;
    @Autowired ResourceSpecModelService models;
    /**
     * Used only to insert rows the services under test do not create: res_asset_spec entries and
     * res_terminal rows with a chosen status and age.
     */
    @Autowired JdbcTemplate jdbc;
    /**
     * Read directly to prove that the full product query writes its result to the cache.
     */
    @Autowired StringRedisTemplate redis;

    /**
     * The session lives in the SessionManager singleton, so a non-admin session set by
     * session(...) would otherwise stay on the thread and filter the queries of the next test.
     */
    @After
    public void clearSession() {
        SessionManager.getInstance().setSession(null);
    }

    @Test
    public void fullProductShowsDisplayNamesModelRelationsCharacteristicsMessagesAndCachesIt() {
        String name = unique("qrFull");
        Long t = newTemplate(name + "T");
        // Gateway product that the main product links to, so the full view must also resolve the
        // type display of a related product.
        Long gateway = product(t, name + "G", d -> d.setResourceSpecType(52L));
        ResourceSpecModelRelation model = new ResourceSpecModelRelation();
        model.setModelId(77L);
        ResourceSpecRelation rel = new ResourceSpecRelation();
        rel.setResSpecId(gateway);
        rel.setRelType("3");
        rel.setAlias("gw");
        // Main product with protocol, type and auth codes, a model relation to model 77 and one
        // type "3" relation to the gateway; the full query is expected to turn each code into the
        // display names checked below.
        Long id = product(t, name, d -> {
            d.setPhysicalProtocol(31L);
            d.setDataExchangeProtocol(41L);
            d.setResourceSpecType(51L);
            d.setAuthType("61");
            d.setModel(model);
            d.setResourceSpecRelationList(new ArrayList<>(Collections.singletonList(rel)));
        });
        CharacteristicSpecDto c = new CharacteristicSpecDto();
        c.setSpecId(id);
        c.setCharSpecName("温度");
        c.setCharSpecCode("temp");
        c.setValueType("02");
        c.setUnit("C");
        // A characteristic with unit "C" and an up message are attached so the full view must load
        // both; the unit is expected back as its unit name, not the raw code.
        models.saveBusinessSpecCharacteristicUse(c);
        models.saveTerminalMessageSpec(msg(id, "report", "report", "reportTopic", "MESSAGE_TYPE_UP_INFO"));
        // Clears the cache entry first, so the read afterwards proves this call of
        // findResourceSpecFullBySpecId wrote it. The key is "productKey_" plus the product key,
        // which product() sets to name + "-key".
        redis.delete("productKey_" + name + "-key");

        ResourceSpecDto full = specs.findResourceSpecFullBySpecId(id);
        // Expected values follow the getter order: name, vendor 21's name, physical protocol
        // display and code, data exchange display, type display, auth display, and the status
        // display of a product that was never published.
        assertEquals(Arrays.asList(name, "默认供应商", "MQTT", "MQTT", "JSON", "直连设备", "一机一密", "未发布"),
                Arrays.asList(full.getSpecName(), full.getVendorName(), full.getPhysicalProtocolDisplay(), full.getPhysicalProtocolCode(),
                        full.getDataExchangeProtocolDisplay(), full.getResourceSpecTypeDisplay(),
                        full.getAuthTypeDisplay(), full.getProductStatusDisplay()));
        assertEquals(Long.valueOf(77), full.getModel().getModelId());
        assertEquals(1, full.getResourceSpecRelationList().size());
        ResourceSpecRelation r = full.getResourceSpecRelationList().get(0);
        assertEquals(Arrays.asList(gateway, name + "G", "网关设备", "gw"),
                Arrays.asList(r.getResSpecId(), r.getResSpecName(), r.getResourceSpecTypeDisplay(), r.getAlias()));
        assertEquals(Collections.singletonList("温度=摄氏度"), full.getCharacteristicSpecs().stream()
                .map(x -> x.getCharSpecName() + "=" + x.getUnitName()).collect(toList()));
        assertEquals(Collections.singletonList("reportTopic"),
                full.getTerminalMessageSpecs().stream().map(m -> m.getMessageTopic()).collect(toList()));
        String cached = redis.opsForValue().get("productKey_" + name + "-key");
        assertEquals(id, JSONObject.parseObject(cached).getLong("specId"));

        // An unknown id gives null rather than an exception.
        assertNull(specs.findResourceSpecFullBySpecId(-1L));
    }

    @Test
    public void simpleByIdByProductKeyAndAllByNameNewestFirst() throws Exception {
        String name = unique("qrAll");
        Long t = newTemplate(name + "T");
        Long older = product(t, name + "A");
        // More than one second apart, so the two create dates cannot tie when compared to the
        // second, and the newest-first order asserted below is fixed.
        Thread.sleep(1100);
        Long newer = product(t, name + "B");
        assertEquals(name + "A", specs.findResourceSpecSimpleBySpecId(older).getSpecName());
        assertNull(specs.findResourceSpecSimpleBySpecId(-1L));
        // Lookup by product key returns only the product whose key matches exactly.
        assertEquals(Collections.singletonList(newer), specIds(specs.findResourceSpecByProductKey(name + "B-key")));
        // Both products match the name prefix; the newer one must come first.
        assertEquals(Arrays.asList(newer, older), specIds(specs.findResourceSpecAll(name)));
    }

    @Test
    public void pagedUnpagedAndInIdsQueriesFilterAndCountActiveTerminals() {
        String name = unique("qrPage");
        Long cat = category(name, null);
        // Subcategory of cat; p2 uses a template in it, so filtering by cat must also take in
        // products of child categories.
        Long sub = category(name + "S", cat);
        Long t = template(cat, name + "T");
        Long p1 = product(t, name + "1", d -> d.setResourceSpecType(51L));
        Long p2 = product(template(sub, name + "TS"), name + "2", d -> d.setResourceSpecType(52L));
        Long asset = product(t, name + "3");
        // Recording product 3 as an asset spec hides it from the name queries (only p1 and p2 come
        // back), while the id-list query still returns it.
        jdbc.update("insert into res_asset_spec (ASSET_SPEC_ID) values (?)", asset);
        // Two terminals with DATA_STATUS 1 and one with 0 for p1; the expected terminal count of 2
        // shows that only status-1 terminals are counted.
        terminal(p1, 1, 0);
        terminal(p1, 1, 0);
        terminal(p1, 0, 0);
        // Publishing p2 leaves p1 as the only unpublished product for the status filter below.
        specs.postProduct(status(p2, "1"));

        ResourceSpecDto q = new ResourceSpecDto();
        q.setCategoryId(cat);
        q.setSpecIdOrName(name);
        // A page of one row: one result comes back, but the total on the PageInfo counts both
        // matches.
        PageInfo page = new PageInfo(0, 1);
        assertEquals(1, specs.findResourceSpecBySpecIdOrName(q, page).size());
        assertEquals(Long.valueOf(2), page.getTotalNumber());
        List<ResourceSpecDto> both = specs.findResourceSpecBySpecIdOrName(q, new PageInfo(0, 10));
        assertEquals(set(p1, p2), ids(both));
        assertEquals(Integer.valueOf(2), both.stream().filter(x -> x.getSpecId().equals(p1)).findFirst().get().getTerminalCount());
        q.setResourceSpecType(52L);
        assertEquals(set(p2), byIdOrName(q));
        q.setResourceSpecType(null);
        q.setProductStatus("0");
        assertEquals(set(p1), byIdOrName(q));
        q.setProductStatus(null);
        // The same field also accepts a numeric spec id.
        q.setSpecIdOrName(p2.toString());
        assertEquals(set(p2), byIdOrName(q));
        q.setSpecIdOrName(unique("qrNone"));
        // No match gives null, not an empty list; ids() passes the null through.
        assertNull(byIdOrName(q));
        // Input with quotes is rejected with the illegal-character message before any query runs.
        q.setSpecIdOrName("x' or '1'='1");
        fails("参数含有非法字符", () -> byIdOrName(q));

        assertEquals(set(p1, p2), ids(specs.findResourceSpecNotPage(name)));
        assertNull(specs.findResourceSpecNotPage(unique("qrNone")));
        fails("参数含有非法字符", () -> specs.findResourceSpecNotPage("x' or '1'='1"));

        PageInfo in = new PageInfo(0, 10);
        // The id-list query sets the total on the PageInfo it is given: 3 here for p1, p2 and the
        // asset.
        assertEquals(set(p1, p2, asset), ids(specs.findResourceSpecInSpecIds(Arrays.asList(p1, p2, asset), null, in)));
        assertEquals(Long.valueOf(3), in.getTotalNumber());
        assertEquals(set(p2), ids(specs.findResourceSpecInSpecIds(Arrays.asList(p1, p2), name + "2", in)));
        assertNull(specs.findResourceSpecInSpecIds(Arrays.asList(p1, p2), unique("qrNone"), in));
        // A semicolon in the name filter is rejected the same way as quotes.
        fails("参数含有非法字符", () -> specs.findResourceSpecInSpecIds(Arrays.asList(p1), "1; drop table x", in));

        // a non-admin user sees only the products of the user or of the user's organisation
        session(name + "uA", name + "oA");
        // Saved under user uA in org oA, so it is owned by user uA.
        Long ownByUser = product(t, name + "4");
        session(name + "uB", name + "oB");
        // Saved under user uB in org oB, so it is owned by org oB.
        Long ownByOrg = product(t, name + "5");
        // As uA in oB, the user matches the first product and the org matches the second; p1, p2
        // and the asset, saved with no session, must not appear.
        session(name + "uA", name + "oB");
        q.setSpecIdOrName(name);
        assertEquals(set(ownByUser, ownByOrg), byIdOrName(q));
        assertEquals(set(ownByUser, ownByOrg), ids(specs.findResourceSpecNotPage(name)));
    }

    @Test
    public void messageTopicAndCodeChecks() {
        String name = unique("qrMsg");
        Long p = product(newTemplate(name + "T"), name);
        Long m = models.saveTerminalMessageSpec(msg(p, "code1", "code1", "topic1", "MESSAGE_TYPE_UP_INFO")).getSpecId();
        specs.checkMessageTopic("topic2", p, null);
        specs.checkMessageTopic("topic1", p, m);
        specs.checkMessageCode("code2", p, null);
        specs.checkMessageCode("code1", p, m);
        fails("topic已存在", () -> specs.checkMessageTopic("topic1", p, null));
        fails("topic已存在", () -> specs.checkMessageTopic("topic1", p, m + 1000000));
        fails("topic不能为空", () -> specs.checkMessageTopic("", p, null));
        // A hyphen breaks the letters-and-digits rule for topics; a space does the same for codes
        // below.
        fails("messageTopic应当只包含大小写和数字", () -> specs.checkMessageTopic("top-1", p, null));
        fails("标识符已存在", () -> specs.checkMessageCode("code1", p, null));
        fails("标识符已存在", () -> specs.checkMessageCode("code1", p, m + 1000000));
        fails("标识符不能为空", () -> specs.checkMessageCode("", p, null));
        fails("messageCode应当只包含大小写和数字", () -> specs.checkMessageCode("code 1", p, null));
    }

    @Test
    public void postProductPublishesAndUnpublishes() {
        String name = unique("qrPost");
        Long p = product(newTemplate(name + "T"), name);
        specs.postProduct(status(p, "1"));
        assertEquals("1", specs.findResourceSpecSimpleBySpecId(p).getProductStatus());
        fails("产品已经是发布状态！", () -> specs.postProduct(status(p, "1")));
        fails("产品发布状态不合法", () -> specs.postProduct(status(p, "2")));
        specs.postProduct(status(p, "0"));
        assertEquals("0", specs.findResourceSpecSimpleBySpecId(p).getProductStatus());
        fails("产品已经是未发布状态！", () -> specs.postProduct(status(p, "0")));
        fails("产品不存在", () -> specs.postProduct(status(-1L, "1")));
    }

    @Test
    public void productIconIsTheTemplatesWhenTheProductHasNone() {
        String name = unique("qrIcon");
        Long p = product(newTemplate(name + "T"), name);
        assertEquals("http://icons/" + name + "T.png", specs.findProductIcon(p).getIconUrl());
        fails("产品ID不存在", () -> specs.findProductIcon(-1L));
    }

    @Test
    public void lwm2mObjectSpecsComeFromTheConfiguredUrl() throws Exception {
        // With the configured URL unchanged, the test expects null.
        assertNull(specs.findLwm2mObjectspecs());
        // Port 0 lets the system pick a free port; it is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/objectspecs", ex -> {
            byte[] body = "[{\"id\":\"3303\"},{\"id\":\"3311\"}]".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The autowired bean may be a Spring proxy, so the field is read and set on the target
        // object behind it.
        Object impl = AopTestUtils.getTargetObject(specs);
        // The old URL is kept and restored in finally so later tests see the original
        // configuration even if an assertion fails.
        Object old = ReflectionTestUtils.getField(impl, "lwm2mObjectspecsUrl");
        try {
            ReflectionTestUtils.setField(impl, "lwm2mObjectspecsUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/objectspecs");
            // The JSON array comes back as a map keyed by each entry's id, with Lwm2mInstanceDto
            // values.
            Map<?, ?> byId = specs.findLwm2mObjectspecs();
            assertEquals(set("3303", "3311"), byId.keySet());
            assertEquals("3311", ((Lwm2mInstanceDto) byId.get("3311")).getId());
        } finally {
            ReflectionTestUtils.setField(impl, "lwm2mObjectspecsUrl", old);
            server.stop(0);
        }
    }

    @Test
    public void reportsCountOwnProductsAndTerminals() {
        String name = unique("qrRep");
        Long cat = category(name, null);
        Long t = template(cat, name + "T");
        Long p1 = product(t, name + "1", d -> d.setPhysicalProtocol(31L));
        Long p2 = product(t, name + "2", d -> d.setPhysicalProtocol(32L));
        terminal(p1, 1, 0);
        terminal(p1, 1, 0);
        terminal(p1, 0, 0);
        terminal(p1, 1, 2);
        terminal(p2, 1, 0);

        // p1 counts 3 because the status-0 terminal is left out and the older one is kept. The
        // template t is in the filter, yet the expected set has no entry for it.
        assertEquals(set(p1 + "=3", p2 + "=1"), specs.findAllResourceSpecViaSQL().stream()
                .filter(x -> set(p1, p2, t).contains(x.getSpecId())).map(x -> x.getSpecId() + "=" + x.getTerminalCount()).collect(toSet()));
        // Filtering by protocol 32 returns only p2, expected to show "LwM2M".
        assertEquals(set(p2 + "=LwM2M"), specs.findAllResourceSpecByProtocolViaSQL(32L).stream()
                .filter(x -> set(p1, p2).contains(x.getSpecId())).map(x -> x.getSpecId() + "=" + x.getPhysicalProtocolDisplay()).collect(toSet()));
        // Monthly counts in this category take every terminal whatever its status: this month has
        // p1's three plus p2's one, giving 4, and two months back has 1.
        assertEquals(set(YearMonth.now() + "=4", YearMonth.now().minusMonths(2) + "=1"), specs.findAllResourceSpecOrderByCreateDateViaSQL()
                .stream().filter(x -> name.equals(x.getCategoryName())).map(x -> x.getMonths() + "=" + x.getCount()).collect(toSet()));
        // Category counts: 2 for the two products; the template in the same category is not
        // counted.
        assertEquals(Collections.singletonList(2L), specs.countByCategoryViaSql().stream()
                .filter(x -> name.equals(x.getCategoryName())).map(TrendsDto::getCount).collect(toList()));
    }

    /**
     * Creates a category, under a parent when one is given, and returns its new id.
     */
    private Long category(String name, Long up) {
        ResourceCategoryDto c = new ResourceCategoryDto();
        c.setCategoryName(name);
        c.setUpCategoryId(up);
        return templates.addResourceCategory(c).getCategoryId();
    }

    private Long template(Long categoryId, String name) {
        ResourceSpecDto t = new ResourceSpecDto();
        t.setSpecName(name);
        t.setCategoryId(categoryId);
        return templates.saveResourceSpecTemplate(t).getSpecId();
    }

    /** Saves a product of the template with vendor 21 on the test thread (so with its session). */
    private Long product(Long templateId, String name, Consumer<ResourceSpecDto> more) {
        ResourceSpecDto p = new ResourceSpecDto();
        p.setTemplateId(templateId);
        p.setVendorPartyId(21L);
        p.setSpecName(name);
        p.setDeviceModel(name + "-model");
        p.setProductKey(name + "-key");
        // Runs after the defaults, so a caller can add fields or replace any default.
        more.accept(p);
        return specs.saveResourceSpec(p).getSpecId();
    }

    private Long product(Long templateId, String name) {
        return product(templateId, name, p -> { });
    }

    /**
     * Only the id and the target status are set, which is all that postProduct is given here.
     */
    private static ResourceSpecDto status(Long specId, String productStatus) {
        ResourceSpecDto d = new ResourceSpecDto();
        d.setSpecId(specId);
        d.setProductStatus(productStatus);
        return d;
    }

    private void terminal(Long specId, int dataStatus, int monthsAgo) {
        // The month interval backdates CREATE_DATE so the monthly report can be tested; 0 means
        // now.
        jdbc.update("insert into res_terminal (SPEC_ID, DATA_STATUS, CREATE_DATE) values (?, ?, now() - interval ? month)",
                specId, dataStatus, monthsAgo);
    }

    /**
     * Non-admin, so queries are limited to products of this user or this org.
     */
    private static void session(String userId, String orgId) {
        SessionContext ctx = new SessionContext();
        ctx.setUserId(userId);
        ctx.setOrgId(orgId);
        ctx.setIsAdmin(false);
        SessionManager.getInstance().setSession(new Session(ctx));
    }

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private Set<Long> byIdOrName(ResourceSpecDto q) {
        return ids(specs.findResourceSpecBySpecIdOrName(q, new PageInfo(0, 10)));
    }

    private static Set<Long> ids(List<ResourceSpecDto> list) {
        // Null is passed through because several queries return null instead of an empty list.
        return list == null ? null : list.stream().map(ResourceSpecDto::getSpecId).collect(toSet());
    }

    private static List<Long> specIds(List<ResourceSpec> list) {
        return list.stream().map(ResourceSpec::getSpecId).collect(toList());
    }
}
