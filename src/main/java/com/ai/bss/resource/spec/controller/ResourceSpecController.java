/*
 * Exposes product (resource spec) operations under /dmp/resourceSpec as HTTP endpoints that hand
 * each request to one of the injected services and return a ResponseResult. Product save, delete
 * and update also write an operation log through logInfoUtil once the service call has finished,
 * marked ERROR or NORMAL. Most handlers either catch BaseException and pass its message back, or
 * catch any Exception, log the stack trace and return a fixed message. The paged list endpoints
 * build a PageInfo from the client's page number and size, and report the total read from that
 * PageInfo after the service call.
 */
package com.ai.bss.resource.spec.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.annotations.EnableMethodBaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.resource.spec.dto.ProductKey;
import com.ai.bss.resource.spec.dto.ProductKeyDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.resource.spec.service.ResourceSpecTemplateService;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dmp/resourceSpec")
public class ResourceSpecController {

    private static final Logger log = LoggerFactory.getLogger(ResourceSpecController.class);

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    ResourceSpecTemplateService resourceSpecTemplateService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    ResourceSpecRelationService resourceSpecRelationService;

    /**
     * Writes operation-log records for product save, delete and update only; the template,
     * relation and query endpoints make no log entries.
     */
    @Autowired
    LogInfoUtil logInfoUtil;

    /**
     * 验证产品名称或产品型号错误
     */
    @PostMapping("/checkResourceSpecNameOrDeviceModel")
    public ResponseResult checkResourceSpecNameOrDeviceModel(@RequestBody ResourceSpecDto resourceSpecDto){
        try {
            // Success here just means the service returned without throwing. Any exception,
            // whatever its message, becomes the same fixed error text, and the cause appears only
            // in the server log.
            resourceSpecService.checkResourceSpecNameOrDeviceModel(resourceSpecDto);
        } catch (Exception e) {
            log.error("验证产品名称或产品型号错误",e);
            return ResponseResult.error("验证产品名称或产品型号错误");
        }
        return ResponseResult.sucess();
    }

    @PostMapping("/saveResourceSpec")
    public ResponseResult saveResourceSpec(@RequestBody ResourceSpecDto resourceSpecDto) {
        ResourceSpec resourceSpec = null;
        try {
            resourceSpec = resourceSpecService.saveResourceSpec(resourceSpecDto);
        } catch (BaseException e) {
            // In both outcomes the log records the submitted DTO, not the saved entity. On this
            // path the service's own message goes to the client.
            logInfoUtil.insertLog(LogInfoState.ERROR,"产品保存",resourceSpecDto);
            return ResponseResult.error(e.getMessage());
        }
        // This NORMAL entry is written only after the save has returned. An exception other than
        // BaseException skips logging entirely and leaves the handler.
        logInfoUtil.insertLog(LogInfoState.NORMAL,"产品保存",resourceSpecDto);
        return ResponseResult.sucess(resourceSpec);
    }

    @PostMapping("/deleteResourceSpec")
    public ResponseResult deleteResourceSpec(@RequestBody ResourceSpecDto resourceSpecDto) {
        try {
            resourceSpecService.deleteResourceSpec(resourceSpecDto);
        } catch (BaseException e) {
            logInfoUtil.insertLog(LogInfoState.ERROR,"产品删除",resourceSpecDto);
            return ResponseResult.error(e.getMessage());
        }
        logInfoUtil.insertLog(LogInfoState.NORMAL,"产品删除",resourceSpecDto);
        return ResponseResult.sucess();
    }

    @PostMapping("/saveResourceSpecTemplate")
    public ResponseResult saveResourceSpecTemplate(@RequestBody ResourceSpecDto resourceSpecDto){
        ResourceSpec resourceSpec = null;
        try {
            resourceSpec = resourceSpecTemplateService.saveResourceSpecTemplate(resourceSpecDto);
        } catch (BaseException e) {
            // Template save and update write no operation log, unlike product save, delete and
            // update.
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resourceSpec);
    }

