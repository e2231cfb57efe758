/*
 * Manages product (resource) specs: checks, creation, updates, deletion, publishing and listing,
 * together with their characteristics, relations and message topics. Creation runs
 * resourceSpecCheck and buildResourceSpec, then saves the entity, its relations and its model
 * relation, and writes a productKey_ cache entry. It then either seeds default topics or clones a
 * template's characteristics, topics and reply events onto the new spec id. Updates merge non-null
 * incoming fields onto the stored entity, and removal of characteristic values waits until after
 * the spec is saved. The list queries build native SQL, bind user text as named parameters, limit
 * non-admin sessions to their own user or org, and page by offset.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.core.session.SessionContext;
import com.ai.abc.core.session.SessionManager;
import com.ai.abc.exception.BaseException;
import com.ai.bss.business.spec.model.BusinessSpec;
import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;
import com.ai.bss.business.spec.service.BusinessSpecCharacteristicUseService;
import com.ai.bss.business.spec.service.BusinessSpecService;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.dto.Lwm2mInstanceDto;
import com.ai.bss.resource.spec.dto.ProductIconDto;
import com.ai.bss.resource.spec.dto.ProductKeyDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TrendsDto;
import com.ai.bss.resource.spec.model.CommReplyEvent;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecModelRelationRepository;
import com.ai.bss.resource.spec.repository.ResourceSpecRelationRepository;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.CommReplyEventService;
import com.ai.bss.resource.spec.service.ResourceSpecModelRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.transaction.Transactional;

import org.hibernate.SQLQuery;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 资源规格
 *
 */
@Service
public class ResourceSpecServiceImpl implements ResourceSpecService {
	
	private static final Logger log = LoggerFactory.getLogger(ResourceSpecServiceImpl.class);
	
	/**
	 * Used only to run the native SQL queries below; every entity write goes through the
	 * repositories and services.
	 */
	@Autowired
    EntityManager entityManager;
	
	@Autowired
	ResourceSpecModelRelationService resourceSpecModelRelationService;
	
	@Autowired
	ResourceSpecRelationService resourceSpecRelationService;
	
	@Autowired
	ResourceSpecRepository resourceSpecRepository;
	
	@Autowired
	CharacteristicSpecService characteristicSpecService;
	
	@Autowired
	BusinessSpecCharacteristicUseService businessSpecCharacteristicUseService;
	
	@Autowired
	CharacteristicSpecValueService characteristicSpecValueService;
	
	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;
	
	@Autowired
	ResourceSpecRelationRepository resourceSpecRelationRepository;
	
	@Autowired
	ResourceSpecModelRelationRepository resourceSpecModelRelationRepository;
	
	@Autowired
	BusinessSpecService businessSpecService;

	@Autowired
	CommReplyEventService commReplyEventService;
	
    /**
     * Receives the JSON snapshot kept under the key productKey_ plus the product key, written on
     * creation and on each full lookup.
     */
    @Resource
    private RedisCacheUtil redisCacheUtil;
    
    /**
     * Falls back to the literal text Empty when the property is not set; fetchLwm2mObjectspecs
     * sends its request to this value.
     */
    @Value("${lwm2m.objectspecs.url:Empty}")
    String lwm2mObjectspecsUrl;
	/**
     *校验资源名称和设备模型是否唯一
     * @param resourceSpecDto
     */
	@Override
	public void checkResourceSpecNameOrDeviceModel(ResourceSpecDto resourceSpecDto) {
		// Spring's StringUtils.isEmpty(Object) is true for null or an empty String, so for a DTO
		// this only rejects null.
		if(StringUtils.isEmpty(resourceSpecDto)) {
        	throw new BaseException("web端传入的资源规格实体为空");
        }
		// Reused by both lookups below; each branch reassigns it before testing, so a name hit
		// cannot leak into the model check.
		List<ResourceSpec> resourceSpecs = null;
		if(!StringUtils.isEmpty(resourceSpecDto.getSpecName())) {
			// A null specId means a new spec, so any row with the same name conflicts; an id means
			// an update, and that row is excluded so keeping one's own name passes, e.g. spec 7
			// saving the name Lamp again finds no other row.
			if(resourceSpecDto.getSpecId() == null) {
				//新增
				resourceSpecs = resourceSpecRepository.findBySpecName(resourceSpecDto.getSpecName().trim());
			}else {
				//更新
				resourceSpecs = resourceSpecRepository.findBySpecNameAndSpecIdNot(resourceSpecDto.getSpecName().trim(), resourceSpecDto.getSpecId());
			}
			// The name is trimmed before lookup, so " Lamp " clashes with a stored "Lamp"; null or
			// empty names skip this check entirely.
			if(resourceSpecs!=null && resourceSpecs.size()!=0) {
				throw new BaseException("产品名称已存在");
			}
		}
		//deviceModel 允许为空
		if(!StringUtils.isEmpty(resourceSpecDto.getDeviceModel())) {
			// Same new/update split as for the name, applied to the trimmed device model; an empty
			// model is never checked, so many specs may share no model.
			if(resourceSpecDto.getSpecId() == null) {
				//新增
				resourceSpecs = resourceSpecRepository.findByDeviceModel(resourceSpecDto.getDeviceModel().trim());
			}else {
				//更新
				resourceSpecs = resourceSpecRepository.findByDeviceModelAndSpecIdNot(resourceSpecDto.getDeviceModel().trim(), resourceSpecDto.getSpecId());
			}
			if(resourceSpecs!=null && resourceSpecs.size()!=0) {
				throw new BaseException("产品型号已存在");
			}
		}
	}

	/**
	 * Gate for creation: requires a DTO, a non-empty name and an existing template, runs the
	 * uniqueness check, and returns the template's category id for buildResourceSpec to store on
	 * the new spec.
	 */
	public Long  resourceSpecCheck (ResourceSpecDto resourceSpecDto) {
    	if(StringUtils.isEmpty(resourceSpecDto)) {
        	throw new BaseException("web端传入的资源规格实体为空");
        }
    	if(StringUtils.isEmpty(resourceSpecDto.getSpecName())) {
        	throw new BaseException("web端传入的规格名称为空");
        }
    	
    	//校验模板是否存在
    	ResourceSpec templateResourceSpec = findResourceSpecSimpleBySpecId(resourceSpecDto.getTemplateId());
    	// A null template id has already thrown inside findResourceSpecSimpleBySpecId, so null
    	// here means the id matched no stored spec.
    	if(templateResourceSpec == null) {
    		throw new BaseException(ExceptionMsgConsts.paramNotExist("产品模板"));
    	}
    	
    	//已有产品名称校验

		checkResourceSpecNameOrDeviceModel(resourceSpecDto);
    	// The new product inherits its category from the template, not from anything the caller
    	// sends.
    	return templateResourceSpec.getCategoryId();
    }
	
    /**
     * Maps the DTO onto a fresh, unsaved entity; id is the category id returned by
     * resourceSpecCheck, and the name is not null-checked here because resourceSpecCheck rejects
     * empty names first.
     */
    public ResourceSpec buildResourceSpec(ResourceSpecDto resourceSpecDto, Long id) {
    	ResourceSpec resourceSpec = new ResourceSpec();
    	resourceSpec.setSpecName(resourceSpecDto.getSpecName().trim());
    	resourceSpec.setResourceSpecType(resourceSpecDto.getResourceSpecType());
    	resourceSpec.setCategoryId(id);
    	// The device model is trimmed the same way as in the uniqueness check, so the stored value
    	// matches the value checked; null stays null.
    	resourceSpec.setDeviceModel(resourceSpecDto.getDeviceModel() == null ? null : resourceSpecDto.getDeviceModel().trim());
    	resourceSpec.setDataExchangeProtocol(resourceSpecDto.getDataExchangeProtocol());
    	resourceSpec.setProductKey(resourceSpecDto.getProductKey());
    	resourceSpec.setDescription(resourceSpecDto.getDescription());
    	resourceSpec.setPhysicalProtocol(resourceSpecDto.getPhysicalProtocol());
    	resourceSpec.setEncryption(resourceSpecDto.getEncryption());//凭证加密方式
    	resourceSpec.setIndustryId(resourceSpecDto.getIndustryId());
    	resourceSpec.setAuthType(resourceSpecDto.getAuthType());//认证方式
    	
    	resourceSpec.setSpecCode(resourceSpecDto.getSpecCode());
        resourceSpec.setBasePath(resourceSpecDto.getBasePath());
        resourceSpec.setRequestType(resourceSpecDto.getRequestType());
        resourceSpec.setParamType(resourceSpecDto.getParamType());
        resourceSpec.setHeaders(resourceSpecDto.getHeaders());
        
    	// New specs start with dynamic registration "0"; updateResourceSpec may later change it.
    	resourceSpec.setDynamicRegistration("0");
    	
    	//根据专用属性id，保存对应的供应商code
		CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpecDto.getVendorPartyId());
		// The vendor value must exist for vendorPartyId, since its code and display value are read
		// with no null check.
		resourceSpec.setVendorPartyId(resourceSpecDto.getVendorPartyId());
		// Vendor code and name are copied onto the spec, so list screens can show them without
		// another lookup.
		resourceSpec.setVendorCode(characteristicSpecValue.getCode());
		resourceSpec.setVendorName(characteristicSpecValue.getDisplayValue());
		
