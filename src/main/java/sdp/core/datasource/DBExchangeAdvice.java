/*
 * AOP advice that switches the thread's data source key around a method call and runs after-time
 * triggers once the call returns. Before the call, a @DB annotation on the declaring class
 * supplies the key. When the key changes or is cleared while the sqlSessionTemplate bean's
 * SqlSessionFactory is bound to the transaction, that factory and its data source are unbound. The
 * earlier key is saved in a thread local and put back after the call. Trigger actuators registered
 * through the static add methods run after the call when their time is AFTER, and are then
 * removed.
 */
package sdp.core.datasource;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import sdp.core.annotations.DB;
import sdp.core.trigger.TriggerActuator;
import sdp.core.trigger.TriggerTime;
import sdp.core.util.SpringUtils;

public class DBExchangeAdvice implements MethodBeforeAdvice, AfterReturningAdvice {
    private static final Log logger = LogFactory.getLog(DBExchangeAdvice.class);
    /**
     * Key in effect before the advised call, set by before and restored by afterReturning.
     */
    protected static final ThreadLocal<String> preDatasourceHolder = new ThreadLocal<>();

    private static final ThreadLocal<TriggerActuator> insertTriggerHolder = new ThreadLocal<>();
    private static final ThreadLocal<TriggerActuator> updateTriggerHolder = new ThreadLocal<>();
    private static final ThreadLocal<TriggerActuator> deleteTriggerHolder = new ThreadLocal<>();


    public DBExchangeAdvice() {
    }

    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {

        // If before returned early without saving a key, this get yields null, so the key is set
        // to null.
        DBContextHolder.setDatasourceType(preDatasourceHolder.get());

        preDatasourceHolder.remove();

        TriggerActuator insert = insertTriggerHolder.get();

        TriggerActuator update = updateTriggerHolder.get();

        TriggerActuator delete = deleteTriggerHolder.get();

        // Triggers with any other time stay in their holders; each AFTER trigger is removed in
        // finally, even if it throws.
        if (insert != null && insert.getTriggerTime() == TriggerTime.AFTER) {

            try {

                insert.executeTrigger();

            } finally {

                insertTriggerHolder.remove();

            }

        }

        if (update != null && update.getTriggerTime() == TriggerTime.AFTER) {
            try {
                // Update triggers call setNewResultSet before running; insert and delete triggers
                // do not.
                update.setNewResultSet();
                update.executeTrigger();
            } finally {

                updateTriggerHolder.remove();

            }

        }

        if (delete != null && delete.getTriggerTime() == TriggerTime.AFTER) {

            try {

                delete.executeTrigger();

            } finally {

                deleteTriggerHolder.remove();

            }

        }

    }

    public void before(Method method, Object[] args, Object target) throws Throwable {

        String key = null;

        // Only the declaring class's @DB is read; an annotation on the method itself is ignored.
        if (method.getDeclaringClass().isAnnotationPresent(DB.class)) {

            DB db = method.getDeclaringClass().getAnnotation(DB.class);

            key = this.resolveDataSourceName(db);

        }
        // No key: if a key was active and the factory is bound to the transaction, both resources
        // are unbound, then the key is cleared and nothing is saved for afterReturning.
        if (key == null) {
            if (DBContextHolder.getDatasourceType() != null && TransactionSynchronizationManager.hasResource(((SDPSqlSessionTemplate) SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory())) {
                logger.info("Start switching data sourc to: " + DBContextHolder.getDatasourceType());
                TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory());
                TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate) SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource());
            }

            DBContextHolder.setDatasourceType(null);
            return;
        }
        // Unbinding happens only when the key changes: with current key a, @DB("b") unbinds and
        // @DB("a") keeps the bound session.
        if(!key.equals(DBContextHolder.getDatasourceType())){
            if (TransactionSynchronizationManager.hasResource(((SDPSqlSessionTemplate) SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory())) {
                logger.info("Start switching data sourc to: " + DBContextHolder.getDatasourceType());
                TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate)SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory());
                TransactionSynchronizationManager.unbindResource(((SDPSqlSessionTemplate) SpringUtils.getBean("sqlSessionTemplate")).getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource());
            }

        }
        // Saves the key in effect before this call so that afterReturning can restore it.
        preDatasourceHolder.set(DBContextHolder.getDatasourceType());

        DBContextHolder.setDatasourceType(key);

    }

    private String resolveDataSourceName(DB ds) {
        return ds == null ? null : ds.value();
    }

    /**
     * Holds one trigger per kind per thread; a later add replaces the earlier one.
     */
    public static void addInsertTriggerHolder(TriggerActuator actuator) {
        insertTriggerHolder.set(actuator);
    }

    public static void removeInsertTriggerHolder() {
        insertTriggerHolder.remove();
    }

    public static void addUpdateTriggerHolder(TriggerActuator actuator) {
        updateTriggerHolder.set(actuator);
    }

    public static void removeUpdateTriggerHolder() {
        updateTriggerHolder.remove();
    }

    public static void addDeleteTriggerHolder(TriggerActuator actuator) {
        deleteTriggerHolder.set(actuator);
    }

    public static void removeDeleteTriggerHolder() {
        deleteTriggerHolder.remove();
    }
}
