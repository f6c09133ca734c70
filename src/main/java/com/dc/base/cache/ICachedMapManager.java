package com.dc.base.cache;

import java.util.Collection;
import java.util.List;

/**
 * 通用缓存使用的基本抽象，可以集成任何类型的缓存系统
 *
 */
public interface ICachedMapManager {
    /**
     * 从缓存中获取数据
     *
     * @param id
     * @param clz
     * @return
     */
    public <E> E get(String id, Class<E> clz);

    /**
     * 向缓存中写入数据
     *
     * @param id
     * @param value
     * @return
     */
    public <E> boolean set(String id, E value);

    /**
     * 从缓存中删除数据
     *
     * @param id
     * @param clz
     * @return
     */
    public <E> boolean delete(String id, Class<E> clz);

    /**
     * 递增版本号，根据版本号来控制缓存使用的唯一
     *
     * @param clz
     * @return
     */
    public <E> boolean incrVersion(Class<E> clz);

    /**
     * 批量从缓存中获取数据
     *
     * @param ids
     * @param clz
     * @return
     */
    public <E> List<E> getMulti(Collection<String> ids, Class<E> clz);

    /**
     * 批量从缓存中获取数据
     *
     * @param ids
     * @param clz
     * @return
     */
    public <E> List<E> getMulti(String[] ids, Class<E> clz);

    /**
     * 往缓存中注册数据类型
     *
     * @param clz
     * @return
     */
    public <E> boolean regDataType(Class<E> clz);

    /**
     * 从缓存中移除数据类型
     *
     * @param clz
     * @return
     */
    public <E> boolean removeDataType(Class<E> clz);

    /**
     * 缓存中是否存在该数据类型配置
     *
     * @param clz
     * @return
     */
    public <E> boolean isDataTypeExist(Class<E> clz);

}
