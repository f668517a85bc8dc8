package androidx.databinding;

/**
 * The app's binding component, which the data binding compiler generates per app. The app has no
 * binding adapters of its own, so it declares nothing.
 */
public interface DataBindingComponent {
}
