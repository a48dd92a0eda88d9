// Stand-in for the class the Android data binding compiler generates for each app (no artifact carries it): this
// app declares no binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
