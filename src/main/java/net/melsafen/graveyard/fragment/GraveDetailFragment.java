/*
 * Turns one stored grave record into labels and buttons inside a tab page. The position that
 * newInstance stores selects the record from TabManager, and bindDetails then formats each number
 * and wires the click handlers. Every click is forwarded to the host activity, which the unchecked
 * casts require to be a MainSlidingTabsActivity that also implements MessageListener.
 */
package net.melsafen.graveyard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.melsafen.graveyard.R;
import net.melsafen.graveyard.activity.MainSlidingTabsActivity;
import net.melsafen.graveyard.pager.TabManager;
import net.melsafen.graveyard.listeners.MessageListener;
import net.melsafen.text.TextFormatter;

/**
 * Shows one grave record; the pager position comes from the arguments and the record is looked up
 * again on each onStart() call.
 */
public class GraveDetailFragment extends BaseFragment implements MessageListener {
    /**
     * Must run after onCreateView, since every lookup goes through getView(); it reads page, so
     * onStart assigns page before calling it.
     */
    private void bindDetails() {

        // Nothing is bound without a record or spot, so the layout keeps its inflated text.
        // Example of the formatting below: part 503 shows as 3 plus the repeat text, and year 95
        // shows as 1395 when yearText is empty; when part and row are both 0, the number gets the
        // familiar suffix and the repeat check is skipped.
        if (page == null || page.getSpot() == null)
            return;

        ((TextView) getView().findViewById(R.id.name_text)).setText(page.getSpot().name + " "
                + page.getSpot().family);
        ((TextView) getView().findViewById(R.id.dad_text)).setText(page.getSpot().fatherName);

        // Prefer the stored date text; otherwise show the short year offset from 1300
        ((TextView) getView().findViewById(R.id.year_text)).setText(page.getSpot().yearText != null && page
                .getSpot().yearText.length() > 0 ? page.getSpot().yearText :

                page.getSpot().year != 0 ? TextFormatter.format(String
                        .valueOf(page.getSpot().year + 1300)) : "");

        // Values of 500 and above mark a repeated number
        ((TextView) getView().findViewById(R.id.part_text)).setText(page.getSpot().part < 500 ? TextFormatter.format(String
                .valueOf(page.getSpot().part)) : TextFormatter.format(String.valueOf(page.getSpot().part - 500)) + getResources().getString(R.string.repeat));

        ((TextView) getView().findViewById(R.id.row_text)).setText(page.getSpot().row < 500 ? TextFormatter.format(String
                .valueOf(page.getSpot().row)) : TextFormatter.format(String.valueOf(page.getSpot().row - 500)) + getResources().getString(R.string.repeat));

        ((TextView) getView().findViewById(R.id.num_text)).setText(page.getSpot().part == 0 && page.getSpot().row == 0 ? TextFormatter.format(String.valueOf(page.getSpot().number)) + getResources().getString(R.string.familiar) : page.getSpot().number < 500 ? TextFormatter.format(String
                .valueOf(page.getSpot().number)) : TextFormatter.format(String.valueOf(page.getSpot().number - 500)) + getResources().getString(R.string.repeat));

        Button btnShowOnline = (Button) getView().findViewById(R.id.btn_goto_grave);
        // The first button appears only for a nonzero part, and its click asks the activity to
        // remove the grave at this fragment's position.
        if (page.getSpot().part != 0) {
            btnShowOnline.setVisibility(View.VISIBLE);
            btnShowOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainSlidingTabsActivity) getActivity()).removeGrave(getSavedIndex());
                }
            });
        } else
            btnShowOnline.setVisibility(View.GONE);

        Button btnShow = (Button) getView().findViewById(R.id.btn_goto_grave_online);
        // The online button needs both the onlineMapEnabled resource flag and a nonzero part.
        if (getActivity().getResources().getBoolean(R.bool.onlineMapEnabled) && page.getSpot().part != 0) {
            btnShow.setVisibility(View.VISIBLE);
            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOnlineMap();
                }
            });
        } else
            btnShow.setVisibility(View.GONE);

        // The close image hands this fragment's position to the activity's onGraveChanged.
        getView().findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainSlidingTabsActivity) getActivity()).onGraveChanged(getSavedIndex());
            }
        });
    }

    private void openOnlineMap() {
        // Strips the repeat offset, so part 512 sends 12, together with the family name.
        int num = page.getSpot().part < 500 ? page.getSpot().part : page.getSpot().part - 500;
        onMessage(page.getSpot().family, num);
    }

    /**
     * Creating the fragment here puts the position into its arguments; a fragment built without
     * them makes getSavedIndex return -1 for the lookup.
     */
    public static Fragment newInstance(int pageNumber) {
        Bundle bundle = BaseFragment.createArguments(pageNumber);
        GraveDetailFragment uFragment = new GraveDetailFragment();
        uFragment.setArguments(bundle);
        return uFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the page
        View rootView = inflater.inflate(
                R.layout.body, container, false);
        return rootView;
    }

    /**
     * Relays straight to the host; the cast throws ClassCastException if the activity is not a
     * MessageListener.
     */
    @Override
    public void onMessage(String msg, int num) {
        ((MessageListener) getActivity()).onMessage(msg, num);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // If getItem throws IndexOutOfBoundsException, the error is logged and page keeps
            // whatever value it held before, which may be null.
            page = (TabManager.getInstance(getActivity()).getItem(getSavedIndex()));
        } catch (IndexOutOfBoundsException e) {
            log.error("page gone!", e);
        }

        bindDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
