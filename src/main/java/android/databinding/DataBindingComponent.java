package android.databinding;

/**
 * The app's binding component, as the data-binding compiler generates it: all the app's binding
 * adapters are static, so it has no members.
 */
public interface DataBindingComponent {
}
