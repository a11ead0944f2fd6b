package androidx.databinding;

/**
 * The app's binding component (data binding generates this interface for each app): it hands the
 * generated bindings the instance that holds the app's binding adapters.
 */
public interface DataBindingComponent {
    app.binding.BindingUtils getDataBindingUtils();
}
