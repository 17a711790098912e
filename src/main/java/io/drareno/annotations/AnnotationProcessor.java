/*
 * Type annotation holding a processing mode, ENABLED unless another constant is given.
 */
package io.drareno.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps it in class files but out of runtime reflection.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AnnotationProcessor {
   io.drareno.constants.AnnotationProcessor value() default io.drareno.constants.AnnotationProcessor.ENABLED;
}
