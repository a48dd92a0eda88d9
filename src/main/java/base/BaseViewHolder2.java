package base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/** A row of the music-service lists: it shows one music list at its adapter position. */
public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public abstract void bind(LPPlayMusicList list, int position);
}
