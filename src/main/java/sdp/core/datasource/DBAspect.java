/*
 * Abstract base with no fields; its only method is an empty protected hook.
 */
package sdp.core.datasource;

/**
 * 数据源切面的基础类，子类以datasourceAspect声明切点；
 * 切换数据源由TxAdviceInterceptor的dbAdviceAdvisor(DBExchangeAdvice)完成
 */
public abstract class DBAspect {

	protected void datasourceAspect() {
	}
}