    	// Status "0" is what findResourceSpecFullBySpecId and the SQL lists show as unpublished;
    	// postProduct is the only shown path that changes it.
    	resourceSpec.setProductStatus("0");
    	resourceSpec.setIconUrl(resourceSpecDto.getIconUrl());
    	// isTemplate "0" keeps the new product in the lists, whose filters drop rows marked "1".
    	resourceSpec.setIsTemplate("0");
    	// Starts with an empty use list; template characteristics are attached later by
    	// saveCloneCharacteristic through the business spec, not through this list.
    	List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = new ArrayList<>();
    	resourceSpec.setBusinessSpecCharacteristicUses(businessSpecCharacteristicUses);
    	return resourceSpec;
    }
    
    /**
     * 资源规格维度缓存
     * @param resourceSpecNew
     */
    public void saveRedis (ResourceSpec resourceSpecNew) {

		// Caches only id, name, product key and type. The outer catch covers building the JSON,
		// the inner one the Redis write; both just log, so a cache failure never fails the
		// surrounding save.
		try {
			ResourceSpecDto resourceSpecDtoJSON = new ResourceSpecDto();
			resourceSpecDtoJSON.setSpecId(resourceSpecNew.getSpecId());
			resourceSpecDtoJSON.setSpecName(resourceSpecNew.getSpecName());
			resourceSpecDtoJSON.setProductKey(resourceSpecNew.getProductKey());
			resourceSpecDtoJSON.setResourceSpecType(resourceSpecNew.getResourceSpecType());
			
			JSONObject msg = (JSONObject)JSONObject.toJSON(resourceSpecDtoJSON);
			try {
				// With product key "abc" the key is productKey_abc; a null key becomes the text
				// productKey_null through string concatenation.
				redisCacheUtil.setValueByKey("productKey_"+resourceSpecNew.getProductKey(), msg.toString());
			}catch(Exception e) {
				log.error("产品信息写入productKey_*缓存 失败");
			}
			
		}catch(Exception e) {
			log.error("产品缓存异常");
		}
    }
	
    /**
     * Clones a template onto a spec that is already saved. It first re-saves the spec with the
     * template's icon and id, then copies the template's characteristics and each of its message
     * topics, including each topic's characteristics and reply event. Every copy gets a fresh id
     * and points at the new spec or new topic.
     */
    public void terminalMessageSave(ResourceSpecDto resourceSpecDto, ResourceSpec resourceSpecNew) {
    	List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = new ArrayList<BusinessSpecCharacteristicUse>();
    	List<TerminalMessageSpec> terminalMessageSpecList =null;
    	
    	// Loads the template again by the same id resourceSpecCheck already validated, so it is
    	// non-null here.
    	ResourceSpec templateResourceSpec = findResourceSpecSimpleBySpecId(resourceSpecDto.getTemplateId());
    	// The template's icon is used only when the caller gave none; a supplied icon is kept.
    	if(StringUtils.isEmpty(resourceSpecNew.getIconUrl())) {
    		resourceSpecNew.setIconUrl(templateResourceSpec.getIconUrl());
    	}
    	// Records the template link on the new spec; the save below persists it and the icon on
    	// the row created earlier.
    	resourceSpecNew.setTemplateId(templateResourceSpec.getSpecId());
    	resourceSpecRepository.save(resourceSpecNew);

    	//查询出规格模板下所有属性或关联到resourceSpecNew
    	businessSpecCharacteristicUses = businessSpecCharacteristicUseService.findBusinessSpecCharacteristicUses(resourceSpecDto.getTemplateId());
    	// Only a null list throws; an empty list passes and clones nothing.
    	if(businessSpecCharacteristicUses == null) {
			throw new BaseException("20105","该产品暂无属性!");
		}
		for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse: businessSpecCharacteristicUses) {
			// Each template characteristic becomes a new characteristic owned by the new spec's
			// id.
			saveCloneCharacteristic(businessSpecCharacteristicUse, resourceSpecNew.getSpecId());	
		}
		
		/*****查询模板下所有topic,构建到规格resourceSpecNew******/
		terminalMessageSpecList = terminalMessageSpecService.findByMessageTopicOrResoureSpecId("",resourceSpecDto.getTemplateId());
		
		//克隆模板下topic数据为当前规格 
		for (TerminalMessageSpec terminalMessageSpec: terminalMessageSpecList) {
			
			// A field-by-field copy of the template topic; the id and use list are reset below, so
			// saving it creates a new row and the template row is left as it was.
			TerminalMessageSpec terminalMessageSpecClone = new TerminalMessageSpec();
			BeanUtils.copyProperties(terminalMessageSpec,terminalMessageSpecClone);
			
			//定义当前规格下保存的属性ID (非常重要)
			terminalMessageSpecClone.setResourceSpecId(resourceSpecNew.getSpecId());
			// A null id makes the save insert a new topic rather than update the template's topic.
			terminalMessageSpecClone.setSpecId(null);
			// The template's uses are not carried over; the loop below rebuilds them against the
			// new topic's id.
			terminalMessageSpecClone.setBusinessSpecCharacteristicUses(new ArrayList<BusinessSpecCharacteristicUse>());
			
			// The returned instance supplies the generated id that the cloned characteristics are
			// tied to.
			TerminalMessageSpec terminalMessageSpecNew = terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpecClone);
			/**查询消息下所有特性，克隆消息下所有特性数据为当前规格**/
			List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = businessSpecCharacteristicUseService.findBusinessSpecCharacteristicUses(terminalMessageSpec.getSpecId());
			// Reads characteristics by the template topic's id and attaches each copy to the new
			// topic's id.
			for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse: businessSpecCharacteristicUseList) {
				saveCloneCharacteristic(businessSpecCharacteristicUse,terminalMessageSpecNew.getSpecId());	
				}
			
			//查询是否有指令回传消息，同时将回传消息克隆出新指令
			CommReplyEvent commReplyEvent = commReplyEventService.findByCommandId(terminalMessageSpec.getSpecId());
			// Only topics that have a reply event get one; the copy keeps the same event id and is
			// saved as a new reply event row.
			if(commReplyEvent!=null) {
				CommReplyEvent commReplyEventClone = new CommReplyEvent();
				commReplyEventClone.setEventId(commReplyEvent.getEventId());
				commReplyEventClone.setCommandId(terminalMessageSpecClone.getSpecId());
				commReplyEventService.saveCommReplyEvent(commReplyEventClone);
			}
		}
    }
    
    /**
     * 创建新资源规格
     */
    @Override
    @Transactional
    public ResourceSpec saveResourceSpec(ResourceSpecDto resourceSpecDto) {
    	
    	//获取操作用户信息
    	SessionContext iotSecSessionUser = null;
    	// A failed session lookup is only logged; the spec is then saved with no creator,
    	// operator, org or region set.
    	try{
		    iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
	    }catch(Exception e){
		    log.error("用户权限获取失败");
	    }
    	
    	// Runs before anything is written, so a bad template, name or model aborts with no rows
    	// created.
    	Long id = resourceSpecCheck(resourceSpecDto);
    	
    	ResourceSpec resourceSpec = buildResourceSpec(resourceSpecDto, id);
    	
    	// 设置用户权限
        if(iotSecSessionUser!=null) {
        	// The same user id is stored as both creator and current operator on a new spec.
        	resourceSpec.setCreateOpId(iotSecSessionUser.getUserId());
        	resourceSpec.setOpId(iotSecSessionUser.getUserId());
        	resourceSpec.setOrgId(iotSecSessionUser.getOrgId());
    		resourceSpec.setRegionId(iotSecSessionUser.getRegionId());
        }
    	// This first save assigns the spec id; the relations, model relation, cache entry and
    	// template cloning below all depend on it, so it must come first.
    	ResourceSpec resourceSpecNew = resourceSpecRepository.save(resourceSpec);
    	
    	
    	
    	List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecDto.getResourceSpecRelationList();
    	if(!CollectionUtils.isEmpty(resourceSpecRelationList)) {
    		// An effectively final copy so the lambda can read the session.
    		SessionContext finalIotSecSessionUser = iotSecSessionUser;
    		// peek stamps each incoming relation in place with the new spec id, create and done
    		// dates, and region (only when a session exists); collect gathers those same objects
    		// for one batch save.
    		List<ResourceSpecRelation> collect = resourceSpecRelationList.parallelStream().peek(e -> {
    			e.setSpecId(resourceSpecNew.getSpecId());
    			e.setCreateDate(new Date());
    			e.setDoneDate(new Date());
				if(finalIotSecSessionUser !=null) {
					e.setRegionId(finalIotSecSessionUser.getRegionId());
				}
    		}).collect(Collectors.toList());
    		resourceSpecRelationService.saveResourceSpecRelation(collect);
    	}
    	
    	// The model relation is optional; when supplied it is tied to the new spec id and saved.
    	ResourceSpecModelRelation model = resourceSpecDto.getModel();
    	if(model!=null) {
    		model.setSpecId(resourceSpecNew.getSpecId());
    		resourceSpecModelRelationService.saveResourceSpecModelRelation(model);
    	}
    	
    	// The cache is written before cloning, so it exists even if cloning later throws.
    	saveRedis(resourceSpecNew);
    	
    /*****新建产品是否有模板判断******/
   	 	if(resourceSpecDto.getTemplateId() ==null) {
   	 		// With no template id, the fixed set of default topics is created for the spec instead
   	 		// of being cloned.
   	 		setDefaultEventForProduct(resourceSpec);
   	 	}else {
   	 		terminalMessageSave(resourceSpecDto,resourceSpecNew);
   	 	}

        return resourceSpec;
    }

    /**
     * cloneCharacteristic
     * @param businessSpecCharacteristicUse
     * @param targetId(ResourceSpecId / TerminalMessageSpecId)
     */
    private void saveCloneCharacteristic(BusinessSpecCharacteristicUse businessSpecCharacteristicUse, Long targetId) {
    	
    	CharacteristicSpec characteristicSpec = characteristicSpecService.findCharacteristicSpecByCharSpecId(businessSpecCharacteristicUse.getCharSpecId());
    	
    	CharacteristicSpec characteristicSpecClone = new CharacteristicSpec();
    	if(characteristicSpec !=null) {
    		BeanUtils.copyProperties(characteristicSpec,characteristicSpecClone);
    		characteristicSpecClone.setCharSpecId(null);
    		characteristicSpecClone.setCharacteristicSpecValues(null);
    		characteristicSpecClone = characteristicSpecService.saveCharacteristicSpec(characteristicSpecClone);
    		//重建属性和 规格 * 目标ID 的关联关系
    		BusinessSpecCharacteristicUse businessSpecCharacteristicUseClone = new BusinessSpecCharacteristicUse();
    		businessSpecCharacteristicUseClone.setCharSpecId(characteristicSpecClone.getCharSpecId());
    		
    		BusinessSpec businessSpec = businessSpecService.acquireBusinessSpec(targetId);
    		businessSpecCharacteristicUseClone.setBusinessSpec(businessSpec);
    		businessSpecCharacteristicUseService.saveBusinessSpecCharacteristicUse(businessSpecCharacteristicUseClone);
    		
    		List<CharacteristicSpecValue> characteristicSpecValueListClone = new ArrayList<>();
    		List<CharacteristicSpecValue> characteristicSpecValueList = characteristicSpec.getCharacteristicSpecValues();
    		CharacteristicSpecValue characteristicSpecValueClone = null;
    		for(CharacteristicSpecValue characteristicSpecValue :characteristicSpecValueList) {
    			characteristicSpecValueClone = new CharacteristicSpecValue();
    			BeanUtils.copyProperties(characteristicSpecValue,characteristicSpecValueClone);
    			characteristicSpecValueClone.setCharSpecValueId(null);
    			characteristicSpecValueClone.setCharSpecId(characteristicSpecClone.getCharSpecId());
    			characteristicSpecValueListClone.add(characteristicSpecValueClone);
    		}
    		characteristicSpecClone.setCharacteristicSpecValues(characteristicSpecValueListClone);//克隆属性值集合
    		characteristicSpecService.saveCharacteristicSpec(characteristicSpecClone);
    	}
    }
	 
	/**
	 * Ensures default topics exist for a spec, based on the message types listed under spec code
	 * MESSAGE_TYPE. Each topic is created only if no topic with that name exists for the spec, so
	 * repeated calls add nothing. The mapping is: UP_ALARM to uploadAlarm; UP_INFO to uploadInfo
	 * and CommandStatusReturn; UP_FAULT to uploadFault; UP_STATUS to uploadOnline and
	 * uploadOffline; DOWN_COMMAND to powerOn, powerOff and restart. Each topic points to its
	 * message type through upSpecId and takes its type from the message code.
	 */
	public void setDefaultEventForProduct(ResourceSpec resourceSpec) {
		TerminalMessageSpec terminalMessageSpec = null;
		// Only the types returned here drive creation; if a type is missing from the list, its
		// topics are not created.
		List<TerminalMessageSpec> messageTypeList = terminalMessageSpecService.findTerminalMessageSpecBySpecCode("MESSAGE_TYPE");
		//先判断报警事件是否存在，如果不存在，就创建一个默认报警事件
		TerminalMessageSpec terminalMessageSpecTemp = null;
		for (TerminalMessageSpec messageType : messageTypeList) {
			// equals is called on the type's spec code, so every listed type must have a non-null
			// code or this throws NullPointerException.
			if (messageType.getSpecCode().equals("MESSAGE_TYPE_UP_ALARM")) {
				// Checked by topic name and spec id; if a topic named uploadAlarm already exists,
				// nothing is saved for it.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("uploadAlarm", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("uploadAlarm");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					// The alarm topic takes its display name from the message type, unlike the
					// status and command topics, which use fixed labels.
					terminalMessageSpec.setSpecName(messageType.getSpecName());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
			}
			// 上报数据默认报警事件创建
			if (messageType.getSpecCode().equals("MESSAGE_TYPE_UP_INFO")) {
				// The info type yields two topics, uploadInfo and CommandStatusReturn, each
				// checked for existence on its own.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("uploadInfo", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("uploadInfo");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpec.setSpecName(messageType.getSpecName());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
					
				}
				//产品上报指令回应的topoc
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("CommandStatusReturn", resourceSpec.getSpecId());
				// The command reply topic is created under the info message type, so it shares
				// that type's upSpecId and message code.
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("CommandStatusReturn");
					terminalMessageSpec.setSpecName("指令回传");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
			}
			// 故障事件默认报警事件
			if (messageType.getSpecCode().equals("MESSAGE_TYPE_UP_FAULT")) {
				// Same create-if-absent rule for the fault topic, named after its message type.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("uploadFault", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("uploadFault");
					terminalMessageSpec.setSpecName(messageType.getSpecName());
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
			}
			// 在线、离线状态topic
			if (messageType.getSpecCode().equals("MESSAGE_TYPE_UP_STATUS")) {
				// The status type yields separate online and offline topics; each is checked and
				// created on its own.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("uploadOnline", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("uploadOnline");
					terminalMessageSpec.setSpecName("在线");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
				// Checked on its own, so a spec that already has uploadOnline still gets
				// uploadOffline if it lacks one.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("uploadOffline", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("uploadOffline");
					terminalMessageSpec.setSpecName("离线");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
					
				}
			}
			//默认指令事件创建开机
			if (messageType.getSpecCode().equals("MESSAGE_TYPE_DOWN_COMMAND")) {
				// The downstream command type yields three topics: power on, power off and
				// restart.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("powerOn", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("powerOn");
					terminalMessageSpec.setSpecName("开机");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
				// Each command topic is checked by its own name, so a partly seeded spec is
				// completed without duplicates.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("powerOff", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("powerOff");
					terminalMessageSpec.setSpecName("关机");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				}
				// Last of the three command topics; a fixed label is stored as its display name.
				terminalMessageSpecTemp = terminalMessageSpecService.findByMessageTopicAndResoureSpecId("restart", resourceSpec.getSpecId());
				if (terminalMessageSpecTemp == null) {
					terminalMessageSpec = new TerminalMessageSpec();
					terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
					terminalMessageSpec.setUpSpecId(messageType.getSpecId());
					terminalMessageSpec.setMessageTopic("restart");
					terminalMessageSpec.setSpecName("重启");
					terminalMessageSpec.setMessageSpecType(messageType.getMessageCode());
					terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
				
				}
			}
		}
	}

	/**
	 *资源规格删除
	 * @param resourceSpecDto
	 */
	@Override
	@Transactional
	public void deleteResourceSpec(ResourceSpecDto resourceSpecDto) {
		// Accepts a single specId and a comma list specIds, and handles both; messages from
		// published specs are joined and thrown as one BaseException once all ids are processed.
		if(resourceSpecDto == null) {
			throw new BaseException("web端传入的规格ID为空"); 
		} 
		String msg = "";
		// The single id is handled first and its message seeds msg.
		if(resourceSpecDto.getSpecId()!=null) {
			msg = deleteResourceSpecById(resourceSpecDto.getSpecId());
		}
		//如果specIds不为空，则循环删除
		if(!StringUtils.isEmpty(resourceSpecDto.getSpecIds())) {
			String specIds = resourceSpecDto.getSpecIds();
			// Entries are split on commas and empty ones skipped, so "3,,5" deletes 3 and 5;
			// Long.parseLong does not trim, so "3, 5" throws NumberFormatException on " 5".
			String[] specIdArr = specIds.split(",");
			for(int i=0;i<specIdArr.length;i++) {
				if(!StringUtils.isEmpty(specIdArr[i])) {
					// Later messages are joined with "; \n". With ids "1,2" where only 1 is
					// published, msg becomes the spec 1 message followed by "; \n", because spec 2
					// returns an empty string.
					if(StringUtils.isEmpty(msg)) {
						msg = deleteResourceSpecById(Long.parseLong(specIdArr[i]));
					}else {
						msg = msg + "; \n" + deleteResourceSpecById(Long.parseLong(specIdArr[i]));
					}
				}
			}
		}
		// Raised only after every listed id has gone through deleteResourceSpecById.
		if(!StringUtils.isEmpty(msg)) {
			throw new BaseException(msg);
		}
	}
	
	
	/**
	 * Returns an empty string for a null or already missing id, and a message naming the spec when
	 * it is published ("1"); the delete steps below still run for a published spec.
	 */
	private String deleteResourceSpecById(Long specId){
		String msg = "";
		if(specId == null) {
			return msg;
		}
		ResourceSpec resourceSpec = resourceSpecRepository.findResourceSpecBySpecId(specId);
		if(resourceSpec==null) {
			//已经删除的，不需要再删除
			return "";
		}
		if("1".equals(resourceSpec.getProductStatus())) {
			msg = "产品"+resourceSpec.getSpecName()+"已发布，不能删除";
		}
		
		// Deletes each characteristic used by the spec, by its charSpecId, before the spec row
		// itself is removed.
		resourceSpec.getBusinessSpecCharacteristicUses().forEach(item->characteristicSpecService.deleteCharacteristicSpec(item.getCharSpecId()));
		resourceSpecRepository.delete(resourceSpec);
		
		// The model relation and the spec relations are removed by spec id after the spec; either
		// may match no rows.
		resourceSpecModelRelationRepository.deleteBySpecId(specId);
		
		resourceSpecRelationRepository.deleteBySpecId(specId);
		
		return msg;
	}
	
	/**
     *删除属性下的属性值
     */
	private void deleteCharacteristicSpecValue(Long specId,Long charSpecId, Long characteristicSpecValueId) {
		// Reloads the characteristic, drops the value whose id matches, and saves; equals is
		// called on each stored value's id, so a stored value with a null id throws
		// NullPointerException.
		CharacteristicSpec characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(charSpecId);
		characteristicSpec.getCharacteristicSpecValues().removeIf(v -> v.getCharSpecValueId().equals(characteristicSpecValueId));
		characteristicSpecService.saveCharacteristicSpec(characteristicSpec);
	}
	/**
     *查询所有的资源规格
     * @param specName
     * @param page
     * @return
     */
	@Override
	@EnableReplicating
    public List<ResourceSpec> findResourceSpecAll(String specName,PageInfo page) {
		
		// A throwaway DTO carrying only the search text; with no category and no template flag,
		// the filter keeps non-template specs matching the text.
		ResourceSpecDto resourceSpec = new ResourceSpecDto();
		resourceSpec.setSpecIdOrName(specName);
		Specification<ResourceSpec> specification = getTerminalSpecification(resourceSpec);
		// Newest specs come first by createDate.
		Sort sort = new Sort(new Sort.Order(Sort.Direction.DESC, "createDate"));
        Pageable pageable = null;
		// PageRequest counts pages from zero, so page 0 of size 10 gives the ten newest matches;
		// the total count is written back into page.
		if (page != null) {
			pageable = new PageRequest(page.getPageNumber(), page.getPageSize(), sort);
			Page<ResourceSpec> resourceSpecPage = resourceSpecRepository.findAll(specification, pageable);
			page.setTotalNumber(resourceSpecPage.getTotalElements());
			return resourceSpecPage.getContent();
		} else {
			// With no page, every match is returned unsorted and no total is recorded.
			return resourceSpecRepository.findAll(specification);
		}

    }
	/**
     *根据条件找出所有规格
     * @param resourceSpecDto
     * @return
     */
	
	private Specification<ResourceSpec> getTerminalSpecification(ResourceSpecDto resourceSpecDto) {
		// The anonymous Specification reads the DTO when the query runs and joins all collected
		// predicates with AND.
		Specification<ResourceSpec> specification = new Specification<ResourceSpec>() {
			public Predicate toPredicate(Root<ResourceSpec> root, CriteriaQuery<?> criteriaQuery,
			CriteriaBuilder criteriaBuilder) {
				List<Predicate> list = new ArrayList<Predicate>();
				//规格id规格name
				if(resourceSpecDto != null && !StringUtils.isEmpty(resourceSpecDto.getSpecIdOrName())) {
					// Numeric text matches either the id or a name substring: "12" finds spec 12
					// and any name containing 12, while "lamp" is only a name LIKE on the trimmed
					// text.
					if(CommonUtils.isInteger(resourceSpecDto.getSpecIdOrName())) {
						list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("specId"), Long.parseLong(resourceSpecDto.getSpecIdOrName())), criteriaBuilder.like(root.get("specName"), "%" + resourceSpecDto.getSpecIdOrName().trim() + "%")));
					}else {
						list.add(criteriaBuilder.like(root.get("specName"), "%" + resourceSpecDto.getSpecIdOrName().trim() + "%"));
					}
				}
				//规格类目
				if(resourceSpecDto.getCategoryId() != null) {
					list.add(criteriaBuilder.equal(root.get("categoryId"), resourceSpecDto.getCategoryId()));
				}
				//模板标识
				if(!StringUtils.isEmpty(resourceSpecDto.getIsTemplate()) && "1".equals(resourceSpecDto.getIsTemplate())) {
					list.add(criteriaBuilder.equal(root.get("isTemplate"), "1"));
				} else {
				    list.add(criteriaBuilder.equal(root.get("isTemplate"), "0"));
				}
				// Sized to the list so toArray fills it with no extra slots.
				Predicate[] p = new Predicate[list.size()];
				return criteriaBuilder.and(list.toArray(p));
			}
		};
		return specification;
	}
	
	
	/**
     *查询所有的资源规格
     * @param specName
     * @return
     */
	@Override
	@EnableReplicating
    public List<ResourceSpec> findResourceSpecAll(String specName) {
		
		// Same filter as the paged overload, always unpaged and sorted newest first.
		ResourceSpecDto resourceSpec = new ResourceSpecDto();
		resourceSpec.setSpecIdOrName(specName);
		Specification<ResourceSpec> specification = getTerminalSpecification(resourceSpec);
		Sort sort = new Sort(new Sort.Order(Sort.Direction.DESC, "createDate"));
        
        return resourceSpecRepository.findAll(specification,sort);
    }
	
	/**
     *更新资源规格
     * @param resourceSpec
     * @return
     */
	@Override
	@Transactional
    public ResourceSpec updateResourceSpec(ResourceSpec resourceSpec) {
    	// Requires an entity with a specId and throws otherwise. Merges incoming non-null fields
    	// into the stored spec, edits or adds characteristics, saves, and only then removes the
    	// characteristic values marked for deletion.
    	if(!StringUtils.isEmpty(resourceSpec) && !StringUtils.isEmpty(resourceSpec.getSpecId())) {
            //获取操作用户信息
        	SessionContext iotSecSessionUser = null;
	    	// Session failure is only logged; the operator id is then left unchanged.
	    	try{
			    iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		    }catch(Exception e){
			    log.error("用户权限获取失败");
		    }
	    	
    		// A null name or model becomes "", which checkResourceSpecNameOrDeviceModel skips, and
    		// the spec's own id excludes its row from the clash check.
    		ResourceSpecDto resourceSpecDto = new ResourceSpecDto();
    		resourceSpecDto.setSpecId(resourceSpec.getSpecId());
    		resourceSpecDto.setSpecName(resourceSpec.getSpecName() == null ? "" : resourceSpec.getSpecName().trim());
        	resourceSpecDto.setDeviceModel(resourceSpec.getDeviceModel() == null ? "" : resourceSpec.getDeviceModel().trim());
        	checkResourceSpecNameOrDeviceModel(resourceSpecDto);
        	
        	List<Long[]> deleteCharacteristicSpecValueIds = new ArrayList<Long[]>();
    		//更新
    		ResourceSpec resourceSpecNew = resourceSpecRepository.findResourceSpecBySpecId(resourceSpec.getSpecId());
    		// The stored spec must exist for this id. Null incoming fields keep the stored value
    		// and non-null ones replace it, e.g. a null description keeps the old text, while ""
    		// clears it.
    		resourceSpecNew.setSpecName(resourceSpec.getSpecName() == null ? resourceSpecNew.getSpecName() : resourceSpec.getSpecName().trim());
    		resourceSpecNew.setDeviceModel(resourceSpec.getDeviceModel() == null ? resourceSpecNew.getDeviceModel() : resourceSpec.getDeviceModel().trim());
    		resourceSpecNew.setDescription(resourceSpec.getDescription() == null ? resourceSpecNew.getDescription() : resourceSpec.getDescription());
    		resourceSpecNew.setDynamicRegistration(resourceSpec.getDynamicRegistration() == null ? resourceSpecNew.getDynamicRegistration() : resourceSpec.getDynamicRegistration());
    		resourceSpecNew.setPhysicalProtocol(resourceSpec.getPhysicalProtocol() == null ? resourceSpecNew.getPhysicalProtocol() : resourceSpec.getPhysicalProtocol());
    		resourceSpecNew.setVendorPartyId(resourceSpec.getVendorPartyId() == null ? resourceSpecNew.getVendorPartyId() : resourceSpec.getVendorPartyId());
    		// The vendor is looked up again on every update, even if unchanged, so the stored code
    		// and name track the current value; that value must exist.
    		CharacteristicSpecValue vendorValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpecNew.getVendorPartyId());
    		resourceSpecNew.setVendorName(vendorValue.getDisplayValue());
    		resourceSpecNew.setVendorCode(vendorValue.getCode());
    		resourceSpecNew.setEncryption(resourceSpec.getEncryption() == null ? resourceSpecNew.getEncryption() : resourceSpec.getEncryption());
    		resourceSpecNew.setDataExchangeProtocol(resourceSpec.getDataExchangeProtocol() == null ? resourceSpecNew.getDataExchangeProtocol() : resourceSpec.getDataExchangeProtocol());
    		resourceSpecNew.setResourceSpecType(resourceSpec.getResourceSpecType() == null ? resourceSpecNew.getResourceSpecType() : resourceSpec.getResourceSpecType());
    		resourceSpecNew.setAuthType(resourceSpec.getAuthType() == null ? resourceSpecNew.getAuthType() : resourceSpec.getAuthType());
    		resourceSpecNew.setIconUrl(resourceSpec.getIconUrl() == null ? resourceSpecNew.getIconUrl() : resourceSpec.getIconUrl());
    		
    		resourceSpecNew.setBasePath(resourceSpec.getBasePath() == null ? resourceSpecNew.getBasePath() : resourceSpec.getBasePath());
            resourceSpecNew.setRequestType(resourceSpec.getRequestType() == null ? resourceSpecNew.getRequestType() : resourceSpec.getRequestType());
            resourceSpecNew.setParamType(resourceSpec.getParamType() == null ? resourceSpecNew.getParamType() : resourceSpec.getParamType());
            resourceSpecNew.setHeaders(resourceSpec.getHeaders() == null ? resourceSpecNew.getHeaders() : resourceSpec.getHeaders());
            resourceSpecNew.setRegionId(resourceSpec.getRegionId() == null ? resourceSpecNew.getRegionId() : resourceSpec.getRegionId());
    		
    		// The done date is refreshed on every update, even when no field changed.
    		resourceSpecNew.setDoneDate(new Date());
    		
    		// Existing uses are kept; uses for newly created characteristics are appended to this
    		// same list.
    		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = resourceSpecNew.getBusinessSpecCharacteristicUses();
    		//characteristicSpecs 数据格式：[{"charSpecId":1,"specName":"名称XX","specValue":"数值"}]
    		List<CharacteristicSpec> characteristicSpecs = resourceSpec.getCharacteristicSpecs();
    		// characteristicSpecs must be non-null. An entry with a charSpecId edits a stored
    		// characteristic; an entry without one is saved as new and linked to this spec.
    		for(int i=0;i<characteristicSpecs.size();i++) {
        		if(!StringUtils.isEmpty(characteristicSpecs.get(i).getCharSpecId())) {
        			CharacteristicSpec characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(characteristicSpecs.get(i).getCharSpecId());
        			//查不到已有属性则终止更新属性
        			if(characteristicSpec == null) {
        				// break ends the whole loop, so entries after an unknown id are not
        				// processed either.
        				break;
        			}
					// Range, unit and name are copied as sent, so a null here clears the stored
					// value, unlike the top-level fields.
					characteristicSpec.setValueFrom(characteristicSpecs.get(i).getValueFrom());
					characteristicSpec.setValueTo(characteristicSpecs.get(i).getValueTo());
					characteristicSpec.setUnit(characteristicSpecs.get(i).getUnit());
					characteristicSpec.setCharSpecName(characteristicSpecs.get(i).getCharSpecName());
        			
        			//能更新的值只有  数据状态和值
        			List<CharacteristicSpecValue> characteristicSpecValues = characteristicSpec.getCharacteristicSpecValues();
        			List<CharacteristicSpecValue> updatedValues = characteristicSpecs.get(i).getCharacteristicSpecValues();
        			// Incoming values are matched to stored values by position, and the walk runs
        			// backwards so a removal cannot shift the indexes still to come. With stored
        			// [a,b,c], where entries 2 and 0 are sent with status "0": j=2 removes c, j=1
        			// updates b, j=0 removes a, leaving [b].
        			for(int j=updatedValues.size()-1;j>=0;j--) {
        				CharacteristicSpecValue characteristicSpecValue = characteristicSpecValues.get(j);
        				CharacteristicSpecValue updatedValue = updatedValues.get(j);
        				// Data status "0" marks a value for removal; any other status updates the
        				// stored value and status in place.
        				if("0".equals(updatedValue.getDataStatus())) {
        					//删除
        					Long[] idArr = new Long[3];
        					idArr[0] = resourceSpecNew.getSpecId(); 
        					idArr[1] = characteristicSpec.getCharSpecId();
        					idArr[2] = updatedValue.getCharSpecValueId();
        					
        					characteristicSpecValues.remove(characteristicSpecValue);
        					// Each id triple is kept so that deleteCharacteristicSpecValue can
        					// remove the value again once the spec has been saved.
        					deleteCharacteristicSpecValueIds.add(idArr);
        				}else {
        					characteristicSpecValue.setValue(updatedValue.getValue());
        					characteristicSpecValue.setDataStatus(updatedValue.getDataStatus());
        				}
        			}
        			// The edited list is set back before the characteristic is saved.
        			characteristicSpec.setCharacteristicSpecValues(characteristicSpecValues);
        			//更新规格特性表 R_CHARACTERISTIC_SPEC
        			characteristicSpecService.saveCharacteristicSpec(characteristicSpec);	
        		}else {
        			//新增的时候需要 businessSpec_characteristic_use
        			//更新规格特性表 R_CHARACTERISTIC_SPEC
        			characteristicSpecService.saveCharacteristicSpec(characteristicSpecs.get(i));
        			
        			// The new use takes its id from the same object passed to the save above, so
        			// that save must fill in the generated charSpecId on it.
        			BusinessSpecCharacteristicUse businessSpecCharacteristicUse = new BusinessSpecCharacteristicUse();
        			businessSpecCharacteristicUse.setCharSpecId(characteristicSpecs.get(i).getCharSpecId());
        			businessSpecCharacteristicUses.add(businessSpecCharacteristicUse);
        		}
    		}
    		
            // The use list now holds the existing uses plus the new ones; saving the spec persists
            // them.
            resourceSpecNew.setBusinessSpecCharacteristicUses(businessSpecCharacteristicUses);
            // Only the operator id is refreshed; the creator, org and region from creation are
            // kept.
            if(iotSecSessionUser!= null) {
            	resourceSpecNew.setOpId(iotSecSessionUser.getUserId());
            }
    		// The spec is saved before the pending value removals, and each removal then reloads
    		// its characteristic from the store.
    		ResourceSpec savedResourceSpec = resourceSpecRepository.save(resourceSpecNew);
		    if(deleteCharacteristicSpecValueIds.size() !=0) {
		    	for (Long[] ids : deleteCharacteristicSpecValueIds) {
		    		// Index 0 is the spec id, 1 the characteristic id, 2 the value id, in the
		    		// order the triples were filled.
		    		deleteCharacteristicSpecValue(ids[0],ids[1], ids[2]);
				}
		    }
            return savedResourceSpec;
    	}else {
    		// Reached when the entity or its specId is null.
    		throw new BaseException("web端传入的资源规格实体为空");
    	}
    }

    /**
     * Copies the DTO into a transient ResourceSpec and delegates to the entity overload, then
     * saves the model relation and syncs the spec relations. rollbackOn=Exception.class also rolls
     * back for checked exceptions.
     */
    @Override
    @Transactional(rollbackOn=Exception.class)
	public void updateResourceSpec(ResourceSpecDto resourceSpecDto) {
    	
		// This object only carries incoming values; fields left null here keep their stored values
		// through the merge in the entity overload.
		ResourceSpec resourceSpec = new ResourceSpec();
    	resourceSpec.setSpecId(resourceSpecDto.getSpecId());
    	resourceSpec.setSpecName(resourceSpecDto.getSpecName());
    	resourceSpec.setDeviceModel(resourceSpecDto.getDeviceModel());
    	resourceSpec.setDescription(resourceSpecDto.getDescription());
    	resourceSpec.setDynamicRegistration(resourceSpecDto.getDynamicRegistration());
    	resourceSpec.setPhysicalProtocol(resourceSpecDto.getPhysicalProtocol());
    	resourceSpec.setVendorPartyId(resourceSpecDto.getVendorPartyId());
    	resourceSpec.setEncryption(resourceSpecDto.getEncryption());
    	resourceSpec.setDataExchangeProtocol(resourceSpecDto.getDataExchangeProtocol());
    	resourceSpec.setResourceSpecType(resourceSpecDto.getResourceSpecType());
    	resourceSpec.setAuthType(resourceSpecDto.getAuthType());
		resourceSpec.setIconUrl(resourceSpecDto.getIconUrl());
		
		resourceSpec.setBasePath(resourceSpecDto.getBasePath());
        resourceSpec.setRequestType(resourceSpecDto.getRequestType());
        resourceSpec.setParamType(resourceSpecDto.getParamType());
        resourceSpec.setHeaders(resourceSpecDto.getHeaders());
        resourceSpec.setRegionId(resourceSpecDto.getRegionId());
		
    	resourceSpec.setCharacteristicSpecs(resourceSpecDto.getCharacteristicSpecs());
    	//resource_spec表更新
    	updateResourceSpec(resourceSpec);
    	//resource_spec_model_relation表更新
    	if(resourceSpecDto.getModel() != null) {
    		// Saved as sent with a new done date; its spec id is not set here, so the DTO must
    		// carry it.
    		ResourceSpecModelRelation model = resourceSpecDto.getModel();
    		model.setDoneDate(new Date());
    		resourceSpecModelRelationService.saveResourceSpecModelRelation(model);
    	}
    	//resource_spec_relation表更新
    	List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecDto.getResourceSpecRelationList();
    	// A null or empty list skips the sync, so sending no relations leaves the stored ones
    	// untouched rather than deleting them.
    	if(!CollectionUtils.isEmpty(resourceSpecRelationList)) {
    		// Every incoming relation gets a fresh done date before saving.
    		resourceSpecRelationList = resourceSpecRelationList.parallelStream().peek(e -> e.setDoneDate(new Date())).collect(Collectors.toList());
    		// Ids the caller kept; stored relations whose ids are not in this list are deleted.
    		List<Long> specRelIdList = resourceSpecRelationList.parallelStream().map(ResourceSpecRelation::getSpecRelId).collect(Collectors.toList());
    		
    		List<ResourceSpecRelation> repositoryBySpecId = resourceSpecRelationRepository.findBySpecId(resourceSpecDto.getSpecId());
    		// Stored ids minus incoming ids: stored 10, 11, 12 and incoming 10, 12 leave 11, which
    		// is deleted before the incoming list is saved.
    		List<Long> removeAll = repositoryBySpecId.parallelStream().map(ResourceSpecRelation::getSpecRelId).collect(Collectors.toList());
    		removeAll.removeAll(specRelIdList);
    		if(!CollectionUtils.isEmpty(removeAll)) {
    			resourceSpecRelationRepository.batchDeleteBySpecRelId(removeAll);
    		}
    		resourceSpecRelationRepository.saveAll(resourceSpecRelationList);
    	}
    	
	}

    
    /**
     *根据specId返回规格信息(web端资源规格页展示)
     * @param specId
     * @return
     */
	@Override
	public ResourceSpecDto findResourceSpecFullBySpecId(Long specId) {
		
		// Builds the detail view. A null id throws, and an unknown id returns null before any
		// lookups run.
		ResourceSpecDto resourceSpecDto = new ResourceSpecDto();
        if(StringUtils.isEmpty(specId)) {
        	throw new BaseException("web端传入的规格ID为空");
        }
        ResourceSpec resourceSpec = resourceSpecRepository.findResourceSpecBySpecId(specId);
        if(resourceSpec == null){
        	return null;
        }
        resourceSpecDto.setSpecId(resourceSpec.getSpecId());
        resourceSpecDto.setSpecName(resourceSpec.getSpecName());
        resourceSpecDto.setCategoryId(resourceSpec.getCategoryId());
        resourceSpecDto.setCreateDate(resourceSpec.getCreateDate());
        // Keeps the first 19 characters of the date's toString text; text shorter than that would
        // throw StringIndexOutOfBoundsException.
        resourceSpecDto.setCreateDateStr(resourceSpec.getCreateDate() == null? null : resourceSpec.getCreateDate().toString().substring(0,19));
        resourceSpecDto.setDoneDate(resourceSpec.getDoneDate());
        // The done date is converted with the same 19-character cut as the create date.
        resourceSpecDto.setDoneDateStr(resourceSpec.getDoneDate() == null? null : resourceSpec.getDoneDate().toString().substring(0,19));
        resourceSpecDto.setDeviceModel(resourceSpec.getDeviceModel());
        resourceSpecDto.setProductKey(resourceSpec.getProductKey());
        resourceSpecDto.setResourceSpecType(resourceSpec.getResourceSpecType());
        resourceSpecDto.setDataExchangeProtocol(resourceSpec.getDataExchangeProtocol());
        resourceSpecDto.setDynamicRegistration(resourceSpec.getDynamicRegistration());
        resourceSpecDto.setDescription(resourceSpec.getDescription());
        resourceSpecDto.setVendorPartyId(resourceSpec.getVendorPartyId());
        resourceSpecDto.setVendorName(resourceSpec.getVendorName());
        resourceSpecDto.setPhysicalProtocol(resourceSpec.getPhysicalProtocol());
        resourceSpecDto.setEncryption(resourceSpec.getEncryption());
        resourceSpecDto.setIndustryId(resourceSpec.getIndustryId());
        resourceSpecDto.setIndustryName(resourceSpec.getIndustryName());
        resourceSpecDto.setProductStatus(resourceSpec.getProductStatus());
        resourceSpecDto.setIconUrl(resourceSpec.getIconUrl());
        resourceSpecDto.setAuthType(resourceSpec.getAuthType());
        resourceSpecDto.setBasePath(resourceSpec.getBasePath());
        resourceSpecDto.setRequestType(resourceSpec.getRequestType());
        resourceSpecDto.setParamType(resourceSpec.getParamType());
        resourceSpecDto.setHeaders(resourceSpec.getHeaders());
        
        // Only "1" shows as published; any other status, including null, shows as unpublished.
        if("1".equals(resourceSpec.getProductStatus())) {
        	resourceSpecDto.setProductStatusDisplay("已发布");
        } else {
        	resourceSpecDto.setProductStatusDisplay("未发布");
        }
        
        // One holder reused for each lookup; a display field is set only when its source field is
        // set and a value is found.
        CharacteristicSpecValue chaSpecValue = null;
        //凭证加密方式
        if(resourceSpec.getEncryption()!=null) {
        	chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getEncryption());
        	if(chaSpecValue != null) {
        		resourceSpecDto.setEncryptionDisplay(chaSpecValue.getDisplayValue());
        	}
        }
        if(resourceSpec.getPhysicalProtocol()!=null) {
        	chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getPhysicalProtocol());
        	if(chaSpecValue != null) {
        		resourceSpecDto.setPhysicalProtocolDisplay(chaSpecValue.getDisplayValue());
        		resourceSpecDto.setPhysicalProtocolCode(chaSpecValue.getCode());
        	}
        }
        if(resourceSpec.getResourceSpecType()!=null) {
            chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getResourceSpecType());
        	if(chaSpecValue != null) {
        		resourceSpecDto.setResourceSpecTypeDisplay(chaSpecValue.getDisplayValue());
        	}
        }
        if(resourceSpec.getDataExchangeProtocol()!=null) {
        	chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(resourceSpec.getDataExchangeProtocol());
        	if(chaSpecValue != null) {
        		resourceSpecDto.setDataExchangeProtocolDisplay(chaSpecValue.getDisplayValue());
        		resourceSpecDto.setDataExchangeProtocolCode(chaSpecValue.getCode());
        	}
        }
        if(!StringUtils.isEmpty(resourceSpec.getAuthType())) {
            // Auth type, request type and param type are stored as strings and parsed to ids, so
            // non-numeric text throws NumberFormatException.
            chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(Long.parseLong(resourceSpec.getAuthType()));
        	if(chaSpecValue != null) {
        		resourceSpecDto.setAuthTypeDisplay(chaSpecValue.getDisplayValue());
        	}
        }
        if(!StringUtils.isEmpty(resourceSpec.getRequestType())) {
            chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(Long.parseLong(resourceSpec.getRequestType()));
        	if(chaSpecValue != null) {
        		resourceSpecDto.setRequestTypeDisplay(chaSpecValue.getDisplayValue());
        	}
        }
        if(!StringUtils.isEmpty(resourceSpec.getParamType())) {
            chaSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(Long.parseLong(resourceSpec.getParamType()));
        	if(chaSpecValue != null) {
        		resourceSpecDto.setParamTypeDisplay(chaSpecValue.getDisplayValue());
        	}
        }
        
        // The model relation is attached as found, so it may be null.
        ResourceSpecModelRelation model = resourceSpecModelRelationRepository.findBySpecId(specId);
        resourceSpecDto.setModel(model);
        
        // Joins each relation to the related spec's name and to the display value of its type,
        // ordered by SEQ; the aliases must match ResourceSpecRelation property names for
        // aliasToBean.
        StringBuilder sql = new StringBuilder("SELECT rrsr.spec_rel_id AS specRelId, rrsr.spec_id AS specId, rrsr.res_spec_id AS resSpecId, cs.SPEC_NAME AS resSpecName, rcsv.DISPLAY_VALUE AS resourceSpecTypeDisplay , rrsr.rel_type AS relType, rrsr.seq AS seq, rrsr.res_spec_alias AS alias, rrsr.relative_coordinate AS relativeCoordinate, rrsr.remarks AS remarks FROM res_resource_spec_rel rrsr LEFT JOIN cb_spec cs ON cs.SPEC_ID = rrsr.RES_SPEC_ID LEFT JOIN res_resource_spec rrs ON rrs.SPEC_ID = rrsr.RES_SPEC_ID LEFT JOIN rb_cha_spec_val rcsv ON rrs.RES_SPEC_TYPE = rcsv.CHA_SPEC_VAL_ID");
		sql.append(" WHERE rrsr.SPEC_ID = "+specId+" ORDER BY rrsr.SEQ");

        Query query = entityManager.createNativeQuery(sql.toString());
		// addScalar fixes each column's Java type; aliasToBean then calls the setter of the same
		// name on a new ResourceSpecRelation for each row.
		query.unwrap(NativeQuery.class)
				.addScalar("specRelId", StandardBasicTypes.LONG)
				.addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("resSpecId", StandardBasicTypes.LONG)
                .addScalar("resSpecName", StandardBasicTypes.STRING)
	    		.addScalar("relType", StandardBasicTypes.STRING)
	    		.addScalar("resourceSpecTypeDisplay", StandardBasicTypes.STRING)
	    		.addScalar("seq", StandardBasicTypes.INTEGER)
	    		.addScalar("relativeCoordinate", StandardBasicTypes.STRING)
	    		.addScalar("alias", StandardBasicTypes.STRING)
				.addScalar("remarks", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(ResourceSpecRelation.class));
        
        List<ResourceSpecRelation> resultList = query.getResultList();
        resourceSpecDto.setResourceSpecRelationList(resultList);
        
        CharacteristicSpec characteristicSpec = null;
        
        // resourceSpec is non-null at this point, so characteristics and topics are always loaded
        // for a found spec.
        if(!StringUtils.isEmpty(resourceSpec)) {
        	String unit ="";
		    for(BusinessSpecCharacteristicUse businessSpecCharacteristicUse : resourceSpec.getBusinessSpecCharacteristicUses()){
			    characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(businessSpecCharacteristicUse.getCharSpecId());
				// A missing characteristic yields an empty unit and is still added to the list as
				// a null entry.
				unit = characteristicSpec==null?"":characteristicSpec.getUnit();
				if(!StringUtils.isEmpty(unit)) {
					// A non-empty unit is looked up among the values of the ResourceConsts unit
					// characteristic, and its display value becomes unitName.
					CharacteristicSpecValue characteristicSpecValueUnit = characteristicSpecValueService.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_UNIT, characteristicSpec.getUnit());
					if(characteristicSpecValueUnit != null) {
						characteristicSpec.setUnitName(characteristicSpecValueUnit.getDisplayValue());
					}
				}
			    // Assumes a new DTO starts with a non-null, modifiable characteristic list.
			    resourceSpecDto.getCharacteristicSpecs().add(characteristicSpec);
		    }
            //查询对应指令、事件、状态
		    List<TerminalMessageSpec> terminalMessageSpecList  = terminalMessageSpecService.findByMessageTopicOrResoureSpecId(null,resourceSpec.getSpecId());
		    resourceSpecDto.setTerminalMessageSpecs(terminalMessageSpecList);
        }
        // Rewrites the productKey_ cache entry on every full lookup, with the same four fields as
        // saveRedis; failures are only logged.
        try {
			ResourceSpecDto resourceSpecDtoJSON = new ResourceSpecDto();
			resourceSpecDtoJSON.setSpecId(resourceSpecDto.getSpecId());
			resourceSpecDtoJSON.setSpecName(resourceSpecDto.getSpecName());
			resourceSpecDtoJSON.setProductKey(resourceSpecDto.getProductKey());
			resourceSpecDtoJSON.setResourceSpecType(resourceSpecDto.getResourceSpecType());
			
			JSONObject msg = (JSONObject)JSONObject.toJSON(resourceSpecDtoJSON);
			
			redisCacheUtil.setValueByKey("productKey_"+resourceSpecDto.getProductKey(), msg.toString());
			
		}catch(Exception e) {
			log.error("产品缓存异常");
		}
    		
        return resourceSpecDto;
	}
	
	@Override
	public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
		// Rejects a null id; an unknown id returns null, so callers must check the result.
		if(StringUtils.isEmpty(specId)) {
        	throw new BaseException("web端传入的规格ID为空");
        }
        return resourceSpecRepository.findResourceSpecBySpecId(specId);
	}

	/**
	 * 根据ID或名字查询非资产的产品规格，不分页
	 * @param specName
	 */
	@Override
	@EnableReplicating
	public List<ResourceSpecDto> findResourceSpecNotPage(String specName) {
		// Lists non-template specs that are not asset specs, unpaged. The left join to
		// res_asset_spec with ASSET_SPEC_ID is null keeps only specs that have no asset row.
		CheckSqlInjection.checkObject(specName);
		StringBuilder sqlValue = new StringBuilder("select rs.SPEC_ID specId,s.SPEC_NAME specName,rs.DEVICE_MODEL deviceModel,rs.PRODUCT_KEY productKey,rs.PHYSICAL_PROTOCOL physicalProtocol,  pv.DISPLAY_VALUE  physicalProtocolDisplay,s.CREATE_DATE createDate,s.CREATE_DATE createDateStr,rs.PRODUCT_STATUS productStatus, CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,count(t.RESOURCE_ID) terminalCount ");
		// The terminal join counts only terminals with DATA_STATUS 1, so a spec with none still
		// appears with a count of 0.
		StringBuilder sqlFrom = new StringBuilder("from res_resource_spec rs left join res_asset_spec ras on rs.SPEC_ID = ras.ASSET_SPEC_ID left join cb_spec s on rs.SPEC_ID = s.SPEC_ID left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID left join res_terminal t on rs.SPEC_ID = t.SPEC_ID and t.DATA_STATUS = 1 ");
		StringBuilder sqlParam = new StringBuilder(" where 1=1 and rs.IS_TEMPLATE <> '1'  and ras.ASSET_SPEC_ID  is null ");
		Map<String, Object> params = new HashMap<>();
		if(!StringUtils.isEmpty(specName)) {
			// The search text is bound, not spliced, and matches either the id or a name
			// substring.
			sqlParam.append(" and  ( rs.SPEC_ID = :specIdOrName or s.spec_name like :specNameLike) ");
			params.put("specIdOrName", specName);
			params.put("specNameLike", "%" + specName + "%");
		}

		//增加创建人过滤：管理员可看所有的，操作员只能看自己和本部门角色产生的
		SessionContext iotSecSessionUser = null;
		try{
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		}catch(Exception e){
			log.error("用户权限获取失败");
		}
		// Non-admin sessions with both a user id and an org id see only specs created by that user
		// or that org; admins, missing sessions, or a missing user or org id get no such filter.
		if(iotSecSessionUser!= null && !iotSecSessionUser.getIsAdmin()) {

			String userId = iotSecSessionUser.getUserId();
			String orgId = iotSecSessionUser.getOrgId();
			log.debug("findResourceSpecNotPage userId={},orgId={}",userId,orgId);
			if(!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(orgId)) {
				sqlParam.append(" and  (rs.create_op_id = :createOpId");
				sqlParam.append(" or  rs.create_org_id = :createOrgId) ");
				params.put("createOpId", userId);
				params.put("createOrgId", orgId);
			}
		}

		// Grouping by spec id collapses the terminal join into one row per spec, carrying its
		// count.
		sqlParam.append(" group by rs.SPEC_ID order by s.CREATE_DATE desc ");

		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		log.debug(" findResourceSpecNotPage sqlStr={}",sqlStr);
		Query query = entityManager.createNativeQuery(sqlStr);
		// Binds every collected named parameter; the keys match the :name markers appended above.
		params.forEach(query::setParameter);
		query.unwrap(SQLQuery.class)
		.addScalar("specId", StandardBasicTypes.LONG)
		.addScalar("specName", StandardBasicTypes.STRING)
		.addScalar("deviceModel", StandardBasicTypes.STRING)
		.addScalar("productKey", StandardBasicTypes.STRING)
		.addScalar("physicalProtocol", StandardBasicTypes.LONG)
		.addScalar("physicalProtocolDisplay", StandardBasicTypes.STRING)
		.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
		.addScalar("createDateStr", StandardBasicTypes.STRING)
		.addScalar("productStatus", StandardBasicTypes.STRING)
		.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
		.addScalar("terminalCount", StandardBasicTypes.INTEGER)
		.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		List<ResourceSpecDto> list = query.getResultList();
		// An empty result is returned as null, not as an empty list.
		if(list == null || list.size() == 0) {
			return null;
		}
		return list;
	}

	@Override
	public List<ResourceSpec> findResourceSpecByProductKey(String productKey) {
		// Returns every spec stored with this product key.
		return resourceSpecRepository.findByProductKey(productKey);
	}
	
	/**
     *校验topic
     * @param specId
     * @return
     */
	@Override
	public void checkMessageTopic(String messageTopic,Long resourceSpecId,Long specId) {
		// Checks a topic before save: non-empty, ASCII letters and digits only, a product id
		// given, and no other topic of that product with the same name. "uploadInfo" passes;
		// "upload_info" fails on the underscore.
		if(StringUtils.isEmpty(messageTopic)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("topic"));
		}
		String regex = "^[a-z0-9A-Z]+$";
		if(!messageTopic.matches(regex)){
			throw new BaseException("messageTopic应当只包含大小写和数字");
        }
		if(StringUtils.isEmpty(resourceSpecId)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
		}
		TerminalMessageSpec terminalMessageSpec = null;
		// When editing, the topic's own id is excluded so that keeping its name passes; a new
		// topic matches any existing one.
		if(specId!=null) {
			terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResourceSpecIdAndSpecIdNot(messageTopic,resourceSpecId,specId);
		}else {
			terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(messageTopic,resourceSpecId);
		}
		if(terminalMessageSpec == null) {
			return;
		}else {
			throw new BaseException(ExceptionMsgConsts.duplicateParam("topic"));
		}
	}

	/**
     *校验messageCode
     * @param specId
     * @return
     */
	@Override
	public void checkMessageCode(String messageCode,Long resourceSpecId,Long specId) {
		// Same checks as checkMessageTopic, applied to the message code: letters and digits only,
		// unique within the product, with the edited topic excluded by specId.
		if(StringUtils.isEmpty(messageCode)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("标识符"));
		}
		String regex = "^[a-z0-9A-Z]+$";
		if(!messageCode.matches(regex)){
			throw new BaseException("messageCode应当只包含大小写和数字");
        }
		if(StringUtils.isEmpty(resourceSpecId)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
		}
		TerminalMessageSpec terminalMessageSpec = null;
		if(specId!=null) {
			terminalMessageSpec = terminalMessageSpecService.findByMessageCodeAndResourceSpecIdAndSpecIdNot(messageCode,resourceSpecId,specId);
		}else {
			terminalMessageSpec = terminalMessageSpecService.findByMessageCodeAndResourceSpecId(messageCode,resourceSpecId);
		}
		if(terminalMessageSpec == null) {
			return;
		}else {
			throw new BaseException(ExceptionMsgConsts.duplicateParam("标识符"));
		}
	}

	/**
     *发布产品
     * @param resourceSpecDto
     */
	@Override
	public void postProduct (ResourceSpecDto resourceSpecDto) {
		// The spec is loaded before checkParams, which throws when it is null; only the status
		// field changes before the save.
		ResourceSpec resourceSpec = findResourceSpecSimpleBySpecId(resourceSpecDto.getSpecId());
		checkParams(resourceSpec,resourceSpecDto);
		//设置发布状态,保存
		resourceSpec.setProductStatus(resourceSpecDto.getProductStatus());
		updateProductStatus(resourceSpec);
	}

	/**
     *获取产品图标
     * @param specId
     * @return
     */
	@Override
	public ProductIconDto findProductIcon (Long specId) {
		// Unknown ids throw instead of returning null; the icon URL itself may be null.
		ProductIconDto productIconDto = new ProductIconDto();
		ResourceSpec resourceSpec = findResourceSpecSimpleBySpecId(specId);
		if(resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}
		productIconDto.setIconUrl(resourceSpec.getIconUrl());
		return productIconDto;
	}
	/**
     *发布参数校验
     * @param resourceSpec , resourceSpecDto
     */
	private void checkParams(ResourceSpec resourceSpec, ResourceSpecDto resourceSpecDto) {
		// Allows only the requested status "0" or "1", and only as a real change: a spec stored as
		// "1" and asked for "1" throws, while "0" to "1" passes.
		if(resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品"));
		}
		if(!("0".equals(resourceSpecDto.getProductStatus()) || "1".equals(resourceSpecDto.getProductStatus()))){
			throw new BaseException(ExceptionMsgConsts.illegalParam("产品发布状态"));
		}
		if("0".equals(resourceSpecDto.getProductStatus()) && "0".equals(resourceSpec.getProductStatus())) {
			throw new BaseException("产品已经是未发布状态！");
		}
		if("1".equals(resourceSpecDto.getProductStatus()) && "1".equals(resourceSpec.getProductStatus())) {
			throw new BaseException("产品已经是发布状态！");
		}
	}
	/**
     *更新产品发布状态
     * @param resourceSpec
     */
	private void updateProductStatus(ResourceSpec resourceSpec) {
		// Saves the whole entity; postProduct changes only its status.
		resourceSpecRepository.save(resourceSpec);
	}
	/**
	 * Returns the comma-joined ids of direct children only (rows whose UP_CATEGORY_ID equals
	 * categoryId). For children 7 and 8 of category 5 the caller builds "7,8,5"; with no children
	 * group_concat yields NULL and the caller builds "null,5".
	 */
	private String getRecursiveCategoryIds(Long categoryId) {
		
		StringBuilder sql = new StringBuilder("select group_concat(rrsc.CATEGORY_ID) as ids from res_resource_spec_category rrsc where rrsc.UP_CATEGORY_ID = ").append(categoryId);

        Query query = entityManager.createNativeQuery(sql.toString());
		query.unwrap(SQLQuery.class)
				.addScalar("ids", StandardBasicTypes.STRING);
        // group_concat always yields exactly one row, so getSingleResult does not fail for want of
        // rows.
        return (String)query.getSingleResult();
	}
	/**
	 * 根据ID或名字查询规格，分页
	 * @param resourceSpecDto
	 * @param pageInfo
	 */
	@Override
	public List<ResourceSpecDto> findResourceSpecBySpecIdOrName(ResourceSpecDto resourceSpecDto, PageInfo pageInfo) {
		//根据ID或名字查询规格
		//根据类目id获取类目所有子节点
		CheckSqlInjection.checkObject(resourceSpecDto);
		// Paged list of non-template, non-asset specs, with optional filters for search text,
		// category subtree, type and status, and the same non-admin creator filter as
		// findResourceSpecNotPage.
		StringBuilder sqlValue = new StringBuilder("select rs.SPEC_ID specId,s.SPEC_NAME specName,rs.CATEGORY_ID categoryId, rs.DEVICE_MODEL deviceModel,rs.PRODUCT_KEY productKey,");
		sqlValue.append("rs.PHYSICAL_PROTOCOL physicalProtocol, pv.CODE physicalProtocolCode, pv.DISPLAY_VALUE  physicalProtocolDisplay,s.CREATE_DATE createDate,s.CREATE_DATE createDateStr,s.DONE_DATE doneDate,s.DONE_DATE doneDateStr,");
		sqlValue.append("rs.PRODUCT_STATUS productStatus, rs.RES_SPEC_TYPE resourceSpecType,tv.DISPLAY_VALUE resourceSpecTypeDisplay ,rs.icon_url iconUrl, ");
		sqlValue.append("CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,count(t.RESOURCE_ID) terminalCount ");
		
		StringBuilder sqlFrom = new StringBuilder("from res_resource_spec rs left join res_asset_spec ras on rs.SPEC_ID = ras.ASSET_SPEC_ID  left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ");
		sqlFrom.append("left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID ");//物理协议
		sqlFrom.append("LEFT JOIN rb_cha_spec_val tv ON rs.RES_SPEC_TYPE = tv.CHA_SPEC_VAL_ID ");//产品类型
		sqlFrom.append("left join res_terminal t on rs.SPEC_ID = t.SPEC_ID and t.DATA_STATUS = 1 ");//有效的
		
		StringBuilder sqlParam = new StringBuilder(" where 1=1 and rs.IS_TEMPLATE <> '1' and ras.ASSET_SPEC_ID  is null ");//是否为模板
		Map<String, Object> params = new HashMap<>();
		if(resourceSpecDto != null) {
			//类目 和 SPEC_NAME  SPEC_ID
			if(!StringUtils.isEmpty(resourceSpecDto.getSpecIdOrName())) {
				sqlParam.append(" and  ( rs.SPEC_ID = :specIdOrName or s.spec_name like :specNameLike) ");
				params.put("specIdOrName", resourceSpecDto.getSpecIdOrName());
				params.put("specNameLike", "%" + resourceSpecDto.getSpecIdOrName() + "%");
			}
			if(!StringUtils.isEmpty(resourceSpecDto.getCategoryId())) {
				// The category id is always added to its children; the list matches either
				// CATEGORY_ID or TEMPLATE_SPEC_ID, and IN (null,5) matches only 5.
				String categoryIds = getRecursiveCategoryIds(resourceSpecDto.getCategoryId()) + "," + resourceSpecDto.getCategoryId();
				sqlParam.append(" and  ( rs.CATEGORY_ID" + " in (").append(categoryIds).append(") or rs.TEMPLATE_SPEC_ID" + " in ("+ categoryIds +")) ");
			}
			// Type and status are bound as named parameters and added only when non-empty.
			if(!StringUtils.isEmpty(resourceSpecDto.getResourceSpecType())) {
				sqlParam.append(" and  rs.RES_SPEC_TYPE = :resourceSpecType");
				params.put("resourceSpecType", resourceSpecDto.getResourceSpecType());
			}
			if(!StringUtils.isEmpty(resourceSpecDto.getProductStatus())) {
				sqlParam.append(" and  rs.PRODUCT_STATUS = :productStatus");
				params.put("productStatus", resourceSpecDto.getProductStatus());
			}
		}

		//增加创建人过滤：管理员可看所有的，操作员只能看自己和本部门角色产生的
		SessionContext iotSecSessionUser = null;
		try{
			iotSecSessionUser = SessionManager.getInstance().getSession().getSessionContext();
		}catch(Exception e){
			log.error("用户权限获取失败");
		}
		if(iotSecSessionUser!= null && !iotSecSessionUser.getIsAdmin()) {

			String userId = iotSecSessionUser.getUserId();
			String orgId = iotSecSessionUser.getOrgId();
			log.debug("findResourceSpecBySpecIdOrName userId={},orgId={}",userId,orgId);
			if(!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(orgId)) {
				sqlParam.append(" and  (rs.create_op_id = :createOpId");
				sqlParam.append(" or  rs.create_org_id = :createOrgId) ");
				params.put("createOpId", userId);
				params.put("createOrgId", orgId);
			}
		}

		// Sorted newest first by the base spec's create date, one row per spec.
		sqlParam.append(" group by rs.SPEC_ID order by s.CREATE_DATE desc ");
		
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		log.debug("findResourceSpecBySpecIdOrName sqlStr={}",sqlStr);
		Query query = entityManager.createNativeQuery(sqlStr);
		params.forEach(query::setParameter);
		query.unwrap(SQLQuery.class)
		.addScalar("specId", StandardBasicTypes.LONG)
		.addScalar("specName", StandardBasicTypes.STRING)
		    .addScalar("categoryId", StandardBasicTypes.LONG)
		.addScalar("deviceModel", StandardBasicTypes.STRING)
		.addScalar("productKey", StandardBasicTypes.STRING)
		.addScalar("physicalProtocol", StandardBasicTypes.LONG)
				.addScalar("physicalProtocolCode", StandardBasicTypes.STRING)
		.addScalar("physicalProtocolDisplay", StandardBasicTypes.STRING)
		.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
		.addScalar("createDateStr", StandardBasicTypes.STRING)
		.addScalar("doneDate", StandardBasicTypes.TIMESTAMP)
		.addScalar("doneDateStr", StandardBasicTypes.STRING)
		.addScalar("productStatus", StandardBasicTypes.STRING)
		.addScalar("resourceSpecType", StandardBasicTypes.LONG)
		.addScalar("resourceSpecTypeDisplay", StandardBasicTypes.STRING)
		.addScalar("iconUrl", StandardBasicTypes.STRING)	
		.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
		.addScalar("terminalCount", StandardBasicTypes.INTEGER)
		.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		if (pageInfo != null) {
            // Pages count from zero: page 2 of size 10 skips 20 rows and returns up to 10.
            query.setFirstResult(pageInfo.getPageSize()*pageInfo.getPageNumber());
            query.setMaxResults(pageInfo.getPageSize());
            // The total comes from the same SQL and parameters wrapped in a count, so it matches
            // the unpaged result.
            pageInfo.setTotalNumber(countTotalNumber(sqlStr, params));
        }
		List<ResourceSpecDto> list = query.getResultList();
		if(list == null || list.size() == 0) {
			return null;
		}
		return list;
	}
	
	/**
	 * 根据specIds,ID或名字查询规格，分页
	 * @param specIds
	 * @param specIdOrName
	 * @param pageInfo
	 */
	@Override
	public List<ResourceSpecDto> findResourceSpecInSpecIds(List<Long> specIds, String specIdOrName, PageInfo pageInfo) {
		//根据ID或名字查询规格
		CheckSqlInjection.checkObject(specIdOrName);
		// Like findResourceSpecBySpecIdOrName but limited to the given spec ids; asset specs are
		// not excluded here, and there is no category, type, status or creator filter.
		StringBuilder sqlValue = new StringBuilder("select rs.SPEC_ID specId,s.SPEC_NAME specName,rs.DEVICE_MODEL deviceModel,rs.PRODUCT_KEY productKey,rs.PHYSICAL_PROTOCOL physicalProtocol,  pv.DISPLAY_VALUE  physicalProtocolDisplay,s.CREATE_DATE createDate,s.CREATE_DATE createDateStr,rs.PRODUCT_STATUS productStatus, CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,count(t.RESOURCE_ID) terminalCount ");
		StringBuilder sqlFrom = new StringBuilder("from res_resource_spec rs left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ");
		sqlFrom.append("left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID ");//物理协议
		sqlFrom.append("left join res_terminal t on rs.SPEC_ID = t.SPEC_ID and t.DATA_STATUS = 1  ");//有效的
		StringBuilder sqlParam = new StringBuilder(" where 1=1 and rs.IS_TEMPLATE <> '1' ");//是否为模板
		// StringUtils.isEmpty only catches a null list here; the ids are Longs appended as digits,
		// e.g. [3, 9] gives in (3,9).
		if(!StringUtils.isEmpty(specIds)) {
			StringBuilder specParam = new StringBuilder();
			for(Long specId : specIds) {
				// An empty builder marks the first id, so the comma goes only between ids.
				if("".equals(specParam.toString())) {
					specParam.append(specId);
				}else {
					specParam.append(",").append(specId);
				}
			}
			sqlParam.append("and   rs.SPEC_ID in (").append(specParam).append(") ");
		}
		//规格 SPEC_NAME  SPEC_ID
		Map<String, Object> params = new HashMap<>();
		if(!StringUtils.isEmpty(specIdOrName)) {
			sqlParam.append("and  ( rs.SPEC_ID = :specIdOrName or s.spec_name like :specNameLike) ");
			params.put("specIdOrName", specIdOrName);
			params.put("specNameLike", "%" + specIdOrName + "%");
		}
		// Each appended clause begins with and and ends with a space, so the pieces join into
		// valid SQL.
		sqlParam.append("group by rs.SPEC_ID order by s.CREATE_DATE desc ");
		
		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		params.forEach(query::setParameter);
		query.unwrap(SQLQuery.class)
		.addScalar("specId", StandardBasicTypes.LONG)
		.addScalar("specName", StandardBasicTypes.STRING)
		.addScalar("deviceModel", StandardBasicTypes.STRING)
		.addScalar("productKey", StandardBasicTypes.STRING)
		.addScalar("physicalProtocol", StandardBasicTypes.LONG)
		.addScalar("physicalProtocolDisplay", StandardBasicTypes.STRING)
		.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
		.addScalar("createDateStr", StandardBasicTypes.STRING)
		.addScalar("productStatus", StandardBasicTypes.STRING)
		.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
		.addScalar("terminalCount", StandardBasicTypes.INTEGER)
		.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		if (pageInfo != null) {
			query.setFirstResult(pageInfo.getPageSize()*pageInfo.getPageNumber());
			query.setMaxResults(pageInfo.getPageSize());
			pageInfo.setTotalNumber(countTotalNumber(sqlStr, params));
		}
		List<ResourceSpecDto> list = query.getResultList();
		if(list == null || list.size() == 0) {
			return null;
		}
		return list;
	}
	
	/**
	 * Convenience overload for SQL with no named parameters.
	 */
	private Long countTotalNumber(String sqlStr) {
		return countTotalNumber(sqlStr, new HashMap<>());
	}

	private Long countTotalNumber(String sqlStr, Map<String, Object> params) {
		// Wraps the listing SQL as a subquery, so grouped rows are counted: 25 specs give 25 even
		// if they have hundreds of terminals.
		StringBuilder sql = new StringBuilder("select count(1) num from ("+sqlStr+") t1");
		Query query = entityManager.createNativeQuery(sql.toString());
		// The same parameter map must be bound again, because the wrapped SQL still holds the
		// :name markers.
		params.forEach(query::setParameter);
		query.unwrap(SQLQuery.class)
		.addScalar("num", StandardBasicTypes.LONG);
		return (Long) query.getSingleResult();
	}

	/**
	 * 查询lwm2m中心规格库
	 * @return
	 */
	@Override
	public Map findLwm2mObjectspecs() {
		// Fetches the remote object specs and indexes them by id; a null fetch yields a null map,
		// and a later entry with the same id replaces an earlier one.
		List<Lwm2mInstanceDto> lwm2mInstanceDtoList = fetchLwm2mObjectspecs();
		
		Map lwm2mInstanceMap = null;
		//顺序提取为HashMap
		if(lwm2mInstanceDtoList!=null) {
			// A HashMap keeps no insertion order, so callers get the entries keyed by id but not
			// in fetch order.
			lwm2mInstanceMap = new HashMap<>();
			for(Lwm2mInstanceDto lwm2mInstanceDto : lwm2mInstanceDtoList) {
				lwm2mInstanceMap.put(lwm2mInstanceDto.getId(), lwm2mInstanceDto);
			}
		}
		return lwm2mInstanceMap;		
	}

	/**
	 * 根据用户名密码，获取所属属性productKey
	 * @param productKeyDto
	 * @param headerMap 
	 * @return
	 */
	@Override
	public String findProductKeyByUserAuth(ProductKeyDto productKeyDto, Map headerMap) {
		// Requires a non-empty user name, password and product id, then returns the product key of
		// the spec with that product id, or an empty string when no spec matches.
		if(productKeyDto == null || StringUtils.isEmpty(productKeyDto.getUserName()) || StringUtils.isEmpty(productKeyDto.getPassWord())
					|| StringUtils.isEmpty(productKeyDto.getProductId())){
			throw new BaseException("参数不得为空!");
		}
		
		String productKey = "";
		// 获取该productKey 新实体，判断是否为空
		ResourceSpec resourceSpec = findResourceSpecSimpleBySpecId(productKeyDto.getProductId());

		if(resourceSpec != null) {
			productKey = resourceSpec.getProductKey();
		}
	
		return productKey;
		
	}
	
	private List<Lwm2mInstanceDto> fetchLwm2mObjectspecs(){
		// An empty response gives null; otherwise the body is parsed as a JSON array of
		// Lwm2mInstanceDto, and malformed JSON throws from fastjson.
		String retStr = HttpServiceUtil.sendRequest(lwm2mObjectspecsUrl);
		if(StringUtils.isEmpty(retStr)) {
			return null;
		}
		
		return JSONArray.parseArray(retStr, Lwm2mInstanceDto.class);
	}

	@Override
	public List<TrendsDto> findAllResourceSpecOrderByCreateDateViaSQL(){
		// Counts terminals per month and category, e.g. months in the form yyyy-mm. The 365-day
		// window tests the spec's create date, while the month comes from the terminal's create
		// date. Inner joins drop terminals whose spec has no resource spec or category row.
		StringBuilder sqlValue = new StringBuilder("select " +
				"count(t.resource_id) as count," +
				"DATE_FORMAT(t.CREATE_DATE,'%Y-%m') as months," +
				"rc.CATEGORY_NAME as categoryName from res_terminal t \n" +
				"LEFT JOIN cb_spec c on t.SPEC_ID = c.SPEC_ID \n" +
				"INNER JOIN res_resource_spec r on c.SPEC_ID = r.SPEC_ID \n" +
				"INNER JOIN res_resource_spec_category rc on  r.CATEGORY_ID =rc.CATEGORY_ID\n" +
				"where TO_DAYS(now())-TO_DAYS((c.CREATE_DATE)) <= 365\n" +
				" GROUP BY months,categoryName order by categoryName, months asc  ");

		String sqlStr = sqlValue.toString();

		Query query = entityManager.createNativeQuery(sqlStr);
		// The aliasToBean mapping fills TrendsDto's months, count and categoryName setters from
		// the same-named aliases.
		query.unwrap(SQLQuery.class)
				.addScalar("months", StandardBasicTypes.STRING)
				.addScalar("count", StandardBasicTypes.LONG)
				.addScalar("categoryName", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TrendsDto.class));
		List<TrendsDto> list = query.getResultList();
		// As with the other list queries, an empty result is returned as null.
		if(list == null || list.size() == 0) {

			return null;
		}
		return list;
	}

	@Override
	public List<TrendsDto> countByCategoryViaSql(){
		// Counts non-template specs per category name, sorted by name; specs with no matching
		// category row are left out by the inner join.
		StringBuilder sqlValue = new StringBuilder("" +
				"select count(r.SPEC_ID) as count,rc.CATEGORY_NAME as categoryName from res_resource_spec r " +
				"INNER JOIN res_resource_spec_category rc on  r.CATEGORY_ID =rc.CATEGORY_ID WHERE " +
				" r.IS_TEMPLATE = 0 " +
				"GROUP BY categoryName order by categoryName ");

		String sqlStr = sqlValue.toString();

		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class)
				.addScalar("count", StandardBasicTypes.LONG)
				.addScalar("categoryName", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(TrendsDto.class));
		List<TrendsDto> list = query.getResultList();
		if(list == null || list.size() == 0) {

			return null;
		}
		return list;
	}
	/**
	 * Lists every non-template spec with its active-terminal count, unpaged and unfiltered, newest
	 * first; asset specs are not excluded.
	 */
	@Override
	public List<ResourceSpecDto> findAllResourceSpecViaSQL() {
		//查询所有非模板规格
		StringBuilder sqlValue = new StringBuilder("select rs.SPEC_ID specId,s.SPEC_NAME specName,rs.DEVICE_MODEL deviceModel,rs.PRODUCT_KEY productKey,rs.PHYSICAL_PROTOCOL physicalProtocol,  pv.DISPLAY_VALUE  physicalProtocolDisplay,s.CREATE_DATE createDate,s.CREATE_DATE createDateStr,rs.PRODUCT_STATUS productStatus, CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,count(t.RESOURCE_ID) terminalCount ");
		// The base spec join supplies the name and create date; createDateStr is the same column
		// read back as text.
		StringBuilder sqlFrom = new StringBuilder("from res_resource_spec rs left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ");
		sqlFrom.append("left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID ");//物理协议
		sqlFrom.append("left join res_terminal t on rs.SPEC_ID = t.SPEC_ID and t.DATA_STATUS = 1  ");//有效的
		StringBuilder sqlParam = new StringBuilder(" where 1=1 and rs.IS_TEMPLATE <> '1' ");//是否为模板
		sqlParam.append("group by rs.SPEC_ID order by s.CREATE_DATE desc ");

		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("deviceModel", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("physicalProtocol", StandardBasicTypes.LONG)
				.addScalar("physicalProtocolDisplay", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("productStatus", StandardBasicTypes.STRING)
				.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
				.addScalar("terminalCount", StandardBasicTypes.INTEGER)
				.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		List<ResourceSpecDto> list = query.getResultList();
		if(list == null || list.size() == 0) {

			return null;
		}
		return list;
	}

	/**
	 * Same as findAllResourceSpecViaSQL, restricted to one physical protocol id.
	 */
	@Override
	public List<ResourceSpecDto> findAllResourceSpecByProtocolViaSQL(Long protocol) {
		//根据物理协议查询非模板规格
		StringBuilder sqlValue = new StringBuilder("select rs.SPEC_ID specId,s.SPEC_NAME specName,rs.DEVICE_MODEL deviceModel,rs.PRODUCT_KEY productKey,rs.PHYSICAL_PROTOCOL physicalProtocol,  pv.DISPLAY_VALUE  physicalProtocolDisplay,s.CREATE_DATE createDate,s.CREATE_DATE createDateStr,rs.PRODUCT_STATUS productStatus, CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,count(t.RESOURCE_ID) terminalCount ");
		StringBuilder sqlFrom = new StringBuilder("from res_resource_spec rs left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ");
		sqlFrom.append("left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID ");//物理协议
		sqlFrom.append("left join res_terminal t on rs.SPEC_ID = t.SPEC_ID and t.DATA_STATUS = 1  ");//有效的
		StringBuilder sqlParam = new StringBuilder(" where 1=1 and rs.IS_TEMPLATE <> '1' ");//是否为模板
		// The Long protocol id is appended inside quotes and compared to PHYSICAL_PROTOCOL.
		sqlParam.append(" and PHYSICAL_PROTOCOL = '").append(protocol).append("' ");
		sqlParam.append("group by rs.SPEC_ID order by s.CREATE_DATE desc ");

		String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
		Query query = entityManager.createNativeQuery(sqlStr);
		query.unwrap(SQLQuery.class)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("deviceModel", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("physicalProtocol", StandardBasicTypes.LONG)
				.addScalar("physicalProtocolDisplay", StandardBasicTypes.STRING)
				.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("productStatus", StandardBasicTypes.STRING)
				.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
				.addScalar("terminalCount", StandardBasicTypes.INTEGER)
				.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		List<ResourceSpecDto> list = query.getResultList();
		if(list == null || list.size() == 0) {

			return null;
		}
		return list;
	}



	}
