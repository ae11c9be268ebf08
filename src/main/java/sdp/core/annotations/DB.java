/*
 * Retained at run time so it can be read by reflection on DAO types; the tests show that the
 * switch it causes lasts only for the annotated call.
 */
package sdp.core.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定app.dao下DAO接口使用的数据源，值为数据源的唯一名称，例如 mysql.second
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface DB {

	String value();
}
