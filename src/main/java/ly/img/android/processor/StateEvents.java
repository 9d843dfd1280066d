package ly.img.android.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an enum whose constants are the events of a state model.
 */
@Target(ElementType.TYPE)
public @interface StateEvents {
}
