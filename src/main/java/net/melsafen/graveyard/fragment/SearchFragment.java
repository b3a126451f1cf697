/*
 * Search page for one tab: reads the name and family fields, then runs an offline search on a
 * background thread or an HTTP GET, depending on the tab's Place source type. Progress and
 * completion from either path are posted to the UI thread, where the go and stop buttons and the
 * progress layout are toggled. Matches are kept in graves, saved back into TabManager by
 * showResults, and restored in onStart. Tapping a row hands its Spot to the activity's openGrave,
 * which adds a grave tab.
 */
package net.melsafen.graveyard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.melsafen.http.HttpListener;
import net.melsafen.http.HttpRequest;
import net.melsafen.http.HttpResult;
import net.melsafen.http.HttpTask;
import net.melsafen.http.RequestController;
import net.melsafen.graveyard.R;
import net.melsafen.graveyard.activity.MainSlidingTabsActivity;
import net.melsafen.graveyard.pager.TabManager;
import net.melsafen.graveyard.util.UiUtils;
import net.melsafen.graveyard.util.UrlEncoder;
import net.melsafen.graveyard.listeners.StateListener;
import net.melsafen.log.LogFactory;
import net.melsafen.mapdata.MapDataReader;
import net.melsafen.mapdata.Place;
import net.melsafen.mapdata.Spot;

public class SearchFragment extends BaseFragment implements HttpListener{
	private HttpRequest request;
	private RequestController searchTask;
	private Button goButton;
	private Button stopButton;

    private LogFactory.TaggedLogger log = LogFactory.getInstance().getLogger("SearchFragment");
    private ListView listView;
    private EditText nameField;
    private EditText familyField;
    private ProgressBar progressBar;
    private int lastProgress;
    private MapDataReader offlineSearch;
    private List<Spot> graves = new ArrayList<>();

    /**
     * The index is the tab position given by the activity's adapter. onStart passes it back to
     * TabManager through getSavedIndex to fetch this page's Place.
     */
    public static Fragment newInstance(int index) {
        Bundle args = createArguments(index);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.deadsearch, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View lookups need getView(), so binding waits until the view exists rather than
        // happening in onCreateView.
        bindViews();
    }

    /**
     * The trimmed family text needs at least two characters: "Al" starts a search, while "A" only
     * shows the family_limit toast. Before searching, the list is emptied and that empty list is
     * saved. showResults(false) is used so no "no result" toast appears yet. The source type
     * decides the path; any other type does nothing after the clear.
     */
    private void startSearch() {
        if (familyField.getText().toString().trim().length() > 1) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(familyField.getWindowToken(), 0);

            graves.clear();
            showResults(false);
            if (this.page.getType() == Place.SourceType.OFFLINE)
                searchOffline();
            else if (this.page.getType() == Place.SourceType.ONLINE)
                searchOnline();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.family_limit), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        progressBar.setMax(100);

