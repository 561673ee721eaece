package android.databinding;

/**
 * Generated-code stand-in: the data-binding compiler's component interface for this app. The app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
