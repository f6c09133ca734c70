/*
 * Records an audit log of entity inserts, updates and deletes through Hibernate interceptor
 * callbacks, on top of the default filling and user stamping done by the parent classes. Each
 * callback calls its parent first and then internalHandleEntity. That method looks up, and caches
 * per class, the fields marked for logging by OperateLogAnnotation, compares their old and new
 * values, and saves one log record plus one detail record per changed field through the current
 * session. The log and detail classes are named by configurable strings and created by reflection.
 * Logging failures are caught and logged so the entity operation continues, and the logging step
 * never reports the entity state as modified.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.annotation.LogType;
import com.dc.base.annotation.OperateLogAnnotation;
import com.dc.base.aop.AopConsts;
import com.dc.base.aop.IOperateLog;
import com.dc.base.aop.IOperateLogDetail;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.ClassUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.proxy.HibernateProxyHelper;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Required;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class OperateLogEntityInterceptor extends InsertDataInterceptor {
  private static final Log logger = LogFactory.getLog(OperateLogEntityInterceptor.class);
  // Per-class cache of logged fields, indexed 0 delete, 1 insert, 2 update; sessions on several
  // threads may fill it at once.
  private static Map<Class, List<LogEntry>[]> _historyFields = new ConcurrentHashMap<Class, List<LogEntry>[]>();
  // Used through getCurrentSession, so a session must be bound to the current context whenever
  // these callbacks run.
  private SessionFactory sessionFactory = null;
  // Fully qualified class name instantiated reflectively; it must implement IOperateLog and have
  // an accessible no-argument constructor.
  private String operateLogClass = null;
  private String operateLogDetailClass = null;
  // Operator id recorded when a user is logged in but getUserId returns null.
  public static final Long DEFAULT_SYS_ID = Long.MAX_VALUE;

  @Required
  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }
  

  public void setOperateLogClass(String operateLogClass) {
    this.operateLogClass = operateLogClass;
  }
  
  public void setOperateLogDetailClass(String operateLogDetailClass) {
    this.operateLogDetailClass = operateLogDetailClass;
  }

  @Override
  public boolean onFlushDirty(Object entity, Serializable id,
                              Object[] currentState, Object[] previousState,
                              String[] propertyNames, Type[] types) {
    // The parent runs first, so lastModifyId and lastModifyTime are already stamped in
    // currentState before values are compared.
    boolean superSave = super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
    boolean isModify = false;
    try {
    	// internalHandleEntity returns false on every path, so the result here is decided by the
    	// parent.
    	isModify = internalHandleEntity(entity, id, currentState, previousState, propertyNames, types, LogType.WHEN_UPDATE);
    } catch (Throwable e) {
      logger.error("Do save BusinessLog for onFlushDirty faild!", e);
    }
    return superSave || isModify;
  }

  @Override
  public void onDelete(Object entity, Serializable id, Object[] state,
                       String[] propertyNames, Type[] types) {
	  super.onDelete(entity, id, state, propertyNames, types);
    try {
    	// On delete, the entity's state is passed as the previous state and the current state is
    	// null.
    	internalHandleEntity(entity, id, null, state, propertyNames, types, LogType.WHEN_DELETE);
    } catch (Throwable e) {
      logger.error("Do save BusinessLog for onDelete faild!", e);
    }
  }

  @Override
  public boolean onSave(Object entity, Serializable id, Object[] state,
                        String[] propertyNames, Type[] types) {

    boolean superSave = super.onSave(entity, id, state, propertyNames, types);
    boolean isModify = false;
    try {
    	// On insert, there is no previous state, so every non-blank logged value counts as a
    	// change.
    	isModify = internalHandleEntity(entity, id, state, null, propertyNames, types, LogType.WHEN_INSERT);
    } catch (Throwable e) {
      logger.error("Do save BusinessLog for onSave faild!", e);
    }
    return superSave || isModify;
  }

  // Pairs a logged field's name with its field-level annotation, which is null when the field was
  // selected only through the class-level annotation.
  private static class LogEntry {
    String fieldName;
    OperateLogAnnotation operateLogAnnotation;

    public LogEntry(String fieldName,
                    OperateLogAnnotation operateLogAnnotation) {
      this.fieldName = fieldName;
      this.operateLogAnnotation = operateLogAnnotation;
    }
  }

  // Linear search by exact name, returning the first match or null; it runs once per entity
  // property, so the cost is properties times logged fields.
  private static LogEntry getLogEntry(List<LogEntry> _list, String fieldName) {
    for (LogEntry historyField : _list) {
      if (StringUtils.equals(historyField.fieldName, fieldName)) {
        return historyField;
      }
    }
    return null;
  }

  // Returns false at once when no user is logged in or the thread context carries the
  // REFUSE_DATA_RECORD attribute. Otherwise it builds a log header, and for delete it saves only
  // that header. For insert and update it compares each logged property and saves the header and
  // details only when at least one of them differs.
  private boolean internalHandleEntity(Object entity, Serializable id,
                                   Object[] currentState, Object[] previousState,
                                   String[] propertyNames, Type[] types, LogType logType) {
	// 如果没有登录
    if(SpringSecurityUtils.getUser()==null || ThreadLocalContext.getAttribute(AopConsts.REFUSE_DATA_RECORD)!=null ){
    	return false;
    }
    
    boolean changed = false;
    // Resolves the real entity class without loading a proxy, so the cache key and the recorded
    // class name are the mapped class, not a proxy subclass.
    Class clazz = HibernateProxyHelper.getClassWithoutInitializingProxy(entity);
    List<LogEntry> historyFields = getHistoryFields(clazz, logType);
    if (historyFields.size() <= 0) {
      return false;
    }

    // createOperateLog returns null when reflection fails; the setter call below then throws, and
    // the calling callback catches that.
    IOperateLog businessLog = createOperateLog();
    businessLog.setOperateTime(new Date());
    businessLog.setEntityClass(clazz.getCanonicalName());
    businessLog.setOperateType(logType.toString());
    businessLog.setOperatorId(SpringSecurityUtils.getUserId()!=null?SpringSecurityUtils.getUserId():DEFAULT_SYS_ID);
    businessLog.setOperatorType(SpringSecurityUtils.getUser()!=null?SpringSecurityUtils.getUser().getType():null);
    businessLog.setEntityId(id);

    // 如果删除实体就直接把日志加入
    if (logType == LogType.WHEN_DELETE) {
      // A delete log has a header and no details, and it is flushed right away, unlike the insert
      // and update path below.
      sessionFactory.getCurrentSession().save(businessLog);
      sessionFactory.getCurrentSession().flush();
      return false;
    }

    // 在新增或更新实体的时候需要把日志明细加入
    List<IOperateLogDetail> listDetail = new ArrayList<IOperateLogDetail>();
    for (int i = 0; i < propertyNames.length; i++) {
      String propertyName = propertyNames[i];
      LogEntry logEntry = getLogEntry(historyFields, propertyName);
      if (logEntry != null) {
        Object currentValue = currentState == null ? null : currentState[i];
        // Index i lines up across propertyNames and both state arrays, which Hibernate passes in
        // the same order.
        Object previousValue = previousState == null ? null : previousState[i];

        if (logEntry.operateLogAnnotation != null) {
          String property = logEntry.operateLogAnnotation.property();
          if (!StringUtils.isBlank(property)) {
            try {
              // For a non-simple field, the named nested property is compared instead of the
              // object; a null side stays null, and a failed lookup treats both sides as null, so
              // nothing is logged.
              currentValue = currentValue == null ? null : BeanUtils.getProperty(currentValue, property);
              previousValue = previousValue == null ? null : BeanUtils.getProperty(previousValue, property);
            } catch (Exception e) {
              currentValue = null;
              previousValue = null;
            }
          }
        }

        // null versus null, equal values, and blank text versus null all count as unchanged; for
        // example, previous null and current "" logs nothing, and previous "a" and current "b"
        // logs a detail.
        boolean isValueChanged = true;
        if (currentValue == null && previousValue == null) {
          isValueChanged = false;
        } else if (currentValue != null && currentValue.equals(previousValue)) {
          isValueChanged = false;
        } else if (previousValue != null && previousValue.equals(currentValue)) {
          isValueChanged = false;
        } else if (currentValue != null && StringUtils.isBlank(currentValue.toString()) && previousValue == null) {
          isValueChanged = false;
        } else if (previousValue != null && StringUtils.isBlank(previousValue.toString()) && currentValue == null) {
          isValueChanged = false;
        }

        if (!isValueChanged) {
          continue;
        }

        changed = true;

        IOperateLogDetail businessLogDetail = createOperateLogDetail();
        businessLogDetail.setOperateLog(businessLog);
        businessLogDetail.setFieldName(propertyName);
        if (currentValue != null) {
          businessLogDetail.setNewValue(currentValue.toString());
        }
        if (previousValue != null) {
          businessLogDetail.setOldValue(previousValue.toString());
        }
        if (currentValue != null) {
          businessLogDetail.setFieldType(currentValue.getClass().getSimpleName());
        }
        // When both values exist, the previous value's type overwrites the one set just above.
        if (previousValue != null) {
          businessLogDetail.setFieldType(previousValue.getClass().getSimpleName());
        }

        listDetail.add(businessLogDetail);
      }
    }

    // Nothing is saved when no logged field changed, so an update that touched only unlogged
    // fields leaves no header.
    if (changed) {
      sessionFactory.getCurrentSession().save(businessLog);
      for (IOperateLogDetail businessLogDetail : listDetail) {
        sessionFactory.getCurrentSession().save(businessLogDetail);
      }
    }

    return false;
  }

  // On the first request for a class, it builds all three lists from that class's own declared
  // fields and caches them; inherited fields are not scanned. A field's annotation overrides the
  // class annotation's logType. WHEN_NONE or an empty type list excludes the field, and non-simple
  // types need a property name. Two threads may build the same class at once; the later put
  // replaces the earlier one with equal lists.
  private static List<LogEntry> getHistoryFields(Class clazz, LogType logType) {
    List<LogEntry> deleteFieldList = new ArrayList<LogEntry>();
    List<LogEntry> insertFieldList = new ArrayList<LogEntry>();
    List<LogEntry> updateFieldList = new ArrayList<LogEntry>();
    int logTypeIndex = 0;
    switch (logType) {
      case WHEN_DELETE:
        logTypeIndex = 0;
        break;
      case WHEN_INSERT:
        logTypeIndex = 1;
        break;
      case WHEN_UPDATE:
        logTypeIndex = 2;
        break;
      default:
        // Other values, such as WHEN_ALL or WHEN_NONE, read the delete list.
        logTypeIndex = 0;
        break;
    }

    if (!_historyFields.containsKey(clazz)) {
      OperateLogAnnotation classAnnotation = (OperateLogAnnotation) clazz.getAnnotation(OperateLogAnnotation.class);

      Field[] declaredFields = clazz.getDeclaredFields();
      for (Field field : declaredFields) {
        OperateLogAnnotation businessLog = field.getAnnotation(OperateLogAnnotation.class);
        // For example, with the class annotated for WHEN_UPDATE, an unannotated field is logged on
        // update only, and a field annotated WHEN_NONE is skipped.
        LogType[] affectedLogType = businessLog != null ? businessLog.logType() : classAnnotation != null ? classAnnotation.logType() : new LogType[0];
        List<LogType> logTypeList = Arrays.asList(affectedLogType);

        // 没有需要记录的日志类型
        if (affectedLogType.length <= 0) {
          continue;
        }

        if (logTypeList.contains(LogType.WHEN_NONE)) {
          continue;
        }

        // 如果不是简单类型又没有指定property则不记录
        if (!ClassUtils.isSimpleType(field.getType()) && (businessLog == null || StringUtils.isBlank(businessLog.property()))) {
          continue;
        }

        boolean all = logTypeList.contains(LogType.WHEN_ALL);
        if (logTypeList.contains(LogType.WHEN_DELETE) || all) {
          deleteFieldList.add(new LogEntry(field.getName(), businessLog));
        }
        if (logTypeList.contains(LogType.WHEN_INSERT) || all) {
          insertFieldList.add(new LogEntry(field.getName(), businessLog));
        }
        if (logTypeList.contains(LogType.WHEN_UPDATE) || all) {
          updateFieldList.add(new LogEntry(field.getName(), businessLog));
        }
      }

      // The array order must match logTypeIndex: 0 delete, 1 insert, 2 update.
      _historyFields.put(clazz, new List[] { deleteFieldList, insertFieldList, updateFieldList });
    }

    return _historyFields.get(clazz)[logTypeIndex];
  }

  @SuppressWarnings("deprecation")
protected IOperateLog createOperateLog() {
    IOperateLog businessLog = null;
    try {
      // A null or unknown class name throws, which is logged here, and null is returned.
      businessLog = (IOperateLog) Class.forName(operateLogClass).newInstance();
    } catch (Exception ex) {
      logger.error("Can't initial bussinessLogClasses!", ex);
    }
    return businessLog;
  }
  
  @SuppressWarnings("deprecation")
protected IOperateLogDetail createOperateLogDetail() {
    IOperateLogDetail businessLogDetail = null;
    try {
      businessLogDetail = (IOperateLogDetail) Class.forName(operateLogDetailClass).newInstance();
    } catch (Exception ex) {
      logger.error("Can't initial bussinessLogDetailClasses!", ex);
    }
    return businessLogDetail;
  }
}