        goButton = (Button) getView().findViewById(R.id.search_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startSearch();
            }
        });
        stopButton = (Button) getView().findViewById(R.id.search_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The stop button cancels whichever search matches the page type, using the object
                // created when that search started.
                if(SearchFragment.this.page.getType() == Place.SourceType.ONLINE)
                    searchTask.cancel();
                else if(SearchFragment.this.page.getType() == Place.SourceType.OFFLINE)
                    offlineSearch.cancel();
            }
        });

        nameField = (EditText) getView().findViewById(R.id.search_name);
        familyField = (EditText) getView()
                .findViewById(R.id.search_family);

        listView = (ListView) getView().findViewById(R.id.dead_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((MainSlidingTabsActivity) getActivity()).openGrave(graves.get(i));
            }
        });
        // Only the name field starts a search from the keyboard's search action; other actions
        // return false so the default handling still runs.
        nameField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchOffline() {
        final String name = nameField.getText().toString().trim();
        final String family = familyField.getText().toString().trim();
        // results is a Vector because the worker thread fills it while the UI thread copies it in
        // setDone.
        graves = new ArrayList<>();
        // The worker appends matches here. The UI thread reads it only in setDone, by copying it
        // into a new list.
        final Vector<Spot> results = new Vector<>();
        offlineSearch = new MapDataReader(getActivity());

        new Thread(new Runnable() {
            public void run() {
                // The search runs off the UI thread, and every listener callback posts its work
                // through runOnUiSafely before touching views.
                offlineSearch.search(family, name, new StateListener() {
                    public void setProgress(final int progress) {
                        runOnUiSafely(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }

                    public void setDone(final boolean done) {
                        runOnUiSafely(new Runnable() {
                            public void run() {
                                // The done flag passed to showResults controls whether an empty
                                // result shows the "no result" toast.
                                graves = new ArrayList<> (results);
                                showResults(done);
                                LinearLayout layout = (LinearLayout) getView()
                                        .findViewById(R.id.progress_layout);
                                goButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                layout.postInvalidate();
                            }
                        });
                    }
                }, results);

            }
        }).start();

        // These views are set after start() on the UI thread; setDone is posted through the UI
        // thread as well, so it cannot run before this block.
        LinearLayout layout = (LinearLayout) getView()
                .findViewById(R.id.progress_layout);
        // Shows the progress area and swaps go for stop while the search runs; setDone reverses
        // this.
        layout.setVisibility(View.VISIBLE);
        goButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        layout.postInvalidate();
    }

    private void searchOnline() {
        StringBuffer urlBuf = new StringBuffer(
                "http://apps.vendor.example/ws/graveyard/search")
                .append("?graveyard=").append("zahra")
                .append("&name=").append(UrlEncoder.encode(nameField.getText().toString().trim()))
                .append("&family=").append(UrlEncoder.encode(familyField.getText().toString().trim()));

        // The request is kept in a field because parseResponse later reads its data. Passing this
        // as the listener routes every state change of the task to onRequestEvent.
        request = new HttpRequest(urlBuf.toString());
        request.method = HttpRequest.HttpMethod.GET;

        // Create a task that sends the request
        searchTask = new HttpTask(request, this);
        // Start the request
        searchTask.start();
    }

    /**
     * Reply format: a signed 16-bit count, then per record four modified-UTF strings with part,
     * row and number shorts between the father's name and the year text.
     */
    private void parseResponse() {
        // The count is a signed short, so a negative value parses no records. If reading fails
        // partway, graves keeps the records parsed so far and they are still shown. For example,
        // with a count of 3 and a cut-off third record, the list shows 2 entries.
        try {
            graves = new ArrayList<>();

            ByteArrayInputStream bis = new ByteArrayInputStream(request.getData(), 0,
                    request.getData().length);
            DataInputStream dis = new DataInputStream(bis);
            int count = dis.readShort();

            for (int i = 0; i < count; i++) {
                Spot spot = new Spot();
                spot.name = dis.readUTF();
                spot.family = dis.readUTF();
                spot.fatherName = dis.readUTF();
                spot.part = dis.readShort();
                spot.row = dis.readShort();
                spot.number = dis.readShort();
                spot.yearText = dis.readUTF();
                graves.add(spot);
            }
            showResults(true);

        } catch (Exception e) {
            Log.e("loadGrave", "Unable to load all grave", e);
            showResults(true);
        }
    }

    @Override
    public void onRequestEvent(HttpRequest httpRequest, final HttpResult result) {
        Runnable runnable;

        // Only STARTED, PROGRESS, COMPLETED, FAILED and STOPPED are handled; any other result
        // returns without posting anything.
        if (result.equals(HttpResult.STARTED)) {
            runnable = new Runnable() {
                public void run() {
                    LinearLayout layout = (LinearLayout) getView().findViewById(R.id.progress_layout);
                    layout.setVisibility(View.VISIBLE);
                    goButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    layout.postInvalidate();
                }
            };
        } else if (result.equals(HttpResult.PROGRESS)) {
            // An update with the same percentage as the last one is dropped, so repeated values
            // post no UI work. lastProgress is updated on the calling thread after posting.
            if (lastProgress == result.progress)
                return;
            else {
                runOnUiSafely(new Runnable() {
                    public void run() {
                        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.progress_layout);
                        layout.setVisibility(View.VISIBLE);
                        goButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                        progressBar.setProgress(result.progress);
                        layout.postInvalidate();

                    }
                });
                lastProgress = result.progress;
                // This branch posts its own runnable, so it returns here rather than reaching the
                // shared runOnUiSafely call below.
                return;
            }
        } else if (result.equals(HttpResult.COMPLETED)) {
            runnable = new Runnable() {
                public void run() {
                    // The response is parsed on the UI thread, before the buttons and progress
                    // area are reset.
                    parseResponse();
                    LinearLayout layout = (LinearLayout) getView().findViewById(R.id.progress_layout);
                    goButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    layout.postInvalidate();

                }
            };
        } else if (result.equals(HttpResult.FAILED)) {
            runnable = new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.download_fail),
                            Toast.LENGTH_SHORT).show();
                    LinearLayout layout = (LinearLayout) getView().findViewById(R.id.progress_layout);
                    goButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    layout.postInvalidate();
                }
            };
        } else if (result.equals(HttpResult.STOPPED)) {
            runnable = new Runnable() {
                public void run() {
                    // A stopped request goes through the same parse as a completed one, so
                    // whatever data the request holds is shown.
                    parseResponse();
                    LinearLayout layout = (LinearLayout) getView().findViewById(R.id.progress_layout);
                    goButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    layout.postInvalidate();

                }
            };
        } else
            return;

        runOnUiSafely(runnable);
    }

    private void showResults(boolean showNoResult) {
        // Saving the list back to this page's Place lets onStart() show it again when the fragment
        // returns.
        TabManager.getInstance(getActivity()).updateItem(graves, getSavedIndex());
        // The "no result" toast appears only when the caller passes true and graves is null or
        // empty.
        if(showNoResult && (graves == null || graves.size() == 0))
            Toast.makeText(getActivity(), getString(R.string.no_result), Toast.LENGTH_SHORT).show();
        // A new adapter is built on each call, so the list always reflects the current graves
        // reference.
        GraveAdapter adapter = new GraveAdapter(getActivity(), graves);
        listView.setAdapter(adapter);
        listView.postInvalidate();
    }

    public class GraveAdapter extends ArrayAdapter<Spot> {
        public GraveAdapter(Context context, List<Spot> values) {
            // The resource id -1 is never used for inflation, because getView inflates
            // grave_list_row itself.
            super(context, -1, values);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Spot spot = getItem(position);
            // A recycled row view is reused as-is; only its title text is replaced with the spot's
            // getPath() value.
            if (null == view) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.grave_list_row, parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.grave_list_row_title);
            textView.setText(spot.getPath());
            return view;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // page is read again on every onStart(), since tab indexes can change after openGrave or
        // onGraveChanged.
        page = TabManager.getInstance(getActivity()).getItem(getSavedIndex());
        // Saved results are shown again only when the list is not empty; otherwise the list keeps
        // whatever adapter it had.
        graves = page.getSpots();
        if (graves.size() > 0)
            showResults(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the page is paused, for example when the user swipes to
        // another tab.
        UiUtils.hideKeyboard(getView());
    }
}
