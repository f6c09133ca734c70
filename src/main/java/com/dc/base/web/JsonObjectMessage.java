package com.dc.base.web;

/**
 * ajax调用的结果，由{@link com.dc.base.core.business.BaseDomain}携带
 */
public class JsonObjectMessage {
}
