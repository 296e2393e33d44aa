package android.databinding;

/**
 * Made by the data-binding compiler in an app: the app's binding adapters, of which it has none.
 */
public interface DataBindingComponent {
}
