/*
 * Runs each @BackRun method on a shared pool of 20 threads instead of the caller's thread, and
 * returns null to the caller at once. The annotation names a transaction manager, which is looked
 * up in the injected map. When a transaction is wanted and the name is found, the call runs inside
 * a TransactionTemplate; otherwise it runs plainly. Failures are only logged, and destroy stops
 * the pool.
 */
package com.dc.base.aop;

import com.dc.base.annotation.BackRun;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 后台单线程作用方面
 * 
 * <pre>
 * 功能：
 * 通过该方面处理带有
 * 
 * &#064;BackRun的方法
 * 
 * &#064;BackRun注解可以指定事务名称，事务名称必须在文件：applicationContext.xml中转入
 * 事务名称映射：
 * <entry key="default" value-ref="DataCollectManager"/>
 * </pre>
 * 
 */
@Aspect
public class BackRunInterceptor implements DisposableBean {

	/**
	 * log
	 */
	private static final Log logger = LogFactory.getLog(BackRunInterceptor.class);

	/**
	 * 事务管理器
	 */
	private Map<String, PlatformTransactionManager> transactionManagers;

	/**
	 * Set transaction Managers(配置文件中)
	 * 
	 * @param transactionManagers
	 *            the transactionManagers to set
	 */
	public void setTransactionManagers(Map<String, PlatformTransactionManager> transactionManagers) {
		// Keys are the names used in BackRun.transactionManager; every background task reads this
		// map when it starts.
		this.transactionManagers = transactionManagers;
	}

	/**
	 * 后台任务执行服务
	 */
	private ExecutorService scheduler = Executors.newFixedThreadPool(20);

	/**
	 * 容器关闭时停止后台任务执行服务，已提交的任务仍会执行完
	 */
	@Override
	public void destroy() {
		scheduler.shutdown();
	}

	/**
	 * 注解
	 * 
	 * @param backRun
	 */
	@Pointcut("@annotation(backRun)")
	private void backRunAnnotation(BackRun backRun) {

	}

	@Around("backRunAnnotation(backRun)")
	public Object doBackWork(final ProceedingJoinPoint pjp, final BackRun backRun) throws Throwable {
		final Signature signature = pjp.getSignature();
		// Join points that are not methods run synchronously on the caller's thread.
		if (!(signature instanceof MethodSignature)) {
			return pjp.proceed();
		}
		// 事务名称
		final String managerName = backRun.transactionManager();
		// 是否需要事务
		final boolean needTransaction = backRun.needTransaction();

		// The Thread object serves only as a Runnable, so the name logged inside run is that of
		// the pool worker.
		scheduler.submit(new Thread() {
			public void run() {
				logger.info("后台任务" + Thread.currentThread().getName() + "执行开始!");

				// An unknown name gives null, which sends the call to the non-transactional branch
				// even when needTransaction is true.
				PlatformTransactionManager manager = transactionManagers.get(managerName);

				long startTime = System.currentTimeMillis(); // 获取开始时间

				if (needTransaction && manager != null) {
					final TransactionTemplate template = new TransactionTemplate(manager);
					template.execute(new TransactionCallback<Object>() {
						public Object doInTransaction(TransactionStatus status) {
							// Exceptions are logged inside the callback, which marks the
							// transaction rollback-only so the template rolls it back.
							try {
								pjp.proceed();
							} catch (Throwable e) {
								status.setRollbackOnly();
								logger.error("后台任务(含事务)执行过程中发生异常!", e);
							}
							return null;
						}
					});

				} else {
					try {
						// Exceptions are logged and swallowed, so nothing reaches the caller.
						pjp.proceed();
					} catch (Throwable e) {
						logger.error("后台任务(不含事务)执行过程中发生异常!", e);
					}
				}

				logger.info("后台任务" + Thread.currentThread().getName() + "执行结束!" + "用时:"
						+ (System.currentTimeMillis() - startTime) + " 毫秒.");
			}
		});

		// This is reached before the task has run, so the caller always gets null, never the
		// method's result.
		return null;
	}
}
