package ly.img.android.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Calls the annotated method of a bound model when the given model notifies one of the events
 * (enum ordinals). Its parameters are filled with the handler's models.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnStateEvent {
    int[] event() default {};

    Class<? extends StateObservable> model();

    boolean doInitCall() default true;

    boolean onInvalidation() default true;

    boolean onRevert() default true;
}
