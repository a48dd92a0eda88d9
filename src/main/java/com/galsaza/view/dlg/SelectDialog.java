/*
 * Bottom list dialog that shows the given items as rows, reports a tapped row to the
 * ItemClickListener and then closes. onCreate inflates the layout and sets the window to full
 * width at the bottom of the screen with its own animation. setupViews then builds the adapter,
 * the cancel button and the title. Every item must be a CharSequence, because each row's label is
 * cast from it.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Raw list shared with the adapter; each element is cast to CharSequence when its row is
     * bound.
     */
    private final List items;
    private final ItemClickListener listener;
    private final Activity activity;
    private Button cancelButton;
    private TextView titleView;

    private String title;

    public SelectDialog(Activity activity, int themeResId, ItemClickListener listener, List items) {
        super( activity, themeResId );
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        // Touching outside the dialog cancels it.
        this.setCanceledOnTouchOutside( true );
    }

    private void setupViews() {
        ItemAdapter adapter = new ItemAdapter( this.items );
        ListView listView = (ListView) this.findViewById( R.id.dialog_list );
        listView.setOnItemClickListener( this );
        listView.setAdapter( adapter );
        this.cancelButton = (Button) this.findViewById( R.id.mBtn_Cancel );
        this.titleView = (TextView) this.findViewById( R.id.mTv_Title );
        this.cancelButton.setTextColor(  ThemeColors.selectedTextColor );
        this.cancelButton.setText( ResourceUtils.getString( "devicelist_Cancel" ) );
        this.cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                SelectDialog.getSelectTarget( SelectDialog.this );
                SelectDialog.this.dismiss();

            }
        } );
        // The title row is shown only for a non-empty title and is hidden otherwise.
        if (!TextUtils.isEmpty( this.title ) && this.titleView != null) {
            this.titleView.setVisibility( View.VISIBLE );
            this.titleView.setText( this.title );
        } else {
            this.titleView.setVisibility( View.GONE );
        }

    }

    static SelectDialog.SelectTarget getSelectTarget(SelectDialog dialog) {
        return null;
    }

    private void styleItem(SelectDialog.ItemHolder holder) {
        if (holder.label != null) {
            holder.label.setTextColor(  ThemeColors.selectedTextColor );
        }

    }

    public void onClick(View view) {
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        View contentView = this.getLayoutInflater().inflate( R.layout.view_dialog_select, (ViewGroup) null );
        this.setContentView( contentView, contentParams );
        Window window = this.getWindow();
        window.setWindowAnimations( R.style.ShareDialog );
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        // y is set to the full display height so the sheet sits at the bottom; the width spans the
        // screen and the height wraps the list.
        attributes.y = this.activity.getWindowManager().getDefaultDisplay().getHeight();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the changed attributes to the window.
        this.onWindowAttributesChanged( attributes );
        // Runs after setContentView so findViewById can find the list, the button and the title.
        this.setupViews();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // listener must be non-null. It gets the adapter position, and the same position again as
        // the id, before the dialog dismisses.
        this.listener.onItemClick( parent, view, position, id );
        this.dismiss();
    }

    public interface SelectTarget {
    }

    public interface ItemClickListener {
        void onItemClick(AdapterView parent, View view, int position, long id);
    }

    private class ItemAdapter extends BaseAdapter {
        private final List items;
        private final LayoutInflater inflater;
        private SelectDialog.ItemHolder holder;

        public ItemAdapter(List items) {
            this.items = items;
            // Rows are inflated with the owning activity's inflater.
            this.inflater = SelectDialog.this.activity.getLayoutInflater();
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get( position );
        }

        /**
         * The row id equals its position.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row and holder are inflated only when no recycled view is passed; otherwise
            // the holder comes back from the view's tag. The colour is reapplied on every bind
            // because rows are reused.
            if (convertView == null) {
                this.holder = new SelectDialog.ItemHolder();
                convertView = this.inflater.inflate( R.layout.view_dialog_item, (ViewGroup) null );
                this.holder.label = (TextView) convertView.findViewById( R.id.dialog_item_bt );
                convertView.setTag( this.holder );
            } else {
                this.holder = (SelectDialog.ItemHolder) convertView.getTag();
            }

            CharSequence label = (CharSequence) this.items.get( position );
            this.holder.label.setText( label );
            SelectDialog.this.styleItem( this.holder );
            return convertView;
        }
    }

    public static class ItemHolder {
        public TextView label;
    }
}
