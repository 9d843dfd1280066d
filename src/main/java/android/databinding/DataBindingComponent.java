package android.databinding;

/**
 * The component that binding adapters are taken from; the app declares no instance adapters, so
 * it has no methods.
 */
public interface DataBindingComponent {
}
