// Stand-in for androidx.customview 1.1.0's Openable, which drawerlayout 1.1.1 (brought in by appcompat 1.6.1)
// implements; the offline repository only holds customview 1.0.0, which lacks it. Pinning customview 1.1.0 in
// the pom would replace this file.
package androidx.customview.widget;

public interface Openable {
    boolean isOpen();

    void open();

    void close();
}
