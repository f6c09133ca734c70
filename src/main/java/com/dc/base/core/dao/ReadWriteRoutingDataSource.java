/*
 * Chooses the routing key from a per-thread attribute: "READ", in any case, selects the READ
 * target, and any other value, including absent, selects WRITE.
 */
package com.dc.base.core.dao;

import com.dc.base.util.ThreadLocalContext;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class ReadWriteRoutingDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		String currentDataSource = (String) ThreadLocalContext.getAttribute("CURRENT_DATASOURCE");
		return "READ".equalsIgnoreCase(currentDataSource)?"READ":"WRITE";
	}

}
