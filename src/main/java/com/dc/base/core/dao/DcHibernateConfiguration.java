/*
 * Hibernate annotation configuration that installs its own handler for entity rows that cannot be
 * found. The handler logs an error naming the entity and identifier.
 */
package com.dc.base.core.dao;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.pretty.MessageHelper;
import org.hibernate.proxy.EntityNotFoundDelegate;

public class DcHibernateConfiguration extends AnnotationConfiguration {
	
	private static final Log LOG = LogFactory.getLog(DcHibernateConfiguration.class);

	public DcHibernateConfiguration() {
		super();
		reset();
		// The replacement delegate only writes an error log and throws nothing itself.
		super.setEntityNotFoundDelegate(new EntityNotFoundDelegate() {
			public void handleEntityNotFound(String entityName,
					Serializable identifier) {
				LOG.error("No row with the given identifier exists: "
						+ MessageHelper.infoString(entityName, identifier));
			}
		});
	}
}
