/*
 * Registers the transaction and interception advice for application code. Methods matched by the
 * service pointcut get two advisors: the name-based TransactionInterceptor built in txAdvice, and
 * a ServiceMethodInterceptor. Methods matched by the DAO pointcut get a DBExchangeAdvice. The
 * TransactionInterceptor hands commit and rollback to whichever PlatformTransactionManager the
 * context holds, such as the one TransactionManagerConfig builds.
 */
package sdp.core.datasource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

import sdp.core.service.config.ServiceMethodInterceptor;

/**
 * tx advice
 *
 */
@Aspect
@Configuration
@AutoConfigureBefore(value = FrameDataFactory.class)
@ConditionalOnMissingClass
public class TxAdviceInterceptor {

	/**
	 * Read from sdp.frame.tx-method-timeout with its own default of 5, in seconds, so the
	 * txMethodTimeout default in FrameProperties is not used here.
	 */
	@Value("${sdp.frame.tx-method-timeout:5}")
	private int TX_METHOD_TIMEOUT;

	/**
	 * Shared by txAdviceAdvisor and smAdviceAdvisor, so both advices cover exactly the same
	 * methods.
	 */
	@Value("${sdp.frame.tx-service-package:execution (* app.service..*.*(..))}")
	private String AOP_POINTCUT_EXPRESSION;

	@Value("${sdp.frame.dbexchange-package:execution(* app.dao..*.*(..))}")
	private String AOP_POINTCUT_EXPRESSION_DBEXCHANGE;

	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * config tx method attribute(name start、propagation、timeout、rollbackfor...)
	 * 
	 */
	@Bean
	public TransactionInterceptor txAdvice() {
		// Resolves a method's attribute by exact name first, and otherwise by the longest matching
		// pattern among the map keys.
		NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();

		/*
		 * readOnlyTx（readOnly）
		 *
		 */
		RuleBasedTransactionAttribute readOnlyTx = new RuleBasedTransactionAttribute();
		readOnlyTx.setReadOnly(true);
		// NOT_SUPPORTED suspends any caller transaction and runs the read without one, so the
		// read-only flag acts only as a hint.
		readOnlyTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

		/*
		 * requiredTx
		 *
		 * rollbackFor timeout
		 */
		RuleBasedTransactionAttribute requiredTx = new RuleBasedTransactionAttribute();
		// With Exception as the rule, checked exceptions roll the transaction back too, not only
		// unchecked ones.
		requiredTx.setRollbackRules(Collections.singletonList(new RollbackRuleAttribute(Exception.class)));
		requiredTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		requiredTx.setTimeout(TX_METHOD_TIMEOUT);

		Map<String, TransactionAttribute> txMap = new HashMap<>();
		txMap.put("add*", requiredTx);
		txMap.put("save*", requiredTx);
		txMap.put("insert*", requiredTx);
		txMap.put("update*", requiredTx);
		txMap.put("delete*", requiredTx);
		txMap.put("del*", requiredTx);
		txMap.put("new*", requiredTx);
		// Catch-all. For example, "getUser" matches both "*" and "get*", and the longer "get*"
		// wins, giving readOnlyTx; "processOrder" matches only "*" and gets requiredTx.
		txMap.put("*", requiredTx);

		txMap.put("get*", readOnlyTx);
		txMap.put("query*", readOnlyTx);
		txMap.put("select*", readOnlyTx);

		source.setNameMap(txMap);
		return new TransactionInterceptor(transactionManager, source);
	}

	/**
	 * tx aop
	 * 
	 */
	@Bean
	public Advisor txAdviceAdvisor(@Qualifier("txAdvice") TransactionInterceptor txAdvice) {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
		return new DefaultPointcutAdvisor(pointcut, txAdvice);
	}

	@Bean
	public DBExchangeAdvice getDBExchangeAdvice() {
		return new DBExchangeAdvice();
	}

	@Bean
	public Advisor dbAdviceAdvisor() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(AOP_POINTCUT_EXPRESSION_DBEXCHANGE);
		// getDBExchangeAdvice() is routed through the configuration proxy, so the advisor wraps
		// the same singleton bean the method registers.
		return new DefaultPointcutAdvisor(pointcut, getDBExchangeAdvice());
	}

	@Bean
	public ServiceMethodInterceptor getServiceMethodInterceptor() {
		return new ServiceMethodInterceptor();
	}

	@Bean
	public Advisor smAdviceAdvisor() {

		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
		return new DefaultPointcutAdvisor(pointcut, getServiceMethodInterceptor());
	}
}
