// Stand-in for the bubble-view library (com.cpiz.android.bubbleview), which no registry serves, under the code's
// (minified) name: where a bubble goes relative to its anchor. Horizontal 0: centred on the anchor. Vertical 0:
// centred, 1: below the anchor, 2: above it; f(v) sets the vertical relation.
package com.cpiz.android.bubbleview;

public class g_2 {
    int horizontal, vertical;

    public g_2() {
    }

    public g_2(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public g_2 f(int vertical) {
        this.vertical = vertical;
        return this;
    }
}