    @PostMapping("/updateResourceSpecTemplate")
    public ResponseResult updateResourceSpecTemplate(@RequestBody ResourceSpec resourceSpec){
        try {
            // The incoming entity reference is replaced by the object the service returns, and
            // that returned object becomes the response body.
            resourceSpec = resourceSpecTemplateService.updateResourceSpecTemplate(resourceSpec);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(resourceSpec);
    }

    @PostMapping("/updateResourceSpec")
    public ResponseResult updateResourceSpec(@RequestBody ResourceSpecDto resourceSpecDto) {
        try {
            // The DTO overload of updateResourceSpec returns nothing, so the success response
            // carries no data.
            resourceSpecService.updateResourceSpec(resourceSpecDto);
        } catch (BaseException e) {
            logInfoUtil.insertLog(LogInfoState.ERROR,"产品更新",resourceSpecDto);
            return ResponseResult.error(e.getMessage());
        }
        logInfoUtil.insertLog(LogInfoState.NORMAL,"产品更新",resourceSpecDto);
        return ResponseResult.sucess();
    }

    @PostMapping("/findProductKey")
    public ResponseResult findProductKey() {
        ProductKey productKey = new ProductKey();
        //获取唯一的guid作为产品key
        String productKeyGuid = UUID.randomUUID().toString().replace("-", "");
        // randomUUID text has 36 characters, and dropping its four dashes leaves 32 hex digits. No
        // service is called, so the key is only generated and returned here, not stored.
        productKey.setProductKey(productKeyGuid);
        return ResponseResult.sucess(productKey);
    }

    /**
     * Returns the value of the first cookie whose name equals key exactly. It returns an empty
     * string when the request has no cookies or none of them matches.
     */
    private static String getCookieValue(HttpServletRequest httpServletRequest, String key) {
        Cookie[] cookies = httpServletRequest.getCookies();
        if (cookies != null && cookies.length > 0) {
            for (int i=0; i<cookies.length; i++){
                if(cookies[i].getName().equals(key)){
                    return cookies[i].getValue();
                }
            }
        }
        return "";
    }

    @ResponseBody
    @EnableMethodBaseException
    @RequestMapping(value="/findProductKeyByUserAuth", method= RequestMethod.POST)
    public ResponseResult findProductKeyByUserAuth(@RequestBody(required = false)ProductKeyDto productKeyDto,HttpServletRequest httpServletRequest) {
        // The body is optional, so a null productKeyDto is passed to the service unchanged,
        // together with a new empty map as the header map. Only the returned key is sent back,
        // wrapped in a fresh ProductKeyDto, so no other fields of the request are echoed.
        Map headerMap = new HashMap();
        String productKey = this.resourceSpecService.findProductKeyByUserAuth(productKeyDto,headerMap);
        productKeyDto = new ProductKeyDto();
        productKeyDto.setProductKey(productKey);
        return ResponseResult.sucess(productKeyDto);
    }

    @ResponseBody
    @RequestMapping(value="/findProductList", method= RequestMethod.POST)
    public ResponseResult findProductList(@RequestBody RequestParams<ResourceSpecDto> requestParams) {
        // A supplied page number is lowered by one (3 becomes 2); a missing one becomes 0, the first page. A
        // missing page size becomes 10.
        int pageNumber = (requestParams.getPageNumber() == null) ? 0: requestParams.getPageNumber()- 1;
        int pageSize = (requestParams.getPageSize() == null) ? 10: requestParams.getPageSize();
        // The same PageInfo is passed into the service, and the total sent to the client is read
        // from it afterwards. The count therefore reflects whatever the service recorded on that
        // object.
        PageInfo page = new PageInfo(pageNumber, pageSize);
        List<ResourceSpec> resourceSpec = new ArrayList<>();
        try {
            // Only specName from businessParams is used as the filter, so the body must include
            // businessParams.
            resourceSpec = resourceSpecService.findResourceSpecAll(requestParams.getBusinessParams().getSpecName(),page);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(page.getTotalNumber(), resourceSpec);
    }

    @ResponseBody
    @RequestMapping(value="/removeResourceSpecRelation", method= RequestMethod.POST)
    public ResponseResult removeResourceSpecRelation(@RequestBody(required = false)ResourceSpecRelation resourceSpecRelation){
        try {
            // The body is optional, so a null relation can reach the entity overload of
            // deleteResourceSpecRelation. The id-based overload is reached through
            // deleteResourceSpecRelation further down.
            this.resourceSpecRelationService.deleteResourceSpecRelation(resourceSpecRelation);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value="/saveResourceSpecRelation",method=RequestMethod.POST)
    public ResponseResult saveResourceSpecRelation(@RequestBody(required = false)ResourceSpecRelation resourceSpecRelation){
        try {
            this.resourceSpecRelationService.saveResourceSpecRelation(resourceSpecRelation);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @PostMapping("findUnbindResource")
    public ResponseResult findUnbindResource(@RequestBody RequestParams<ResourceSpecDto> requestParams){
        try {
            // This is the same paging conversion as in findProductList, but it sits inside the try
            // block. Any failure, including one from the request data, therefore yields the fixed
            // error message.
            int pageNumber = (requestParams.getPageNumber() == null) ? 0: requestParams.getPageNumber()- 1;
            int pageSize = (requestParams.getPageSize() == null) ? 10: requestParams.getPageSize();
            PageInfo page = new PageInfo(pageNumber, pageSize);
            ResourceSpecDto businessParams = requestParams.getBusinessParams();
            List<ResourceSpecDto> resourceSpecDtoList = resourceSpecRelationService.findUnbindResource(businessParams,page);
            return ResponseResult.sucess(page.getTotalNumber(), resourceSpecDtoList);
        }catch (Exception e){
            log.error("查找未绑定产品错误",e);
            return ResponseResult.error("查找未绑定产品错误");
        }
    }

    @ResponseBody
    @GetMapping("findBindResource")
    public ResponseResult findBindResource(@RequestParam("specId") String specId){
        try {
            // A specId that is not a valid long makes Long.valueOf throw NumberFormatException,
            // which the catch turns into the fixed failure message.
            List<ResourceSpecDto> resourceSpecDtoList = resourceSpecRelationService.findBindResource(Long.valueOf(specId));
            return ResponseResult.sucess(resourceSpecDtoList);
        }catch (Exception e){
            log.error("查询已绑定产品失败",e);
            return ResponseResult.error("查询已绑定产品失败");
        }
    }

    @PostMapping("saveDigitalEntity")
    @ResponseBody
    public ResponseResult saveDigitalEntity(@RequestBody ResourceSpecDto resourceSpecDto){
        try {
            // Success is reported only when the service returns without an exception; on failure
            // the cause is only logged.
            resourceSpecRelationService.saveDigitalEntity(resourceSpecDto);
            return ResponseResult.sucess();
        }catch (Exception e){
            log.error("保存数字实体新增错误",e);
            return ResponseResult.error("保存数字实体新增错误");
        }
    }

    @ResponseBody
    @GetMapping("deleteResourceSpecRelation")
    public ResponseResult deleteResourceSpecRelation(@RequestParam("id") Long id){
        try {
            // Deletes by relation id through the Long overload, with the id supplied as a query
            // parameter on a GET request.
            resourceSpecRelationService.deleteResourceSpecRelation(id);
            return ResponseResult.sucess();
        }catch (Exception e){
            log.error("删除产品关联关系失败",e);
            return ResponseResult.error("删除产品关联关系失败");
        }
    }

}
