/*
 * Runtime annotation for types or methods that BaseActionAdvise reads on methods to set up paging:
 * the service field that receives the form, the form argument's position, how the page size is
 * chosen and the paging method names.
 */
package sdp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * @title: action/service分页注解
 * --------------------------
 * @description: 利用此注解后可利用aop自动注入分页配置信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
public @interface Page {
    // Aliases of each other; BaseActionAdvise reads both directly and prefers service when both
    // are set.
    @AliasFor("service")
    String value() default "";

    @AliasFor("value")
    String service() default "";

    //对应action函数中form值的位置，如果不设置，或者设置成-1，则表示有且仅有一个form值
    int form() default -1;

    //是否由form自动计算分页大小
    boolean auto() default true;
    //设定分页大小，不为0时首先按照这个数值进行分页
    int size() default 0;

    //设定执行分页的方法
    String[] method() default {};
}
