/*
 * Returns a decoration that splits each column gap by column index and adds the gap above every
 * row except the first.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Item spacing for grids: the same gap between columns and rows, none at the outer edges. */
public final class SpacingFactory {

    private SpacingFactory() {
    }

    public static RecyclerView.ItemDecoration createSpacing(Context context, int spanCount, int spacing) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position < 0) return;
                int column = position % spanCount;
                // With spanCount 3 and spacing 30, the left/right pairs are 0/20, 10/10 and 20/0,
                // so each gap between columns adds up to 30.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) outRect.top = spacing;
            }
        };
    }
}
