/*
 * Wraps an ICacheService with per-type, versioned keys: each id is stored under the class simple
 * name, the id and the type's current version. Only types the DataTypeManager accepts are read or
 * written. incrVersion invalidates a whole type by moving later keys to a new version instead of
 * deleting entries. Each key build reads the version key from the cache and resets it to 0 if it
 * is missing or 500 or more. get, set, delete, incrVersion and getMulti catch their own exceptions
 * and return null or false, so a miss, an unaccepted type and a cache failure look the same to
 * callers.
 */
package com.dc.base.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通用缓存使用的基本实现，可以集成任何类型的缓存系统
 *
 */
public class BaseCachedManager implements ICachedMapManager {
    private static final Log LOG = LogFactory.getLog(BaseCachedManager.class);

    // 版本号最小值
    private static final Integer MIN_VERSION = 0;

    // 版本号最大值
    private static final Integer MAX_VERSION = 500;

    // 数据类型管理器
    private DataTypeManager dataTypeManager;

    // 缓存系统的操作服务
    private ICacheService cacheService;

    // 过期时间，单位是秒
    private int expire = 0;

    public void setDataTypeManager(DataTypeManager dataTypeManager) {
        this.dataTypeManager = dataTypeManager;
    }

    public void setCacheService(ICacheService cacheService) {
        this.cacheService = cacheService;
    }

    /**
     * Expiry passed to the cache service for data entries and for the version key written by
     * getVersion, but not for the one incrVersion writes.
     */
    public void setExpire(int expire) {
        this.expire = expire;
    }

