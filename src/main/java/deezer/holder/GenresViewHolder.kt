package deezer.holder

import android.view.View
import androidx.fragment.app.Fragment

/** A cell of a Deezer genre grid: the genre's picture and name; a tap opens the genre. */
class GenresViewHolder(fragment: Fragment?, itemView: View) : GalleryViewHolder(fragment, itemView)
