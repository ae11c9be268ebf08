/*
 * Runtime annotation for types or methods carrying one string value, which defaults to PageHelper.
 */
package sdp.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @title: 分页相关的注解配置类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PageHelper {
    String value() default "PageHelper";
}
