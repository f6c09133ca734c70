package com.dc.base.cache;

import com.dc.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供缓存数据时候注册和获取时使用的key（类名）的管理<br>
 * 主要的目的是：不是所有时候都缓存所有数据类型。
 */
public class DataTypeManager {

    // 已注册的缓存数据类名
    private static final Map<String, Boolean> map = new HashMap<String, Boolean>();

    // 注册的数据类型名称，逗号分隔
    private String datatypeNames;

    /**
     * Splits on commas and trims each name, so "A, B" registers "B". Names are only added, never
     * cleared, by repeated calls.
     */
    public void setDatatypeNames(String typeArr) {
        this.datatypeNames = typeArr;

        if (!StringUtils.isNullString(this.datatypeNames)) {
            String[] names = this.datatypeNames.split(",");
            if (names != null && names.length > 0) {
                // 如果指定了类名信息，那么直接将这些注册上去（不需要缓存的不注册，只注册需要对其进行缓存的数据类名）
                for (String name : names) {
                    map.put(name.trim(), true);
                }
            }
        }
    }

    /**
     * The map is static, so registrations are shared across every instance in the JVM and are not
     * synchronized.
     */
    protected DataTypeManager() {
    }

    /**
     * 注册数据类型
     *
     * @param clz 数据类型（其实是类名）
     * @return 如果clz不为空，则返回true，反之则返回false
     */
    protected <E> boolean regDataType(Class<E> clz) {
        if (clz != null) {
            map.put(clz.getSimpleName(), true);

            return true;
        }

        return false;
    }

    protected <E> boolean removeDataType(Class<E> clz) {
        if (clz != null) {
            map.remove(clz.getSimpleName());

            return true;
        }

        return false;
    }

    /**
     * 判断缓存中是否存在该数据类型<br>
     * 1、如果没有给定数据类型名称，那么所有的类型都支持
     *
     * @param clz 数据类型（其实是类名）
     * @return 如果存在，则返回true，反之则返回false
     */
    protected <E> boolean isDataTypeExist(Class<E> clz) {
        if (StringUtils.isNullString(this.datatypeNames)) {
            // 允许所有的数据类型
            return true;
        }

        if (clz != null) {
            return map.containsKey(clz.getSimpleName());
        }

        return false;
    }

}
