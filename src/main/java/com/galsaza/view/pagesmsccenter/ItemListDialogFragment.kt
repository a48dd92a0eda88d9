/*
 * Shows a bottom sheet with a cancel button and a RecyclerView of menu cells. onCreate sets the
 * sheet style, onCreateView forces the sheet open and inflates the layout, and onViewCreated wires
 * cancel to dismiss and gives the list an adapter. The adapter picks a header or cell holder by
 * view type and clears each cell's title, subtitle and icon on bind. Tapping any cell calls
 * createDefaultCallback, which yields null.
 */
package com.galsaza.view.pagesmsccenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galsaza.AudioPro.R
import com.galsaza.model.MenuItemData

class ItemListDialogFragment : BottomSheetDialogFragment() {

    /**
     * Declares no members; in this class its only producer is createDefaultCallback, which returns
     * null.
     */
    interface ItemCallback

    /**
     * Walked in onViewCreated; inside ItemListAdapter this name is shadowed by the adapter's own
     * constructor list.
     */
    private var items: ArrayList<Any> = ArrayList<Any>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before the dialog is built, because DialogFragment applies the style
        // only when it creates the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        (dialog as BottomSheetDialog).behavior.peekHeight = 3000

        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_item_list_dialog_list_dialog_muzo2_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.play_control_menu_list)
        val cancelButton = view.findViewById<View>(R.id.play_contol_dialog_cancel_button) as Button
        // Cancel goes through the companion's onCancelClick, which receives this fragment and
        // dismisses it.
        cancelButton.setOnClickListener { view1: View? ->
            onCancelClick(
                this,
                view1
            )
        }

        // The list is looked up nullably, so if the id is missing, both the layout manager and
        // adapter steps are skipped.
        list?.setLayoutManager(LinearLayoutManager(context))

        // This is the list handed to the adapter, and its size becomes the row count.
        val popItems = ArrayList<Any>()

        items.forEach { item ->
            // Any stored entry ends in an exception here.
            item
            throw NullPointerException()
        }


        list?.setAdapter(ItemListAdapter(popItems))

    }

    /**
     * getItemCount follows the constructor list, and both getItemViewType and onBindViewHolder
     * cast each entry to MenuItemData, so the list must hold only that type.
     */
    private inner class ItemListAdapter(private val items: ArrayList<Any>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int = items.size

        /**
         * The getType result is discarded and 1 is returned for every position, so
         * onCreateViewHolder takes the CellViewHolder branch.
         */
        override fun getItemViewType(position: Int): Int {
            val item: Any = items[position]
            (item as MenuItemData).getType()
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // View type 0 gets a header holder; any other value gets a cell holder.
            return if (viewType == 0) {
                HeaderViewHolder(LayoutInflater.from(parent.context), parent)
            } else {
                CellViewHolder(LayoutInflater.from(parent.context), parent)
            }
        }

        /**
         * The cast to CellViewHolder depends on getItemViewType never returning 0; setting title,
         * subtitle and icon to null clears whatever a recycled holder showed before.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position] as MenuItemData
            item.getType()
            item.getContent()
            (holder as CellViewHolder).titleView1.setText(null)
            item.getContent()
            holder.subtitleView1.text = null
            item.getContent()
            holder.iconView1.setImageDrawable(null)
            // The listener is replaced on every bind, so a recycled holder never keeps the
            // previous row's listener.
            holder.itemView.setOnClickListener {
                createDefaultCallback()
            }
        }
    }

    /**
     * Looks up the four cell views once when created, so binding does no repeated findViewById;
     * title, subtitle and icon are exposed through the getters.
     */
    private inner class CellViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : ViewHolder(
        inflater.inflate(
            R.layout.fragment_play_control_more_menu_cell_muzo2_new,
            parent,
            false
        )
    ) {
        private val titleView: TextView
        private val subtitleView: TextView
        private val iconView: ImageView
        private val rightIconView: ImageView


        val iconView1: ImageView
            get() = iconView

        val subtitleView1: TextView
            get() = subtitleView

        val titleView1: TextView
            get() = titleView

        init {
            titleView = itemView.findViewById(R.id.play_contol_dialog_cell_title)
            subtitleView = itemView.findViewById(R.id.play_contol_dialog_cell_sub_title)
            iconView = itemView.findViewById(R.id.play_contol_dialog_cell_icon)
            rightIconView = itemView.findViewById(R.id.play_contol_dialog_cell_right_icon)
        }
    }

    /**
     * Header row holder; its single text view is exposed through headerText1.
     */
    private inner class HeaderViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : ViewHolder(
        inflater.inflate(
            R.layout.fragment_play_control_more_menu_header_muzo2_new,
            parent,
            false
        )
    ) {
        private val headerText: TextView

        val headerText1: TextView
            get() = headerText

        init {
            headerText = itemView.findViewById(R.id.play_contol_dialog_header_text)
        }
    }

    companion object {

        fun createDefaultCallback(): ItemCallback? = null

        private fun onCancelClick(dialog: ItemListDialogFragment, view: View?) {
            dialog.dismiss()
        }
    }
}
