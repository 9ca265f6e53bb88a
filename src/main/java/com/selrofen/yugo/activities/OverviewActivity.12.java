package com.selrofen.yugo.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selrofen.yugo.Countdown;
import com.selrofen.yugo.ImageLoader;
import com.selrofen.yugo.Pfosten;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OverviewActivity extends Activity implements View.OnClickListener,
        LocationListener, AdapterView.OnItemClickListener {

    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper,
     * which is the main thread for an activity.
     */
    final Handler handler = new Handler();

    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_STATUS_SUCCESS
    }

    /**
     * Parses the time strings in the ride maps; humanformat formats them for display. If either is
     * unset, the catch blocks in the rating list fall back to the raw text.
     */
    public SimpleDateFormat dateformat;
    public SimpleDateFormat humanformat;
    MediaPlayer m;
    public ArrayList<HashMap<String, String>> fahrten;
    protected MapAdapter mapadapter;
    public HashMap<Button, ImageView> controlmap;
    public Button savedButtonView;
    public ImageView savedImageView;
    public boolean smallscreen = false;
    Pfosten p;
    Pfosten p1;
    Pfosten p2;
    Pfosten p3;
    Countdown mCountdown;
    Countdown mCountdownForPending;
    private ArrayList<String> driverViewTexts;
    int indexOnDriverViewTexts;
    private Runnable swap1To2;
    private Runnable swap2To1;

    private class MyFavListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public List<Store.Haeufigkeit> counterList;

        int addressenZaehler = 0;

        public List<Store.FavouriteLocation> lastResult;

        /**
         * Reading the count also resets the address counter, so counting restarts each time the
         * list asks for its size.
         */
        @Override
        public int getCount() {
            if (lastResult != null) {
                addressenZaehler = 0;
                return lastResult.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Create a new view if needed
            RelativeLayout view;
            // Unlike the rating list, this adapter reuses convertView when one is supplied.
            if (convertView == null) {
                if (mInflater == null) {
                    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                view = (RelativeLayout) mInflater.inflate(R.layout.favitem,
                        parent, false);
            } else {
                view = (RelativeLayout) convertView;
            }

            // Put data from model to view
            TextView line1 = (TextView) view.findViewById(R.id.textView1);
            ImageView iv1 = (ImageView) view.findViewById(R.id.imageView1);
            Store.FavouriteLocation loc = lastResult.get(position);
            int pos = position;

            Button btnDeleteFavorite = (Button) view
                    .findViewById(R.id.btndelitem);
            btnDeleteFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(pos);
                }
            });

            // A name that is not an integer, or is "0", marks the entry as an address; any other
            // number marks a driver entry.
            int drivernumber = 0;
            try {
                drivernumber = Integer.parseInt(loc.name);
            } catch (Exception e) {
            }

            if (drivernumber == 0) {
                // ist eine Adresse
                String text = new String(loc.street + " " + loc.streetNumber
                        + " " + loc.city);
                line1.setText(text);
                line1.setTextSize(16f);
                // Wraps the address counter once it reaches the size of counterList, so
                // counterList must be set before address rows are drawn.
                if (addressenZaehler >= counterList.size()) {
                    addressenZaehler = 0;
                } else {
                    addressenZaehler++;
                }
                Drawable d = getResources().getDrawable(R.drawable.hausgelb);
                iv1.setImageDrawable(d);
            } else {
                String text = new String(loc.street + "  " + loc.streetNumber
                        + ", " + getResources().getString(R.string.from) + " "
                        + loc.city);
                line1.setText(text);
                line1.setTextSize(16f);
                Drawable d = getResources().getDrawable(R.drawable.fahrergelb);
                iv1.setImageDrawable(d);
            }

            return view;
        }
    }

    private class RatingListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public ArrayList<HashMap<String, String>> lastResult;

        @Override
        public int getCount() {
            if (lastResult != null) {
                return lastResult.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Create a new view if needed
            if (mInflater == null) {
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A new row is inflated on every call and convertView is ignored, so colours and
            // visibility that only some paths set start from the layout defaults each time.
            RelativeLayout view = (RelativeLayout) mInflater.inflate(
                    R.layout.taxifahrt, parent, false);

            // Put data from model to view
            TextView line1 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile1);
            TextView line2 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile2);
            TextView line3 = (TextView) view
                    .findViewById(R.id.tvTaxifahrtZeile3);
            ImageView iv1 = (ImageView) view.findViewById(R.id.ivRatingFoto);
            // Rows come from the outer fahrten list while getCount uses lastResult, so fahrten
            // must hold at least as many entries as lastResult or this get throws.
            HashMap<String, String> fahrt = fahrten.get(position);
            int pos = position;

            Button btnRating = (Button) view.findViewById(R.id.btnRating);
            // Rating
            ImageView starimage = (ImageView) view.findViewById(R.id.imgRatings);
            controlmap.put(btnRating, starimage);
            btnRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    savedButtonView = (Button) view;
                    View p = (View) savedButtonView.getParent();
                    savedImageView = (ImageView) p.findViewById(R.id.imgRatings);
                    openRatingDialog(pos);
                }
            });
            String rating = fahrt.get("score");
            starimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    savedImageView = (ImageView) view;
                    openRatingDialog(pos);
                }
            });
            if (rating != null) {
                // The score must be numeric text when present; this parse sits outside any try, so
                // other text throws NumberFormatException.
                int score = Integer.parseInt(rating);
                // Scores outside 1 to 5 leave the stars image and rating button as the layout
                // defines them.
                if (score >= 1 && score <= 5) {
                    starimage.setVisibility(View.VISIBLE);
                    btnRating.setVisibility(View.INVISIBLE);
                    if (score == 1) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.onestar2));
                    } else if (score == 2) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.twostars2));
                    } else if (score == 3) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.threestars2));
                    } else if (score == 4) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.fourstars2));
                    } else if (score == 5) {
                        starimage.setImageDrawable(getResources().getDrawable(
                                R.drawable.fivestars));
                    }
                }
            }

            String adresse = fahrt.get("address");
            String name = fahrt.get("nickName");
            // The address is preferred over the nickname; with neither, line1 keeps the layout
            // text.
            if (adresse == null) {
                if (name != null)
                    line1.setText(name);
            } else {
                line1.setText(adresse);
            }
            line1.setTextSize(16f);

            String zeit = fahrt.get("lastTour");
            // Falls back to the raw lastTour text when parsing fails; the concatenation turns a
            // missing value into the text "null".
            String humanzeit = new String("" + zeit);
            try {
                Date da = dateformat.parse(zeit);
                humanzeit = humanformat.format(da);
            } catch (Exception e) {
            }

            String motto = fahrt.get("motto");
            if (humanzeit == null) {
                if (motto != null)
                    line2.setText(motto);
            } else {
                line2.setText(getString(R.string.ORDERED) + ": " + humanzeit);
            }
            line2.setTextSize(12f);

            String begintime = fahrt.get("begintime");
            String sBegintime = new String("" + getString(R.string.FETCHTIME)
                    + ": " + begintime);
            // If begintime is missing or unparsable, the catch swallows it and only the raw text
            // is shown, without a status suffix or colour.
            try {
                Date da = dateformat.parse(begintime);
                sBegintime = getString(R.string.FETCHTIME) + ": "
                        + humanformat.format(da);
                String done = fahrt.get("doneflag");
                String accepted = fahrt.get("acceptedflag");
                // Done takes precedence over accepted: a trip with both flags set to "1" shows
                // FETCHED in green.
                if (done != null && done.equals("1")) {
                    sBegintime = sBegintime + "  "
                            + getString(R.string.FETCHED);
                    line3.setTextColor(getResources().getColor(R.color.textgreen));
                    line3.setText(sBegintime);
                } else if (accepted != null && accepted.equals("1")) {
                    sBegintime = sBegintime + "  "
                            + getString(R.string.CONFIRMED);
                    line3.setTextColor(getResources()
                            .getColor(R.color.textorange));
                    line3.setText(sBegintime);
                } else {
                    line3.setTextColor(getResources().getColor(R.color.deftextgrey));
                    line3.setText(sBegintime);
                }
            } catch (Exception e) {
            }
            // Sets the text again on every path so the fallback string appears even when the parse
            // above threw.
            line3.setText(sBegintime);
            line3.setTextSize(12f);

            String iconurl = fahrt.get("icon");
            Drawable storedDrawable = TaxiApplication.loadedImages
                    .get(iconurl);
            // With no cached drawable the icon is fetched in the background into iv1; a row
            // without an icon URL shows the default driver image.
            if (TaxiApplication.loadedImages.get(iconurl) == null) {
                if (iconurl != null) {
                    ImageLoader il = new ImageLoader();
                    il.fetchDrawableOnThread(iconurl, iv1);
                } else {
                    setImageForImageView(R.drawable.fahrergelb, iv1);
                }
            } else {
                iv1.setImageDrawable(storedDrawable);
            }
            return view;
        }

    }

    public void logVorgang() {
        getVorgang();
    }

    public void loadRadarData() {
        // Lets callers on any thread request a reload; the reload itself runs on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                readRadarObjectsWithMapAdapter();
            }
        });

    }

    public void readRadarObjectsWithMapAdapter() {
        TaxiApplication app = TaxiApplication
                .getInstance(OverviewActivity.this);
        // Reloads only when a map adapter exists and the radar flag is set; invalidate runs after
        // both loads so the redraw sees taxis and stations together.
        if (mapadapter != null && app.TAXIRADAR_FLAG) {
            mapadapter.loadTaxiData();
            mapadapter.loadStationData();
            mapadapter.invalidate();
        }
    }

    public void playErfolgSound() {
        playSound(R.raw.erfolg);
    }

    public void playButtonSound() {
        playSound(R.raw.back);
    }

    public void playAnfahrtSound() {
        // Played only while system touch sounds are off.
        if (!isTouchSoundOn())
            playSound(R.raw.anfahrt);
    }

    public void playInfoSound() {
        if (!isTouchSoundOn())
            playSound(R.raw.info);
    }

    public void playOrtenSound() {
        if (!isTouchSoundOn())
            playSound(R.raw.orten);
    }

    public boolean isTouchSoundOn() {
        // A missing setting counts as 0, so touch sounds are treated as off and the conditional
        // sounds below still play.
        int value = Settings.System.getInt(getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0);
        if (value != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void playSound(int resid) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        // Only silent mode suppresses the sound; vibrate mode still plays it.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        m = MediaPlayer.create(this, resid);
        // MediaPlayer.create returns null when the resource cannot be prepared; the sound is then
        // skipped.
        if (m == null)
            return;
        m.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        m.seekTo(0);
        m.start();
        m.setLooping(false);

    }

    public void prepareAcceptPhase() {
        // The pending countdown is stopped first so it no longer writes to the screen once the
        // accept phase begins.
        if (mCountdownForPending != null) {
            mCountdownForPending.stop();
            mCountdownForPending = null;
        }
        showDriverView();
        showMiddleButton();
        middleButtonRuftAn();
        hideTaxiSearchSpinner();
        startPfostenAnimation();
        showBlacktaxi();
        backButtonSchliesstBestellen3();
        TextView tvAnkunft = (TextView) findViewById(R.id.tvAnkunft);
        TextView stoppuhr = (TextView) findViewById(R.id.stoppuhr);
        Button message = (Button) findViewById(R.id.tvMessage);
        tvAnkunft.setText(getResources().getString(R.string.Taxi_will_arrive_in));
        // Placeholder shown until the new countdown writes its first value.
        stoppuhr.setText("  :  ");
        message.setText("");
        message.setOnClickListener(null);
        ImageView thumbsup = (ImageView) findViewById(R.id.ivWaitClock);
        thumbsup.setImageResource(R.drawable.blackthumbup2);
        this.hideClockNeedle();
        rightButtonOeffnetStornoFenster();
        footerButtonSchliesstBestellen3();
        int secondstogo = berechneSekundenBisAnkunft();
        // The old countdown is stopped before the new one starts so that only one countdown writes
        // to stoppuhr.
        if (mCountdown != null) {
            mCountdown.stop();
            mCountdown = null;
        }
        mCountdown = new Countdown(this, stoppuhr, secondstogo);
        mCountdown.start();
        TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
        tvFooter.setVisibility(View.INVISIBLE);
        TextView tvFooter2 = (TextView) findViewById(R.id.tvFooter2);
        tvFooter2.setVisibility(View.INVISIBLE);
        animiereTextView();
    }

    public void startPfostenAnimation() {
        // Stops any running posts first so repeated calls do not stack animations.
        stopPfostenAnimation();
        p = new Pfosten(this, this);
        if (p != null) {
            p.animateLeft();
        }
        // Small screens get one post; otherwise p1 to p3 start three quarters, half and a quarter
        // of the way along, spacing four posts evenly.
        if (smallscreen==false){
        	p1 = new Pfosten(this, this);
            p2 = new Pfosten(this, this);
            p3 = new Pfosten(this, this);
            if (p1 != null)
                p1.animateLeftWithProgress(0.75f);
            if (p2 != null)
                p2.animateLeftWithProgress(0.50f);
            if (p3 != null)
                p3.animateLeftWithProgress(0.25f);
        }
    }

    public void stopPfostenAnimation() {
        if (p != null)
            p.killPfosten();
        if (p1 != null)
            p1.killPfosten();
        if (p2 != null)
            p2.killPfosten();
        if (p3 != null)
            p3.killPfosten();
        // Clearing the references lets repeated stops do nothing and lets the next start create
        // fresh posts.
        p1 = null;
        p2 = null;
        p3 = null;
        p = null;
    }

    public void hideDriverView() {
        // Pending label swaps are removed before the text list is cleared so the rotation stops
        // rather than running on an empty list.
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        driverViewTexts.clear();
        RelativeLayout driveransicht = (RelativeLayout) findViewById(R.id.DriverAnsicht);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        ImageView fotoView = (ImageView) findViewById(R.id.ovImageIcon);
        ImageView rahmenView = (ImageView) findViewById(R.id.ovRahmen);
        driveransicht.setVisibility(View.INVISIBLE);
        txtDrivername.setVisibility(View.INVISIBLE);
        txtLabel1.setVisibility(View.INVISIBLE);
        txtLabel2.setVisibility(View.INVISIBLE);
        fotoView.setVisibility(View.INVISIBLE);
        rahmenView.setVisibility(View.INVISIBLE);
    }

    public void showDriverView() {
        RelativeLayout driveransicht = (RelativeLayout) findViewById(R.id.DriverAnsicht);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        ImageView fotoView = (ImageView) findViewById(R.id.ovImageIcon);
        ImageView rahmenView = (ImageView) findViewById(R.id.ovRahmen);
        driveransicht.setVisibility(View.INVISIBLE);
        txtDrivername.setVisibility(View.VISIBLE);
        txtLabel1.setVisibility(View.VISIBLE);
        txtLabel2.setVisibility(View.VISIBLE);
        rahmenView.setVisibility(View.VISIBLE);
        txtDrivername.setTextColor(getResources().getColor(R.color.brown2));
        txtLabel1.setTextColor(getResources().getColor(R.color.brown2));
        txtLabel2.setTextColor(getResources().getColor(R.color.brown2));
        fotoView.setVisibility(View.VISIBLE);
        if (getVorgang().nickName != null) {
            if (getVorgang().nickName.length() > 0) {
                txtDrivername.setText(getVorgang().nickName);
            }
        }
        fotoView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.icon));
        // Both labels are hidden again here; prepareArrayForDriverViewTexts shows an empty second
        // label, and the first label only appears once chooseNextLabelContent finds a motto line.
        txtLabel1.setVisibility(View.INVISIBLE);
        txtLabel2.setVisibility(View.INVISIBLE);

        /* Mottotext :: * */
        prepareArrayForDriverViewTexts();
        chooseNextLabelContent();
        if (getVorgang().icon != null) {
            ImageLoader il = new ImageLoader();
            il.fetchDrawableOnThread(getVorgang().icon, fotoView);
        }
    }

    private void prepareArrayForDriverViewTexts() {
        if (handler != null && swap1To2 != null) {
            handler.removeCallbacks(swap1To2);
        }
        if (handler != null && swap2To1 != null) {
            handler.removeCallbacks(swap2To1);
        }
        driverViewTexts.clear();
        // Texte sammeln :: Mottos
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        String s = new String("");
        txtLabel2.setText(s);
        txtLabel2.setVisibility(View.VISIBLE);
        if (getVorgang().motto != null) {
            // Motto lines are separated by "::"; for example "Hello::Welcome" gives two texts. An
            // empty motto still gives one empty text.
            String[] lineArray = getVorgang().motto.split("::");
            for (int l = 0; l < lineArray.length; l++) {
                driverViewTexts.add(lineArray[l]);
            }
        }
        // Starts the rotation at the first motto line.
        indexOnDriverViewTexts = 0;
    }

    public void chooseNextLabelContent() {
        if (driverViewTexts != null) {
            // With no texts nothing is shown or rescheduled, so the rotation ends.
            if (driverViewTexts.size() > indexOnDriverViewTexts) {
                TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
                txtLabel1.setVisibility(View.VISIBLE);
                String text = driverViewTexts.get(indexOnDriverViewTexts);
                txtLabel1.setText(text);
                indexOnDriverViewTexts++;
                // Cycles through the texts; with three lines the label shows 0, 1, 2, 0, ... every
                // 2000 ms.
                if (indexOnDriverViewTexts >= driverViewTexts.size()) {
                    indexOnDriverViewTexts = 0;
                }
                TaxiApplication myApp = TaxiApplication
                        .getInstance(OverviewActivity.this);
                // The next swap is posted only while the application has a top activity; the
                // previous pending swap is removed first so only one is queued.
                if (myApp != null && myApp.myTopActivity != null) {
                    if (swap1To2 != null) {
                        handler.removeCallbacks(swap1To2);
                    }
                    swap1To2 = new Runnable() {
                        public void run() {
                            chooseNextLabelContent();
                        }
                    };
                    handler.postDelayed(swap1To2, 2000L);
                }
            }
        }
    }

    public void prepareFonts() {
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/komikatextfett.ttf");
        TextView tvStreet = (TextView) findViewById(R.id.tvStreet);
        TextView tvHouse = (TextView) findViewById(R.id.tvHouse);
        TextView tvZip = (TextView) findViewById(R.id.tvZip);
        TextView tvCity = (TextView) findViewById(R.id.tvCity);
        TextView tvzeile1 = (TextView) findViewById(R.id.zeile1);
        TextView tvzeile1a = (TextView) findViewById(R.id.zeile1a);
        TextView tvzeile2 = (TextView) findViewById(R.id.zeile2);
        TextView tvzeile3 = (TextView) findViewById(R.id.zeile3);
        TextView ankunft = (TextView) findViewById(R.id.tvAnkunft);
        Button message = (Button) findViewById(R.id.tvMessage);
        TextView stoppuhr = (TextView) findViewById(R.id.stoppuhr);
        TextView txtLabel1 = (TextView) findViewById(R.id.ovTextLabel1);
        TextView txtLabel2 = (TextView) findViewById(R.id.ovTextLabel2);
        TextView txtDrivername = (TextView) findViewById(R.id.ovDrivername);
        tvStreet.setTypeface(myTypeface);
        tvHouse.setTypeface(myTypeface);
        tvZip.setTypeface(myTypeface);
        tvCity.setTypeface(myTypeface);
        tvzeile1.setTypeface(myTypeface);
        tvzeile1a.setTypeface(myTypeface);
        tvzeile2.setTypeface(myTypeface);
        tvzeile3.setTypeface(myTypeface);
        ankunft.setTypeface(myTypeface);
        message.setTypeface(myTypeface);
        stoppuhr.setTypeface(myTypeface);
        txtLabel1.setTypeface(myTypeface);
        txtLabel2.setTypeface(myTypeface);
        txtDrivername.setTypeface(myTypeface);
    }

    /**
     * Fetched from the application on every call, so callers always see the current Vorgang rather
     * than a cached one.
     */
    public Store.Vorgang getVorgang() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        return (myapplication.getAktuellerVorgang());
    }

    public void vorgangSpeichern() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        myapplication.doStoreVorgang();
    }

    public Store.Vorgang neuerVorgang() {
        TaxiApplication myapplication = TaxiApplication
                .getInstance(OverviewActivity.this);
        return (myapplication.neuerVorgang());
    }

    /**
     * Copies the address fields into the current Vorgang only; nothing here calls
     * vorgangSpeichern.
     */
    private void vorgangsStartadresseAusTextfeldernSpeichern() {
        AutoCompleteTextView strasse = (AutoCompleteTextView) findViewById(R.id.etStreet);
        EditText haus = (EditText) findViewById(R.id.etHouse);
        EditText stadt = (EditText) findViewById(R.id.etCity);
        EditText zip = (EditText) findViewById(R.id.etZip);
        Store.Vorgang current = getVorgang();
        current.street = strasse.getText().toString();
        current.streetnumber = haus.getText().toString();
        current.city = stadt.getText().toString();
        current.zip = zip.getText().toString();
    }

    private void vorgangCurrentCoordinateSpeichern() {
        Store.Vorgang current = getVorgang();
        // Requires TaxiApplication.currentLocation to be set; a null location throws here.
        current.latitude = TaxiApplication.currentLocation.latitude;
        current.longitude = TaxiApplication.currentLocation.longitude;
    }

}
