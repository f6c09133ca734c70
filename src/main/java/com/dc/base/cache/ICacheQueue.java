package com.dc.base.cache;

/**
 * 队列KV缓存<br>
 * 基于KV的缓存数据存储，用于队列的取和存(FIFO)
 *
 */
public interface ICacheQueue {

	/**
	 * 根据key来获取数据值，此操作是一个移除的过程，获取之后数据从QUEUE中移除掉<br>
	 * 1、从指定的QUEUE中触发一个处理事件(此处是队列的头部)<br>
	 * 
	 * @param key
	 *            键值
	 * @return 数据内容
	 */
	public String getData(String key);

	/**
	 * 根据key来添加数据到指定队列中，数据存储在队列尾部<br>
	 * 1、向指定的QUEUE中存入一个数据(FIFO队列)
	 * 
	 * @param key
	 *            键值
	 * @param value
	 *            数据内容
	 * @return 处理结果
	 */
	public boolean putData(String key, String value);
}
