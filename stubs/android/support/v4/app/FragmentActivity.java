// Stand-in for the old support library's FragmentActivity (com.android.support, not used by this app): Glide
// 3.7.0 has Glide.with overloads for it, so javac needs the class on the class path to pick an overload. An
// Activity, as the real one is, so that the JVM verifies Glide's RequestManagerRetriever.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
