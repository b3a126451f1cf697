/*
 * Keeps a pager index in the fragment's arguments and reads it back, and posts work to the UI
 * thread only while a live activity hosts the fragment; subclasses keep the record they show in
 * page.
 */
package net.melsafen.graveyard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import net.melsafen.log.LogFactory;
import net.melsafen.mapdata.Place;

public class BaseFragment extends Fragment {

    static LogFactory.TaggedLogger log = LogFactory.getInstance().getLogger("BaseFragment");
    public Place page;

    protected static Bundle createArguments(int page) {
        Bundle args = new Bundle();
        args.putInt("SAVED_FRAGMENT_INDEX", page);
        return args;
    }

    /**
     * Drops r when the fragment is detached or its activity is finishing; any throwable from
     * posting is logged, not rethrown.
     */
    public final void runOnUiSafely(Runnable r) {
        Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }
        try {
            a.runOnUiThread(r);
        } catch (Throwable e) {
            log.error("runOnUiThread", e);
        }
    }

    /**
     * -1 means no arguments were set or the index key is missing.
     */
    public int getSavedIndex() {
        if (getArguments() != null && getArguments().containsKey("SAVED_FRAGMENT_INDEX")) {
            return getArguments().getInt("SAVED_FRAGMENT_INDEX");
        }
        return -1;
    }

    @Override
    public View getView() {
        return super.getView();
    }
}
