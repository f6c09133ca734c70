/*
 * Gives an area code: the current security user's code when it is non-empty, otherwise the
 * thread-local AREACODE_KEY value as a string, or null when neither exists.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

public class SourceAreaAnalysisByUser implements ISourceAreaAnalysis {
	public static final String AREACODE_KEY="areacode_key";
	@Override
	public String doAnalysisSource(Class entityClass) {
		IDcUser user= SpringSecurityUtils.getUser();
		if(user != null && !StringUtils.isNullString(user.getAreaCode())){
			return user.getAreaCode();
		}else{
			Object areacode=ThreadLocalContext.getAttribute(AREACODE_KEY);
			return areacode != null ? areacode.toString() : null;
		}
	}

}
