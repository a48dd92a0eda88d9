// Stand-in for the bubble-view library (com.cpiz.android.bubbleview), which no registry serves: where a bubble
// goes relative to its anchor. Horizontal 0: centred on the anchor. Vertical 0: centred, 1: below the anchor,
// 2: above it; setVerticalRelate(v) sets the vertical relation.
package com.cpiz.android.bubbleview;

public class RelativePos {
    int horizontal, vertical;

    public RelativePos() {
    }

    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public void setVerticalRelate(int vertical) {
        this.vertical = vertical;
    }
}
