/*
 * Fills default values into a new entity's state just before Hibernate inserts it, after the
 * parent has stamped creator and creation time. It walks the property names, matches a few of them
 * case-insensitively, and writes a value only where the slot is still null. Deletion status gets a
 * fixed code; tenant, department, org code and area code come from the current security user. It
 * returns true when either it or the parent changed the state array, so Hibernate uses the changed
 * values, and any throwable during the walk is logged and swallowed so the insert still proceeds.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.security.SpringSecurityUtils;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.Type;

@SuppressWarnings({"rawtypes","unchecked"})
public class InsertDataInterceptor extends RecordOperateInterceptor {
    // Property name that receives the default deletion-status code; matched case-insensitively,
    // like every name in onSave.
    public static final String IS_DELETE = "isDelete";
    private static final Log logger = LogFactory.getLog(InsertDataInterceptor.class);
    // Read on every onSave call; when false, none of the defaults below are filled, but the
    // parent's stamping still runs.
    protected boolean insertDataInterceptor = true;

    public void setInsertDataInterceptor(boolean insertDataInterceptor) {
        this.insertDataInterceptor = insertDataInterceptor;
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // The parent runs before the switch check, so its creatorId and createTime writes happen
        // even when this class's defaults are off, and its result is OR-ed into the return value.
        boolean superSave = super.onSave(entity, id, state, propertyNames, types);

        if(!insertDataInterceptor){
        	return superSave;
        }
       
        boolean isModify = false;
        try {
        	
            for (int i = 0; i < propertyNames.length; i++) {
                //设置删除状态
                if (IS_DELETE.equalsIgnoreCase(propertyNames[i])) {
                    // Only a null slot is replaced, so a value the caller set explicitly is kept.
                    if ( state[i] == null) {
                        state[i] = "9901";
                        isModify = true;
                    }
                }
                //设置租户ID
                else if ("tenantId".equalsIgnoreCase(propertyNames[i])) {
                    if ( state[i] == null) {
                    	if(SpringSecurityUtils.getUser()!=null){
                    		// The tenant id comes from the user's org id, the same source used for
                    		// dataDepartId below.
                    		Long tenantId = SpringSecurityUtils.getUser().getOrgId() ;
                    		if(tenantId!=null){
                    			state[i] = tenantId;
                    			isModify = true;            				
                    		}    			
                    	}
                    }
                }
                else if ("dataDepartId".equalsIgnoreCase(propertyNames[i])) {
                	if ( state[i] == null) {
                    	if(SpringSecurityUtils.getUser()!=null){
                    		Long orgId = SpringSecurityUtils.getUser().getOrgId() ;
                    		if(orgId!=null){
                    			state[i] = orgId;
                    			isModify = true;            				
                    		}    			
                    	}
                	}
                }
                else if ("dataOrgcode".equalsIgnoreCase(propertyNames[i])) {
                	if ( state[i] == null) {
                		if(SpringSecurityUtils.getUser()!=null){
                			String orgCode = SpringSecurityUtils.getUser().getOrgCode();
                			if(orgCode!=null){
                				//企业的组织机构代码是九位的大于6的直接截取
                				if(orgCode.length()>6){
                					orgCode = orgCode.substring(0, 6);
                				}
                				state[i] = orgCode;
                				isModify = true;            				
                			}    
                		}	
                	}
                }
                else if ("areaCode".equalsIgnoreCase(propertyNames[i])) {
                	if ( state[i] == null) {
                    	if(SpringSecurityUtils.getUser()!=null){
                    		String areaCode = SpringSecurityUtils.getUser().getAreaCode();
                    		if(areaCode!=null){
                    			state[i] = areaCode;
                    			isModify = true;            				
                    		}    
                    	}
                	}
                }
            }
        } catch (Throwable e) {
            // Values written before the failure stay in the state array, and isModify still
            // reports them.
            logger.info("Do save Entity Log for insert faild!", e);
        }
        return isModify || superSave;
    }

}
