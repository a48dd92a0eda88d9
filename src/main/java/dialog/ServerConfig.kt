package dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.sort.TabItem

/**
 * The sort dialog of the Plex library pages: one choice per option, the selected one checked.
 */
object ServerConfig {

    /** Picking an option closes the dialog and passes on that option's position (its sort index). */
    fun showSortDialog(fragment: Fragment, options: List<TabItem>, onSelected: (Int) -> Unit) {
        val context = fragment.context ?: return
        val titles = options.map { it.title }.toTypedArray()
        AlertDialog.Builder(context)
            .setSingleChoiceItems(titles, options.indexOfFirst { it.isSelected }) { dialog, which ->
                dialog.dismiss()
                onSelected(options[which].position)
            }
            .show()
    }
}
