// Stand-in for the old support library's Fragment (com.android.support, not used by this app): Glide 3.7.0 has
// Glide.with overloads for it, so javac needs the class on the class path to pick an overload. Never instantiated.
package android.support.v4.app;

public class Fragment {
}
