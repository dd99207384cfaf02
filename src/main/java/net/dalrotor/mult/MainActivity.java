/*
 * Runs the app's main screen: it builds the toolbar, a banner ad, a navigation drawer and one
 * shared progress dialog, then routes drawer clicks either into the single fragment container or
 * out to other activities. Favourites, search and the category items each fill the container
 * through the same add-or-replace transaction, with category items passing a numeric tag to
 * MultFragment. Interstitial ads reuse the banner's AdRequest and block the screen with the
 * progress dialog until the ad loads or fails. On a fresh start the first drawer item is selected
 * and checkFeedBack compares dates kept in the "pref" preferences to decide whether to offer the
 * share and rating dialogs. sendFeedback writes a flag to the same preferences, and that flag
 * stops the rating dialog from being offered again.
 */
package net.dalrotor.mult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    private static final String LOG_TAG = "MainActivity";

    /**
     * Replaced by a new instance on every showAdInterstitial call; the listener reads this field,
     * so it always refers to the instance created by the latest call.
     */
    private InterstitialAd interstitial;
    private Drawer result = null;
    private AccountHeader headerResult = null;
    /**
     * Each show*Fragment method overwrites this with a fresh transaction and commits it straight
     * away, so no pending state is carried from one call to the next.
     */
    private FragmentTransaction fTrans;
    /**
     * Built once in onCreate and reused by every showAdInterstitial call; it is dismissed only by
     * the interstitial callbacks or onDestroy.
     */
    private MaterialDialog dialog;
    /**
     * One request object serves both the banner and every interstitial load.
     */
    private AdRequest adRequest;
    private AdView mAdView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // cancelable(false) keeps Back and outside taps from closing it, so the user waits until
        // an ad callback dismisses it.
        dialog = new MaterialDialog.Builder(this)
                .title("Загрузка")
                .progress(true, 0)
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .build();

        mAdView = (AdView) findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The banner is made visible only after a successful load; if loading fails, it keeps
        // whatever visibility the layout gave it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the ad area starts the same interstitial flow as the last drawer item.
        findViewById(R.id.rlAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdInterstitial();
            }
        });

        // The header must exist before the drawer is built because the drawer takes it;
        // withSavedInstance lets it restore its state after recreation.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.drawable.header)
                .withSavedInstance(savedInstanceState)
                .build();


        // The identifiers 1 to 11 given here are the values the click listener switches on, and
        // withHasStableIds depends on them being unique; items built with withSelectable(false) do
        // not stay highlighted after a click.
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName("Любимые")
                                .withIcon(ContextCompat.getDrawable(this, R.mipmap.ic_stars_black_24dp))
                                .withIdentifier(1)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Поиск")
                                .withIcon(ContextCompat.getDrawable(this, R.mipmap.ic_search_black_24dp))
                                .withIdentifier(2)
                                .withSelectable(true),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName("Короткие")
                                .withDescription("мультфильмы")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i1))
                                .withIdentifier(3)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Длинные")
                                .withDescription("мультфильмы")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i2))
                                .withIdentifier(4)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Сказки")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i3))
                                .withIdentifier(5)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Мультсериалы")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i4))
                                .withIdentifier(6)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Развивающие")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i5))
                                .withIdentifier(7)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Песенки")
                                .withIcon(ContextCompat.getDrawable(this, R.drawable.i6))
                                .withIdentifier(8)
                                .withSelectable(false),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName("Оценить приложение")
                                .withIcon(ContextCompat.getDrawable(this, R.mipmap.ic_important_devices_black_24dp))
                                .withIdentifier(9)
                                .withSelectable(true),
                        new PrimaryDrawerItem()
                                .withName("Предложить мультфильм")
                                .withIcon(ContextCompat.getDrawable(this, R.mipmap.ic_chat_black_24dp))
                                .withIdentifier(10)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Мне повезет")
                                .withIcon(ContextCompat.getDrawable(this, R.mipmap.ic_stay_primary_portrait_black_24dp))
                                .withIdentifier(11)
                                .withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Dispatches on the clicked item's identifier; an identifier that matches
                        // no branch does nothing, and the listener still returns false.
                        if (drawerItem != null && drawerItem.getIdentifier() != 0L) {
                            if (drawerItem.getIdentifier() == 1L) {
                                showFavFragment();
                            } else if (drawerItem.getIdentifier() == 2L) {
                                showSearchFragment();
                            } else if (drawerItem.getIdentifier() == 3L) {
                                // Category tags do not follow identifier order: 3→0, 4→2, 5→1,
                                // 6→3, 7→4 and 8→5, so for example the item with identifier 4
                                // opens MultFragment with tag 2.
                                showMultsFragment(0);
                            } else if (drawerItem.getIdentifier() == 4L) {
                                showMultsFragment(2);
                            } else if (drawerItem.getIdentifier() == 5L) {
                                showMultsFragment(1);
                            } else if (drawerItem.getIdentifier() == 6L) {
                                showMultsFragment(3);
                            } else if (drawerItem.getIdentifier() == 7L) {
                                showMultsFragment(4);
                            } else if (drawerItem.getIdentifier() == 8L) {
                                showMultsFragment(5);
                            } else if (drawerItem.getIdentifier() == 9L) {
                                // Besides opening the store page, sendFeedback marks the rating as
                                // done, so choosing this item also stops checkFeedBack's rating
                                // dialog.
                                sendFeedback();
                            } else if (drawerItem.getIdentifier() == 10L) {
                                // Builds a mail-to intent with a preset subject and body for
                                // suggesting a cartoon; FLAG_ACTIVITY_NEW_TASK starts the mail app
                                // in its own task.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Добрые мультики Предложение добавить мультик");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Ваше сообщение");
                                emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
                                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // When no installed app can handle the intent, a short toast
                                // replaces the crash that ActivityNotFoundException would
                                // otherwise cause.
                                try {
                                    startActivity(emailIntent);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast.makeText(MainActivity.this, "Не найдено приложение для отправки почты.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (drawerItem.getIdentifier() == 11L) {
                                showAdInterstitial();
                            } else if (drawerItem.getIdentifier() == 20L) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(".jk"));
                                startActivity(intent);
                            } else if (drawerItem.getIdentifier() == 23L) {
                                showAdInterstitial();
                            }
                        }
                        // Returning false leaves the event to the drawer's default handling, which
                        // closes the drawer after a click.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // A recreated activity keeps the fragment and drawer selection it restored, and its prompts
        // were already offered.
        if (savedInstanceState == null) {
            // With fireOnClick set to true the listener runs for identifier 1, so showFavFragment
            // fills the empty container on a fresh start.
            result.setSelection(1L, true);
            checkFeedBack();
        }
    }

    //вызов окна отзыва о приложения на Google Play
    private void sendFeedback() {
        // The app's own package name is the id that both store URIs below point to.
        final String appPackageName = getPackageName();
        // получим ссылку на предпочтения
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        // объект для внесения изменений в предпочтения
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // отметим, что отзыв уже предлагался
        editor.putBoolean("boolSetFeedBack", true);

        // The flag is saved before the store is opened, so the rating dialog is suppressed from
        // the next check onward whether or not the user actually rates.
        editor.apply();

        // Tries the market: scheme first; if no app handles it, ActivityNotFoundException sends
        // the same id to the store's web page instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Replaces the fragment when the container already holds one and adds it when the container is
     * empty; no back stack entry is recorded, so Back does not return to the previous screen.
     */
    private void showSearchFragment() {
        SearchFragment searchFragment = new SearchFragment();
        fTrans = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.frgmCont) != null) {
            fTrans.replace(R.id.frgmCont, searchFragment);
        } else fTrans.add(R.id.frgmCont, searchFragment);

        fTrans.commit();
    }

    /**
     * Same add-or-replace rule as showSearchFragment, for the category given by tag.
     */
    private void showMultsFragment(int tag) {
        MultFragment fragment = MultFragment.newInstance(tag);
        fTrans = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.frgmCont) != null) {
            fTrans.replace(R.id.frgmCont, fragment);
        } else fTrans.add(R.id.frgmCont, fragment);

        fTrans.commit();
    }

    /**
     * Opens favourites using the same add-or-replace rule, and likewise without a back stack
     * entry.
     */
    private void showFavFragment() {
        FavFragment fragment = new FavFragment();
        fTrans = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.frgmCont) != null) {
            fTrans.replace(R.id.frgmCont, fragment);
        } else fTrans.add(R.id.frgmCont, fragment);

        fTrans.commit();
    }

    /**
     * Shows the blocking progress dialog first, then creates and loads a new interstitial each
     * time, using the unit id from resources and the shared request.
     */
    private void showAdInterstitial() {
        dialog.show();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_want_more_interstitial_id));
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown only after this check passes, and the dialog is closed first so
                // the ad is not covered by it.
                if (interstitial.isLoaded()) {
                    if (dialog.isShowing()) dialog.dismiss();
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the dialog is only dismissed; no ad appears and the user is back on
                // the current screen.
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if it is still open when the activity goes away, so its
        // window does not outlive the activity; the banner is released with it.
        if (dialog.isShowing()) dialog.dismiss();
        // Releases the banner's resources together with the activity.
        mAdView.destroy();
    }

    /**
     * Decides which prompts to offer from two stored dates: a share date and a rating date. On the
     * first run it only records them, and on later runs it shows each dialog whose date has
     * passed.
     */
    private void checkFeedBack() {
        // Формат даты
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Текущая дата
        final Calendar calNow = Calendar.getInstance();
        // получим ссылку на преференсы
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);

        // если поле даты пустое, то внесем данные и выйдем
        if (sharedPreferences.getString("strShareFriendDate", "").length() == 0) {
            // объект для внесения изменений в преференсы
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // запишем даты +1 и +4 дня от текущей
            calNow.add(Calendar.DATE, 1);
            // calNow is shifted in place, so the second date is four days out, not three: a first
            // run at day D 10:00:00 stores D+1 10:00:00 for sharing and D+4 10:00:00 for rating.
            editor.putString("strShareFriendDate", sdf.format(calNow.getTime()));
            calNow.add(Calendar.DATE, 3);
            editor.putString("strSetFeedBackDate", sdf.format(calNow.getTime()));
            editor.putBoolean("boolSetFeedBack", false);
            // завершить транзакцию
            editor.apply();
            // Returning here means a first launch never shows either dialog.
            return;
        }
        // текущая дата в календаре - проверка на Рассказ
        // дата следующего показа
        final Calendar calShareFriend = Calendar.getInstance();
        try {
            // Reads the date back with the same pattern it was written in; a ParseException skips
            // only the share dialog, and the rating check below still runs.
            calShareFriend.setTime(sdf.parse(sharedPreferences.getString("strShareFriendDate", "")));
            // calNow still holds the current time because the branch that shifted it has already
            // returned; after() is strict, so a time exactly equal to the stored one does not
            // qualify.
            if (calNow.after(calShareFriend)) {
                new MaterialDialog.Builder(this)
                        .title("Расскажите о нас")
                        .content("Вам нравится приложение? Расскажите о нас своим друзьям и родственникам! :)")
                        .icon(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
                        .positiveText("Рассказать")
                        .negativeText("Позже")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                                        "Мы смотрим мультики только в приложении Старые добрые мультики. Присоединяйся и ты %s",
                                        Constants.GOOGLE_PLAY_URL));
                                startActivity(Intent.createChooser(sendIntent, "Поделиться"));
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Отсрочить предложение на 7 дней
                                final Calendar later = Calendar.getInstance();
                                // "Later" moves the share date seven days past the moment of the
                                // click, not past the old stored date.
                                later.add(Calendar.DATE, 7);

                                final SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
                                sharedPreferences.edit().putString("strShareFriendDate", sdf.format(later.getTime())).apply();
                            }
                        })
                        .show();
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // текущая дата в календаре проверка на "Установить feedback"
        // дата следующего показа
        final Calendar calSetFeedBack = Calendar.getInstance();
        try {
            // This check is independent of the share check, so both dialogs can be built and shown
            // during the same call.
            calSetFeedBack.setTime(sdf.parse(sharedPreferences.getString("strSetFeedBackDate", "")));
            // Both conditions must hold; once sendFeedback has set the flag to true, this dialog
            // is never shown again, whatever the stored date.
            if (calNow.after(calSetFeedBack) && !sharedPreferences.getBoolean("boolSetFeedBack", false)) {

                new MaterialDialog.Builder(this)
                        .title("Оцените приложение ")
                        .content("Спасибо, что пользуетесь нашим приложением. Пожалуйста, оцените приложение и оставьте свой отзыв. Это поможет нам стать лучше :)")
                        .icon(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
                        .positiveText("Оценить")
                        .negativeText("Позже")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Rating goes through sendFeedback, which also saves the flag that
                                // ends this prompt.
                                sendFeedback();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Отсрочить предложение на 2 дня
                                final Calendar later = Calendar.getInstance();
                                // "Later" moves the rating date two days past the moment of the
                                // click; the flag stays false, so the dialog comes back once that
                                // time has passed.
                                later.add(Calendar.DATE, 2);
                                final SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
                                sharedPreferences.edit().putString("strSetFeedBackDate", sdf.format(later.getTime())).apply();
                            }
                        }).show();
            }
        } catch (ParseException e1) {
            // An unreadable rating date only prints a stack trace, and the method ends with no
            // rating dialog shown.
            e1.printStackTrace();
        }
    }
}
