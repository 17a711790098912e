/*
 * Runtime-visible type annotation holding per-class settings: a store name, a version and three
 * flags, each with a default.
 */
package io.drareno.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface DrarenoClass {

   String store() default "default";

   int version() default 1;

   boolean lazyLoading() default false;

   boolean autoSave() default true;

   boolean ignore() default false;

}
