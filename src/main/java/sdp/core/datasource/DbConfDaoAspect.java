/*
 * Binds DBAspect's datasourceAspect pointcut to all methods of classes in app.dao and its
 * subpackages.
 */
package sdp.core.datasource;

import org.aspectj.lang.annotation.Pointcut;

/**
 * @title: app.dao包下DAO的数据源切面配置类
 */
public class DbConfDaoAspect extends DBAspect {
    public DbConfDaoAspect() {
    }


    @Override
    @Pointcut("execution(* app.dao..*.*(..))")
    protected void datasourceAspect() {
        super.datasourceAspect();
    }
}
