/*
 * Method annotation holding free-form change notes; SOURCE retention keeps it out of class files,
 * so reflection never sees it.
 */
package adobe.postgresql.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records who changed a method, when, and why.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface ChangeNote
{
	String author();

	String date();

	String ticket() default "";

	String reference() default "";

	String note() default "";
}
