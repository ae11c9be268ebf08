/*
 * Spring AOP advice that prepares paging for action methods marked with @Page. Before such a
 * method runs, it picks the BaseForm argument and applies the annotation's page-size settings to
 * it. It then stores the form, the target and the paging method names in PageContextHolder's
 * thread-local slots. When a service name is given, it finds the action field of that name holding
 * a ServiceImpl, passes it the form through setForm, and stores that instance as the target. After
 * the method returns or throws, the target and form slots are cleared whenever a target was set.
 */
package sdp.core.action.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

import sdp.core.annotations.Page;
import sdp.core.form.BaseForm;
import sdp.core.service.ServiceImpl;

/**
 * @title: 基础分页的AOP处理类
 */
public class BaseActionAdvise implements MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice {
    public BaseActionAdvise() {
    }

    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {

        if (PageContextHolder.getTarget() != null) {
            PageContextHolder.clearTarget();
            PageContextHolder.clearTargetForm();
        }
    }

    /**
     * Runs the same cleanup when the advised method throws, so a failed call leaves no target or
     * form on the thread.
     */
    public void afterThrowing(Method method, Object[] args, Object target, Exception ex) throws Throwable {
        afterReturning(null, method, args, target);
    }

    public void before(final Method method, Object[] args, final Object target) throws Throwable {
        // Methods without @Page pass through with nothing set.
        if (method.isAnnotationPresent(Page.class)) {
            Map<String,Object> pageVal = resolvePageValues(method.getAnnotation(Page.class));
            // Keys are argument positions, so @Page's form attribute can name an argument by
            // index; for args (String, MyForm, int) the map holds {1: MyForm}.
            Map<Integer,BaseForm> formData =new HashMap<Integer,BaseForm>();
            for(int i=0;i<args.length;i++){
                if( args[i] instanceof  BaseForm)
                    formData.put(i,(BaseForm)args[i]);
            }
            if(formData.keySet().isEmpty()){
                throw new IllegalArgumentException("Action Function NO FORM Object parameter ：/r/n You must have at least one parameter in this request method that inherits the sdp.core.action.BaseForm class, or you cannot paginate");
            }
            // form == -1 means the single form argument is used: two or more forms throw, and
            // exactly one is stored as the target form.
            if(((Integer)pageVal.get("form")).intValue()==-1 && formData.keySet().size()>1){
                throw new IllegalArgumentException("Action Function two many FORM parameter,Unable to determine use;/r/nThe position number of the form argument in the function must be set");
            }else if(((Integer)pageVal.get("form")).intValue()==-1 && formData.keySet().size()==1){
                Iterator<Integer> keys = formData.keySet().iterator();
                PageContextHolder.setTargetForm(formData.get(keys.next()));
            }
            // An explicit index must point at a BaseForm argument; form = 0 with args (String,
            // MyForm) finds no entry at 0 and throws.
            if(((Integer)pageVal.get("form")).intValue()>-1){
                if(formData.get((Integer)pageVal.get("form"))==null){
                    throw new IllegalArgumentException("The parameter for this ordinal position is not an object of the sdp.core.action.BaseForm");
                }
                PageContextHolder.setTargetForm(formData.get((Integer)pageVal.get("form")));
            }
            // A nonzero size turns auto off and fixes the size. Size 0 with auto false replaces an
            // unset page size of 0 with the form's limit. Size 0 with auto true leaves auto on.
            // For example, size = 20 gives autoPagesize false and pageSize 20.
            PageContextHolder.getTargetForm().setAutoPagesize(((Boolean)pageVal.get("auto")).booleanValue());
            if( ((Integer)pageVal.get("size")).intValue()!=0){
                PageContextHolder.getTargetForm().setAutoPagesize(false);
                PageContextHolder.getTargetForm().setPageSize(((Integer)pageVal.get("size")).intValue());
            }else if(!((Boolean)pageVal.get("auto"))){
                PageContextHolder.getTargetForm().setAutoPagesize(false);
                if(PageContextHolder.getTargetForm().getPageSize()==0)
                    PageContextHolder.getTargetForm().setPageSize(PageContextHolder.getTargetForm().getLimit());
            }
             // The target starts as the service name string, which may be empty, and is replaced
             // below by the service instance when a name is given.
             PageContextHolder.setTarget(pageVal.get("service"));
             PageContextHolder.setTargetMethod((String[])pageVal.get("method"));

            if (!pageVal.get("service").toString().equals("")) {
                Object serviceTarget = null;
                // Only fields declared on the target's own class are searched. Names match
                // ignoring case, and the first match ends the loop even if its value is not a
                // ServiceImpl.
                Field[] targetFields= target.getClass().getDeclaredFields();
                for(Field field : targetFields){
                    field.setAccessible(true);
                    try{
                        if(field.getName().equalsIgnoreCase(pageVal.get("service").toString())){
                            Object targetTemp = field.get(target);
                            if(targetTemp instanceof ServiceImpl){
                                serviceTarget = targetTemp;
                            }
                            break;
                        }
                    }catch(Exception e){
                        // Fields whose value cannot be read are skipped.
                        continue;
                    }

                }
                if(serviceTarget == null)
                throw new IllegalArgumentException("Page annotations parameter ： The service instance must inherit the class of the app.core.service.ServiceImpl");
                // The first method named setForm, found by walking up from the service's class,
                // receives the form; any failure is rethrown as a RuntimeException.
                Method setForm = findUniqueMethod(serviceTarget.getClass(), "setForm");
                try {
                    setForm.invoke(serviceTarget, new Object[]{PageContextHolder.getTargetForm()});
                } catch (Exception e) {
                    throw new RuntimeException("Action function paging annotation parameter setting error");
                }
                // From here on, the target slot holds the service instance that received the form
                // instead of its name.
                PageContextHolder.setTarget(serviceTarget);
            }
        }
    }

    /**
     * Service comes from service() when set, else from value(), else an empty string; with a null
     * page the returned map is empty.
     */
    private Map<String,Object> resolvePageValues(Page page) {
        Map<String,Object> pageVal = new HashMap<String,Object>();
        if (page != null) {
            if (!"".equals(page.value())) {
                pageVal.put("service",page.value());
            }

            if (!"".equals(page.service())) {
                pageVal.put("service",page.service());
            }
            if("".equals(page.value()) && "".equals(page.service())){
                pageVal.put("service","");
            }
            pageVal.put("form",page.form());
            pageVal.put("auto",page.auto());
            pageVal.put("size",page.size());
            pageVal.put("method",page.method());
        }
        return pageVal;
    }
    /**
     * Matches by name only, ignoring parameter types: it checks the class's declared methods, then
     * each superclass in turn, and returns null if none match.
     */
    private static Method findUniqueMethod(Class<?> clazz, String name) {
        for(Class<?> searchType = clazz; searchType != null; searchType = searchType.getSuperclass()) {
            Method[] methods = searchType.isInterface()?searchType.getMethods():searchType.getDeclaredMethods();
            for(Method method : methods) {
                if(name.equals(method.getName())) {
                    return method;
                }
            }
        }
        return null;
    }
}
