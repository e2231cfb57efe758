/*
 * Manages relations from a spec (SPEC_ID) to a related resource spec (RES_SPEC_ID) with a rel
 * type, and saves and reads whole digital entities. Most methods wrap
 * ResourceSpecRelationRepository. findResourceSpecRelations adds spec names through
 * ResourceSpecServiceImpl. saveDigitalEntity runs validation, the spec save, relation and model
 * relation saves, then event or command setup in one transaction. findUnbindResource and
 * findBindResource build native SQL over the spec, name, category and relation tables and map rows
 * onto ResourceSpecDto by column alias; paging adds a count query that wraps the same SQL.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.model.ResourceSpecModelRelation;
import com.ai.bss.resource.spec.model.ResourceSpecRelation;
import com.ai.bss.resource.spec.repository.ResourceSpecRelationRepository;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecModelRelationService;
import com.ai.bss.resource.spec.service.ResourceSpecRelationService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ResourceSpecRelationServiceImpl implements ResourceSpecRelationService {

	private static final Logger log = LoggerFactory.getLogger(ResourceSpecRelationServiceImpl.class);

	/**
	 * Runs the native SQL of the two resource queries and of the count, whose result mapping is
	 * set through Hibernate's NativeQuery after unwrap.
	 */
	@Autowired
	EntityManager entityManager;

	/**
	 * Supplies spec name lookups, validation, spec building and event or command setup for
	 * findResourceSpecRelations, saveDigitalEntity and getDigitalEntity.
	 */
	@Autowired
	ResourceSpecServiceImpl resourceSpecService;

	@Autowired
    ResourceSpecRepository resourceSpecRepository;

	@Autowired
	ResourceSpecModelRelationService resourceSpecModelRelationService;

	@Autowired
	ResourceSpecRelationRepository resourceSpecRelationRepository;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ResourceSpecRelation saveResourceSpecRelation(ResourceSpecRelation resourceSpecRelation) {
		// The create date is stamped before validation and on every call, so saving an existing
		// relation again replaces its create date.
		resourceSpecRelation.setCreateDate(new Date());
		// Both ends of the relation are required, and this check runs before any repository read.
		if (resourceSpecRelation.getSpecId() == null || resourceSpecRelation.getResSpecId() == null) {
			throw new BaseException("10013", "参数不能为空！");
		}

		// 检查当前绑定项是否是资产模型，如果是则判断当前资产模型是否已绑定其他设备模型
		if ("3".equals(resourceSpecRelation.getRelType())) {
			// For rel type "3", an existing row with the same res spec and type blocks the save,
			// whichever spec it is bound to.
			List<ResourceSpecRelation> relationList = this.resourceSpecRelationRepository
					.findByResSpecIdAndRelType(resourceSpecRelation.getResSpecId(),
													    resourceSpecRelation.getRelType());
			// Null and empty results both let the save go on.
			if (relationList != null && relationList.size() != 0) {
				throw new BaseException("该资产模型已经关联设备模型，不能重复关联");
			}
		}

		return resourceSpecRelationRepository.save(resourceSpecRelation);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<ResourceSpecRelation> saveResourceSpecRelation(Iterable<ResourceSpecRelation> resourceSpecRelations) {
		// Batch save without date stamping or the rel type "3" check; saveDigitalEntity sets the
		// dates itself before calling it.
		return resourceSpecRelationRepository.saveAll(resourceSpecRelations);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteResourceSpecRelation(Long id) {
		resourceSpecRelationRepository.deleteById(id);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteResourceSpecRelation(ResourceSpecRelation resourceSpecRelation) {
		// Removes every relation between the two specs whatever its rel type. With a null spec id
		// or res spec id the lookup gives null, and nothing is deleted.
		List<ResourceSpecRelation> resourceSpecRelationList = this.findBySpecIdAndResSpecId(
				resourceSpecRelation.getSpecId(), resourceSpecRelation.getResSpecId());
		if (resourceSpecRelationList != null) {
			resourceSpecRelationRepository.deleteAll(resourceSpecRelationList);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteResourceSpecRelation(Iterable<ResourceSpecRelation> resourceSpecRelations) {
		resourceSpecRelationRepository.deleteAll(resourceSpecRelations);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteResourceSpecRelationBySpecId(Long specId) {
		// Only relations in which the spec is the parent are removed; rows naming it as res spec
		// stay.
		resourceSpecRelationRepository.deleteBySpecId(specId);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteResourceSpecRelationBySpecIds(Iterable<Long> specIds) {
		resourceSpecRelationRepository.deleteBySpecIdIn(specIds);
	}

	@Override
	public ResourceSpecRelation acquireResourceSpecRelation(Long id) {
		// Returns null instead of throwing when no row has the id.
		return resourceSpecRelationRepository.findById(id).orElse(null);
	}

	@Override
	public List<ResourceSpecRelation> findResourceSpecRelations(Long specId) {
		// Each relation gets the names of both its spec and its res spec, so n relations cost 2n
		// spec reads. A spec that cannot be found yields an empty name, never null.
		List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecRelationRepository.findBySpecId(specId);
		if (resourceSpecRelationList != null) {
			ResourceSpec resourceSpec = null;
			ResourceSpec relResourceSpec = null;
			for (ResourceSpecRelation resourceSpecRelation : resourceSpecRelationList) {
				resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(resourceSpecRelation.getSpecId());
				resourceSpecRelation.setSpecName(resourceSpec == null ? "" : resourceSpec.getSpecName());
				relResourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(resourceSpecRelation.getResSpecId());
				resourceSpecRelation.setResSpecName(relResourceSpec == null ? "" : relResourceSpec.getSpecName());
			}
		}
		return resourceSpecRelationList;
	}

	@Override
	public List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId) {
		// Returns null, not an empty list, when either id is missing;
		// deleteResourceSpecRelation(ResourceSpecRelation) checks for that null before deleting.
		if(specId == null || resSpecId == null){
			return null;
		} else {
			return resourceSpecRelationRepository.findBySpecIdAndResSpecId(specId,resSpecId);
		}
	}

	@Override
	public List<ResourceSpecRelation> findBySpecIdAndResSpecId(Long specId, Long resSpecId, String relType) {
		if (specId == null || resSpecId == null) {
			return null;
		}

		// relType is not checked here, so a null one goes to the repository as given.
		return resourceSpecRelationRepository.findBySpecIdAndResSpecIdAndRelType(specId,resSpecId,relType);
	}

	@Override
	public List<ResourceSpecRelation> findBySpecIdAndRelType(Long specId, String relType) {
		// Unlike the three-argument lookup, a null relType here also returns null without a query.
		if (specId == null || relType == null) {
			return null;
		}
		return resourceSpecRelationRepository.findBySpecIdAndRelType(specId,relType);
	}

	/**
	 * The spec is saved first because its generated spec id is copied into each relation and into
	 * the model relation before they are saved. A failing step rolls back the steps before it.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveDigitalEntity(ResourceSpecDto resourceSpecDto) {
		// 校验
		Long id = resourceSpecService.resourceSpecCheck(resourceSpecDto);

		// 构建资源规格
		ResourceSpec resourceSpec = resourceSpecService.buildResourceSpec(resourceSpecDto,id);

		// 1.保存资源规格
		ResourceSpec resourceSpecNew = resourceSpecRepository.save(resourceSpec);

		// 2.保存关联关系
		// 2.1父子关系
		List<ResourceSpecRelation> resourceSpecRelationList = resourceSpecDto.getResourceSpecRelationList();
		if (!CollectionUtils.isEmpty(resourceSpecRelationList)) {
			// peek changes each relation in place, so collect holds the same objects as the DTO's
			// list. Running it in parallel does not change the outcome, because each element is
			// written only by its own step.
			List<ResourceSpecRelation> collect = resourceSpecRelationList
					.parallelStream()
					.peek(e-> {
						e.setSpecId(resourceSpecNew.getSpecId());
						// new Date() runs once per element, so relations in one batch may carry
						// slightly different timestamps.
						e.setCreateDate(new Date());
					})
					.collect(Collectors.toList());
			// This uses the batch save, which does not run the rel type "3" check of the single
			// save.
			this.saveResourceSpecRelation(collect);
		}
		// 2.2模型关系
		ResourceSpecModelRelation model = resourceSpecDto.getModel();
		if (model != null) {
			// The model relation is tied to the saved spec's id whatever spec id the DTO carried.
			model.setSpecId(resourceSpecNew.getSpecId());
			resourceSpecModelRelationService.saveResourceSpecModelRelation(model);
		}

		// 3.保存事件、指令
		if (resourceSpecDto.getTemplateId() == null) {
			// 3.1没有模板时，保存默认事件
			resourceSpecService.setDefaultEventForProduct(resourceSpec);
		} else {
			// 3.2有模板时，保存界面提交的事件
			resourceSpecService.terminalMessageSave(resourceSpecDto,resourceSpecNew);
		}
	}

	@Override
	public ResourceSpecDto getDigitalEntity(Long specId) {
		return resourceSpecService.findResourceSpecFullBySpecId(specId);
	}

	@Override
	public List<ResourceSpecDto> findUnbindResource(ResourceSpecDto resourceSpecDto, PageInfo pageInfo) {
		// CheckSqlInjection.checkObject runs on the whole DTO before its spec id is concatenated
		// into the where clause; the name filter is bound as a parameter instead.
		CheckSqlInjection.checkObject(resourceSpecDto);

		// 1、select
		StringBuilder select = new StringBuilder("select ")
				.append("rs.SPEC_ID specId,")
				.append("s.SPEC_NAME specName,")
				.append("rs.CATEGORY_ID categoryId,")
				.append("rc.CATEGORY_NAME categoryName,")
				.append("rs.DEVICE_MODEL deviceModel, ")
				.append("rs.PRODUCT_KEY productKey, ")
				.append("rs.PHYSICAL_PROTOCOL physicalProtocol,")
				.append("s.CREATE_DATE createDate,")
				.append("s.CREATE_DATE createDateStr,")
				.append("rs.PRODUCT_STATUS productStatus,")
				.append("rs.RES_SPEC_TYPE resourceSpecType,")
				.append("rs.icon_url iconUrl,")
				.append("CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,")
				.append("rr.SPEC_REL_ID specRelationId,")
				.append("rr.SEQ seq,")
				.append("rr.RES_SPEC_ALIAS alias, ")
				.append("rr.REL_TYPE relationType,")
				.append("rr.RELATIVE_COORDINATE relativeCoordinate ");

		// 2、from
		StringBuilder from = new StringBuilder("from ")
				.append("res_resource_spec rs ")
				.append("left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ")
				.append("left join res_resource_spec_category rc on rs.CATEGORY_ID = rc.CATEGORY_ID ")
				.append("left join res_resource_spec_rel rr on rr.SPEC_ID = rs.SPEC_ID ");

		// 3、where
		StringBuilder where = new StringBuilder("where ")
				.append("rs.IS_TEMPLATE <> '1' ");
		// 排除当前规格
		if (!StringUtils.isEmpty(resourceSpecDto.getSpecId())) {
			where.append("and rs.SPEC_ID <> '").append(resourceSpecDto.getSpecId()).append("' ");
		}
		// 名称筛选
		String specNameLike = null;
		if (!StringUtils.isEmpty(resourceSpecDto.getSpecName())) {
			where.append("and s.SPEC_NAME like :specName ");
			// Wraps the name for a contains match, so "meter" becomes "%meter%", bound below as
			// :specName.
			specNameLike = "%" + resourceSpecDto.getSpecName() + "%";
		}
		// Grouping by spec id, relation SEQ and category create date gives one row per such
		// combination. Rows are ordered by SEQ, then by newest category date.
		select.append(from).append(where)
				.append("group by rs.SPEC_ID, rr.SEQ, rc.CREATE_DATE ")
				.append("order by rr.SEQ, rc.CREATE_DATE desc");

		// 4、执行查询
		Query query = entityManager.createNativeQuery(select.toString());
		// The parameter is bound only when the :specName placeholder was added, because JPA
		// rejects setting a parameter that the query does not declare.
		if (specNameLike != null) {
			query.setParameter("specName", specNameLike);
		}
		// aliasToBean copies each aliased column into the ResourceSpecDto property of the same
		// name, using the type set by addScalar, so a select alias and its addScalar entry must
		// change together. createDate and createDateStr read the same column, once as a timestamp
		// and once as a string.
		query.unwrap(NativeQuery.class)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.LONG)
				.addScalar("categoryName", StandardBasicTypes.STRING)
				.addScalar("deviceModel", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("physicalProtocol", StandardBasicTypes.LONG)
				.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("productStatus", StandardBasicTypes.STRING)
				.addScalar("resourceSpecType", StandardBasicTypes.LONG)
				.addScalar("iconUrl", StandardBasicTypes.STRING)
				.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
				.addScalar("specRelationId", StandardBasicTypes.LONG)
				.addScalar("seq", StandardBasicTypes.INTEGER)
				.addScalar("alias", StandardBasicTypes.STRING)
				.addScalar("relationType", StandardBasicTypes.STRING)
				.addScalar("relativeCoordinate", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));
		if (pageInfo != null) {
			// Page numbers start at zero: with page size 10, page 2 starts at row 20 and returns
			// up to 10 rows.
			query.setFirstResult(pageInfo.getPageSize() * pageInfo.getPageNumber());
			query.setMaxResults(pageInfo.getPageSize());
			// The total is counted only when paging is requested, over the same SQL including its
			// grouping, so it counts grouped rows and not raw joined rows.
			pageInfo.setTotalNumber(countTotalNumber(select.toString(), specNameLike));
		}

		// 5.查询结果
		List<ResourceSpecDto> list = query.getResultList();

		// Returns null, not an empty list, when nothing matches; findBindResource does the same.
		if (list == null || list.size() == 0) {
			return null;
		}

		return list;
	}

	@Override
	public List<ResourceSpecDto> findBindResource(Long specId) {
		// 1、select
		StringBuilder select = new StringBuilder("select ")
				.append("rs.SPEC_ID specId,")
				.append("s.SPEC_NAME specName,")
				.append("rs.CATEGORY_ID categoryId,")
				.append("rc.CATEGORY_NAME categoryName,")
				.append("rs.DEVICE_MODEL deviceModel, ")
				.append("rs.PRODUCT_KEY productKey, ")
				.append("rs.PHYSICAL_PROTOCOL physicalProtocol,")
				.append("s.CREATE_DATE createDate,")
				.append("s.CREATE_DATE createDateStr,")
				.append("rs.PRODUCT_STATUS productStatus,")
				.append("rs.RES_SPEC_TYPE resourceSpecType,")
				.append("rs.icon_url iconUrl,")
				.append("CASE rs.PRODUCT_STATUS WHEN '1' THEN '已发布' ELSE '未发布' END productStatusDisplay,")
				.append("rr.RES_SPEC_ID specRelationId,")
				.append("rr.SEQ seq,")
				.append("rr.RES_SPEC_ALIAS alias, ")
				.append("rr.REL_TYPE relationType,")
				.append("cs.SPEC_NAME relSpecName,")
				.append("rr.RELATIVE_COORDINATE relativeCoordinate ");

		// 2、from
		StringBuilder from = new StringBuilder("from ")
				.append("res_resource_spec rs ")
				.append("left join cb_spec s on rs.SPEC_ID = s.SPEC_ID ")
				.append("left join res_resource_spec_category rc on rs.CATEGORY_ID = rc.CATEGORY_ID ")
				.append("left join res_resource_spec_rel rr on rr.SPEC_ID = rs.SPEC_ID ")
				.append("left join cb_spec cs on cs.SPEC_ID = rr.RES_SPEC_ID ");

		// 3、where
		StringBuilder where = new StringBuilder("where ")
				.append("rs.IS_TEMPLATE <> '1' ");
		// StringUtils.isEmpty on a Long is true only for null, so a null specId drops this filter
		// and lists every non-template spec with its relations.
		if (!StringUtils.isEmpty(specId)) {
			where.append("and rs.SPEC_ID = '").append(specId).append("' ");
		}
		// There is no grouping here, so a spec with n relations yields n rows. Each row names its
		// related spec through the second cb_spec join, aliased cs.
		select.append(from).append(where)
				.append("order by rr.SEQ, rc.CREATE_DATE desc");

		// 4、执行查询
		Query query = entityManager.createNativeQuery(select.toString());
		// Same alias-to-property mapping as findUnbindResource, plus relSpecName from the cs join.
		query.unwrap(NativeQuery.class)
				.addScalar("specId", StandardBasicTypes.LONG)
				.addScalar("specName", StandardBasicTypes.STRING)
				.addScalar("categoryId", StandardBasicTypes.LONG)
				.addScalar("categoryName", StandardBasicTypes.STRING)
				.addScalar("deviceModel", StandardBasicTypes.STRING)
				.addScalar("productKey", StandardBasicTypes.STRING)
				.addScalar("physicalProtocol", StandardBasicTypes.LONG)
				.addScalar("createDate", StandardBasicTypes.TIMESTAMP)
				.addScalar("createDateStr", StandardBasicTypes.STRING)
				.addScalar("productStatus", StandardBasicTypes.STRING)
				.addScalar("resourceSpecType", StandardBasicTypes.LONG)
				.addScalar("iconUrl", StandardBasicTypes.STRING)
				.addScalar("productStatusDisplay", StandardBasicTypes.STRING)
				.addScalar("specRelationId", StandardBasicTypes.LONG)
				.addScalar("seq", StandardBasicTypes.INTEGER)
				.addScalar("alias", StandardBasicTypes.STRING)
				.addScalar("relSpecName", StandardBasicTypes.STRING)
				.addScalar("relationType", StandardBasicTypes.STRING)
				.addScalar("relativeCoordinate", StandardBasicTypes.STRING)
				.setResultTransformer(Transformers.aliasToBean(ResourceSpecDto.class));

		// 5.查询结果
		List<ResourceSpecDto> list = query.getResultList();

		if (list == null || list.size() == 0) {
			return null;
		}

		return list;
	}

	@Override
	public List<ResourceSpecRelation> findParentResource(Long specId) {
		// Matches the given spec as RES_SPEC_ID, so each returned row's SPEC_ID is a spec that
		// relates to it.
		return resourceSpecRelationRepository.findByResSpecId(specId);
	}

	/**
	 * 计算总数
	 * */
	private Long countTotalNumber (String sqlStr, String specNameLike) {
		// The paged query's SQL becomes a derived table t1, so the count sees its grouping.
		// :specName must be bound again because this is a separate query.
		Query query = entityManager.createNativeQuery("select count(1) num from (" + sqlStr + ") t1");
		if (specNameLike != null) {
			query.setParameter("specName", specNameLike);
		}
		query.unwrap(NativeQuery.class)
				.addScalar("num", StandardBasicTypes.LONG);
		// addScalar above types the single count column as LONG, which makes the cast to Long
		// hold.
		return (Long)query.getSingleResult();
	}
}
