// Stand-in for the old support library's NestedScrollingParent (com.android.support, not used by this app):
// refresh-layout-kernel 2.0.6's SmartRefreshLayout declares it, so javac needs the type to use that class.
// SmartRefreshLayout itself implements the nested-scroll methods.
package android.support.v4.view;

public interface NestedScrollingParent {
}
