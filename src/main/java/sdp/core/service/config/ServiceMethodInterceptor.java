/*
 * Applies PageHelper paging around service methods as Spring AOP advice. before() treats a call as
 * paging when the method is annotated with PageHelper, or is named in PageContextHolder's target
 * methods, while a target is set. It then checks the service and its form, starts PageHelper with
 * the form's page and size, and marks the thread. invoke() runs the method and, if the mark is
 * set, copies the returned List and its PageInfo totals into the form, then clears the mark. The
 * mark is seen only if before() ran earlier on the same thread.
 */
package sdp.core.service.config;

import com.github.pagehelper.PageInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

import sdp.core.action.config.PageContextHolder;
import sdp.core.annotations.PageHelper;
import sdp.core.form.BaseForm;
import sdp.core.service.ServiceImpl;
import sdp.core.util.FrameConstant;

public class ServiceMethodInterceptor implements MethodInterceptor, MethodBeforeAdvice, AfterReturningAdvice{

	/**
	 * Holds "PageHelper" for the current thread from before() until invoke() finishes; it is
	 * removed on both the success and failure paths.
	 */
	private static final ThreadLocal<String> pageActionHolder = new ThreadLocal<String>();
	
	@Override
	public Object invoke(MethodInvocation mi) throws Throwable {
		Object result = null;
		try{
			result = mi.proceed();
		}catch(Throwable e){
			// Clears the mark and PageHelper's pending page so the next query on this thread is
			// not paged. The cause is wrapped in RuntimeException, so checked exceptions reach
			// callers unchecked.
			pageActionHolder.remove();
			com.github.pagehelper.PageHelper.clearPage();
			throw new RuntimeException(e);
		}
		// The result must be a List; null or any other type throws, and the finally block still
		// clears the mark.
		if("PageHelper".equals(pageActionHolder.get())){
			try{
				if(result == null){
					throw new IllegalArgumentException("Function return value for paging query on Service must be java.util.List or java.util.ArrayList");
				}else if(!(result instanceof List)){
					throw new IllegalArgumentException("Function return value for paging query on Service must be java.util.List or java.util.ArrayList");
				}
				ServiceImpl service = (ServiceImpl) mi.getThis();
				//form instance
				BaseForm baseForm = service.getForm();
				if(result instanceof List){
					baseForm.setRecords((List)result);
					// PageInfo reads the totals from the list PageHelper returned. Example: a
					// total of 45 with size 10 gives 5 pages.
					PageInfo<Object> page = new PageInfo<Object>((List) result);
					baseForm.setTotalPage(page.getPages()+"");
					baseForm.setTotalRecord(new Integer(page.getTotal()+""));
					baseForm.setHasNextPage(page.isHasNextPage());
					baseForm.setHasPreviousPage(page.isHasPreviousPage());
				}
			}finally{
				pageActionHolder.remove();
			}
		}
		return result;
	}

	@Override
	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
	}

	@Override
	public void before(Method method, Object[] args, Object target)
			throws Throwable {
		// A null list of target methods is replaced with an empty array so Arrays.asList below
		// does not fail.
		if(PageContextHolder.getTargetMethod() == null){
			PageContextHolder.setTargetMethod(new String[0]);
		}
		if((method.isAnnotationPresent(PageHelper.class) || Arrays.asList(PageContextHolder.getTargetMethod()).contains(method.getName())) && PageContextHolder.getTarget() != null){
			pageActionHolder.set("PageHelper");
			//assert service instance
			if(PageContextHolder.getTarget() instanceof ServiceImpl){
				// Instances are compared by their toString values, so the registered target and
				// the called one must print the same.
				if(!target.toString().equals(PageContextHolder.getTarget().toString())){
					throw new IllegalArgumentException("Instance error for service set by Page annotation");
				}
			}
			if(!(target instanceof ServiceImpl)){
				throw new IllegalArgumentException("Service must inherit the sdp.core.service.ServiceImpl class");
			}
			ServiceImpl service = (ServiceImpl) target;
			//form instance
			BaseForm baseForm = service.getForm();
			if(baseForm == null){
				throw new IllegalArgumentException("Form Object Not Exist: adds: Page (\"service instance name\" to the function in Action)");
			}
			// The page number comes from the form's currentPage; a non-numeric value throws
			// NumberFormatException before the query runs.
			if(baseForm.isAutoPagesize()){
				com.github.pagehelper.PageHelper.startPage(Integer.parseInt(baseForm.getCurrentPage()), FrameConstant.pageSize);
			}else{
				// In manual mode a page size of 0 is rejected.
				if(baseForm.getPageSize() == 0){
					throw new IllegalArgumentException("the Page annotations parameter auto value must be true when the page size is 0");
				}
				com.github.pagehelper.PageHelper.startPage(Integer.parseInt(baseForm.getCurrentPage()), baseForm.getPageSize()== 0?FrameConstant.pageSize:baseForm.getPageSize());
			}
		}
	}

}
