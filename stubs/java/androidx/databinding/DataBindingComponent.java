// Stand-in for the interface the data-binding annotation processor generates (this app has no binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}
