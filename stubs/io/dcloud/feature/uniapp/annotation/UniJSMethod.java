/*
 * Stand-in for the uni-app runtime's annotation that marks a module method the app's JavaScript
 * may call; uiThread says whether the runtime calls it on the main thread. Not part of the
 * plug-in's jar.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    boolean uiThread() default true;
}
