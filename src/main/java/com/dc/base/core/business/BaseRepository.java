package com.dc.base.core.business;

/**
 * {@link IBaseRepository}实现类
 * 
 */
public class BaseRepository implements IBaseRepository{

}
