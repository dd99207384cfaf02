/*
 * Shows the mult rows stored in a content provider as a two-column grid, with a count label and an
 * empty-state message. onCreateView starts a CursorLoader over the whole table. onLoadFinished
 * rebuilds multArrayList from the cursor; FavAdapter holds that same list, so one notify call
 * refreshes the grid. Adapter positions index into multArrayList: a tap opens MultActivity, and
 * the popup menu either deletes that row from the provider or shares its title.
 */
package net.dalrotor.mult;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.dalrotor.mult.adapters.FavAdapter;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

public class FavFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        Interface.ItemClickListener, Interface.ItemPopupListener, Interface.OpenSaleOnSiteListener {

    private static final String LOG_TAG = "FavFragment";

    /**
     * Content URI of the mult table; the loader queries it whole, and ContentUris appends a row id
     * to it to delete one item.
     */
    private final Uri MULT_URI = Uri.parse("content://net.dalrotor.mult.providers.MULT/mults");
    private RecyclerView mRecyclerView;
    private TextView cartCount;
    private TextView txtNoRecord;
    /**
     * The adapter receives this exact instance, so loads clear and refill it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Mult> multArrayList = new ArrayList<>();
    private FavAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav, container, false);

        cartCount = (TextView)view.findViewById(R.id.cartCount);
        txtNoRecord = (TextView)view.findViewById(R.id.txtNoRecord);
        // Visible while the last load returned no favourite.
        txtNoRecord.setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        // Span count 2 gives two columns per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new FavAdapter(getActivity(), multArrayList);
        adapter.setClickListener(FavFragment.this);
        adapter.setPopupListener(FavFragment.this);
        adapter.setOpenSaleOnSiteListener(FavFragment.this);
        mRecyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        // initLoader reuses a loader already registered under this id in the activity's loader
        // manager, for example after rotation, and redelivers its last cursor instead of creating
        // a new query.
        getActivity().getSupportLoaderManager().initLoader(4225, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A null projection, selection and sort order return every column of every row, in the
        // provider's default order.
        return new CursorLoader(getActivity(), MULT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
        // Cleared first so each delivered cursor replaces the list rather than appending to it; a
        // null or empty cursor leaves the list empty.
        multArrayList.clear();
        if (dataCursor != null && dataCursor.getCount() > 0) {
            dataCursor.moveToFirst();
            while (!dataCursor.isAfterLast()) {
                Log.d(LOG_TAG, " >> mult item");
                Mult mult = new Mult();
                // Columns are looked up by name for each row, so their order in the cursor does
                // not matter; every field is read as a string.
                mult.setId(dataCursor.getString(dataCursor.getColumnIndex("id")));
                mult.setYoutube(dataCursor.getString(dataCursor.getColumnIndex("youtube")));
                mult.setTitle(dataCursor.getString(dataCursor.getColumnIndex("title")));
                mult.setTitleNormalized(dataCursor.getString(dataCursor.getColumnIndex("titleNormalized")));
                mult.setAuthor(dataCursor.getString(dataCursor.getColumnIndex("author")));
                mult.setCategory(dataCursor.getString(dataCursor.getColumnIndex("category")));
                mult.setDescription(dataCursor.getString(dataCursor.getColumnIndex("description")));
                mult.setDuration(dataCursor.getString(dataCursor.getColumnIndex("duration")));
                mult.setRating(dataCursor.getString(dataCursor.getColumnIndex("rating")));
                mult.setLikeCount(dataCursor.getString(dataCursor.getColumnIndex("likeCount")));
                mult.setSeriesTitle(dataCursor.getString(dataCursor.getColumnIndex("seriesTitle")));
                mult.setSeriesNumber(dataCursor.getString(dataCursor.getColumnIndex("seriesNumber")));
                mult.setIsEmbedable(dataCursor.getString(dataCursor.getColumnIndex("isEmbedable")));
                mult.setIsFavorite(dataCursor.getString(dataCursor.getColumnIndex("isFavorite")));
                mult.setIsPaid(dataCursor.getString(dataCursor.getColumnIndex("isPaid")));
                mult.setIsFavoriteTime(dataCursor.getString(dataCursor.getColumnIndex("isFavoriteTime")));

                multArrayList.add(mult);
                // Stepping past the last row makes isAfterLast true, which ends the loop.
                dataCursor.moveToNext();
            }
        }

        // For example, a cursor with three rows hides the message and sets the label to a count of
        // 3; zero rows shows the message.
        if (multArrayList.size() > 0)
            txtNoRecord.setVisibility(View.GONE);
        else txtNoRecord.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        cartCount.setText("Всего любимых мультиков: " + multArrayList.size());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {//not implemented
    }

    /**
     * position comes from the adapter, which holds this list, so it indexes the same item that was
     * tapped. Only the id and the three title fields are passed on.
     */
    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(getActivity(), MultActivity.class);
        Bundle b = new Bundle();
        b.putString("id", multArrayList.get(position).getId());
        b.putString("title", multArrayList.get(position).getTitle());
        b.putString("titleNormalized", multArrayList.get(position).getTitleNormalized());
        b.putString("seriesTitle", multArrayList.get(position).getSeriesTitle());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onPopupClick(View view, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.menu_popup_fav_list);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu1:
                        // The string id is parsed as a long and appended to the table URI as its
                        // last path segment; a non-numeric id makes parseLong throw
                        // NumberFormatException.
                        Uri multUri = ContentUris.withAppendedId(MULT_URI,
                                Long.parseLong(multArrayList.get(position).getId()));

                        ContentResolver contentResolver = getActivity().getContentResolver();
                        // This block only deletes the row in the provider; multArrayList itself is
                        // rebuilt only in onLoadFinished.
                        contentResolver.delete(multUri, null, null);

                        adapter.notifyDataSetChanged();
                        cartCount.setText("Всего любимых мультиков: " + multArrayList.size());

                        Toast.makeText(getActivity(), "Мультик удален с любимых.", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.menu2:
                        // The shared text names just this one item, not the whole list.
                        String shareBody = getShareBody(multArrayList.get(position));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Мои любимые мультики");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "Поделиться через..."));
                        break;
                }
                // Returning true marks any click on this menu as handled, including ids that match
                // neither case.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Concatenates a header line, the item's title, an invitation, and the store link. For a title
     * "X" this gives the header, then "X \n", then the invitation text, the link, and a closing
     * newline.
     */
    private String getShareBody(Mult mult) {
        return "Мой список любимых мультиков:\n"+
                mult.getTitle() +
                " \nСмотри и ты любимые мультики в приложении " +
                " " + Constants.GOOGLE_PLAY_URL + "\n";
    }

    /**
     * Required by OpenSaleOnSiteListener; site button clicks in this grid do nothing.
     */
    @Override
    public void onBtnSiteClick(View view, int position) {
//not implemented in this fragment
    }
}
