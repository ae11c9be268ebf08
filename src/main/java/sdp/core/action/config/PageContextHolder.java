/*
 * Thread-local holder for the paging state prepared by BaseActionAdvise: the target, the BaseForm
 * and the paging method names. Each slot is visible only to the thread that set it until it is
 * cleared with the matching clear method.
 */
package sdp.core.action.config;

import sdp.core.form.BaseForm;

public class PageContextHolder {
    /**
     * Holds either a service name string or a service instance, depending on whether
     * BaseActionAdvise resolved a service field.
     */
    private static final ThreadLocal<Object> targetHolder = new ThreadLocal<>();
    private static final ThreadLocal<BaseForm> targetFormHolder = new ThreadLocal<>();
    private static final ThreadLocal<String[]> targetMethodHolder = new ThreadLocal<>();
    public PageContextHolder() {
    }

    public static void setTarget(Object target) {
        targetHolder.set(target);
    }

    public static Object getTarget() {
        return targetHolder.get();
    }

    public static void clearTarget() {
        targetHolder.remove();
    }

    public static void setTargetForm(BaseForm form) {
        targetFormHolder.set(form);
    }

    public static BaseForm getTargetForm() {
        return targetFormHolder.get();
    }

    public static void clearTargetForm() {
        targetFormHolder.remove();
    }

    public static void setTargetMethod(String[] method) {
        targetMethodHolder.set(method);
    }

    public static String[] getTargetMethod() {
        return targetMethodHolder.get();
    }

    public static void clearTargetMethod() {
        targetMethodHolder.remove();
    }
}
