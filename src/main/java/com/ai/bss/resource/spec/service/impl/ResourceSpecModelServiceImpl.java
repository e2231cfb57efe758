/*
 * Keeps a product's thing model: its attributes (characteristic specs joined to the product
 * through use rows) and its commands and events (terminal message specs with their parameter
 * attributes, reply-event links and message relations). Write paths first check that the product
 * exists. They then build an entity from the DTO, save it through the collaborating services, and
 * finally rebuild the link rows that point to it. Read paths gather DTOs from several services and
 * can merge in the attributes or messages of related products. importObjectModel parses a JSON
 * model and sends its properties, commands and events through the same save methods. It then
 * returns the function summary built by getFunctionDefinitionDto.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.spec.model.BusinessSpec;
import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;
import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.business.spec.service.BusinessSpecCharacteristicUseService;
import com.ai.bss.business.spec.service.BusinessSpecRelationService;
import com.ai.bss.business.spec.service.BusinessSpecService;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecRelation;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.repository.CharacteristicSpecRepository;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecRelationService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.EventParamsDto;
import com.ai.bss.resource.spec.dto.FunctionDefinitionDto;
import com.ai.bss.resource.spec.dto.FunctionDefinitionParentDto;
import com.ai.bss.resource.spec.dto.MessageSpecParamMappingMetaDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.CommReplyEvent;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.CommReplyEventService;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;

@Service
public class ResourceSpecModelServiceImpl implements ResourceSpecModelService {

    private static final Logger log = LoggerFactory.getLogger(ResourceSpecModelServiceImpl.class);

    /**
     * Bound from the kafka.producer.topic property; when the property is absent the literal text
     * Empty is injected.
     */
    @Value("${kafka.producer.topic:Empty}")
    String KAFKA_TOPIC;

    /**
     * Used here only for the native query in findTerminalMessageSpecDtoViaSQL.
     */
    @Autowired
    EntityManager entityManager;

    @Autowired
    ResourceSpecRelationService resourceSpecRelationService;

    @Autowired
    BusinessSpecRelationService businessSpecRelationService;

	@Autowired
	ResourceSpecRepository resourceSpecRepository;

	@Autowired
	CharacteristicSpecService characteristicSpecService;

	@Autowired
	CharacteristicSpecRepository characteristicSpecRepository;

	@Autowired
	CharacteristicSpecRelationService characteristicSpecRelationService;

	@Autowired
	BusinessSpecCharacteristicUseService businessSpecCharacteristicUseService;

	@Autowired
	CharacteristicSpecValueService characteristicSpecValueService;

	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;

	@Autowired
	BusinessSpecService businessSpecService;

	@Autowired
	CommReplyEventService commReplyEventService;

	@Autowired
	ResourceSpecService resourceSpecService;

	@Autowired
	MessageParsingService messageParsingService;

	@Override
	public void deleteBusinessSpecCharacteristicUse(Long specId, Long charSpecId) {
		// Spring's StringUtils.isEmpty(Object) is true for null or an empty string, so for a Long
		// id only null fails this check.
		if (StringUtils.isEmpty(specId)) {
			throw new BaseException("web端传入的规格ID为空");
		}

		if (StringUtils.isEmpty(charSpecId)) {
			throw new BaseException("web端传入的规格属性ID为空");
		}

		// This lookup only proves the product exists; the full business spec with its use list is
		// loaded separately below.
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(specId);
		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}

		// Loads the product's business spec so its use list can be edited and saved back whole.
		BusinessSpec businessSpec = businessSpecService.acquireBusinessSpec(resourceSpec.getSpecId());

		// 根据规格找到原规格与属性的关系
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = businessSpec
				.getBusinessSpecCharacteristicUses();

		// 验证规格ID是否在映射表中存在
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = businessSpecCharacteristicUseService
				.findBusinessSpecCharacteristicUse(specId, charSpecId);
		// Only a null result is rejected; an empty list passes and then removes nothing from the
		// spec.
		if (businessSpecCharacteristicUses == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("属性"));
		}

		// 从原关系中删除所传参数的关系
		Iterator<BusinessSpecCharacteristicUse> iterator = businessSpecCharacteristicUseList.listIterator();
		while (iterator.hasNext()) {
			BusinessSpecCharacteristicUse businessSpecCharacteristicUse = iterator.next();
			for (BusinessSpecCharacteristicUse matchedUse : businessSpecCharacteristicUses) {
				// Ids are boxed, so equals compares values; == would compare object references.
				if (businessSpecCharacteristicUse.getSpecCharUseId()
						.equals(matchedUse.getSpecCharUseId())) {
					iterator.remove();
				}
			}
		}
		// 保存删除属性后的关系
		businessSpec.setBusinessSpecCharacteristicUses(businessSpecCharacteristicUseList);
		// The reduced use list is saved before any messages or the attribute itself are deleted.
		businessSpecService.saveBusinessSpec(businessSpec);

		// The attribute is loaded before deletion because its code builds the message topics; for
		// code temp the topics are tempEvent and tempCommand.
		CharacteristicSpec characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(charSpecId);

		List<TerminalMessageSpec> terminalMessageSpecList = terminalMessageSpecService
				.findByMessageTopicOrResoureSpecId(characteristicSpec.getCharSpecCode() + "Event", specId);

		// Event and command results are merged into one list so the same delete loop handles both.
		terminalMessageSpecList.addAll(terminalMessageSpecService
				.findByMessageTopicOrResoureSpecId(characteristicSpec.getCharSpecCode() + "Command", specId));

		for (TerminalMessageSpec terminalMessageSpec : terminalMessageSpecList) {
			terminalMessageSpecService.deleteTerminalMessageSpec(terminalMessageSpec);
			// After each message spec is removed, reply-event links and message relations that
			// point at it are removed too.
			deleteLinksToMessage(terminalMessageSpec.getSpecId());
		}

		// The characteristic spec is deleted last, after its code has been read and every
		// dependent message is gone.
		characteristicSpecService.deleteCharacteristicSpec(charSpecId);

	}

	// 根据参数新增或修改
	@Override
	public CharacteristicSpec saveBusinessSpecCharacteristicUse(CharacteristicSpecDto characteristicSpecDto) {

		// Only the product id is required here; a null charSpecId leads to a new attribute, and a
		// set one is passed on to the save call.
		if (characteristicSpecDto == null || StringUtils.isEmpty(characteristicSpecDto.getSpecId())) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("必要参数"));
		}

		// 判断产品是否存在
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(characteristicSpecDto.getSpecId());

		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}

		// 创建规格属性
		CharacteristicSpec characteristicSpec = new CharacteristicSpec();
		// Every editable attribute field is copied from the DTO; the values and relations are
		// handled after the spec is saved, because they need its id.
		characteristicSpec.setCharSpecId(characteristicSpecDto.getCharSpecId());
		characteristicSpec.setCharSpecName(characteristicSpecDto.getCharSpecName());
		characteristicSpec.setCharSpecCode(characteristicSpecDto.getCharSpecCode());
		characteristicSpec.setValueType(characteristicSpecDto.getValueType());
		characteristicSpec.setDescription(characteristicSpecDto.getDescription());
		characteristicSpec.setValueFrom(characteristicSpecDto.getValueFrom());
		characteristicSpec.setValueTo(characteristicSpecDto.getValueTo());
		characteristicSpec.setUnit(characteristicSpecDto.getUnit());
		characteristicSpec.setIsCustomized(characteristicSpecDto.getIsCustomized());
		characteristicSpec.setRangeInterval(characteristicSpecDto.getRangeInterval());
		characteristicSpec.setMaxCardinality(characteristicSpecDto.getMaxCardinality());
		characteristicSpec.setMinCardinality(characteristicSpecDto.getMinCardinality());
		characteristicSpec.setIsAssetChaSpec(characteristicSpecDto.getIsAssetChaSpec());
		characteristicSpec.setCharSpecType(characteristicSpecDto.getCharSpecType());
		characteristicSpec.setDerivationFormula(characteristicSpecDto.getDerivationFormula());
		characteristicSpec.setExtendedFieldA(characteristicSpecDto.getExtendedFieldA());
		characteristicSpec.setExtendedFieldB(characteristicSpecDto.getExtendedFieldB());
		characteristicSpec.setExtendedFieldC(characteristicSpecDto.getExtendedFieldC());

		List<CharacteristicSpecValue> characteristicSpecValues = characteristicSpecDto.getCharacteristicSpecValues();

		// The saved instance is used from here on, so a newly generated charSpecId reaches values,
		// relations and the use row.
		CharacteristicSpec savedCharacteristicSpec = characteristicSpecService.saveCharacteristicSpec(characteristicSpec);
		List<CharacteristicSpecValue> characteristicSpecValuesNew = null;
		if (characteristicSpecValues != null) {
			characteristicSpecValuesNew = new ArrayList<>();
			for (CharacteristicSpecValue charSpecValue : characteristicSpecValues) {
				// A value is kept only if it already has an id and its dataStatus is not "0". For
				// values {id 5, "1"}, {id null}, {id 7, "0"}, only id 5 is re-pointed and saved.
				if (charSpecValue.getCharSpecValueId() != null && !"0".equals(charSpecValue.getDataStatus())) {
					charSpecValue.setCharSpecId(savedCharacteristicSpec.getCharSpecId());
					characteristicSpecValuesNew.add(charSpecValue);
				}
			}
		}

		// The value save runs only when at least one value survived the filter.
		if (characteristicSpecValuesNew != null && characteristicSpecValuesNew.size() != 0) {
			characteristicSpecValueService.saveCharacteristicSpecValue(characteristicSpecValuesNew);
		}

		try {
			// Existing relations of this attribute are deleted first so the DTO's list fully
			// replaces them.
			List<CharacteristicSpecRelation> characteristicSpecRelationListOld = characteristicSpecRelationService
					.findCharacteristicSpecRelations(savedCharacteristicSpec.getCharSpecId());
			characteristicSpecRelationService.deleteCharacteristicSpecRelation(characteristicSpecRelationListOld);
		} catch (Exception e) {
			log.error("删除CharacteristicSpecRelation异常：" + e.getMessage());
			// The failure is logged and the current transaction is marked rollback-only instead of
			// throwing, so the steps below still run but nothing commits.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}

		try {
			// Relations are written only when the DTO carries a non-empty list; otherwise the
			// attribute keeps none after the delete above.
			if (characteristicSpecDto.getCharSpecRelList() != null
					&& characteristicSpecDto.getCharSpecRelList().size() != 0) {
				for (CharacteristicSpecRelation characteristicSpecRelation : characteristicSpecDto
						.getCharSpecRelList()) {
					// Each relation is pointed at the saved attribute id, so a relation sent for a
					// new attribute needs no id of its own.
					characteristicSpecRelation.setCharSpecId(savedCharacteristicSpec.getCharSpecId());
				}
				characteristicSpecRelationService
						.saveCharacteristicSpecRelation(characteristicSpecDto.getCharSpecRelList());
			}
		} catch (Exception e) {
			log.error("删除CharacteristicSpecRelation异常：" + JSONObject.toJSONString(characteristicSpecDto.getCharSpecRelList())
					+ "\n" + e.getMessage());
			// As with the delete step, a save failure is logged and turns the transaction
			// rollback-only.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}

		// 根据ID判断原资源规格下是否存在此属性
		BusinessSpecCharacteristicUse businessSpecCharacteristicUse = new BusinessSpecCharacteristicUse();
		// The new use row carries only the attribute id; it gets its product link by being added
		// to the product's own use list below.
		businessSpecCharacteristicUse.setCharSpecId(savedCharacteristicSpec.getCharSpecId());

		// 从映射表获取具体产品中具体属性的新增修改信息
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = businessSpecCharacteristicUseService
				.findBusinessSpecCharacteristicUse(characteristicSpecDto.getSpecId(),
						characteristicSpecDto.getCharSpecId());

		// 从原资源规格获取其属性及属性的新增修改信息
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = resourceSpec
				.getBusinessSpecCharacteristicUses();

		// Every product use row that matches a found row (compared by specCharUseId) is removed,
		// so an update replaces the old rows with the single new one added below.
		for (BusinessSpecCharacteristicUse matchedUse : businessSpecCharacteristicUses) {
			Iterator<BusinessSpecCharacteristicUse> iterator = businessSpecCharacteristicUseList.iterator();
			while (iterator.hasNext()) {
				BusinessSpecCharacteristicUse existingUse = iterator.next();
				if (existingUse.getSpecCharUseId()
						.compareTo(matchedUse.getSpecCharUseId()) == 0) {
					iterator.remove();
				}
			}
		}
		resourceSpec.getBusinessSpecCharacteristicUses().add(businessSpecCharacteristicUse);
		// Saving the product through its repository persists the edited use list.
		resourceSpecRepository.save(resourceSpec);

		return savedCharacteristicSpec;
	}

	@Override
	public CharacteristicSpec updateBusinessSpecCharacteristicUse(CharacteristicSpecDto characteristicSpecDto) {

		// Update differs from create only in requiring an existing attribute id; the shared save
		// method does the rest.
		if (StringUtils.isEmpty(characteristicSpecDto.getCharSpecId())) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("属性ID"));
		}

		return saveBusinessSpecCharacteristicUse(characteristicSpecDto);
	}

	@Override
	public List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(Long resourceSpecId) {
		// A null isCustomized means no customization filter is applied.
		return findBusinessSpecCharacteristicUseList(resourceSpecId,null);
	}

    @Override
    public List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(
            CharacteristicSpecDto characteristicSpecDto) {
        if (characteristicSpecDto == null) {
            throw new BaseException("参数不能为空!");
        }

        Long specId = characteristicSpecDto.getSpecId();

        // The check runs on the id's text form; a null id becomes the text null before it is
        // checked.
        if (!CommonUtils.isInteger(specId + "")) {
            throw new BaseException("参数不合法!");
        }

        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(specId);

        if (resourceSpec == null) {
            throw new BaseException("该产品不存在!");
        }

		if (resourceSpec == null){
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}
		
		//获得直接关系中的属性
		List<CharacteristicSpecDto> characteristicSpecDtoList = getCharacteristicSpecList(specId,characteristicSpecDto.getCharSpecType());
		
		//获得间接关系中所有子产品的属性
		List<CharacteristicSpecDto> relSpecCharacteristicSpecDtoList = buildResourceSpecRelationChar(specId,characteristicSpecDto.getCharSpecType());
		
        characteristicSpecDtoList.addAll(relSpecCharacteristicSpecDtoList);

		return characteristicSpecDtoList;
	}

	/**
	 * Collects attributes from every product linked to specId by relation type "3". Returns null
	 * when the relation lookup gives null and an empty list when no relations exist.
	 */
	private List buildResourceSpecRelationChar(Long specId,String charSpecType) {
		List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecRelationService.findBySpecIdAndRelType(specId, "3");
        List relSpecCharacteristicSpecDtoList = null;
        if(resourceSpecRelationList != null){
        	relSpecCharacteristicSpecDtoList = new ArrayList<>();
        	List characteristicSpecDtoList =null;
        	for (ResourceSpecRelation resourceSpecRelation : resourceSpecRelationList) {
        		
        		// A related product whose spec has no use list yields null, which is skipped
        		// rather than added.
        		characteristicSpecDtoList = getCharacteristicSpecList(resourceSpecRelation.getResSpecId(), charSpecType);
        		if(characteristicSpecDtoList != null){
        			relSpecCharacteristicSpecDtoList.addAll(characteristicSpecDtoList);
        		}
			}
        }
		return relSpecCharacteristicSpecDtoList;
	}

	private List<CharacteristicSpecDto> getCharacteristicSpecList(Long specId, String charSpecType) {
		// Returns null when the spec has no use list, so callers must check before merging.
		BusinessSpec businessSpec = businessSpecService.acquireBusinessSpec(specId);

        List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = businessSpec
                .getBusinessSpecCharacteristicUses();

        //判断关系是否存在
        if (businessSpecCharacteristicUses == null) {
        	return null;
        }

        List<CharacteristicSpecDto> characteristicSpecDtoList = new ArrayList<>();
        List<CharacteristicSpecRelation> characteristicSpecRelationList = null;
        //规格ID
        List<Long> charSpecIdList = new ArrayList<>();
        //人工处理多属性查询
        String[] charSpecTypeArr = null;
        // A non-empty type is split on commas. For "A,B" the array is [A, B], and for "A" it is
        // the single-element [A]. An empty or null type leaves the array null and disables
        // filtering.
        if (!StringUtils.isEmpty(charSpecType)) {
        	if (charSpecType.indexOf(",") != -1) {
        		charSpecTypeArr = charSpecType.split(",");
        	} else {
        		charSpecTypeArr = new String[1];
        		charSpecTypeArr[0] = charSpecType;
        	}
        }

        //遍历规格与属性的映射表得出所有非重复的规格ID值，一个规格ID值则是一个规格属性
        for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUses) {
            // Several use rows can point at the same attribute; the id list keeps only the first,
            // so each attribute appears once.
            if (charSpecIdList.contains(businessSpecCharacteristicUse.getCharSpecId())) {
                continue;
            }
            charSpecIdList.add(businessSpecCharacteristicUse.getCharSpecId());

            //charSpecTypeArr不为null的时候进行多属性查询
            if (charSpecTypeArr == null || charSpecTypeArr.length == 0) {
            	//根据规格ID获取规格的详细信息   
            	CharacteristicSpecDto characteristicSpecDto = findCharacteristicSpecDto(businessSpecCharacteristicUse.getCharSpecId());
                //封装规格属性关系对象
                if (characteristicSpecDto != null) {
                	// Relations are looked up again and set on the DTO before it is added.
                	characteristicSpecRelationList = characteristicSpecRelationService.findCharacteristicSpecRelations(characteristicSpecDto.getCharSpecId());
                	characteristicSpecDto.setCharSpecRelList(characteristicSpecRelationList);
                    characteristicSpecDtoList.add(characteristicSpecDto);
                }
            } else {
            	CharacteristicSpecDto characteristicSpecDto = null;
                // With a filter, one lookup is made per listed type and every non-null match is
                // added. An attribute is therefore added once for each type that returns it.
                for (int i = 0; i < charSpecTypeArr.length; i++) {
                    characteristicSpecDto = findCharacteristicSpecDto(businessSpecCharacteristicUse.getCharSpecId(),
                            charSpecTypeArr[i]);
                    if (characteristicSpecDto != null) {
                        characteristicSpecRelationList = characteristicSpecRelationService.findCharacteristicSpecRelations(characteristicSpecDto.getCharSpecId());
                        characteristicSpecDto.setCharSpecRelList(characteristicSpecRelationList);
                        characteristicSpecDtoList.add(characteristicSpecDto);
                    }
                }
            }
        }
        return characteristicSpecDtoList;
	}
	 
    //获取资源规格下的属性
    @Override
    public List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(Long specId, Long isCustomized) {

        // Same text-form check as the DTO variant; the product must exist before its business spec
        // is loaded.
        if (!CommonUtils.isInteger(specId + "")) {
            throw new BaseException("参数不合法!");
        }

        // 拿到资源规格ID
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(specId);

        // 判断规格ID是否存在
        if (resourceSpec == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
        }

        BusinessSpec businessSpec = businessSpecService.acquireBusinessSpec(specId);

        // 映射表中获取资源规格属性关系
        List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = businessSpec
                .getBusinessSpecCharacteristicUses();

        // Unlike getCharacteristicSpecList, a missing use list raises an error here rather than
        // returning null.
        if (businessSpecCharacteristicUses == null) {
            throw new BaseException("该产品暂无属性!");
        }

        // No de-duplication happens in this loop, so repeated use rows for one attribute give
        // repeated DTOs.
        List<CharacteristicSpecDto> characteristicSpecDtos = new ArrayList<>();
        // 遍历映射表，拿到映射表中每条数据的规格ID
        for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUses) {

            // 拿到属性规格ID后，根据属性规格表中的映射ID找到映射的详细信息
            CharacteristicSpecDto characteristicSpecDto = findCharacteristicSpecDto(
                    businessSpecCharacteristicUse.getCharSpecId());

            // Use rows whose attribute no longer loads are silently skipped.
            if (characteristicSpecDto == null) {
                continue;
            }

            // isCustomized为空时不过滤
            if (isCustomized != null && isCustomized == 1 && characteristicSpecDto.getIsCustomized() == 0) {
                continue;
            }
            characteristicSpecDtos.add(characteristicSpecDto);
        }
        return characteristicSpecDtos;
    }

	// 根据属性ID验证属性是否存在
	@Override
	public CharacteristicSpecDto findCharacteristicSpecDto(Long charSpecId) {
		// Passes null as the type, so the lookup is by id alone.
		return findCharacteristicSpecDto(charSpecId,null);
	}
	
	@Override
	public CharacteristicSpecDto findCharacteristicSpecDto(Long charSpecId, String charSpecType) {
		
		// A null id is rejected before any lookup; a missing attribute instead produces a null
		// return value.
		if (charSpecId == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("属性ID"));
		}

		CharacteristicSpec characteristicSpec = characteristicSpecService.findCharacteristicSpecByCharSpecId(charSpecId,charSpecType);

		CharacteristicSpecDto characteristicSpecDto = null;
		if(characteristicSpec != null){
			characteristicSpecDto = new CharacteristicSpecDto();
			// 先查出值类型显示的内容
			try {
				// The value-type code is translated through the dictionary keyed by
				// CHARSPECID_FOR_VALUETYPE. Any exception is swallowed and leaves the display text
				// null.
				CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService
						.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_VALUETYPE,
								characteristicSpec.getValueType());
				characteristicSpecDto
						.setValueTypeDisplay(characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue());
			}catch (Exception e){

			}

			// 代码资产化，赋值
			characteristicSpecDto.setCharSpecName(characteristicSpec.getCharSpecName());// 属性名称
			characteristicSpecDto.setCharSpecId(characteristicSpec.getCharSpecId());// 属性ID
			characteristicSpecDto.setIsCustomized(characteristicSpec.getIsCustomized());

			// 再进行单位显示
			try {
				// The unit code is translated the same way through CHARSPECID_FOR_UNIT. On failure
				// or no match, unitName stays unset while the raw unit is still copied below.
				CharacteristicSpecValue characteristicSpecValueUnit = characteristicSpecValueService
						.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_UNIT,
								characteristicSpec.getUnit());
				if (characteristicSpecValueUnit != null) {
					characteristicSpecDto.setUnitName(characteristicSpecValueUnit.getDisplayValue());
				}
			}catch (Exception e){

			}
			characteristicSpecDto.setUnit(characteristicSpec.getUnit());
			// 规格属性编码赋值给查询出来的属性
			characteristicSpecDto.setCharSpecCode(characteristicSpec.getCharSpecCode());
			// 赋值 valueType
			characteristicSpecDto.setValueType(characteristicSpec.getValueType());
			characteristicSpecDto.setValueFrom(characteristicSpec.getValueFrom());
			characteristicSpecDto.setValueTo(characteristicSpec.getValueTo());
			characteristicSpecDto.setCharSpecType(characteristicSpec.getCharSpecType());
			characteristicSpecDto.setCharacteristicSpecValues(characteristicSpec.getCharacteristicSpecValues());
			characteristicSpecDto.setRangeInterval(characteristicSpec.getRangeInterval());
			characteristicSpecDto.setDescription(characteristicSpec.getDescription());
			characteristicSpecDto.setIsCustomized(characteristicSpec.getIsCustomized());
			characteristicSpecDto.setMaxCardinality(characteristicSpec.getMaxCardinality());
			characteristicSpecDto.setMinCardinality(characteristicSpec.getMinCardinality());
			characteristicSpecDto.setCharSpecType(characteristicSpec.getCharSpecType());
			characteristicSpecDto.setIsAssetChaSpec(characteristicSpec.getIsAssetChaSpec());
			characteristicSpecDto.setDerivationFormula(characteristicSpec.getDerivationFormula());
			characteristicSpecDto.setExtendedFieldA(characteristicSpec.getExtendedFieldA());
			characteristicSpecDto.setExtendedFieldB(characteristicSpec.getExtendedFieldB());
			characteristicSpecDto.setExtendedFieldC(characteristicSpec.getExtendedFieldC());


			// 显示定义
			String dataDefinition = concatenateDefinition(characteristicSpecDto);
			characteristicSpecDto.setDefinition(dataDefinition);
			// The DTO leaves with the attribute's current relations attached.
			characteristicSpecDto.setCharSpecRelList(characteristicSpecRelationService.findCharacteristicSpecRelations(characteristicSpec.getCharSpecId()));
		}
		return characteristicSpecDto;
	}

	// 当查看属性详细信息时 其中定义字段的拼接显示
	private String concatenateDefinition(CharacteristicSpecDto characteristicSpec) {
		String result = "";
		StringBuffer stringBuffer = new StringBuffer();
		List<CharacteristicSpecValue> characteristicSpecValueList = characteristicSpec.getCharacteristicSpecValues();

		String valueType = characteristicSpec.getValueTypeDisplay();
		// No display text, or an array, date or text type, gives an empty definition.
		if (valueType == null) {
			return result;
		}

		if (valueType.contains("数组")) {
			return result;
		} else if (valueType.contains("日期")) {
			return result;
		}
		else if (valueType.contains("文本")) {// 文本型没有属性值
			return result;
		} else if (valueType.contains("数字") || valueType.contains("单精度浮点型")
				|| valueType.contains("双精度浮点型")) {
			// Numeric and float types show only the range: from 0 and to 100 give 取值范围：0~100.
			result = stringBuffer.append("取值范围：").append(characteristicSpec.getValueFrom()).append("~")
					.append(characteristicSpec.getValueTo()).toString();
			return result;
		} else if (valueType.contains("枚举型")) {
			// Enum and boolean types add a prefix and then fall through to the value loop; any
			// other display text reaches the loop with no prefix.
			stringBuffer.append("枚举值：");
		} else if (valueType.contains("布尔型")) {
			stringBuffer.append("布尔值：");
		}

		// Each value is written as display-value-hyphen-value-semicolon. Values (开, 1) and (关, 0)
		// under an enum give 枚举值：开-1;关-0;.
		for (CharacteristicSpecValue characteristicSpecValue : characteristicSpecValueList) {
			stringBuffer.append(characteristicSpecValue.getDisplayValue()).append("-")
			                .append(characteristicSpecValue.getValue()).append(";");
		}

		result = stringBuffer.toString();
		return result;
	}

	// 新建或修改指令/事件接口
	@Override
	public TerminalMessageSpecDto saveTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto) {
		// A null DTO and a DTO without a product id raise the same error.
		if(terminalMessageSpecDto != null){
			if(StringUtils.isEmpty(terminalMessageSpecDto.getResourceSpecId())){
				throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
			}
		}else {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
		}

		// 判断产品是否存在
		ResourceSpec resourceSpec = resourceSpecService
				.findResourceSpecSimpleBySpecId(terminalMessageSpecDto.getResourceSpecId());
		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}

		String messageCode = terminalMessageSpecDto.getMessageCode();
		if (StringUtils.isEmpty(messageCode)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("标识符"));
		}

		String messageTopic = terminalMessageSpecDto.getMessageTopic();
		if (StringUtils.isEmpty(messageTopic)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("TOPIC"));
		}
		if (StringUtils.isEmpty(terminalMessageSpecDto.getMessageSpecType())) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("消息类型"));
		}

		TerminalMessageSpec terminalEvent = null;
		// When an eventId is given it must name an existing message spec; the loaded spec is
		// returned in the DTO at the end.
		if (!StringUtils.isEmpty(terminalMessageSpecDto.getEventId())) {
			terminalEvent = terminalMessageSpecService.findTerminalMessageSpecById(terminalMessageSpecDto.getEventId());
			if (terminalEvent == null) {
				throw new BaseException(ExceptionMsgConsts.paramNotExist("事件"));
			}
		}

		// The code must contain only letters or digits; this runs after the null checks, so it
		// never sees an empty code.
		if (!CommonUtils.isLetterOrDigit(messageCode)) {
			throw new BaseException(ExceptionMsgConsts.illegalParam("标识符,只能是英文字母或数字"));
		}

		// 验证资产下是否存在该指令/事件的标识符
		resourceSpecService.checkMessageCode(terminalMessageSpecDto.getMessageCode(),
				terminalMessageSpecDto.getResourceSpecId(), terminalMessageSpecDto.getSpecId());

		resourceSpecService.checkMessageTopic(terminalMessageSpecDto.getMessageTopic(),
				terminalMessageSpecDto.getResourceSpecId(), terminalMessageSpecDto.getSpecId());

		// 创建终端指令/事件消息规格
		TerminalMessageSpec terminalMessageSpec = new TerminalMessageSpec();
		terminalMessageSpec.setSpecId(terminalMessageSpecDto.getSpecId());
		// The product id is taken from the loaded product, not copied straight from the DTO.
		terminalMessageSpec.setResourceSpecId(resourceSpec.getSpecId());
		terminalMessageSpec.setUpSpecId(terminalMessageSpecDto.getUpSpecId());
		terminalMessageSpec.setMessageTopic(terminalMessageSpecDto.getMessageTopic());
		terminalMessageSpec.setMessageSpecType(terminalMessageSpecDto.getMessageSpecType());
		terminalMessageSpec.setIsAssetMessageSpec(terminalMessageSpecDto.getIsAssetMessageSpec());

		// 指令/事件为产品级别时
		if (terminalMessageSpecDto.getUpSpecId() == null && terminalMessageSpecDto.getMessageSpecType() != null) {
			if (terminalMessageSpecDto.getMessageSpecType().equals("MESSAGE_TYPE_DOWN_COMMAND")) {
				List<TerminalMessageSpec> baseMessageSpecList = terminalMessageSpecService
						.findBaseMessageSpecByMessageSpecType("MESSAGE_TYPE_DOWN_COMMAND");
				terminalMessageSpec.setUpSpecId(baseMessageSpecList.get(0).getSpecId());
			}
			if (terminalMessageSpecDto.getMessageSpecType().equals("MESSAGE_TYPE_UP_INFO")) {
				List<TerminalMessageSpec> baseMessageSpecList = terminalMessageSpecService
						.findBaseMessageSpecByMessageSpecType("MESSAGE_TYPE_UP_INFO");
				terminalMessageSpec.setUpSpecId(baseMessageSpecList.get(0).getSpecId());
			}
			if (terminalMessageSpecDto.getMessageSpecType().equals("MESSAGE_TYPE_UP_ALARM")) {
				List<TerminalMessageSpec> baseMessageSpecList = terminalMessageSpecService
						.findBaseMessageSpecByMessageSpecType("MESSAGE_TYPE_UP_ALARM");
				terminalMessageSpec.setUpSpecId(baseMessageSpecList.get(0).getSpecId());
			}
			if (terminalMessageSpecDto.getMessageSpecType().equals("MESSAGE_TYPE_UP_FAULT")) {
				List<TerminalMessageSpec> baseMessageSpecList = terminalMessageSpecService
						.findBaseMessageSpecByMessageSpecType("MESSAGE_TYPE_UP_FAULT");
				terminalMessageSpec.setUpSpecId(baseMessageSpecList.get(0).getSpecId());
			}
		}

		terminalMessageSpec.setSpecName(terminalMessageSpecDto.getSpecName());
		terminalMessageSpec.setMessageProcessMetaId(terminalMessageSpecDto.getMessageProcessMetaId());
		terminalMessageSpec.setDescription(terminalMessageSpecDto.getDescription());
		terminalMessageSpec.setMessageCode(terminalMessageSpecDto.getMessageCode());

		// Command input parameters are saved first, then event output parameters, all collected
		// into one list of saved specs.
		List<CharacteristicSpec> characteristicSpecs = new ArrayList<>();

		// 输入参数
		if (terminalMessageSpecDto.getCommandInputParams() != null) {
			// Each helper call saves its specs with the given catalog id, which later tells input
			// from output parameters.
			characteristicSpecs = setCharacteristicSpecForMessageSpec(
					terminalMessageSpecDto.getCommandInputParams(), characteristicSpecs,
					ResourceConsts.CATALOG_ID_COMMAND_INPUT_PARAM);
		}

		// 上报事件
		if (terminalMessageSpecDto.getEventOutputParams() != null) {
			characteristicSpecs = setCharacteristicSpecForMessageSpec(
					terminalMessageSpecDto.getEventOutputParams(), characteristicSpecs,
					ResourceConsts.CATALOG_ID_EVENT_OUTPUT_PARAM);
		}

		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = new ArrayList<>();

		// 判断是新增还是修改
		if (terminalMessageSpecDto.getSpecId() != null) {
			// 查询映射表中具体资源与属性规格的映射关系
			businessSpecCharacteristicUses = businessSpecCharacteristicUseService
					.findBusinessSpecCharacteristicUses(terminalMessageSpec.getSpecId());

			// 判断是否存在该映射信息
			if (businessSpecCharacteristicUses != null && businessSpecCharacteristicUses.size() > 0) {
				for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUses) {
					try {
						// Failures while detaching one parameter are swallowed so the remaining
						// parameters are still processed.
						deleteBusinessSpecCharacteristicUse(terminalMessageSpec.getResourceSpecId(),
								businessSpecCharacteristicUse.getCharSpecId());
					}catch (Exception e){}
					//属性分目录后，原资产的属性与分目录有多处关联，不能直接删除，删除资产属性可能导致分目录下的属性删除 必须验证后在删除相关的资产属性
					if (businessSpecCharacteristicUseService.findBusinessSpecCharacteristicUse(terminalMessageSpec.getResourceSpecId(), businessSpecCharacteristicUse.getCharSpecId()) == null){
						characteristicSpecService.deleteCharacteristicSpec(businessSpecCharacteristicUse.getCharSpecId());
					}
				}
			}
		}
		
		// The list is rebuilt from the just-saved parameters, so the message ends up linked to
		// exactly this request's parameters.
		businessSpecCharacteristicUses = new ArrayList<BusinessSpecCharacteristicUse>();
		// 对输入/回复/上报事件位置的属性与具体资源的业务规格关联列表进行重新的映射插入
		// 最终关联列表里包含输入/回复/上报事件属性
		for (CharacteristicSpec charSpec : characteristicSpecs) {
			BusinessSpecCharacteristicUse businessSpecCharacteristicUse = new BusinessSpecCharacteristicUse();
			businessSpecCharacteristicUse.setCharSpecId(charSpec.getCharSpecId());
			businessSpecCharacteristicUses.add(businessSpecCharacteristicUse);
			// Each parameter spec is saved again here after already being saved in
			// setCharacteristicSpecForMessageSpec.
			characteristicSpecService.saveCharacteristicSpec(charSpec);
			
		}

		// 所需信息整理并存储
		terminalMessageSpec.getBusinessSpecCharacteristicUses().clear();
		terminalMessageSpec.getBusinessSpecCharacteristicUses().addAll(businessSpecCharacteristicUses);

		// The returned entity holds the generated id, which the relation and reply-link steps
		// below depend on.
		terminalMessageSpec = terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
		
		List<BusinessSpecRelation> businessSpecRelationList = terminalMessageSpecDto.getMessageSpecRelList();
		// Relations are touched only when the DTO sends a list; an empty list deletes all old
		// relations and adds none.
		if(businessSpecRelationList != null){
			List<BusinessSpecRelation> businessSpecRelationListOld = businessSpecRelationService.findBusinessSpecRelations(terminalMessageSpec.getSpecId());
			
			try {
				businessSpecRelationService.deleteBusinessSpecRelation(businessSpecRelationListOld);
			} catch (Exception e) {
				// A delete failure is only logged, so the new relations are still saved.
				log.error("删除BusinessSpecRelation异常："+JSONObject.toJSONString(businessSpecRelationListOld)+"\n"+e.getMessage());
			}
			for (BusinessSpecRelation businessSpecRelation : businessSpecRelationList) {
				// Every incoming relation is pointed at the saved message id.
				businessSpecRelation.setSpecId(terminalMessageSpec.getSpecId());
			}
			
			try {
				log.info(JSONObject.toJSONString(businessSpecRelationList));
				businessSpecRelationService.saveBusinessSpecRelation(businessSpecRelationList);
			} catch (Exception e) {
				// A save failure is likewise only logged and does not abort the method.
				log.error("保存BusinessSpecRelation异常："+JSONObject.toJSONString(businessSpecRelationList)+"\n"+e.getMessage());
			}
		}

		// common,指令，事件的设置参数返回规格id
		if (terminalMessageSpecDto.getEventId() != null) {
			// An existing command-to-reply link for this command gets the new event id; otherwise
			// a new link is created from the saved message id.
			CommReplyEvent commReplyEvent = commReplyEventService.findByCommandId(terminalMessageSpecDto.getSpecId());

			if (commReplyEvent != null) {
				commReplyEvent.setEventId(terminalMessageSpecDto.getEventId());
			} else {
				commReplyEvent = new CommReplyEvent();
				commReplyEvent.setCommandId(terminalMessageSpec.getSpecId());
				commReplyEvent.setEventId(terminalMessageSpecDto.getEventId());
			}
			commReplyEventService.saveCommReplyEvent(commReplyEvent);
		}

		// The generated id is written back into the DTO, which is the object returned to the
		// caller.
		terminalMessageSpecDto.setSpecId(terminalMessageSpec.getSpecId());

		if (terminalEvent != null) {
			terminalMessageSpecDto.setTerminalevent(terminalEvent);
		}

		return terminalMessageSpecDto;
	}

	//为上报事件和指令设置参数和回复参数
	private List<CharacteristicSpec> setCharacteristicSpecForMessageSpec(
			List<CharacteristicSpecDto> characteristicSpecDtos, List<CharacteristicSpec> characteristicSpecs,
			Long specCatalogId) {

		// A null accumulator is replaced by a new list; the same list object is filled and
		// returned.
		if (characteristicSpecs == null) {
			characteristicSpecs = new ArrayList<>();
		}

		CharacteristicSpec characteristicSpec = null;
		List<CharacteristicSpecValue> characteristicSpecValues = null;
		for (CharacteristicSpecDto characteristicSpecDto : characteristicSpecDtos) {
			characteristicSpec = new CharacteristicSpec();
			// Fewer fields are copied than in saveBusinessSpecCharacteristicUse: min cardinality,
			// derivation formula and the extended fields are not set here.
			characteristicSpec.setCharSpecId(characteristicSpecDto.getCharSpecId());
			characteristicSpec.setCharSpecCatalogId(specCatalogId);
			characteristicSpec.setCharSpecName(characteristicSpecDto.getCharSpecName());
			characteristicSpec.setCharSpecCode(characteristicSpecDto.getCharSpecCode());
			characteristicSpec.setValueType(characteristicSpecDto.getValueType());
			characteristicSpec.setDescription(characteristicSpecDto.getDescription());
			characteristicSpec.setValueFrom(characteristicSpecDto.getValueFrom());
			characteristicSpec.setValueTo(characteristicSpecDto.getValueTo());
			characteristicSpec.setUnit(characteristicSpecDto.getUnit());
			characteristicSpec.setIsCustomized(characteristicSpecDto.getIsCustomized());
			characteristicSpec.setRangeInterval(characteristicSpecDto.getRangeInterval());
			characteristicSpec.setMaxCardinality(characteristicSpecDto.getMaxCardinality());
			characteristicSpec.setCharSpecType(characteristicSpecDto.getCharSpecType());
			characteristicSpec.setIsAssetChaSpec(characteristicSpecDto.getIsAssetChaSpec());

			characteristicSpecValues = characteristicSpecDto.getCharacteristicSpecValues();
			List<CharacteristicSpecValue> characteristicSpecValuesNew = new ArrayList<CharacteristicSpecValue>();
			// Unlike the attribute save, values without an id are kept; only values whose
			// dataStatus is "0" are dropped.
			for (CharacteristicSpecValue charSpecValue : characteristicSpecValues) {
				if (!"0".equals(charSpecValue.getDataStatus())) {
					characteristicSpecValuesNew.add(charSpecValue);
				}
			}
			characteristicSpec.setCharacteristicSpecValues(characteristicSpecValuesNew);
			// The saved instance, not the built one, is collected, so callers get generated ids.
			characteristicSpecs.add(characteristicSpecService.saveCharacteristicSpec(characteristicSpec));
		}

		return characteristicSpecs;
	}

	@Override
	public TerminalMessageSpecDto updateTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto) {

		// Update needs both the message id and the product id.
		if (terminalMessageSpecDto == null || StringUtils.isEmpty(terminalMessageSpecDto.getSpecId())
				|| StringUtils.isEmpty(terminalMessageSpecDto.getResourceSpecId())) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("参数"));
		}

		// 判断产品是否存在
		ResourceSpec resourceSpec = resourceSpecService
				.findResourceSpecSimpleBySpecId(terminalMessageSpecDto.getResourceSpecId());

		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品ID"));
		}

		// The message must belong to the given product before the shared save path runs.
		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findBySpecIdAndResourceSpecId(
				terminalMessageSpecDto.getSpecId(), terminalMessageSpecDto.getResourceSpecId());

		if (terminalMessageSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("产品下该消息"));
		}

		return saveTerminalMessageSpec(terminalMessageSpecDto);
	}

	/**
	 * The deletes run in one transaction, so the message spec goes together with its
	 * command-to-reply links and the message relations that point to it.
	 */
	@Transactional
	@Override
	public void deleteTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto) {

		if (terminalMessageSpecDto == null || StringUtils.isEmpty(terminalMessageSpecDto.getSpecId())) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("参数"));
		}

		// The message must exist; a missing one raises an error instead of being a no-op.
		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findBySpecId(terminalMessageSpecDto.getSpecId());

		if (terminalMessageSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("指令/事件"));
		}

		// The spec is removed first, then links where it is the command, then links where it is
		// the event or relation target.
		terminalMessageSpecService.deleteBySpecId(terminalMessageSpecDto.getSpecId());
		commReplyEventService.deleteByCommandId(terminalMessageSpecDto.getSpecId());
		deleteLinksToMessage(terminalMessageSpecDto.getSpecId());

	}

	// 删除指向已删除事件/消息的指令回传关系和消息关系
	private void deleteLinksToMessage(Long specId) {
		// Shared by both delete paths: removes reply links naming this spec as the event and
		// relations whose relSpecId is this spec.
		commReplyEventService.deleteByEventId(specId);
		businessSpecRelationService.deleteByRelSpecId(specId);
	}

	@Override
	public List<TerminalMessageSpecDto> findTerminalMessageSpecDtoList(
			TerminalMessageSpecDto terminalMessageSpecDto) {
		if (terminalMessageSpecDto == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("参数"));
		}

		Long resourceSpecId = terminalMessageSpecDto.getResourceSpecId();
		String messageSpecType = terminalMessageSpecDto.getMessageSpecType();

		// Both the product id and the message type are required.
		if (StringUtils.isEmpty(resourceSpecId) || StringUtils.isEmpty(messageSpecType)) {
			throw new BaseException(ExceptionMsgConsts.paramNotNull("参数"));
		}

		if (!CommonUtils.isInteger(resourceSpecId + "")) {
			throw new BaseException("参数不合法!");
		}

		// Messages of the product come first, then messages of every related product with the same
		// type.
		List<TerminalMessageSpecDto> terminalMessageSpecDtos = getTerminalMessageSpecDtos(resourceSpecId, messageSpecType);
		
		//处理关系产品里面的属性和事件指令规格
		List<TerminalMessageSpecDto> relSpecMessageSpecList = buildRelResourceSpecMessageSpecDtos(resourceSpecId,messageSpecType);
		if(relSpecMessageSpecList != null){
			terminalMessageSpecDtos.addAll(relSpecMessageSpecList);
		}
		
		return terminalMessageSpecDtos;
	}

	//处理关系产品里面的属性和事件指令规格
	private List<TerminalMessageSpecDto> buildRelResourceSpecMessageSpecDtos(Long resSpecId,
			String messageSpecType) {
		// Unlike buildResourceSpecRelationChar, all relations of the product are used here, not
		// just type "3"; a null lookup returns null, which the caller checks.
		List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecRelationService.findResourceSpecRelations(resSpecId);
		List relSpecMessageSpecDtoList = null;
		if(resourceSpecRelationList != null){
			relSpecMessageSpecDtoList = new ArrayList<>();
			List terminalMessageSpecDtoList =null;
			for (ResourceSpecRelation resourceSpecRelation : resourceSpecRelationList) {
				terminalMessageSpecDtoList = getTerminalMessageSpecDtos(resourceSpecRelation.getResSpecId(),
						messageSpecType);
				if(terminalMessageSpecDtoList != null){
					relSpecMessageSpecDtoList.addAll(terminalMessageSpecDtoList);
				}
			}
		}
		return relSpecMessageSpecDtoList;
	}

	private List<TerminalMessageSpecDto> getTerminalMessageSpecDtos(Long resSpecId,
			String messageSpecType) {
		List<TerminalMessageSpec> terminalMessageSpecList = terminalMessageSpecService
				.findByResourceSpecIdAndMessageSpecType(resSpecId, messageSpecType);

		List<TerminalMessageSpecDto> terminalMessageSpecDtos = new ArrayList<>();
		// A null lookup result becomes an empty list, so callers can always add to it.
		if (terminalMessageSpecList == null) {
			return terminalMessageSpecDtos;
		}

		for (TerminalMessageSpec terminalMessageSpec : terminalMessageSpecList) {

			// Starts from the summary DTO built by the SQL helper, then adds relations, type and
			// parsing code.
			TerminalMessageSpecDto terminalMessageSpecDto = findTerminalMessageSpecDtoViaSQL(terminalMessageSpec);
			// 根据业务规格获取指令与事件的关系
			List<BusinessSpecRelation> businessSpecRelationList = businessSpecRelationService
					.findBusinessSpecRelations(terminalMessageSpecDto.getSpecId());
			terminalMessageSpecDto.setMessageSpecRelList(businessSpecRelationList);
			terminalMessageSpecDto.setMessageSpecType(terminalMessageSpec.getMessageSpecType());

			MessageParsing messageParsing = new MessageParsing();
			messageParsing.setMessageSpecId(terminalMessageSpec.getSpecId());
			// The parsing record is found by a probe object carrying only the message spec id; its
			// code is copied only when one exists.
			messageParsing = messageParsingService.findMessageParsing(messageParsing);
			if(messageParsing != null){
				terminalMessageSpecDto.setMessageParsingId(messageParsing.getMessageParsingCode());
			}
			terminalMessageSpecDtos.add(terminalMessageSpecDto);
		}
		return terminalMessageSpecDtos;
	}

	// 根据指令/事件ID查询详细信息
	private TerminalMessageSpecDto findTerminalMessageSpecDtoViaSQL(TerminalMessageSpec terminalMessageSpec) {
		
		// The entity is checked by CheckSqlInjection before any of its values are used in SQL
		// text.
		CheckSqlInjection.checkObject(terminalMessageSpec);
		
		TerminalMessageSpecDto terminalMessageSpecDto = new TerminalMessageSpecDto();

		terminalMessageSpecDto.setSpecId(terminalMessageSpec.getSpecId());
		terminalMessageSpecDto.setSpecName(terminalMessageSpec.getSpecName());
		terminalMessageSpecDto.setMessageCode(terminalMessageSpec.getMessageCode());
		terminalMessageSpecDto.setMessageTopic(terminalMessageSpec.getMessageTopic());

		// Selects the names of all attributes linked to this message through cb_spec_cha_use; the
		// Long id is appended as a number.
		StringBuilder sql = new StringBuilder("select CHA_SPEC_NAME charSpecName from rb_cha_spec where CHA_SPEC_ID in ( select CHA_SPEC_ID from cb_spec_cha_use where spec_id = ")
				.append(terminalMessageSpec.getSpecId()).append(")");
		Query query = entityManager.createNativeQuery(sql.toString());
		// Unwrapping to Hibernate's SQLQuery declares the column as a String scalar, so the result
		// list holds plain Strings.
		query.unwrap(SQLQuery.class).addScalar("charSpecName", StandardBasicTypes.STRING);
		List<String> list = query.getResultList();
		StringBuilder outputParam = new StringBuilder();
		for(String charSpecName : list) {
			outputParam.append(charSpecName).append(",");
		}

		// Names are joined with commas and the last comma cut: A and B give A,B. With no names the
		// display stays unset.
		if(outputParam.length() > 0) {
			terminalMessageSpecDto.setCommandInputParamsDisplay(outputParam.substring(0, outputParam.length()-1));
		}
		return terminalMessageSpecDto;
	}

	@Override
	public TerminalMessageSpecDto findTerminalMessageSpecDto(Long specId) {
		TerminalMessageSpecDto terminalMessageSpecDto = new TerminalMessageSpecDto();

		// The message must exist; unlike the list path, this detail view also fills parent id,
		// product id, description and code fields.
		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(specId);

		if (terminalMessageSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("规格ID"));
		}

		terminalMessageSpecDto.setSpecId(terminalMessageSpec.getSpecId());
		terminalMessageSpecDto.setMessageProcessMetaId(terminalMessageSpec.getMessageProcessMetaId());

		terminalMessageSpecDto.setMessageSpecType(terminalMessageSpec.getMessageSpecType());
		terminalMessageSpecDto.setMessageTopic(terminalMessageSpec.getMessageTopic());
		terminalMessageSpecDto.setSpecName(terminalMessageSpec.getSpecName());
		terminalMessageSpecDto.setSpecCode(terminalMessageSpec.getSpecCode());
		terminalMessageSpecDto.setRequired(terminalMessageSpec.getRequired());

		terminalMessageSpecDto.setMessageCode(terminalMessageSpec.getMessageCode());

		terminalMessageSpecDto.setUpSpecId(terminalMessageSpec.getUpSpecId());
		terminalMessageSpecDto.setResourceSpecId(terminalMessageSpec.getResourceSpecId());
		terminalMessageSpecDto.setDescription(terminalMessageSpec.getDescription());
		terminalMessageSpecDto.setIsAssetMessageSpec(terminalMessageSpec.getIsAssetMessageSpec());

		// 根据指令/事件ID查出其属性与指令/事件的映射关系
		List<BusinessSpecRelation> businessSpecRelationList = businessSpecRelationService
				.findBusinessSpecRelations(terminalMessageSpec.getSpecId());
		if (businessSpecRelationList != null) {
			TerminalMessageSpec relatedMessageSpec = null;
			for (BusinessSpecRelation businessSpecRelation : businessSpecRelationList) {
				// Each relation gets the product id of the message it points to, so the related
				// message must load.
				relatedMessageSpec = terminalMessageSpecService.findBySpecId(businessSpecRelation.getRelSpecId());
				// 根据资源规格ID进行赋值
				businessSpecRelation.setRelResSpecId(relatedMessageSpec.getResourceSpecId());
			}
		}
		terminalMessageSpecDto.setMessageSpecRelList(businessSpecRelationList);

		// 根据产品ID+指令/事件ID查询对应的属性
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = businessSpecCharacteristicUseService
				.findBusinessSpecCharacteristicUses(terminalMessageSpec.getSpecId());

		if (businessSpecCharacteristicUseList != null) {
			CharacteristicSpec characteristicSpec = null;
			CharacteristicSpecDto characteristicSpecDto = null;
			List<CharacteristicSpecValue> characteristicSpecValueArrayList = null;
			List<CharacteristicSpecDto> listForCommandInput = new ArrayList<>();
			List<CharacteristicSpecDto> listForEventOutput = new ArrayList<>();
			StringBuffer commandInputNames = new StringBuffer();
			StringBuffer commandOutputNames = new StringBuffer();
			StringBuffer eventOutputNames = new StringBuffer();

			// Parameters are sorted by catalog id: command inputs go to a list and names, command
			// outputs to names only, and event outputs to a list and names.
			for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUseList) {
				// 根据属性/规格ID查询对应的属性具体详细信息
				characteristicSpec = characteristicSpecService
						.findCharacteristicSpecByCharSpecId(businessSpecCharacteristicUse.getCharSpecId());
				// 进行数据封装
				if (characteristicSpec != null) {

					Long catalogId = characteristicSpec.getCharSpecCatalogId();

					characteristicSpecDto = new CharacteristicSpecDto();
					characteristicSpecDto.setCharSpecId(characteristicSpec.getCharSpecId());
					characteristicSpecDto.setCharSpecName(characteristicSpec.getCharSpecName());
					characteristicSpecDto.setCharSpecCode(characteristicSpec.getCharSpecCode());
					characteristicSpecDto.setValueType(characteristicSpec.getValueType());
					characteristicSpecDto.setValueFrom(characteristicSpec.getValueFrom());
					characteristicSpecDto.setValueTo(characteristicSpec.getValueTo());
					characteristicSpecDto.setUnitName(characteristicSpec.getUnitName());
					characteristicSpecDto.setUnit(characteristicSpec.getUnit());
					characteristicSpecDto.setRangeInterval(characteristicSpec.getRangeInterval());
					characteristicSpecDto.setIsCustomized(characteristicSpec.getIsCustomized());
					characteristicSpecDto.setCharSpecType(characteristicSpec.getCharSpecType());
					characteristicSpecDto.setIsAssetChaSpec(characteristicSpec.getIsAssetChaSpec());

					// Value-type display text comes from the same dictionary lookup as in
					// findCharacteristicSpecDto, but failures are not swallowed here.
					CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService
							.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_VALUETYPE,
									characteristicSpec.getValueType());
					characteristicSpecDto
							.setValueTypeDisplay(characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue());
					characteristicSpecDto.setDescription(characteristicSpec.getDescription());
					characteristicSpecDto.setIsCustomized(characteristicSpec.getIsCustomized());
					characteristicSpecDto.setCharSpecType(characteristicSpec.getCharSpecType());
					characteristicSpecDto.setIsAssetChaSpec(characteristicSpec.getIsAssetChaSpec());

					// 根据ID查出属性值范围
					characteristicSpecValueArrayList = characteristicSpecValueService
							.findBusinessSpecValueByCharSpecId(characteristicSpec.getCharSpecId());
					characteristicSpecDto.setCharacteristicSpecValues(characteristicSpecValueArrayList);

					// An attribute without a catalog id is built but then skipped, so it appears
					// in no list.
					if (catalogId == null) {
						continue;
					}

					// 根据catalogId封装数据
					if (catalogId.longValue() == ResourceConsts.CATALOG_ID_COMMAND_INPUT_PARAM.longValue()) {
						commandInputNames.append(characteristicSpecDto.getCharSpecName()).append(",");
						listForCommandInput.add(characteristicSpecDto);
					} else if (catalogId.longValue() == ResourceConsts.CATALOG_ID_COMMAND_OUTPUT_PARAM.longValue()) {
						commandOutputNames.append(characteristicSpecDto.getCharSpecName()).append(",");
					} else if (catalogId.longValue() == ResourceConsts.CATALOG_ID_EVENT_OUTPUT_PARAM.longValue()) {
						eventOutputNames.append(characteristicSpecDto.getCharSpecName()).append(",");
						listForEventOutput.add(characteristicSpecDto);
					}
				}
			}

			// 存入数据
			terminalMessageSpecDto.setCommandInputParams(listForCommandInput);
			// Trailing commas are cut from the joined names before they are shown.
			terminalMessageSpecDto.setCommandInputParamsDisplay(trimTrailingComma(commandInputNames.toString()));

			terminalMessageSpecDto.setEventOutputParams(listForEventOutput);
			terminalMessageSpecDto.setEventOutputParamsDisplay(trimTrailingComma(eventOutputNames.toString()));
		}

		// 根据指令ID查询对应事件ID
		CommReplyEvent commReplyEvent = commReplyEventService.findByCommandId(terminalMessageSpecDto.getSpecId());
		// A reply link overrides eventOutputParamsDisplay with the reply event's name, so this
		// step must stay after the display is set above.
		if (commReplyEvent != null) {
			TerminalMessageSpec replyEvent = terminalMessageSpecService.findTerminalMessageSpecById(commReplyEvent.getEventId());
			// The linked event must load, since its id and name are read directly.
			terminalMessageSpecDto.setEventId(replyEvent.getSpecId());
			// 回复参数显示事件的名称
			terminalMessageSpecDto.setEventOutputParamsDisplay(replyEvent.getSpecName());
			terminalMessageSpecDto.setTerminalevent(replyEvent);
		}

		return terminalMessageSpecDto;
	}

	@Override
	public MessageSpecParamMappingMetaDto findEventOutputParams(Long specId) {
		if (specId == null) {
			throw new BaseException("参数不得为空!");
		}
		MessageSpecParamMappingMetaDto messageSpecParamMappingMetaDto = new MessageSpecParamMappingMetaDto();

		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(specId);
		// An unknown event id and a missing product raise the same error.
		if (terminalMessageSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("事件ID"));
		}
		// 根据指令ID查找到对应的资源规格ID并进行相关处理
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalMessageSpec.getResourceSpecId());
		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("事件ID"));
		}

		// The product and event ids and names head the mapping result.
		messageSpecParamMappingMetaDto.setProductId(resourceSpec.getSpecId());
		messageSpecParamMappingMetaDto.setProductName(resourceSpec.getSpecName());
		messageSpecParamMappingMetaDto.setEventId(terminalMessageSpec.getSpecId());
		messageSpecParamMappingMetaDto.setEventName(terminalMessageSpec.getSpecName());

		EventParamsDto eventParams = new EventParamsDto();
		List<EventParamsDto> eventParamsList = new ArrayList<EventParamsDto>();
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = businessSpecCharacteristicUseService.findBusinessSpecCharacteristicUses(terminalMessageSpec.getSpecId());
		if (businessSpecCharacteristicUseList != null) {
			// 最终所需数据
			CharacteristicSpec characteristicSpec = null;
			CharacteristicSpecValue characteristicSpecValueUnit = null;

			for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUseList) {
				// 根据属性ID查询对应的属性具体详细信息
				characteristicSpec = characteristicSpecService.findCharacteristicSpecByCharSpecId(businessSpecCharacteristicUse.getCharSpecId());
				// 从属性表中差距到规格分类ID 并判读
				if (characteristicSpec != null) {
					Long catalogId = characteristicSpec.getCharSpecCatalogId();
					if (catalogId == null) {
						continue;
					}
					// Only attributes in the event-output catalog become parameters; their code is
					// the field name and the unit display text defaults to "".
					if (catalogId.longValue() == ResourceConsts.CATALOG_ID_EVENT_OUTPUT_PARAM.longValue()) {
						eventParams = new EventParamsDto();
						eventParams.setFielName(characteristicSpec.getCharSpecCode());
						characteristicSpecValueUnit = characteristicSpecValueService
								.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_UNIT, characteristicSpec.getUnit());
						if (characteristicSpecValueUnit != null) {
							eventParams.setUnit(characteristicSpecValueUnit.getDisplayValue());
						} else {
							eventParams.setUnit("");
						}
						// Value types "02", "04" and "05" map to Decimal, while any other value,
						// null included, maps to Ascii. So "04" gives Decimal and "01" gives
						// Ascii.
						if (!"02".equals(characteristicSpec.getValueType())
								&& !"04".equals(characteristicSpec.getValueType())
								&& !"05".equals(characteristicSpec.getValueType())) {
							eventParams.setDataType("Ascii");
						} else {
							eventParams.setDataType("Decimal");
						}
						eventParams.setDescription(characteristicSpec.getCharSpecName());
						eventParamsList.add(eventParams);
					}
				}
			}
			// The parameter list is set only when the message has use rows; otherwise it stays
			// unset.
			messageSpecParamMappingMetaDto.setEventParamsList(eventParamsList);
		}
		MessageParsing messageParsing = new MessageParsing();
		messageParsing.setMessageSpecId(terminalMessageSpec.getSpecId());
		// The parsing code is attached whenever a parsing record exists for the message.
		messageParsing = messageParsingService.findMessageParsing(messageParsing);
		if(messageParsing != null){
			messageSpecParamMappingMetaDto.setMessageParsingId(messageParsing.getMessageParsingCode());
		}
		return messageSpecParamMappingMetaDto;
	}

	@Override
	public MessageSpecParamMappingMetaDto findCommandInputParams(Long specId) {
		if (specId == null) {
			throw new BaseException("参数不得为空!");
		}
		MessageSpecParamMappingMetaDto messageSpecParamMappingMetaDto = new MessageSpecParamMappingMetaDto();

		// Mirrors findEventOutputParams but for command-input attributes, and the command's id and
		// name go into the event id and name fields.
		TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(specId);
		if (terminalMessageSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("指令ID"));
		}
		// 根据指令ID查找到对应的资源规格ID并进行相关处理
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalMessageSpec.getResourceSpecId());
		if (resourceSpec == null) {
			throw new BaseException(ExceptionMsgConsts.paramNotExist("指令ID"));
		}

		messageSpecParamMappingMetaDto.setProductId(resourceSpec.getSpecId());
		messageSpecParamMappingMetaDto.setProductName(resourceSpec.getSpecName());
		messageSpecParamMappingMetaDto.setEventId(terminalMessageSpec.getSpecId());
		messageSpecParamMappingMetaDto.setEventName(terminalMessageSpec.getSpecName());

		EventParamsDto eventParams = new EventParamsDto();
		List<EventParamsDto> eventParamsList = new ArrayList<EventParamsDto>();
		List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUseList = businessSpecCharacteristicUseService.findBusinessSpecCharacteristicUses(terminalMessageSpec.getSpecId());
		if (businessSpecCharacteristicUseList != null) {
			// 最终所需数据
			CharacteristicSpec characteristicSpec = null;
			CharacteristicSpecValue characteristicSpecValueUnit = null;

			for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUseList) {
				// 根据属性ID查询对应的属性具体详细信息
				characteristicSpec = characteristicSpecService.findCharacteristicSpecByCharSpecId(businessSpecCharacteristicUse.getCharSpecId());
				// 从属性表中差距到规格分类ID 并判读
				if (characteristicSpec != null) {
					Long catalogId = characteristicSpec.getCharSpecCatalogId();
					if (catalogId == null) {
						continue;
					}
					if (catalogId.longValue() == ResourceConsts.CATALOG_ID_COMMAND_INPUT_PARAM.longValue()) {
						eventParams = new EventParamsDto();
						eventParams.setFielName(characteristicSpec.getCharSpecCode());
						characteristicSpecValueUnit = characteristicSpecValueService
								.findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_UNIT, characteristicSpec.getUnit());
						if (characteristicSpecValueUnit != null) {
							eventParams.setUnit(characteristicSpecValueUnit.getDisplayValue());
						} else {
							eventParams.setUnit("");
						}
						if (!"02".equals(characteristicSpec.getValueType())
								&& !"04".equals(characteristicSpec.getValueType())
								&& !"05".equals(characteristicSpec.getValueType())) {
							eventParams.setDataType("Ascii");
							// Ascii parameters also get a data length from maxCardinality, falling
							// back to 19: null gives 19 and 32 gives 32.
							eventParams.setDataLength(Integer.parseInt(characteristicSpec.getMaxCardinality()==null?"19":characteristicSpec.getMaxCardinality().toString()));
						} else {
							eventParams.setDataType("Decimal");
						}
						eventParams.setDescription(characteristicSpec.getCharSpecName());
						eventParamsList.add(eventParams);
					}
				}
			}
			// The result goes into the command parameter list rather than the event list.
			messageSpecParamMappingMetaDto.setCommondParamsList(eventParamsList);
		}
		MessageParsing messageParsing = new MessageParsing();
		messageParsing.setMessageSpecId(terminalMessageSpec.getSpecId());
		messageParsing = messageParsingService.findMessageParsing(messageParsing);
		if(messageParsing != null){
			messageSpecParamMappingMetaDto.setMessageParsingId(messageParsing.getMessageParsingCode());
		}
		return messageSpecParamMappingMetaDto;
	}

	private String trimTrailingComma(String str) {
		// The last character is dropped whatever it is: "a,b," gives "a,b". Null or empty input
		// gives "".
		if (str != null && str.length() > 0) {
			return str.substring(0, str.length() - 1);
		}
		return "";
	}

	@Override
	public FunctionDefinitionParentDto importObjectModel(String modelStr) {
		//校验字符串
		if (!isJson(modelStr)){
		    throw new BaseException("导入物模型格式错误。");
		}

		//获取产品ID
		JSONObject modelJson = JSONObject.parseObject(modelStr);
		String specId = "";
		if (modelJson.get("specId") != null) {
			// specId is read as text and parsed as a Long; a non-numeric value throws from
			// parseLong before anything is saved.
			specId = modelJson.getString("specId");
			//判断产品是否存在
			ResourceSpec resourceSpec = resourceSpecService
					.findResourceSpecSimpleBySpecId(Long.parseLong(specId));
			if (resourceSpec == null) {
				throw new BaseException("产品不存在，参数specId错误");
			}
			//获取产品属性
			try {
				// Properties go through the update path, so each one must carry a charSpecId and
				// is bound to this product.
				if (modelJson.get("propertyList") != null){
					JSONArray propertyListJson = modelJson.getJSONArray("propertyList");
					CharacteristicSpecDto characteristicSpecDto = null;
					JSONObject propertyJson = null;
					for (int i = 0; i < propertyListJson.size(); i++){
						propertyJson = propertyListJson.getJSONObject(i);
						characteristicSpecDto = JSONObject.parseObject(propertyJson.toJSONString(), CharacteristicSpecDto.class);
						characteristicSpecDto.setSpecId(resourceSpec.getSpecId());
						//保存属性
						updateBusinessSpecCharacteristicUse(characteristicSpecDto);
					}
				}
			}catch (Exception e){
                // An exception stops the remaining properties but is only logged, so commands and
                // events are still imported.
                log.error("导入物模型属性失败。。。{}", e.getMessage());
            }

			//获取产品指令
			try {
				if (modelJson.get("commandList") != null){
					JSONArray commandListJson = modelJson.getJSONArray("commandList");
					JSONObject commandJson = null;
					TerminalMessageSpecDto terminalMessageSpecDto = null;
					for (int i = 0; i < commandListJson.size(); i++){
						commandJson = commandListJson.getJSONObject(i);
						terminalMessageSpecDto = JSONObject.parseObject(commandJson.toJSONString(), TerminalMessageSpecDto.class);
						terminalMessageSpecDto.setResourceSpecId(resourceSpec.getSpecId());
						// Every imported command is forced to MESSAGE_TYPE_DOWN_COMMAND and bound
						// to this product before saving.
						terminalMessageSpecDto.setMessageSpecType("MESSAGE_TYPE_DOWN_COMMAND");
						//保存指令
						saveTerminalMessageSpec(terminalMessageSpecDto);
					}
				}
			}catch (Exception e){
                // Failures stop only the rest of the command list.
                log.error("导入物模型指令失败。。。{}", e.getMessage());
            }

			//获取产品事件
			try {
				if (modelJson.get("eventList") != null){
					JSONArray eventListJson = modelJson.getJSONArray("eventList");
					JSONObject eventJson = null;
					TerminalMessageSpecDto terminalMessageSpecDto = null;
					for (int i = 0; i < eventListJson.size(); i++){
						eventJson = eventListJson.getJSONObject(i);
						terminalMessageSpecDto = JSONObject.parseObject(eventJson.toJSONString(), TerminalMessageSpecDto.class);
						terminalMessageSpecDto.setResourceSpecId(resourceSpec.getSpecId());
						// Every imported event is forced to MESSAGE_TYPE_UP_INFO, which also picks
						// its base parent spec in saveTerminalMessageSpec.
						terminalMessageSpecDto.setMessageSpecType("MESSAGE_TYPE_UP_INFO");
						saveTerminalMessageSpec(terminalMessageSpecDto);
					}
				}
			}catch (Exception e){
                // Failures stop only the rest of the event list.
                log.error("导入物模型事件失败。。。{}", e.getMessage());
            }


			ResourceSpecDto resourceSpecDto = new ResourceSpecDto();
			resourceSpecDto.setSpecId(resourceSpec.getSpecId());
			// The product's current function summary is returned, whichever import steps
			// succeeded.
			return getFunctionDefinitionDto(resourceSpecDto);
		}
		// A model without specId is rejected after the JSON check passes.
		throw new BaseException("specId不能为空");
	}

	private boolean isJson(String content){
	    // Returns true when fastjson parses the text as an object without throwing; any parse
	    // exception yields false.
	    try {
	        JSONObject.parseObject(content);
            return true;
        }catch (Exception e){
	        return false;
        }
    }

	@Override
	public FunctionDefinitionParentDto getFunctionDefinitionDto(ResourceSpecDto resourceSpecDto) {
        FunctionDefinitionParentDto functionDefinitionParentDto = new FunctionDefinitionParentDto();
        List<FunctionDefinitionDto> functionDefinitionDtos = new ArrayList<>();
        FunctionDefinitionDto functionDefinitionDto = null;

        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(resourceSpecDto.getSpecId());
        if (resourceSpec == null) {
            // Errors here carry the codes 20101 and 20105 as well as a message.
            throw new BaseException("20101",ExceptionMsgConsts.paramNotExist("产品"));
        }
        functionDefinitionParentDto.setProductName(resourceSpec.getSpecName());

        List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = businessSpecCharacteristicUseService
                .findBusinessSpecCharacteristicUses(resourceSpecDto.getSpecId());

        if (businessSpecCharacteristicUses == null) {
            throw new BaseException("20105","该产品暂无属性!");
        }

        CharacteristicSpec characteristicSpec = null;
        CharacteristicSpecValue characteristicSpecValue = null;
        // Each loadable attribute becomes a 属性 entry whose data type is its value-type display
        // text, or null when the dictionary has no match.
        for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUses) {
            functionDefinitionDto = new FunctionDefinitionDto();
            characteristicSpec = characteristicSpecService
                    .findCharacteristicSpecByCharSpecId(businessSpecCharacteristicUse.getCharSpecId());
            if (characteristicSpec != null) {
                // 先查出值类型显示的内容
            	characteristicSpecValue = characteristicSpecValueService
                        .findBusinessSpecValue(ResourceConsts.CHARSPECID_FOR_VALUETYPE,
                                characteristicSpec.getValueType());
                functionDefinitionDto.setFunctionName(characteristicSpec.getCharSpecName());
                functionDefinitionDto.setFunctionCode(characteristicSpec.getCharSpecCode());
                functionDefinitionDto.setDataType(characteristicSpecValue == null ? null : characteristicSpecValue.getDisplayValue());
                functionDefinitionDto.setFunctionType("属性");
                functionDefinitionDtos.add(functionDefinitionDto);
            }
        }

        //根据产品查找所对应的上行消息
        List<TerminalMessageSpec> upMessageSpecList = terminalMessageSpecService
                .findByResourceSpecIdAndMessageSpecType(resourceSpecDto.getSpecId(),
                        "MESSAGE_TYPE_UP");
        // Messages found for type MESSAGE_TYPE_UP are listed as 事件 entries with an empty data
        // type.
        for (TerminalMessageSpec terminalMessageSpec : upMessageSpecList){
            functionDefinitionDto = new FunctionDefinitionDto();
            functionDefinitionDto.setFunctionName(terminalMessageSpec.getSpecName());
            functionDefinitionDto.setFunctionCode(terminalMessageSpec.getMessageCode());
            functionDefinitionDto.setDataType("");
            functionDefinitionDto.setFunctionType("事件");
            functionDefinitionDtos.add(functionDefinitionDto);
        }

        //根据产品查找所对应的下行消息
        List<TerminalMessageSpec> downMessageSpecList = terminalMessageSpecService
                .findByResourceSpecIdAndMessageSpecType(resourceSpecDto.getSpecId(),
                        "MESSAGE_TYPE_DOWN");
        // Messages found for type MESSAGE_TYPE_DOWN are listed as 指令 entries, after all attributes
        // and events.
        for (TerminalMessageSpec terminalMessageSpec : downMessageSpecList){
            functionDefinitionDto = new FunctionDefinitionDto();
            functionDefinitionDto.setFunctionName(terminalMessageSpec.getSpecName());
            functionDefinitionDto.setFunctionCode(terminalMessageSpec.getMessageCode());
            functionDefinitionDto.setDataType("");
            functionDefinitionDto.setFunctionType("指令");
            functionDefinitionDtos.add(functionDefinitionDto);
        }

        functionDefinitionParentDto.setFunctionDefinitionDtos(functionDefinitionDtos);
        return functionDefinitionParentDto;
	}
}
