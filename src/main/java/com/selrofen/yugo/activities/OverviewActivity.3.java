package com.selrofen.yugo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.selrofen.yugo.R;
import com.selrofen.yugo.TaxiApplication;

public class OverviewActivity extends Activity implements
        View.OnClickListener, LocationListener, AdapterView.OnItemClickListener {

    public static float MAX_ZOOM = 17f;
    public static float MIN_ZOOM = 14f;
    public boolean zoomToAnfahrt = false;

    public int time = 500;
    public float SCALE = 0f;
    public int screenwidth, screenheight, menuheaderheight, addressfooterheight;
    final Handler handler = new Handler();
    protected MapAdapter mapadapter;
    Runnable runGetFollowTaxi = null;
    Runnable runOrangeLocate = null;
    Runnable runWhiteLocate = null;
    private Runnable swap1To2;
    private Runnable swap2To1;

    /**
     * Always clears flagPruefPolling. Polling starts only when nothing has been polled yet, the
     * job state is 0 or 1, and a token exists. getVorgang() must not return null here.
     */
    public void pruefePollingFlag() {
        // Polling einleiten
        flagPruefPolling = false;
        if (!TaxiApplication.flagGepollt
                && (getVorgang().zustand == 1 || getVorgang().zustand == 0)
                && getVorgang().token != null) {
            doStartGetTaxis();
        }
    }

    // ##############################################################3#######
    // Lifecycle Methoden
    // ##############################################################3#######

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered from the application context. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered there.
        killBubbles();
        getApplicationContext().unregisterReceiver(mRevStartReceiver);
        getApplicationContext().unregisterReceiver(mRevTargetReceiver);
        getApplicationContext().unregisterReceiver(mShowRouteReceiver);
        getApplicationContext().unregisterReceiver(mRouteErrorReceiver);
        getApplicationContext().unregisterReceiver(mHideRouteReceiver);
        getApplicationContext().unregisterReceiver(mGeocodeReceiver);
        getApplicationContext().unregisterReceiver(mRevGeocodeReceiver);
        getApplicationContext().unregisterReceiver(mFoundRouteReceiver);
        getApplicationContext().unregisterReceiver(mNoFoundRouteReceiver);
        getApplicationContext().unregisterReceiver(mReloadListReceiver);

        // Static application flags are reset here so that they do not outlive this activity.
        TaxiApplication.blockJobsFlag = false;

        // Pending swap and follow-taxi runnables are removed so that they do not fire after the
        // activity is gone.
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        if (handler != null && runGetFollowTaxi != null) {
            handler.removeCallbacks(runGetFollowTaxi);
        }
        flagPruefPolling = false;
        TaxiApplication.flagGepollt = false;

        super.onDestroy();

        // The map adapter is torn down after super.onDestroy, so it must tolerate the activity
        // already being destroyed.
        if (mapadapter != null) {
            mapadapter.onDestroy();
        }
        stopClockRotation();
        stopPfostenAnimation();
    }

    // ##############################################################3#######
    // Receivers
    // ##############################################################3#######

    public BroadcastReceiver mReloadListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setupList touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupList();
                }
            });
        }
    };

    public BroadcastReceiver mShowRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes mapadapter is set whenever this receiver can fire; a broadcast before that
            // throws a NullPointerException.
            mapadapter.drawRoute();
        }
    };

    public BroadcastReceiver mHideRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mapadapter.hideRoute();
        }
    };

    public boolean flagPruefPolling = false;

    // ##############################################################3#######
    // OnClickListener
    // ##############################################################3#######

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonInfo) {
            actionChangeMenu();

        } else if (v.getId() == R.id.buttonLocate
                && (mapadapter == null || !mapadapter.yellowTaxiFaehrt() || !TaxiApplication.GREENTAXI_FLAG)) {

            showLocButton();
            // With the menu open, the menu is closed and the clock shown first, and the zoom
            // follows one second later.
            if (isMenuOpen()) {
                closeCompleteMenu(true);
                showClock();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The handler was created on the activity's main thread, so this runnable
                        // already runs there. runOnUiThread then executes it directly.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                actionZoomToOwnLocation();
                            }
                        });

                    }

                }, 1000);
            } else {
                actionZoomToOwnLocation();
            }
        }

    }

    /**
     * Schedules the same zoom three times, at verzoegerung, +500 and +1000 ms. The running-job and
     * flag conditions are checked only when scheduling, not when each zoom runs. At run time only
     * a null mapadapter is skipped.
     */
    public void zurAnfahrt(int verzoegerung) {
        if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mapadapter != null)
                                mapadapter.zoomToAnfahrt();
                        }
                    });

                }

            }, verzoegerung);

            if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mapadapter != null)
                                    mapadapter.zoomToAnfahrt();
                            }
                        });

                    }

                }, verzoegerung + 500);

            }

            if (istLaufenderVorgang() && TaxiApplication.GREENTAXI_FLAG) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mapadapter != null)
                                    mapadapter.zoomToAnfahrt();
                            }
                        });

                    }

                }, verzoegerung + 1000);

            }
        }
    }

    public void actionZoomToAnfahrt() {
        playAnfahrtSound();
        // mapadapter is not null-checked here, unlike in zurAnfahrt.
        mapadapter.zoomToAnfahrt();
    }

    /**
     * Toggles between the two zoom modes, depending on which bound the current zoom is closer to.
     * At 16 the distances are 1 to MAX and 2 to MIN, so it zooms to the user. At 15.5 both are
     * 1.5, and the tie zooms out.
     */
    public void actionZoomToOwnLocation() {
        playOrtenSound();
        if (mapadapter != null) {
            float zoom = mapadapter.getZoomLevel();
            float diffmax = Math.abs(MAX_ZOOM - zoom);
            float diffmin = Math.abs(MIN_ZOOM - zoom);

            if (diffmax < diffmin) {
                mapadapter.zoomToUserLocation();
            } else {
                mapadapter.zoomOutFromUserlocation();

            }
        }

    }

    /**
     * Enables or disables all four address fields together. Each id must exist in the current
     * layout.
     */
    public void setBestellFensterAktiv(boolean active) {
        AutoCompleteTextView streetview = (AutoCompleteTextView) findViewById(R.id.etStreet);
        EditText houseview = (EditText) findViewById(R.id.etHouse);
        EditText zipview = (EditText) findViewById(R.id.etZip);
        EditText cityview = (EditText) findViewById(R.id.etCity);

        streetview.setEnabled(active);
        houseview.setEnabled(active);
        zipview.setEnabled(active);
        cityview.setEnabled(active);

    }

    public void showTitleBar() {
        RelativeLayout relTitleBar = (RelativeLayout) findViewById(R.id.relTitleBar);
        relTitleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        RelativeLayout relTitleBar = (RelativeLayout) findViewById(R.id.relTitleBar);
        relTitleBar.setVisibility(View.INVISIBLE);
    }

    public void showInfoButton() {
        Button infobutton = (Button) findViewById(R.id.buttonInfo);
        if (infobutton != null) {
            infobutton.setVisibility(View.VISIBLE);
            infobutton.setEnabled(true);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoButton() {
        Button infobutton = (Button) findViewById(R.id.buttonInfo);
        if (infobutton != null) {
            infobutton.setVisibility(View.INVISIBLE);
            infobutton.setEnabled(false);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.INVISIBLE);
        }
    }

    public void showLocButton() {
        Button locbutton = (Button) findViewById(R.id.buttonLocate);
        if (locbutton != null) {
            locbutton.setVisibility(View.VISIBLE);
            locbutton.setEnabled(true);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvLocate);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.VISIBLE);
        }

        // During a running job with a yellow taxi driving, the left button also gets the
        // point-to-taxi state.
        if (istLaufenderVorgang() && mapadapter != null && mapadapter.yellowTaxiFaehrt()) {
            zeigeZumTaxiAufLinkenButton();

        }
    }

    public void hideLocButton() {
        Button locbutton = (Button) findViewById(R.id.buttonLocate);
        if (locbutton != null) {
            locbutton.setVisibility(View.INVISIBLE);
            locbutton.setEnabled(false);
        }
        TextView tvInfo = (TextView) findViewById(R.id.tvLocate);
        if (tvInfo != null) {
            tvInfo.setVisibility(View.INVISIBLE);
        }

        // Hiding the button also stops the blinking locate label. The pending white and orange
        // runnables are removed so that it does not reappear.
        TextView tvpfeil1 = (TextView) findViewById(R.id.tvLocate2);
        if (tvpfeil1 != null) {

            tvpfeil1.setVisibility(View.INVISIBLE);
            tvpfeil1.clearAnimation();
            handler.removeCallbacks(runWhiteLocate);
            handler.removeCallbacks(runOrangeLocate);
        }
    }

    /**
     * GONE also removes the clock from layout, while the dot and title bar use INVISIBLE and keep
     * their space.
     */
    public void hideClock() {
        RelativeLayout uhr = (RelativeLayout) findViewById(R.id.relUhr);
        uhr.setVisibility(View.GONE);
    }

    public void showClock() {
        RelativeLayout uhr = (RelativeLayout) findViewById(R.id.relUhr);
        uhr.setVisibility(View.VISIBLE);
    }

    public void showDot() {
        ImageView ivDot = (ImageView) findViewById(R.id.ivdot);
        ivDot.setVisibility(View.VISIBLE);
    }

    public void hideDot() {
        ImageView ivDot = (ImageView) findViewById(R.id.ivdot);
        ivDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the live size of relScreen, so it only gives useful values after the first layout
     * pass; before that the heights are 0. The menus are made twice the screen height and pushed
     * up by their bottom margin.
     */
    public void rearrangeLayout() {
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();
        screenwidth = rlScreen.getWidth();

        // Header and footer heights scale with SCALE. With SCALE 2 they are 88 px and 100 px.
        menuheaderheight = (int) (44 * SCALE);
        addressfooterheight = (int) (50 * SCALE);
        int menuheight = 2 * screenheight;

        RelativeLayout menu = (RelativeLayout) findViewById(R.id.relMenu);
        RelativeLayout.LayoutParams menuparams = (RelativeLayout.LayoutParams) menu
                .getLayoutParams();
        menuparams.height = menuheight;
        // Unlike the other panels, the main menu is pushed up by one footer height less. For 1280
        // px that is 1280 - 100 = 1180.
        menuparams.bottomMargin = screenheight - addressfooterheight;
        menu.setLayoutParams(menuparams);

        RelativeLayout bestellenmenu = (RelativeLayout) findViewById(R.id.relBestellen);
        RelativeLayout.LayoutParams menuparams2 = (RelativeLayout.LayoutParams) bestellenmenu
                .getLayoutParams();
        menuparams2.height = menuheight;
        menuparams2.bottomMargin = screenheight;
        bestellenmenu.setLayoutParams(menuparams2);

        RelativeLayout bestellenmenu2 = (RelativeLayout) findViewById(R.id.relBestellen2);
        RelativeLayout.LayoutParams menuparams3 = (RelativeLayout.LayoutParams) bestellenmenu2
                .getLayoutParams();
        menuparams3.height = menuheight;
        menuparams3.bottomMargin = screenheight;
        bestellenmenu2.setLayoutParams(menuparams3);

        RelativeLayout blackview = (RelativeLayout) findViewById(R.id.relBlackView);
        RelativeLayout.LayoutParams menuparams4 = (RelativeLayout.LayoutParams) blackview
                .getLayoutParams();
        menuparams4.height = menuheight;
        menuparams4.bottomMargin = screenheight;
        blackview.setLayoutParams(menuparams4);

        RelativeLayout bestellenmenu3 = (RelativeLayout) findViewById(R.id.relClockView);
        RelativeLayout.LayoutParams menuparams5 = (RelativeLayout.LayoutParams) bestellenmenu3
                .getLayoutParams();
        menuparams5.height = menuheight;
        menuparams5.bottomMargin = screenheight;
        bestellenmenu3.setLayoutParams(menuparams5);

        // ********** ROW Object in der Mitte rearrangen **************

        ScrollView tabelle = (ScrollView) findViewById(R.id.scrollMenu1);
        ImageView header = (ImageView) findViewById(R.id.ivTopbar);

        // The space between header and footer. For 1280 px with SCALE 2 it is 1280 - 88 - 100 =
        // 1092. The negative top margin of the same amount places the table directly above
        // textView1.
        int tableheight = screenheight - menuheaderheight - addressfooterheight;
        int screenwidth = rlScreen.getWidth();

        RelativeLayout.LayoutParams tableparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);

        tableparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        tableparams.topMargin = -tableheight;
        tabelle.setLayoutParams(tableparams);

        RelativeLayout.LayoutParams headerparams = new RelativeLayout.LayoutParams(screenwidth,
                menuheaderheight);
        headerparams.addRule(RelativeLayout.ABOVE, R.id.scrollMenu1);

        header.setLayoutParams(headerparams);

        RelativeLayout rlWelcome = (RelativeLayout) findViewById(R.id.relWelcome);
        // Each content panel is parked with margins of plus and minus the screen height.
        // animateShow later brings its bottom margin to 0.
        RelativeLayout.LayoutParams welcparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        welcparams.bottomMargin = screenheight;
        welcparams.topMargin = -screenheight;
        welcparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlWelcome.setLayoutParams(welcparams);

        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.relAbout);
        RelativeLayout.LayoutParams aboutparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        aboutparams.bottomMargin = screenheight;
        aboutparams.topMargin = -screenheight;
        aboutparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlAbout.setLayoutParams(aboutparams);

        RelativeLayout rlTwitter = (RelativeLayout) findViewById(R.id.relTwitter);
        RelativeLayout.LayoutParams twitterparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        twitterparams.bottomMargin = screenheight;
        twitterparams.topMargin = -screenheight;
        twitterparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlTwitter.setLayoutParams(twitterparams);

        RelativeLayout rlFacebook = (RelativeLayout) findViewById(R.id.relFacebook);
        RelativeLayout.LayoutParams fbparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        fbparams.bottomMargin = screenheight;
        fbparams.topMargin = -screenheight;
        fbparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlFacebook.setLayoutParams(fbparams);

        RelativeLayout rlLike = (RelativeLayout) findViewById(R.id.relLike);
        RelativeLayout.LayoutParams likeparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        likeparams.bottomMargin = screenheight;
        likeparams.topMargin = -screenheight;
        likeparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlLike.setLayoutParams(likeparams);

        RelativeLayout rlRating = (RelativeLayout) findViewById(R.id.relRating);
        RelativeLayout.LayoutParams ratingparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        ratingparams.bottomMargin = screenheight;
        ratingparams.topMargin = -screenheight;
        ratingparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlRating.setLayoutParams(ratingparams);

        RelativeLayout rlFavs = (RelativeLayout) findViewById(R.id.relFavorites);
        RelativeLayout.LayoutParams favparams = new RelativeLayout.LayoutParams(screenwidth, tableheight);
        favparams.bottomMargin = screenheight;
        favparams.topMargin = -screenheight;
        favparams.addRule(RelativeLayout.ABOVE, R.id.textView1);
        rlFavs.setLayoutParams(favparams);

        // Small screens skip the whole address-field sizing and keep the heights from the layout.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {

            // ******************* <Zielangabe ("Hotspot") optimieren>

            int rest = rlScreen.getHeight() - 50 - 20 - 30 - 100;

            rest = rest - 170;

            // With SCALE still 0 this division gives an infinite or NaN float, and every size
            // below goes wrong. rearrangeLayout therefore has to run after SCALE is assigned.
            float frest = rest / SCALE;

            int teilhoehe = (int) (frest / 4);

            int texthoehe = teilhoehe / 4;

            // The cap of 20 applies to every size class except LARGE, so xlarge screens are capped
            // as well. In the example, 28 becomes 20.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (texthoehe > 20) {
                    texthoehe = 20;
                }
            }

            int teilhoehe2 = (int) (frest / 3);

            // Below 12, the arrow image is dropped and 130 px are added back to rest. Both sizes
            // are then recomputed from the larger rest, so the fields get the freed space.
            if (texthoehe >= 12) {
                teilhoehe2 = teilhoehe2 + 25;
            } else {
                ImageView ivPfeil = (ImageView) findViewById(R.id.ivPfeil);
                ivPfeil.setVisibility(View.GONE);
                rest = 130 + rest;
                teilhoehe = (int) (rest / SCALE / 4);
                texthoehe = teilhoehe / 4;
            }

            // The field height is what remains of a part after the label text. In the example, 113
            // - 20 = 93. It is assigned to the pixel height of the layout params.
            int edithoehe = teilhoehe - texthoehe;

            TextView tvStreet = (TextView) findViewById(R.id.tvStreet);
            // setTextSize(float) takes scaled sp units, so texthoehe is a text size rather than a
            // pixel count.
            tvStreet.setTextSize(texthoehe);

            TextView tvHouse = (TextView) findViewById(R.id.tvHouse);
            tvHouse.setTextSize(texthoehe);

            TextView tvZip = (TextView) findViewById(R.id.tvZip);
            tvZip.setTextSize(texthoehe);

            TextView tvCity = (TextView) findViewById(R.id.tvCity);
            tvCity.setTextSize(texthoehe);

            AutoCompleteTextView etStreet = (AutoCompleteTextView) findViewById(R.id.etStreet);
            EditText etHouse = (EditText) findViewById(R.id.etHouse);
            EditText etZip = (EditText) findViewById(R.id.etZip);
            EditText etCity = (EditText) findViewById(R.id.etCity);

            ViewGroup.LayoutParams lpStreet = etStreet.getLayoutParams();
            ViewGroup.LayoutParams lpHouse = etHouse.getLayoutParams();
            ViewGroup.LayoutParams lpZip = etZip.getLayoutParams();
            ViewGroup.LayoutParams lpCity = etCity.getLayoutParams();

            LinearLayout.LayoutParams rStreet = (LinearLayout.LayoutParams) lpStreet;
            rStreet.height = edithoehe;

            LinearLayout.LayoutParams rHouse = (LinearLayout.LayoutParams) lpHouse;
            rHouse.height = edithoehe;

            LinearLayout.LayoutParams rZip = (LinearLayout.LayoutParams) lpZip;
            rZip.height = edithoehe;

            LinearLayout.LayoutParams rCity = (LinearLayout.LayoutParams) lpCity;
            rCity.height = edithoehe;

            etStreet.setLayoutParams(rStreet);
            etHouse.setLayoutParams(rHouse);
            etZip.setLayoutParams(rZip);
            etCity.setLayoutParams(rCity);

            // *******************</Zielangabe ("Hotspot") optimieren>

        }

    }

    /**
     * The animation moves bottomMargin linearly from its current value to 0. Starting at 1280, the
     * margin is 640 at interpolatedTime 0.5. With a duration of 1 ms this is effectively an
     * immediate jump.
     */
    public void animateShowBestellen() {
        final RelativeLayout rlbestellen = (RelativeLayout) findViewById(R.id.relBestellen);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        // The start value is captured once, before the animation starts. Each frame computes from
        // it, not from the margin the previous frame set.
        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams set = (RelativeLayout.LayoutParams) rlbestellen
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                set.bottomMargin = newvalue;
                rlbestellen.setLayoutParams(set);
            }
        };

        showTitleBar();
        bestellen.setDuration(1L);
        rlbestellen.startAnimation(bestellen);

    }

    public void animateShowBestellen2() {
        final RelativeLayout rlbestellen2 = (RelativeLayout) findViewById(R.id.relBestellen2);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen2
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams set = (RelativeLayout.LayoutParams) rlbestellen2
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                set.bottomMargin = newvalue;
                rlbestellen2.setLayoutParams(set);
            }
        };

        bestellen.setDuration(1L);
        bestellen.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation finishedAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {

            }

            // The address fields are disabled only after this panel has finished moving into
            // place.
            @Override
            public void onAnimationEnd(Animation finishedAnimation) {
                setBestellFensterAktiv(false);
            }
        });
        rlbestellen2.startAnimation(bestellen);

    }

    public void animateShowBestellen3() {
        final RelativeLayout rlbestellen = (RelativeLayout) findViewById(R.id.relClockView);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlbestellen
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams set = (RelativeLayout.LayoutParams) rlbestellen
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                set.bottomMargin = newvalue;
                rlbestellen.setLayoutParams(set);
            }
        };

        showTitleBar();
        bestellen.setDuration(1L);
        rlbestellen.startAnimation(bestellen);

    }

    public void animateShow(int viewid) {
        final RelativeLayout rlView = (RelativeLayout) findViewById(viewid);
        RelativeLayout rlScreen = (RelativeLayout) findViewById(R.id.relScreen);
        screenheight = rlScreen.getHeight();

        final int startvalue = ((RelativeLayout.LayoutParams) rlView
                .getLayoutParams()).bottomMargin;

        Animation bestellen = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                RelativeLayout.LayoutParams set = (RelativeLayout.LayoutParams) rlView
                        .getLayoutParams();
                int diff = 0 - startvalue;

                int newvalue = startvalue + (int) (diff * interpolatedTime);
                set.bottomMargin = newvalue;
                rlView.setLayoutParams(set);
            }
        };

        // Unlike the Bestellen variants, this one uses the configurable duration, 500 ms by
        // default. viewid must refer to a RelativeLayout whose parent is a RelativeLayout, or the
        // casts fail.
        bestellen.setDuration(time);
        rlView.startAnimation(bestellen);

    }

}
