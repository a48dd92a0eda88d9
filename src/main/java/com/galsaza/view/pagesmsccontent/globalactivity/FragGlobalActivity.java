package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * The global page the play views open from their title or artist: the speaker list on its own
 * screen, to pick the speaker the music plays on. It slides in from the right and out again.
 */
public class FragGlobalActivity extends FragmentActivity {

    /** Which page to show; 1 is the speaker list. */
    public static final String KEY_FRAGMENT_TYPE = "fragment_type";

    public static final int TYPE_DEVICES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_container);

        Intent intent = getIntent();
        int type = intent == null ? 0 : intent.getIntExtra(KEY_FRAGMENT_TYPE, 0);
        if (type != TYPE_DEVICES) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, R.id.activity_container, new FragMenuContentRT(), false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }
}
