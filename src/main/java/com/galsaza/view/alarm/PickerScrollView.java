/*
 * Keeps three pieces of state: the entries, the selected index, and mMoveLen, the drag offset in
 * pixels from the selected row's rest position. onTouchEvent adds each drag step to mMoveLen and
 * shifts the selection by one row whenever the offset passes half a row height. This keeps the
 * offset within half a row except at the list ends. onDraw draws the rows around the selection,
 * moved by mMoveLen, and scales each row's size and alpha by its distance from the middle. Release
 * and both setSelected methods report the selection to the listener, but setData does not.
 */
package com.galsaza.view.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.view.alarm.bean.ItemPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the selected entry is drawn in the middle at mMaxTextSize, its neighbours
 * smaller and fainter. Dragging scrolls; on release it snaps to the nearest entry and reports it.
 */
public class PickerScrollView extends View {

    public interface OnSelectListener {
        void onSelect(ItemPicker pickers, int index);
    }

    private List<ItemPicker> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize = 60;
    private float mMinTextSize = 30;
    private float mLastDownY;
    private float mMoveLen;
    private OnSelectListener mSelectListener;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List datas) {
        mDataList = new ArrayList<>(datas);
        // Selects the middle entry without notifying the listener: 5 entries give index 2, 4
        // entries also give 2, and an empty list gives 0.
        mCurrentSelected = mDataList.size() / 2;
        invalidate();
    }

    /** Selects the row and reports it to the listener, as a scroll that ends there does. */
    public void setSelected(int selected) {
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            mMoveLen = 0;
            invalidate();
            if (mSelectListener != null) mSelectListener.onSelect(mDataList.get(selected), selected);
        }
    }

    public void setSelected(String showContent) {
        for (int i = 0; i < mDataList.size(); i++) {
            // The first matching entry is selected; if nothing matches, the selection is left as
            // it is.
            if (mDataList.get(i).getShowContent().equals(showContent)) {
                setSelected(i);
                return;
            }
        }
    }

    /** Colour of the items; their alpha still fades with the distance from the middle. */
    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setmMaxTextSize(float size) {
        mMaxTextSize = size;
        invalidate();
    }

    public void setmMinTextSize(float size) {
        mMinTextSize = size;
        invalidate();
    }

    private float rowHeight() {
        // Row height follows the minimum text size, so 30 gives 84 px.
        return mMinTextSize * 2.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The number of rows drawn on each side of the middle; for example, a height of 400 with
        // 84 px rows gives 400/84 = 4, halved to 2, plus 1 = 3, so i runs from -3 to 3.
        int rows = (int) (getHeight() / rowHeight()) / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float offset = i * rowHeight() + mMoveLen;
            // Scale is 1 in the middle and 0 at half the height or farther. At a height of 400 and
            // an offset of 84 it is 0.58, which gives text size 47.4 and alpha 181.
            float scale = Math.max(0f, 1f - Math.abs(offset) / (getHeight() / 2f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting the midpoint of the font's top and bottom centres the text vertically on
            // the row.
            float baseline = cy + offset - (fm.bottom + fm.top) / 2f;
            canvas.drawText(mDataList.get(index).getShowContent(), cx, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Stops parents such as a ScrollView from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float row = rowHeight();
                // Dragging down moves to earlier entries. With 84 px rows, an offset of 50 passes
                // 42, so the selection steps back and the offset becomes -34, which keeps the text
                // under the finger.
                while (mMoveLen > row / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= row;
                }
                while (mMoveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops the leftover offset, so the wheel snaps onto the selected row.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected), mCurrentSelected);
                }
                break;
            default:
                break;
        }
        // Returns true so the view keeps receiving the move and up events of the gesture.
        return true;
    }
}
