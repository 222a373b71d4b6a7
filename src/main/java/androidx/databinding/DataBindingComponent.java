package androidx.databinding;

/**
 * The app's binding component, as data binding generates it: it names the getters of the binding
 * adapters that are instance methods. This app's layouts use none, so it declares none.
 */
public interface DataBindingComponent {
}
