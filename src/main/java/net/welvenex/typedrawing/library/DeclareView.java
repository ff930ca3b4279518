/*
 * Field annotation kept at runtime so code can read its id, name, tag and click values through
 * reflection; all four are optional.
 */
package net.welvenex.typedrawing.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeclareView {
    int id() default 0;
    String name() default "";
    String tag() default "";
    String click() default "";
}
