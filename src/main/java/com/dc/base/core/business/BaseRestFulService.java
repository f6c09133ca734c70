/*
 * Implements IBaseService for the RestFul style, with a RestOperations template injected through
 * @Resource or the setter. User id, user, permission and role checks pass straight to
 * SpringSecurityUtils. The entity filter is read from the thread-local context, or a new
 * EntityFilterProxy is made when none is there. The copy helpers wrap BeanUtils.copyProperties:
 * one returns a boolean and the other turns false into an ApplicationException. The CRUD and query
 * methods return null or false, or do nothing, until a subclass overrides them.
 */
package com.dc.base.core.business;

import com.dc.base.core.control.IBaseListAction;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.client.RestOperations;

/**
 * 基于RestFul模式的{@link IBaseService}抽象实现类
 * 
 */

public class BaseRestFulService implements IBaseService {

	/**
	 * LOG
	 */
	private static final Log LOG = LogFactory.getLog(BaseRestFulService.class);

	/**
	 * 分页参数的Key值
	 */
	protected static final String PAGED_INFO_KEY = "pagedinfo";

	/**
	 * 查询参数map中存放{@link EntityFilter}的缺省Key值
	 */
	protected static final String ENTITY_FILTER_KEY = "entityfilter";

	/**
	 * 用于RestFul调用的{@link RestOperations}
	 */
	@Resource
	protected RestOperations restTemplate;

	/**
	 * Lets the RestOperations be set directly instead of through field injection.
	 */
	public void setRestTemplate(RestOperations restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Returns only the security-context user id, with no thread-local fallback when it is null.
	 */
	public Serializable getUserId() {
		return SpringSecurityUtils.getUserId();
	}

	public IDcUser getUser() {
		return SpringSecurityUtils.getUser();
	}

	public boolean hasPermission(String permissionCode) {
		return SpringSecurityUtils.hasPermission(permissionCode);
	}

	public boolean hasRole(String roleCode) {
		return SpringSecurityUtils.hasRole(roleCode);
	}

	/**
	 * 获取当前线程中的{@link EntityFilter}，不存在时新建一个
	 */
	protected EntityFilter getEntityFilter() {
		// The lookup key is ENTITY_FILTER_NAME ("entityFilter"), not ENTITY_FILTER_KEY
		// ("entityfilter"); the two differ in case and are not interchangeable.
		EntityFilter ef = (EntityFilter) ThreadLocalContext.getAttribute(IBaseListAction.ENTITY_FILTER_NAME);
		// A filter created here is not stored back in the thread context, so each call without one
		// returns a separate new instance.
		if (ef == null) {
			return createNewEntityFilter();
		} else {
			return ef;
		}
	}

	/**
	 * 创建一个新的{@link EntityFilter}
	 * 
	 * @return {@link EntityFilterProxy EntityFilterProxy}
	 */
	protected EntityFilter createNewEntityFilter() {
		// Subclasses can override this to supply another EntityFilter type.
		return new EntityFilterProxy();
	}

	/*-----------------------------------------------
	 * @Title PROTECTED COPY UTILS
	  * ----------------------------------------------*/
	
	/**
	 * 数据复制函数,本函数将应用于
	 * 
	 * @param dest
	 *            目标{@link JavaBean}
	 * @param orig
	 *            源{@link JavaBean}
	 * @throws ApplicationException
	 *             数据复制时可能会发生{@link ApplicationException}异常
	 */
	protected void copyProperties(Object dest, Object orig) throws ApplicationException {
		// A null dest or orig and any copy exception all end here as an ApplicationException with
		// the key property.copy.error.
		if (!copyPropertiesIgnoreException(dest, orig)) {
			throw new ApplicationException("property.copy.error");
		}
	}

	/**
	 * 捕捉所有的异常的数据复制函数
	 * 
	 * @param dest
	 *            目标Bean
	 * @param orig
	 *            源Bean
	 * @return true/false(数据复制成功/数据复制失败)
	 */
	protected boolean copyPropertiesIgnoreException(Object dest, Object orig) {
		// A null on either side returns false without trying the copy and without logging.
		if (dest == null || orig == null) {
			return false;
		}
		try {
			BeanUtils.copyProperties(dest, orig);
			return true;
		} catch (Exception e) {
			// 捕捉所有异常...
			LOG.debug("Data copy exception. Target class is " + dest.getClass().getName() + ", orig bean is " + orig, e);
			// The failure is logged only at debug level, so callers see just the false result.
			return false;
		}
	}

	/*-----------------------------------------------
	 * @Title DEFAULT METHODS
	  * ----------------------------------------------*/
	
	/** {@inheritDoc} */
	@Override
	public <T> T doSave(T domain) throws ApplicationException, SystemException {
		// Returns null and leaves the domain untouched; the RestOperations is not used.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public <T> T doGetById(Serializable id, T domain) throws ApplicationException, SystemException {
		// Returns null whatever the id, so callers cannot tell a missing record from this default.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean doDeleteById(Serializable id) throws ApplicationException, SystemException {
		// Always reports that nothing was deleted.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void doDeleteByIds(Serializable[] ids) throws ApplicationException, SystemException {

	}

	/** {@inheritDoc} */
	@Override
	public void doDeleteByFilter() throws ApplicationException, SystemException {

	}

	/** {@inheritDoc} */
	@Override
	public <T> List<T> doGetFilterList(Class<T> clz) throws ApplicationException, SystemException {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public <T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz) throws ApplicationException, SystemException {
		// Returns null rather than an empty paged list.
		return null;
	}

}
