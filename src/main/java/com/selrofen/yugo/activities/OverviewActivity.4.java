package com.selrofen.yugo.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.selrofen.yugo.R;
import com.selrofen.yugo.Store;
import com.selrofen.yugo.TaxiApplication;

public class OverviewActivity extends Activity implements View.OnClickListener, LocationListener, AdapterView.OnItemClickListener{
	public boolean down=false;
	public boolean welcdown=false;
	public boolean aboutdown=false;
	public boolean bestellendown=false;
	public boolean bestellen2down=false;
	public boolean bestellen3down=false;
	public boolean likedown=false;
	public boolean twitterdown=false;
	public boolean facebookdown=false;
	public boolean ratingdown=false;
	public boolean favdown=false;
	public int screenheight;
	public int addressfooterheight;
	public int time=500;
	final Handler handler = new Handler();
	Store.FavouriteLocation favlocation;
	
	/**
	 * Slides a panel out by growing its bottom margin from 0 to the current height of relScreen.
	 * The height is read on each call. If relScreen has not been laid out yet, getHeight() returns
	 * 0 and the panel does not move.
	 */
	public void animateHide(int viewid)
	{
		final RelativeLayout rlview = (RelativeLayout)findViewById(viewid);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlview.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            // Linear interpolation. For example, with relScreen 800 px high, interpolatedTime
	            // 0.5 gives a margin of 0 + (int)(800 * 0.5) = 400.
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            // The margin is written into the real layout params rather than the
	            // Transformation, so the final position stays after the animation ends and no
	            // fillAfter is needed.
	            params.bottomMargin = newvalue;
	            rlview.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		rlview.startAnimation(a);
	}
	
	public void animateShowTwitter() {
		animateShow(R.id.relTwitter);
	}
	
	public void animateHideTwitter() {
		animateHide(R.id.relTwitter);
	}
	
	public void animateShowFacebook() {
		animateShow(R.id.relFacebook);
	}
	
	public void animateHideFacebook() {
		animateHide(R.id.relFacebook);
	}
	
	public void animateShowAbout() {
		animateShow(R.id.relAbout);
	}

	public void animateHideAbout() {
		animateHide(R.id.relAbout);
	}
	
	public void animateShowLike() {
		animateShow(R.id.relLike);
	}
	
	public void animateShowRating() {
		animateShow(R.id.relRating);
	}
	
	public void animateHideRating() {
		animateHide(R.id.relRating);
	}
	
	public void animateShowFavs() {
		animateShow(R.id.relFavorites);
	}
	
	public void animateHideFavs() {
		animateHide(R.id.relFavorites);
	}
		
