package sdp.core.action.config;

import sdp.core.form.BaseForm;

public class PageContextHolder {
    private static final ThreadLocal<Object> targetHolder = new ThreadLocal();
    private static final ThreadLocal<BaseForm> targetFormHolder = new ThreadLocal();
    private static final ThreadLocal<String[]> targetMthodHolder = new ThreadLocal();
    public PageContextHolder() {
    }

    public static void setTarget(Object target) {
        targetHolder.set(target);
    }

    public static Object getTarget() {
        Object filds = targetHolder.get();
        return filds;
    }

    public static void clearTarget() {
        targetHolder.remove();
    }

    public static void setTargetForm(BaseForm form) {
        targetFormHolder.set(form);
    }

    public static BaseForm getTargetForm() {
        return (BaseForm)targetFormHolder.get();
    }

    public static void clearTargetForm() {
        targetFormHolder.remove();
    }

    public static void setTargetMthod(String[] mehtod) {
        targetMthodHolder.set(mehtod);
    }

    public static String[] getTargetMthod() {
        return (String[])targetMthodHolder.get();
    }

    public static void clearTargetMthod() {
        targetMthodHolder.remove();
    }
}