    @Override
    public <E> E get(String id, Class<E> clz) {
        LOG.debug("####从缓存中获取数据：id->" + id + ", class->"
                + clz.getSimpleName());
        try {
            // 数据类型注册过
            if (this.dataTypeManager.isDataTypeExist(clz)) {
                String key = this.getKey(id, clz);
                LOG.debug("计算key值：" + key);
                // The cast is unchecked; a stored object of another class only fails when the
                // caller uses it as E.
                return (E) this.cacheService.get(key);
            } else {
                LOG.info("获取失败，数据类型" + clz.getSimpleName() + "未注册");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }

        return null;
    }

    /**
     * The key uses the value's runtime class, so a subclass instance is stored under the subclass
     * name and is found only by get with that class.
     */
    @Override
    public boolean set(String id, Object value) {
        LOG.debug("####向缓存中写入数据：id->" + id + ", class->"
                + value.getClass().getSimpleName());
        try {
            // 数据类型注册过
            if (this.dataTypeManager.isDataTypeExist(value.getClass())) {
                String key = this.getKey(id, value.getClass());
                LOG.debug("计算key值：" + key);
                return this.cacheService.set(key, value, this.expire);
            } else {
                LOG.info("写入失败，数据类型" + value.getClass().getSimpleName()
                        + "未注册");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }
        return false;
    }

    @Override
    public <E> boolean delete(String id, Class<E> clz) {
        LOG.debug("####从缓存中删除数据：id->" + id + ", class->"
                + clz.getSimpleName());
        try {
            // 数据类型注册过
            if (this.dataTypeManager.isDataTypeExist(clz)) {
                String key = this.getKey(id, clz);
                LOG.debug("计算key值：" + key);
                return this.cacheService.delete(key);
            } else {
                LOG.info("删除失败，数据类型" + clz.getSimpleName() + "未注册");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }
        return false;
    }

    /**
     * Bumping the version changes every key built by getKey, so all entries of the type are missed
     * afterwards without being deleted. Values run 1..500: a missing or too-large version restarts
     * at 0, so the write stores 1. Restarting from a too-large version flushes the cache first, so
     * entries left under the reused versions are not served again. The version key is written
     * with expiry 0 here.
     */
    @Override
    public <E> boolean incrVersion(Class<E> clz) {
        LOG.debug("####增加指定类型数据的版本号：class->" + clz.getSimpleName());
        try {
            // 数据类型注册过
            if (this.dataTypeManager.isDataTypeExist(clz)) {
                // 获取版本KEY
                String key = this.getVersionKey(clz);
                LOG.debug("计算key值：" + key);
                // 原始值
                Integer version = (Integer) this.cacheService.get(key);
                if (version != null && version >= MAX_VERSION) {
                    // flush takes no type, so it empties the whole cache service, entries of other
                    // types included.
                    this.cacheService.flush();
                }
                if (version == null || version >= MAX_VERSION) {
                    version = MIN_VERSION;
                }
                LOG.debug("版本号version：" + version);

                // A stored 3 becomes 4, so the key for id "7" of class User moves from "User_7_3"
                // to "User_7_4".
                return this.cacheService.set(key, version + 1, 0);
            } else {
                LOG.info("增加失败，数据类型" + clz.getSimpleName() + "未注册");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }

        return false;
    }

    /**
     * The returned list follows the order of ids and holds null for each id the cache lacks. The
     * whole result is null if the type is not accepted, if the service returns null or if anything
     * throws.
     */
    @Override
    public <E> List<E> getMulti(Collection<String> ids, Class<E> clz) {
        List<E> result = null;

        try {
            // 数据类型如果已经注册过（遍历生成缓存key值，再进行新一轮的数据查询）
            if (this.dataTypeManager.isDataTypeExist(clz)) {
                List<String> keys = new ArrayList<String>();
                for (String id : ids) {
                    // getKey reads the version once per id, so N ids cost N version reads before
                    // the single getMulti call.
                    String key = this.getKey(id, clz);
                    keys.add(key);
                }

                Map<String, Object> map = this.cacheService.getMulti(keys);
                if (map != null) {
                    result = new ArrayList<E>();
                    for (String key : keys) {
                        result.add((E) map.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }

        return result;
    }

    @Override
    public <E> List<E> getMulti(String[] ids, Class<E> clz) {
        List<E> result = null;

        try {
            // 数据类型如果已经注册过（遍历生成缓存key值，再进行新一轮的数据查询）
            if (this.dataTypeManager.isDataTypeExist(clz)) {
                List<String> keys = new ArrayList<String>();
                for (String id : ids) {
                    String key = this.getKey(id, clz);
                    keys.add(key);
                }

                Map<String, Object> map = this.cacheService.getMulti(keys);
                if (map != null) {
                    result = new ArrayList<E>();
                    for (String key : keys) {
                        result.add((E) map.get(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e);
        }

        return result;
    }

    /**
     * Registration goes into a static map in DataTypeManager that every instance shares; while no
     * datatypeNames are configured, isDataTypeExist accepts any class whatever is registered.
     */
    @Override
    public <E> boolean regDataType(Class<E> clz) {
        return this.dataTypeManager.regDataType(clz);
    }

    @Override
    public <E> boolean removeDataType(Class<E> clz) {
        return this.dataTypeManager.removeDataType(clz);
    }

    @Override
    public <E> boolean isDataTypeExist(Class<E> clz) {
        return this.dataTypeManager.isDataTypeExist(clz);
    }

    private String getKey(String id, Class<? extends Object> clz)
            throws TimeoutException, InterruptedException {
        Integer version = this.getVersion(clz);

        // For class User, id "42" and version 3 the key is "User_42_3".
        return clz.getSimpleName() + "_" + id + "_" + version;
    }

    private String getVersionKey(Class<? extends Object> clz) {
        // Only the simple name is used, so classes with equal simple names in different packages
        // share keys and a version.
        return clz.getSimpleName() + "_version";
    }

    private Integer getVersion(Class<? extends Object> clz)
            throws TimeoutException, InterruptedException {
        String versionKey = this.getVersionKey(clz);
        Integer version = (Integer) this.cacheService.get(versionKey);
        // A stored value of 500 or more is treated as 0 and written back with this.expire, so the
        // next incrVersion stores 1.
        if (version == null || version >= MAX_VERSION) {
            version = MIN_VERSION;
            this.cacheService.set(versionKey, version, this.expire);
        }

        return version;
    }

}
