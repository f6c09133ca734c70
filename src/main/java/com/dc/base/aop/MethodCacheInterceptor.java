package com.dc.base.aop;

import com.dc.base.annotation.CacheControl;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Required;

/**
 * 方法查询缓存方面
 * 
 * <pre>
 * 功能：
 * 利用方法缓存记录查询请求缓存对象，相同参数请求，在时间范围内，将迭代上次查询结果
 * </pre>
 * 
 * 
 */

@Aspect
public class MethodCacheInterceptor {
	/**
	 * log
	 */
	private static final Log logger = LogFactory.getLog(MethodCacheInterceptor.class);

	/**
	 * 缓存
	 */
	private Cache cache;

	/**
	 * Sets the cache.
	 * 
	 * @param cache
	 *            the new cache
	 */
	@Required
	public void setCache(Cache cache) {
		this.cache = cache;
	}

	// 定义需要代理的方法上的注解
	@Pointcut("@annotation(cacheControl)")
	private void cacheAnnotation(CacheControl cacheControl) {
	}

	@SuppressWarnings("rawtypes")
	@Around("cacheAnnotation(cacheControl)")
	public Object doCacheCheck(ProceedingJoinPoint pjp, CacheControl cacheControl) throws Throwable {
		Signature signature = pjp.getSignature();
		Class returnType = null;

		if (!(signature instanceof MethodSignature)) {
			return pjp.proceed();
		}

		if (cacheControl != null) {
			String controlType = cacheControl.controlType();
			if (CacheControl.CACHE_ADD.equals(controlType)) {
				return addCache(pjp, pjp.getTarget().getClass().getName(), ((MethodSignature) signature).getMethod()
						.getName(), pjp.getArgs(), cacheControl.refuseAccessControl());
			} else {
				// With no controlKey, all keys starting with the target class name are dropped,
				// and arguments are ignored.
				if (StringUtils.isNullString(cacheControl.controlKey())) {
					return removeCache(pjp, pjp.getTarget().getClass().getName(), new Object[0]);
				} else {
					// With a controlKey, the prefix becomes controlKey plus "." plus the first
					// argument's id, e.g. "a.B" and id 7 give "a.B.7".
					return removeCache(pjp, cacheControl.controlKey(), pjp.getArgs());
				}
			}
		}
		return pjp.proceed();
	}

	/**
	 * remove all cache object when controlType is CacheControl.CACHE_REMOVE
	 * 
	 * @param pjp
	 *            the pjp
	 * @param className
	 *            the key prefix of the cache objects to remove
	 * @param arguments
	 *            the arguments, the id of the first one is appended to className
	 * @return the object
	 * @throws Throwable
	 *             the throwable
	 */
	private Object removeCache(ProceedingJoinPoint pjp, String className, Object[] arguments) throws Throwable {

		// The target method runs before the cache is cleared, so if it throws, nothing is removed.
		Object proceed = pjp.proceed();
		List list = cache.getKeys();

		// Only the first argument is used; the break ends the loop after one pass, and an empty
		// array leaves the prefix unchanged.
		for (Object object : arguments) {
			className += "." + BeanUtils.getValue(object, "id");
			break;
		}

		for (int i = 0; i < list.size(); i++) {
			String cacheKey = String.valueOf(list.get(i));
			// Prefix match: "a.B.7" also removes keys beginning "a.B.70".
			if (cacheKey.startsWith(className)) {
				cache.remove(cacheKey);
				logger.debug("remove cache " + cacheKey);
			}
		}

		return proceed;
	}

	/**
	 * 添加缓存.
	 * 
	 * @param pjp
	 *            the pjp
	 * @param targetName
	 *            目标对象名
	 * @param methodName
	 *            方法名
	 * @param arguments
	 *            方法参数
	 * @param refuseAccessControl
	 *            是否拒绝权限过滤
	 * @return add cache
	 * @throws Throwable
	 *             the throwable
	 */
	public Object addCache(ProceedingJoinPoint pjp, String targetName, String methodName, Object[] arguments,
			boolean refuseAccessControl) throws Throwable {

		String cacheKey = getCacheKey(targetName, methodName, arguments);
		Element element;

		logger.debug("Find object from cache is: " + cache.getName() + "; Key is:" + cacheKey);

		element = cache.get(cacheKey);
		if (element == null) {
			try {
				logger.debug("Hold up method , Get method result and create cache........!");
				if (refuseAccessControl) {
					// Marks this thread so data-access filtering is refused while the method runs;
					// the finally block always clears the mark, even on failure.
					ThreadLocalContext.setAttribute(AopConsts.REFUSE_DATA_ACCESS, new Object());
				}
				Object result = pjp.proceed();

				// The result must be Serializable or this cast throws ClassCastException, which is
				// logged and rethrown.
				element = new Element(cacheKey, (Serializable) result);
				cache.put(element);
			} catch (Throwable e) {
				logger.error("Can't create cache, because of exception: " + e);

				throw e;
			} finally {
				if (refuseAccessControl) {
					ThreadLocalContext.removeAttribute(AopConsts.REFUSE_DATA_ACCESS);
				}
			}
		}

		// On a cache hit the method is not called, and the refuse flag is never set.
		return element.getValue();
	}

	/**
	 * 获取缓存键值.
	 * 
	 * @param targetName
	 *            目标对象名
	 * @param methodName
	 *            方法名
	 * @param arguments
	 *            参数
	 * @return the cache key
	 */
	private String getCacheKey(String targetName, String methodName, Object[] arguments) {
		StringBuffer sb = new StringBuffer();
		sb.append(targetName).append(".").append(methodName);

		if ((arguments != null) && (arguments.length != 0)) {
			for (int i = 0; i < arguments.length; i++) {
				// Arguments are joined through toString(), so two calls whose arguments print the
				// same share one cache entry; null prints as "null". Example: Svc.find with 3 and
				// "x" gives "Svc.find.3.x".
				sb.append(".").append(arguments[i]);
			}
		}

		return sb.toString();
	}

}
