/*
 * A field annotation holding a string list that defaults to "this", kept only in source.
 */
package com.evsavio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface Synchronized{
	String[] value() default {"this"};
}
