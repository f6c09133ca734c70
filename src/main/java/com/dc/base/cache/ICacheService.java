package com.dc.base.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 缓存系统的通用操作
 */
public interface ICacheService {

	/**
	 * 根据KEY来获取信息
	 * 
	 * @param key
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public Object get(String key) throws TimeoutException, InterruptedException;

	/**
	 * 将值存入到缓存中
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @param exp
	 *            过期时间 单位为秒
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public boolean set(String key, Object value, int exp)
			throws TimeoutException, InterruptedException;

	/**
	 * 删除缓存数据
	 * 
	 * @param key
	 *            键
	 * @return true/false
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public boolean delete(String key) throws TimeoutException,
			InterruptedException;

	/**
	 * 通过一组KEY来获取数据值列表（多数据信息时使用）
	 * 
	 * @param keylist
	 *            键值
	 * @return 数据列表
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public Map<String, Object> getMulti(Collection<String> keylist)
			throws TimeoutException, InterruptedException;

	/**
	 * 缓存清空
	 * 
	 * @return true/false
	 */
	public boolean flush();
}
