/*
 * Declares the product (resource spec) operations: checking name or model, save, delete,
 * postProduct, and update. Update accepts either an entity, which is returned, or a DTO, which
 * returns nothing. Single lookups by spec id return a full DTO or a simple entity. Lists are
 * filtered by name with or without a PageInfo, by product key, or by a spec id list with a
 * keyword. Message topic and message code checks take a spec id and a message spec id. The ViaSQL
 * methods return all specs, specs of one protocol, and trend data.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.dto.ProductIconDto;
import com.ai.bss.resource.spec.dto.ProductKeyDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.ResourceSpec;

import java.util.List;
import java.util.Map;

public interface ResourceSpecService {

    void checkResourceSpecNameOrDeviceModel(ResourceSpecDto resourceSpecDto);

    ResourceSpec saveResourceSpec(ResourceSpecDto resourceSpecDto);

    void deleteResourceSpec(ResourceSpecDto resourceSpecDto);

    ResourceSpec updateResourceSpec(ResourceSpec resourceSpec);

    void updateResourceSpec(ResourceSpecDto resourceSpecDto);

    ResourceSpecDto findResourceSpecFullBySpecId(Long specId);

    ResourceSpec findResourceSpecSimpleBySpecId(Long specId);

    List<ResourceSpec> findResourceSpecAll(String specName, PageInfo page);

    List<ResourceSpec> findResourceSpecAll(String specName);

    List<ResourceSpecDto> findResourceSpecNotPage(String specName);

    List<ResourceSpec> findResourceSpecByProductKey(String productKey);

    List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo pageInfo);

    List<ResourceSpecDto> findResourceSpecInSpecIds(List<Long> specIdList,String keyword,PageInfo info);

    void checkMessageTopic(String messageTopic,Long specId,Long messageSpecId);

    void checkMessageCode(String messageCode,Long specId,Long messageSpecId);

    void postProduct(ResourceSpecDto resourceSpecDto);

    ProductIconDto findProductIcon(Long productSpecId);

    Map findLwm2mObjectspecs();

    String findProductKeyByUserAuth(ProductKeyDto productKeyDto, Map headerMap);

    List<ResourceSpecDto> findAllResourceSpecViaSQL();

    List<ResourceSpecDto> findAllResourceSpecByProtocolViaSQL(Long protocolId);

    List<TrendsDto> findAllResourceSpecOrderByCreateDateViaSQL();

    List<TrendsDto> countByCategoryViaSql();


}
