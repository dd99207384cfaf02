/*
 * Shows one series: it fetches its items over Retrofit using the "titleNormalized" intent extra,
 * fills the thumbnail and description from the first item, and shows every item in a two-column
 * grid. Tapping an item opens YoutubePlayerActivity with that item's video id. On even positions
 * an interstitial ad comes first if one is loaded, and closing the ad opens the player and
 * preloads the next ad. The floating button stores the first item as a favorite in the content
 * provider and then hides itself. The cursor-loader callbacks query that same provider and refill
 * the list. multArrayList is shared by the adapter, the network callback, the loader callback and
 * the click handlers, and currentPosition carries the tapped index into the ad-close callback.
 */
package net.dalrotor.mult;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.dalrotor.mult.adapters.MultAdapter;
import net.dalrotor.mult.api.RestAPIBuilder;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, Interface.ItemClickListener {

    private static final String LOG_TAG = "MultActivity";
    /**
     * Provider URI used both by the favorite insert and by the loader query, so a row written here
     * is found by onCreateLoader when its titleNormalized matches.
     */
    private final Uri MULT_URI = Uri.parse("content://net.dalrotor.mult.providers.MULT/mults");
    private RecyclerView               recyclerView;
    private MultAdapter                adapter;
    /**
     * The adapter gets this list at construction, and every update clears and refills it in place
     * before calling notifyDataSetChanged.
     */
    private List<Mult> multArrayList = new ArrayList<>();

    private TextView       txtDescription;
    private ImageView      image;
    private ProgressBar    progressBar;
    private FloatingActionButton fab;
    private CoordinatorLayout    coordinatorLayout;
    private NestedScrollView nestedScrollView;

    private InterstitialAd interstitial;
    private AdRequest      adRequest;
    /**
     * Index of the last tapped grid item; -1 means nothing tapped yet, and openYoutubeActivity
     * does nothing in that state.
     */
    private int            currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // MultFragment.onClick supplies this "seriesTitle" extra along with "titleNormalized",
        // which loadItem uses as the request key.
        toolbar.setTitle(getIntent().getStringExtra("seriesTitle"));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.mipmap.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image = (ImageView) findViewById(R.id.image);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        recyclerView   = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new MultAdapter(this,multArrayList,1);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Заносим в избранное если не пустой
                if (multArrayList.size()>0){
                    ContentValues cv       = new ContentValues();
                    cv.put("id"              , multArrayList.get(0).getId());
                    cv.put("youtube"         , multArrayList.get(0).getYoutube());
                    cv.put("title"           , multArrayList.get(0).getTitle());
                    cv.put("titleNormalized" , multArrayList.get(0).getTitleNormalized());
                    cv.put("author"          , multArrayList.get(0).getAuthor());
                    cv.put("category"        , multArrayList.get(0).getCategory());
                    cv.put("description"     , multArrayList.get(0).getDescription());
                    cv.put("duration"        , multArrayList.get(0).getDuration());
                    cv.put("rating"          , multArrayList.get(0).getRating());
                    cv.put("likeCount"       , multArrayList.get(0).getLikeCount());
                    cv.put("seriesTitle"     , multArrayList.get(0).getSeriesTitle());
                    cv.put("seriesNumber"    , multArrayList.get(0).getSeriesNumber());
                    cv.put("isEmbedable"     , multArrayList.get(0).getIsEmbedable());
                    // The favorite flag is forced to "1", and isFavoriteTime records the current
                    // epoch milliseconds at the moment of the tap.
                    cv.put("isFavorite"      , "1");   //Всегда один по умолчанию при добавлении
                    cv.put("isPaid"          , multArrayList.get(0).getIsPaid());
                    cv.put("isFavoriteTime"  , System.currentTimeMillis());//Время добавления в избранное

                    // добавляем запись
                    Uri uri = getContentResolver().insert(MULT_URI, cv);
                    Log.d(LOG_TAG, "inserted uri = " + uri );

                    Snackbar.make(view, "Мультик успешно добавлен в любимые.", Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();

                    // Hiding the button after the insert stops this screen from inserting the same
                    // item twice; nothing in this class shows it again.
                    fab.setVisibility(View.GONE);
                }

            }
        });
        Log.d(LOG_TAG, "onCreate" );
        //Loader
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Tints the indeterminate spinner with the primary color; SRC_IN keeps the drawable's
        // shape and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary),
                                                              PorterDuff.Mode.SRC_IN);

        //AdMob
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_want_more_interstitial_id));
        // The ad path has to end in the same place as the direct path: once the ad closes, the
        // player opens for currentPosition and the next ad starts loading so a later tap can show
        // one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openYoutubeActivity();
                requestNewInterstitial();
            }
        });

        // The first ad is requested at creation so it may already be loaded by the time the user
        // taps an even position.
        requestNewInterstitial();


        loadItem();
    }

    /**
     * Builds a request that marks the device from the debug resource string as a test device, then
     * starts loading into the shared interstitial.
     */
    private void requestNewInterstitial() {
            AdRequest  adRequest  = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.admob_devaiceId_for_debug))
                    .build();
            interstitial.loadAd(adRequest );
    }

    /**
     * The content stays invisible until a successful response with at least one item. On error or
     * an empty answer only the spinner is hidden and a toast is shown.
     */
    private void loadItem() {
        progressBar.setVisibility(View.VISIBLE);
        coordinatorLayout.setVisibility(View.INVISIBLE);

        Call<List<Mult>> call;
        // Only one request is made per screen; the key comes from the extra that
        // MultFragment.onClick put into the intent.
        call = RestAPIBuilder.retrofitServiceJson(this).getMultItem(getIntent().getStringExtra("titleNormalized"));

        call.enqueue(new Callback<List<Mult>>() {
            @Override
            public void onResponse(Call<List<Mult>> call, Response<List<Mult>> response) {
                // fillViews reads item 0, so only a response with at least one item is shown.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // Replacing the list in place, rather than assigning a new one, keeps the
                    // adapter and the click handlers reading the same list.
                    multArrayList.clear();
                    multArrayList.addAll(response.body());
                    //подствляем данные
                    fillViews(multArrayList.get(0));

                    adapter.notifyDataSetChanged();

                    //Скролим вверх
                    nestedScrollView.fullScroll(View.FOCUS_UP);

                    // The content is revealed only after the views and grid are filled, so the
                    // user never sees half-filled views.
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MultActivity.this, "Не удалось загрузить данные.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Mult>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MultActivity.this, "Не удалось загрузить данные.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillViews(Mult item) {

        Picasso.with(this).load("https://img.youtube.com/vi/" + item.getYoutube() + "/mqdefault.jpg")
                .error(R.drawable.noimagefound)
                .placeholder(R.drawable.loading)
                .into(image);
        if (item.getDescription().length() == 0 ) txtDescription.setText("Не задано.");
        else txtDescription.setText(item.getDescription());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args must be non-null and hold a "categoryId" string; that value is matched against the
        // titleNormalized column, and rows come back ordered by seriesNumber ascending.
        Log.d(LOG_TAG, " >> catId = " + args.getString("categoryId"));
        String catId = args.getString("categoryId");

        return new CursorLoader(
                this,   // Parent activity context
                MULT_URI,        // Content URI to query
                null,     // Projection to return
                "titleNormalized = ?",
                new String[] {catId},
                "seriesNumber ASC"             // Default sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        Log.d(LOG_TAG, "onLoadFinished");
            // Проверяем что в курсоре что-то есть
            if (data != null && data.getCount() > 0) {
                multArrayList.clear();
                data.moveToFirst();
                // Each row is read by column name, and the names match the keys the favorite
                // button inserts, so a stored favorite reads back with the same fields.
                while (data.isAfterLast() == false) {
                    Log.d(LOG_TAG, " >> mult item");
                    Mult mult = new Mult();
                    mult.setId(data.getString(data.getColumnIndex("id")));
                    mult.setYoutube(data.getString(data.getColumnIndex("youtube")));
                    mult.setTitle(data.getString(data.getColumnIndex("title")));
                    mult.setTitleNormalized(data.getString(data.getColumnIndex("titleNormalized")));
                    mult.setAuthor(data.getString(data.getColumnIndex("author")));
                    mult.setCategory(data.getString(data.getColumnIndex("category")));
                    mult.setDescription(data.getString(data.getColumnIndex("description")));
                    mult.setDuration(data.getString(data.getColumnIndex("duration")));
                    mult.setRating(data.getString(data.getColumnIndex("rating")));
                    mult.setLikeCount(data.getString(data.getColumnIndex("likeCount")));
                    mult.setSeriesTitle(data.getString(data.getColumnIndex("seriesTitle")));
                    mult.setSeriesNumber(data.getString(data.getColumnIndex("seriesNumber")));
                    mult.setIsEmbedable(data.getString(data.getColumnIndex("isEmbedable")));
                    mult.setIsFavorite(data.getString(data.getColumnIndex("isFavorite")));
                    mult.setIsPaid(data.getString(data.getColumnIndex("isPaid")));
                    mult.setIsFavoriteTime(data.getString(data.getColumnIndex("isFavoriteTime"))); //Время добавления в избранное

                    multArrayList.add(mult);
                    Log.d(LOG_TAG, " ?>?> " + mult.toString());
                    data.moveToNext();
                }

                //show details
                //First item
                Picasso.with(this).load("https://img.youtube.com/vi/" + multArrayList.get(0).getYoutube() + "/mqdefault.jpg")
                        .error(R.drawable.noimagefound)
                        .placeholder(R.drawable.loading)
                        .into(image);
                if (multArrayList.get(0).getDescription().length() == 0 ) txtDescription.setText("Не задано.");
                else txtDescription.setText(multArrayList.get(0).getDescription());

                adapter.notifyDataSetChanged();

            }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view, int position) {
        // The position is stored before branching because onAdClosed reads it later to pick the
        // video.
        currentPosition = position;
        Log.d(LOG_TAG, ">> position =" + position);
        // Even positions (0, 2, 4…) show the ad when one is loaded, and all other cases open the
        // player at once. For example, position 3 opens the player directly, while position 2 with
        // a loaded ad shows the ad and opens the player when the ad closes.
        if (position % 2 == 0) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }else{
                    openYoutubeActivity();
                }
        }else{
            openYoutubeActivity();
        }
    }

    private void openYoutubeActivity() {
        if (currentPosition != -1) {

            Intent i = new Intent(MultActivity.this, YoutubePlayerActivity.class);
            Bundle b = new Bundle();
            // The item's youtube field is passed as the "videoId" extra, the same id fillViews
            // uses to build the thumbnail URL.
            b.putString("videoId", multArrayList.get(currentPosition).getYoutube());
            i.putExtras(b);
            startActivity(i);
        }
    }
}
