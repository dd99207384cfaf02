/*
 * Shows a paged list of items for one category id. loadMults requests the page for the current
 * catId, page and sort, appends the results and advances page, and an endless-scroll listener asks
 * for the next page as the user nears the end. Choosing a sort in the options menu sets sort to
 * "titleNormalized" or "rating", resets page to 0 and reloads with clearPrev, so the list is
 * replaced. Tapping a row opens MultActivity with that row's identifying extras. page, sort and
 * multArrayList are shared by the network callbacks, the scroll listener and the menu.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import net.dalrotor.mult.adapters.MultAdapter;
import net.dalrotor.mult.api.RestAPIBuilder;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultFragment extends Fragment implements Interface.ItemClickListener{

    /**
     * Argument key under which newInstance stores the category id; onCreate and onCreateView both
     * read it back into catId.
     */
    private static final String ARG_CATEGORY_ID = "param1";

    private static final String LOG_TAG = "MultFragment";

    private RecyclerView               recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    private MultAdapter                adapter;
    private ProgressBar progressBar;
    private List<Mult> multArrayList  = new ArrayList<>();
    /**
     * Number of the next page to request. It starts at 0, rises only after a successful response
     * that is still current, and goes back to 0 when the sort changes.
     */
    private int page = 0;
    private int catId;
    /**
     * Sort key sent with every request; it stays "id" until the user picks an option from the sort
     * dialog.
     */
    private String sort      = "id";

    public MultFragment() {
        // Required empty public constructor
    }

    /**
     * The id travels in the fragment arguments rather than a constructor parameter, so it is still
     * there when the framework recreates the fragment.
     */
    public static MultFragment newInstance(int categoryId) {
        MultFragment fragment = new MultFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.d(LOG_TAG, "onCreate" );
            catId = getArguments().getInt(ARG_CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_mult, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the sort action does not
        // appear.
        setHasOptionsMenu(true);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        recyclerView   = (RecyclerView)view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The listener is kept in a field so a sort change can reset it. onLoadMore ignores its
        // own page argument; the fragment's page field decides which page is fetched.
        recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                loadMults(false);
            }
        });
        adapter=new MultAdapter(getActivity(),multArrayList,0);
        adapter.setClickListener(this);
        if (getArguments() != null) {
            catId = getArguments().getInt(ARG_CATEGORY_ID);
        }
        recyclerView.setAdapter(adapter);

        loadMults(false);

        return view;
    }

    /**
     * clearPrev true replaces the list and false appends to it. Clearing waits for the response,
     * so the old items stay on screen until new ones arrive, and they also stay if the request
     * fails. A response that comes after the sort or page has moved on is dropped.
     */
    private void loadMults(final boolean clearPrev){

        progressBar.setVisibility(View.VISIBLE);
        // Snapshots of sort and page are taken at request time so the callback can tell whether
        // its response is still current.
        final String requestSort = sort;
        final int requestPage = page;

        Call<List<Mult>> call;
        call = RestAPIBuilder.retrofitServiceJson(getActivity()).getCategoryMults(catId, page, sort);

        call.enqueue(new Callback<List<Mult>>() {



            @Override
            public void onResponse(Call<List<Mult>> call, Response<List<Mult>> response) {
                // Drops stale responses. If page 2 is requested by "id" and the user picks
                // "rating" before the reply, "id" no longer matches and the reply is ignored. If
                // two scroll events both request page 3, the first reply moves page to 4 and the
                // second is dropped, so no page is appended twice. The spinner is left for the
                // newer request to hide.
                if (!requestSort.equals(sort) || requestPage != page) return;
                if (response.isSuccessful()) {
                    if (clearPrev) {
                        multArrayList.clear();
                        // The replaced list pages again from its start.
                        scrollListener.resetState();
                    }
                    multArrayList.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                    // page advances only here, so a failed or dropped request is retried for the
                    // same page on the next scroll.
                    ++page;
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The reply can arrive after the fragment is detached, when getActivity
                    // returns null and no toast can be shown.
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
        // MultActivity uses "titleNormalized" as its request key and "seriesTitle" as its toolbar
        // title.
        Intent i = new Intent(getActivity(), MultActivity.class);
        Bundle b = new Bundle();
        b.putString("id"             , multArrayList.get(position).getId());
        b.putString("title"          , multArrayList.get(position).getTitle());
        b.putString("titleNormalized", multArrayList.get(position).getTitleNormalized());
        b.putString("seriesTitle"    , multArrayList.get(position).getSeriesTitle());
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_mult, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort:

                new MaterialDialog.Builder(getActivity())
                        .title("Сортировка")
                        .items("По алфавиту", "По популярности")
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Log.d(LOG_TAG, " sort =" + which);

                                        // Index 0 sorts by "titleNormalized" and index 1 by
                                        // "rating"; page is reset before loadMults so the new
                                        // request and its snapshot both ask for page 0. Any other
                                        // index changes nothing.
                                        switch (which){
                                            case 0:
                                                sort = "titleNormalized";
                                                page = 0;
                                                loadMults(true);
                                                break;

                                            case 1:
                                                sort = "rating";
                                                page = 0;
                                                loadMults(true);
                                                break;
                                        }


                                        return true;
                                    }
                                })
                        .positiveText("Ok")
                        .show();
                // Returning true marks the sort item as handled, so the event is not passed on to
                // the activity.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