	public void animateHideLike() {
		animateHide(R.id.relLike);
	}
	public void animateShowWelcome() {
		animateShow(R.id.relWelcome);
	}
	public void animateHideWelcome() {
		animateHide(R.id.relWelcome);
	}
	/**
	 * Same slide as animateHide, but it lasts 1 ms, so the order panel jumps out almost at once.
	 * The title bar is hidden only after it ends.
	 */
	public void animateHideBestellen() {
		final RelativeLayout rlBestellen = (RelativeLayout)findViewById(R.id.relBestellen);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen.setLayoutParams(params);
		    }
		};
		// A duration of 1 ms makes this an immediate jump rather than a visible slide.
		a.setDuration(1);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideTitleBar();
				
			}
		});
		rlBestellen.startAnimation(a);
	}
	
	/**
	 * Same 1 ms jump as animateHideBestellen, but the title bar is left as it is.
	 */
	public void animateHideBestellen2() {
		final RelativeLayout rlBestellen2 = (RelativeLayout)findViewById(R.id.relBestellen2);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen2.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen2.setLayoutParams(params);
		    }
		};
		a.setDuration(1);
		rlBestellen2.startAnimation(a);
	}
	
	public void animateHideBestellen3() {
		// The third order step lives in relClockView, not in a layout named after Bestellen3.
		final RelativeLayout rlBestellen3 = (RelativeLayout)findViewById(R.id.relClockView);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		screenheight=screenMenu.getHeight();
		final int startvalue=0;
		final int targetvalue=screenheight;
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlBestellen3.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            rlBestellen3.setLayoutParams(params);
		    }
		};
		a.setDuration(1);
		rlBestellen3.startAnimation(a);
	}

	/**
	 * True while the menu or one of the welcome, like, about, twitter, rating or favourites panels
	 * is down. The order panels and the Facebook panel do not count here.
	 */
	public boolean isMenuOpen() {
		return welcdown || likedown || aboutdown || twitterdown || ratingdown || favdown || down;
	}
	
	/**
	 * Raises the menu and then hides every panel whose flag is set, clearing each flag. A flag
	 * left true would make the next call hide that panel again.
	 */
	public void closeCompleteMenu(boolean hidetitlebar) {
		animateUp(hidetitlebar);
		down=false;

		if (welcdown) {
			animateHideWelcome();
			welcdown=false;
		}
		if (bestellendown) {
			animateHideBestellen();
			bestellendown = false;
		}
		if (likedown) {
			animateHideLike();
			likedown = false;
			// The like panel runs bubbles, and they must be stopped whenever that panel closes.
			killBubbles();
		}
		if (aboutdown) {
			animateHideAbout();
			aboutdown = false;
		}
		if (twitterdown) {
			animateHideTwitter();
			twitterdown = false;
		}
		if (ratingdown) {
			animateHideRating();
			ratingdown = false;
		}
		if (favdown) {
			animateHideFavs();
			favdown = false;
		}
		if (bestellen2down) {
			animateHideBestellen2();
			bestellen2down = false;
			// Closing the second order step also disables its time, person and wish inputs.
			sperreInputFuerBestellen2();
		}
		if (bestellen3down) {
			animateHideBestellen3();
			bestellen3down = false;
		}
	}
	
	/**
	 * Raises the menu until it stops addressfooterheight short of the screen height, so the
	 * address footer stays visible. For example, 800 - 120 gives a final margin of 680.
	 */
	public void animateUp(final boolean hideTitleBarAfterAnimation) {
		final RelativeLayout relMenu = (RelativeLayout)findViewById(R.id.relMenu);
		RelativeLayout screenMenu = (RelativeLayout) findViewById(R.id.relScreen);
		
		screenheight=screenMenu.getHeight();
		
		final int startvalue=0;
		// addressfooterheight must already hold the footer height. At 0 the menu rises by the full
		// screen height.
		final int targetvalue=screenheight-addressfooterheight;
		
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relMenu.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            relMenu.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		if (hideTitleBarAfterAnimation) {
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					hideTitleBar();
					
				}
			});
		}
		relMenu.startAnimation(a);
	}
	
	/**
	 * Lowers the menu from the raised margin back to 0 and shows the title bar afterwards. It does
	 * not re-read relScreen. It uses the screenheight stored by the last animateUp or hide, so
	 * until one of those has run the start value is -addressfooterheight.
	 */
	public void animateDown() {
		final RelativeLayout relMenu = (RelativeLayout)findViewById(R.id.relMenu);
		
		
		final int startvalue=screenheight-addressfooterheight;
		final int targetvalue=0;
		
		
		Animation a = new Animation()
		{
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relMenu.getLayoutParams();
	            int diff=targetvalue-startvalue;
	            int newvalue=startvalue+(int)(diff*interpolatedTime);
	            params.bottomMargin = newvalue;
	            relMenu.setLayoutParams(params);
		    }
		};
		a.setDuration(time);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showTitleBar();
				
			}
		});
		relMenu.startAnimation(a);
			
	}
	/**
	 * Both branches wire the same eight rows. Only the text of row 1 differs, new user versus
	 * profile. Each tag is the row index 0 to 7. Rows 6 and 7 are hidden and get no listener.
	 */
	public void prepareMenu() {
		if (istNutzerAngemeldet() == false) {
			RelativeLayout relZeile1 = (RelativeLayout)findViewById(R.id.relMenuZeile1);
			Button btt1 = (Button)relZeile1.findViewById(R.id.menubutton1);
			TextView line1 = (TextView)relZeile1.findViewById(R.id.tvMenuZeile1);
			btt1.setTag(new Integer(0));
			btt1.setOnClickListener(new MenuButtonListener());
			line1.setText(getResources().getString(R.string.MENU_NEW));

			RelativeLayout relZeile2 = (RelativeLayout)findViewById(R.id.relMenuZeile2);
			Button btt2 = (Button)relZeile2.findViewById(R.id.menubutton2);
			btt2.setTag(new Integer(1));
			btt2.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile3 = (RelativeLayout)findViewById(R.id.relMenuZeile3);
			Button btt3 = (Button)relZeile3.findViewById(R.id.menubutton3);
			btt3.setTag(new Integer(2));
			btt3.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile4 = (RelativeLayout)findViewById(R.id.relMenuZeile4);
			Button btt4 = (Button)relZeile4.findViewById(R.id.menubutton4);
			btt4.setTag(new Integer(3));
			btt4.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile5 = (RelativeLayout)findViewById(R.id.relMenuZeile5);
			Button btt5 = (Button)relZeile5.findViewById(R.id.menubutton5);
			btt5.setTag(new Integer(4));
			btt5.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile6 = (RelativeLayout)findViewById(R.id.relMenuZeile6);
			Button btt6 = (Button)relZeile6.findViewById(R.id.menubutton6);
			btt6.setTag(new Integer(5));
			btt6.setVisibility(View.GONE);
			
			RelativeLayout relZeile7 = (RelativeLayout)findViewById(R.id.relMenuZeile7);
			Button btt7 = (Button)relZeile7.findViewById(R.id.menubutton7);
			btt7.setTag(new Integer(6));
			btt7.setVisibility(View.GONE);
			
			RelativeLayout relZeile8 = (RelativeLayout)findViewById(R.id.relMenuZeile8);
			Button btt8 = (Button)relZeile8.findViewById(R.id.menubutton8);
			btt8.setTag(new Integer(7));
			btt8.setOnClickListener(new MenuButtonListener());
			
		} else {
			RelativeLayout relZeile1 = (RelativeLayout)findViewById(R.id.relMenuZeile1);
			Button btt1 = (Button)relZeile1.findViewById(R.id.menubutton1);
			TextView line1 = (TextView)relZeile1.findViewById(R.id.tvMenuZeile1);
			btt1.setTag(new Integer(0));
			btt1.setOnClickListener(new MenuButtonListener());
			line1.setText(getResources().getString(R.string.MENU_PROFILE));

			RelativeLayout relZeile2 = (RelativeLayout)findViewById(R.id.relMenuZeile2);
			Button btt2 = (Button)relZeile2.findViewById(R.id.menubutton2);
			btt2.setTag(new Integer(1));
			btt2.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile3 = (RelativeLayout)findViewById(R.id.relMenuZeile3);
			Button btt3 = (Button)relZeile3.findViewById(R.id.menubutton3);
			btt3.setTag(new Integer(2));
			btt3.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile4 = (RelativeLayout)findViewById(R.id.relMenuZeile4);
			Button btt4 = (Button)relZeile4.findViewById(R.id.menubutton4);
			btt4.setTag(new Integer(3));
			btt4.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile5 = (RelativeLayout)findViewById(R.id.relMenuZeile5);
			Button btt5 = (Button)relZeile5.findViewById(R.id.menubutton5);
			btt5.setTag(new Integer(4));
			btt5.setOnClickListener(new MenuButtonListener());
			
			RelativeLayout relZeile6 = (RelativeLayout)findViewById(R.id.relMenuZeile6);
			Button btt6 = (Button)relZeile6.findViewById(R.id.menubutton6);
			btt6.setTag(new Integer(5));
			btt6.setVisibility(View.GONE);
			
			RelativeLayout relZeile7 = (RelativeLayout)findViewById(R.id.relMenuZeile7);
			Button btt7 = (Button)relZeile7.findViewById(R.id.menubutton7);
			btt7.setTag(new Integer(6));
			btt7.setVisibility(View.GONE);
			
			RelativeLayout relZeile8 = (RelativeLayout)findViewById(R.id.relMenuZeile8);
			Button btt8 = (Button)relZeile8.findViewById(R.id.menubutton8);
			btt8.setTag(new Integer(7));
			btt8.setOnClickListener(new MenuButtonListener());

			
		}
	}
	
	public boolean istNutzerAngemeldet() {
        TaxiApplication myapplication = TaxiApplication.getInstance(this);
        return myapplication.doCheckIsRegistered();
	}
	
	public void actionChangeMenu() {
		playInfoSound();
		// The down flag selects between opening and closing the menu, so it must be flipped
		// together with each animation.
		if (!down) {
			animateDown();
			down=true;
			// Zurueck schliesst jetzt das Menue:
			backButtonSchliesstMenu();
			hideClock();
			zeigeStatusButtonWennLaufenderVorgang();
		} else {
			animateUp(true);
			down=false;
			// closeCompleteMenu also raises the menu and hides every sub-panel that is still down.
			closeCompleteMenu(true);
			showClock();
		}
	}
		
	public void actionOpenProfile() {
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "Profile pressed");
		startActivity(new Intent(this, ProfileActivity.class));
	}
	
	public void actionOpenWelcome() {
		animateShowWelcome();
		welcdown=true;
		backButtonSchliesstWelcome();	
	}
	
	public void actionCloseWelcome() {
		animateHideWelcome();
		welcdown=false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenRating() {
		reloadFahrtenList();
		animateShowRating();
		ratingdown=true;
		backButtonSchliesstRating();
	}
	
	public void actionCloseRating() {
		animateHideRating();
		ratingdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenFavs() {
		prepareFavoriteView();
		animateShowFavs();
		favdown = true;
		backButtonSchliesstFavorites();
		rightButtonErschafftFavoriten();
		// The current location is captured when the favourites panel opens, not when a favourite
		// is saved.
		favlocation = TaxiApplication.currentLocation;
	}
	
	public void actionCloseFavs() {
		animateHideFavs();
		favdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionCloseLike() {
		animateHideLike();
		likedown=false;
		killBubbles();
	}
	
	public void actionOpenAbout() {
		animateShowAbout();
		aboutdown=true;
		backButtonSchliesstAbout();
		enableAboutButtons();
	}
	
	public void actionCloseAbout() {
		animateHideAbout();
		aboutdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenTwitter() {
		animateShowTwitter();
		twitterdown = true;
		backButtonSchliesstTwitter();
	}
	
	public void actionCloseTwitter() {
		animateHideTwitter();
		twitterdown = false;
		backButtonSchliesstMenu();
	}
	
	public void actionOpenFacebook() {
		animateShowFacebook();
		facebookdown = true;
	}
	
	public void actionCloseFacebookFromLike() {
		animateHideFacebook();
		facebookdown = false;
		backButtonSchliesstLike();
	}
	
	public void actionCloseFacebookFromLikeFromAbout() {
		animateHideFacebook();
		facebookdown = false;
		backButtonSchliesstLikeFromAbout();
	}
	
	public void actionOpenFacebookFromLike() {
		actionOpenFacebook();
		backButtonSchliesstFacebookFromLike();
	}
	
	public void actionOpenFacebookFromLikeFromAbout() {
		actionOpenFacebook();
		backButtonSchliesstFacebookFromLikeFromAbout();
	}
	
	public void actionOpenLike() {
		animateShowLike();
		likedown = true;
		backButtonSchliesstLike();
		prepareLikeView();
		// The 500 ms delay equals the default value of time, so the bubbles start once the like
		// panel has finished sliding in.
		handler.postDelayed(new Runnable() {
		    public void run() {
		        prestartcontBubbles();
		    }
		}, 500);
	}
		
	public void actionStartRegistrationActivity() {
		startRegistrationActivity();
	}
	
	public void actionStartRegistrationActivityAndActivateFacebook() {
		setFacebookAllowFlag(true);
		if (!isFacebookInstalled()) {
			showNoFacebookDialog();
		} else {
			// Facebook is set up one second after the allow flag is set. Without an installed
			// Facebook app, only a dialog is shown.
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	prepareFacebookForRegistrationActivity();
			    }
			}, 1000);
		}
	}
	
	public void prepareFacebookForRegistrationActivity() {
		runOnUiThread(new Runnable() {
            public void run() {
        		openFacebookSessionForRegistration();
            }
		});
	}
	
	public void openFacebookSessionForRegistration() {
		
	}
	
	public void startRegistrationActivityWithFacebook(String firstname, String lastname) {
		Intent regintent = new Intent(this, RegistrationActivity.class);
		regintent.putExtra("firstname", firstname);
		regintent.putExtra("lastname", lastname);
		// Request code 104 marks registration started from the menu. The result handler must use
		// the same code.
		startActivityForResult(regintent, 104);
	}
	
	public void startRegistrationActivity() {
		startActivityForResult(new Intent(this, RegistrationActivity.class), 104);
	}
	
	
	public void prestartcontBubbles() {
		runOnUiThread(new Runnable() {
            public void run() {
                initializeBubbles();
            }
		});
	}
	
	/**
	 * The menu is raised without hiding the title bar, because the order panel replaces the menu
	 * while the title bar stays visible.
	 */
	public void actionBestellenAusMenu() {
		animateUp(false);
		backButtonSchliesstBestellen();
		hideLocButton();
		hideInfoButton();
		down= false;
		bestellendown=true;
		animateShowBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
		showClock();
	}
	
	/**
	 * Same as actionBestellenAusMenu, but the favourites panel is slid away first and the right
	 * button loses its favourite function.
	 */
	public void actionBestellenAusFavoriten() {
		animateUp(false);
		animateHideFavs();
		backButtonSchliesstBestellen();
		rightButtonOhneFunktion();
		hideLocButton();
		hideInfoButton();
		down = false;
		bestellendown = true;
		animateShowBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
		showClock();
	}
	
	public void actionOpenBestellen() {
		playButtonSound();
		hideLocButton();
		hideInfoButton();
		bestellendown = true;
		animateShowBestellen();
		backButtonSchliesstBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(false);
	}
	
	/**
	 * Differs from actionOpenBestellen only in passing true, so the address window is opened with
	 * the house number field in focus.
	 */
	public void actionOpenBestellenAndFocusHousenumber() {
		playButtonSound();
		hideLocButton();
		hideInfoButton();
		bestellendown = true;
		animateShowBestellen();
		backButtonSchliesstBestellen();
		gelberButtonZeigtBestellen2();
		setBestellFensterAktiv(true);
		addressFensterWurdeGeoeffnet(true);
	}
	
	/**
	 * The null checks allow these views to be absent from the current layout.
	 */
	public void sperreInputFuerBestellen2() {
		Button btnAddTime = (Button)findViewById(R.id.btnAddTime);
		Spinner taxi_rufen_personen_spinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		Button btnAddWish = (Button)findViewById(R.id.btnAddWish);
		if (btnAddTime != null) btnAddTime.setEnabled(false);
		if (taxi_rufen_personen_spinner != null) taxi_rufen_personen_spinner.setEnabled(false);
		if (btnAddWish != null) btnAddWish.setEnabled(false);
	}
	
	public void erlaubeInputFuerBestellen2() {
		Button btnAddTime = (Button)findViewById(R.id.btnAddTime);
		Spinner taxi_rufen_personen_spinner = (Spinner) findViewById(R.id.taxi_rufen_personen_spinner);
		Button btnAddWish = (Button)findViewById(R.id.btnAddWish);
		if (btnAddTime != null) btnAddTime.setEnabled(true);
		if (taxi_rufen_personen_spinner != null) taxi_rufen_personen_spinner.setEnabled(true);
		if (btnAddWish != null) btnAddWish.setEnabled(true);
	}
	
	public void actionOpenBestellen2() {
		playButtonSound();
		// bestellendown stays set so that closeCompleteMenu also hides the first order step
		// beneath this one.
		bestellendown = true;
		bestellen2down = true;
		animateShowBestellen2();
		backButtonSchliesstBestellen2();
		gelberButtonBestelltTaxi();
		erlaubeInputFuerBestellen2();
	}
	
	public void actionOpenBestellen3() {
			// All three order flags are set so that closing the menu hides all three stacked order
			// layers.
			bestellendown = true;
			bestellen2down = true;
			bestellen3down = true;
			animateShowBestellen3();
			backButtonIstAus();
			gelberButtonIstAus();
			hideClock();
			preparePendingPhase();
			// Inputs of step 2 stay locked while the order is pending.
			sperreInputFuerBestellen2();
	}
	
	public void actionTaxiBestellen() {
		playButtonSound();
		TaxiApplication myapp = TaxiApplication.getInstance(this);		
		// Three outcomes. Incomplete fields send the user back to step 1. An unregistered user is
		// sent to registration with request code 333. A registered user sees the warning.
		if (userFilledAllTextFields() ==true) {
			if (myapp.doCheckIsRegistered() == false) {		
				final Intent registrationintent = new Intent(this, RegistrationActivity.class);
				startActivityForResult(registrationintent, 333);
			} else {				
				showWarning();
			}
		}
		else {
			vonBestell2ZuBestell1();
		}
		
	}
	
}
