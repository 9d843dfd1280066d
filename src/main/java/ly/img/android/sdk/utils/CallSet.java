package ly.img.android.sdk.utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of callbacks that may be added and removed while it is iterated.
 */
public class CallSet<T> extends CopyOnWriteArraySet<T> {
}
