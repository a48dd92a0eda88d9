package lp.callback;

import com.zentalia.lpmdpkit.bean.LPMSFavoriteResult;

public interface FavoriteCallback {
    void onResult(LPMSFavoriteResult result);
    void onError(Exception e);
}
