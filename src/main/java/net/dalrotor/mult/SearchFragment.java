/*
 * Shows a paged list of search results from the web service and opens the tapped result's series
 * in MultActivity. A search action in the text field stores the trimmed query, resets page to 0
 * and loads with clearPrev true. The scroll listener loads the next page with clearPrev false.
 * Each load snapshots the query and the page, applies its response only if both still match, and
 * then advances page. multArrayList is shared by reference with the adapter, so every change to it
 * is followed by notifyDataSetChanged.
 */
package net.dalrotor.mult;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.dalrotor.mult.adapters.MultAdapter;
import net.dalrotor.mult.api.RestAPIBuilder;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged search results for the query typed in the field, with endless scrolling like MultFragment.
 * Tapping an item opens MultActivity for its series.
 */
public class SearchFragment extends Fragment implements Interface.ItemClickListener {

    private static final String LOG_TAG = "SearchFragment";

    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private MultAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Filled in place and never reassigned, because the adapter holds this same list object.
     */
    private List<Mult> multArrayList = new ArrayList<>();
    /**
     * Number of the next page to request; a new query starts again from page 0.
     */
    private int page = 0;
    /**
     * The trimmed query of the last search action; it stays empty until the first one.
     */
    private String search = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        // Hidden until a load starts; later loads hide it with INVISIBLE, which keeps its layout
        // space.
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // Kept in a field so a fresh search can reset its paging state. The page argument of
        // onLoadMore is ignored; the fragment's own page field decides which page is requested.
        recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMults(false);
            }
        });
        // Type 0 selects the list row layout.
        adapter = new MultAdapter(getActivity(), multArrayList, 0);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        ((EditText) view.findViewById(R.id.etSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the field handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search = v.getText().toString().trim();
                Log.d(LOG_TAG, "search = " + search);
                // Reset before loadMults, which reads page to build the request.
                page = 0;
                loadMults(true);
                return true;
            }
        });
        return view;
    }

    /**
     * clearPrev true replaces the list and false appends to it, once the response arrives. A
     * response that comes after the query or page has moved on is dropped.
     */
    private void loadMults(final boolean clearPrev) {
        progressBar.setVisibility(View.VISIBLE);
        // Snapshot taken for the stale check below, because both fields may change before the
        // callback runs.
        final String requestSearch = search;
        final int requestPage = page;

        Call<List<Mult>> call = RestAPIBuilder.retrofitServiceJson(getActivity()).getSearchMults(page, search);
        call.enqueue(new Callback<List<Mult>>() {
            @Override
            public void onResponse(Call<List<Mult>> call, Response<List<Mult>> response) {
                // Example: two scroll loads both capture page 3. The first response appends and
                // sets page to 4, so the second finds 3 != 4 and is dropped instead of appending
                // the same page twice. A new query likewise drops every older response.
                if (!requestSearch.equals(search) || requestPage != page) return;
                progressBar.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {
                    if (clearPrev) {
                        multArrayList.clear();
                        // The replaced list pages again from its start.
                        scrollListener.resetState();
                    }
                    multArrayList.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    // Advanced only on success, so a failed page is requested again on the next
                    // load.
                    ++page;
                } else {
                    // getActivity is null once the fragment is detached, so no toast is shown
                    // then.
                    if (getActivity() != null) Toast.makeText(getActivity(), "Не удалось загрузить список.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Mult>> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                if (getActivity() != null) Toast.makeText(getActivity(), "Не удалось загрузить список.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view, int position) {
        Intent i = new Intent(getActivity(), MultActivity.class);
        Bundle b = new Bundle();
        // position comes from the adapter and indexes the same list that is shown on screen.
        b.putString("id", multArrayList.get(position).getId());
        b.putString("title", multArrayList.get(position).getTitle());
        b.putString("titleNormalized", multArrayList.get(position).getTitleNormalized());
        b.putString("seriesTitle", multArrayList.get(position).getSeriesTitle());
        i.putExtras(b);
        startActivity(i);
    }
}
