/*
 * Lets one method carry several OnStateEvent entries, so it runs for events from more than one
 * model.
 */
package ly.img.android.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMultipleStateEvents {
    OnStateEvent[] value();
}
