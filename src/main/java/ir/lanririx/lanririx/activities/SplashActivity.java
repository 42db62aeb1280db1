/*
 * Runs the app's startup screen. It first loads remote endpoint settings into AppConfig. It then
 * refreshes the city list when the saved copy is missing or more than a week old, and asks the
 * server for update information. The city and update requests run side by side, and the flags
 * citiesCached and updateChecked let whichever callback finishes last choose the next step: open
 * TabActivity, show an update dialog, or first show a storage-permission panel. Dialogs that come
 * up while the activity is paused are stored in pending fields and shown from onResumeFragments.
 */
package ir.lanririx.lanririx.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.dialogs.BasketDialog;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.AppController;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.AppConfig;
import ir.lanririx.lanririx.model.status.MessageType;
import ir.lanririx.lanririx.session.TokenManager;
import ir.lanririx.lanririx.session.TokenRefresher;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishing this activity without starting another ends the startup flow, and that is how a
 * required update is enforced when the user declines.
 */
public class SplashActivity extends AppCompatActivity
{
	private ImageView logoImage;
	
	/**
	 * Created in continueStartup and used there only to test whether a token is stored.
	 */
	TokenManager database;
	
	/**
	 * Editor for the key_cities_full file; it is reassigned on each keyCities response and applied
	 * there.
	 */
	android.content.SharedPreferences.Editor citiesEditor;
	
	/**
	 * Kept when the update response fails before new_ver is read; with a current version such as
	 * 1.0 the comparison then returns -1 and the main screen opens.
	 */
	String newVersion = "0.0.0";
	
	/**
	 * Read from update_Required; decides whether declining or a later failure closes the app
	 * instead of continuing.
	 */
	boolean updateRequired = false;
	
	BroadcastReceiver messageReceiver;
	
	String updateUrl = "";
	
	private TextView siteUrlText;
	
	private TextView currentVersionText;
	
	private TextView newVersionText;
	
	/**
	 * Filled in onCreate by API level; every one must be held before the update dialog is shown,
	 * otherwise the grant panel appears.
	 */
	String[] permissions;
	
	private Button grantButton;
	
	private Button denyButton;
	
	private ImageView borderImage;
	
	private TextView titleText;
	
	private TextView descriptionText;
	
	/**
	 * Filled from the android object of the update response; its changelog lines are joined by
	 * buildChangelog.
	 */
	JSONObject updateJson = null;
	
	JSONArray changelog = null;
	
	/**
	 * True between onPause and onResumeFragments; while set, dialogs are deferred into the pending
	 * fields below.
	 */
	boolean isPaused = false;

	/**
	 * Records a key-city error that arrived while paused.
	 */
	boolean pendingError = false;

	/**
	 * A non-null value marks an update dialog as waiting; a newer call overwrites the stored
	 * arguments.
	 */
	String pendingUpdateInfo = null;

	boolean pendingUpdateRequire = false;

	String pendingUpdateUrl = null;
	
	private BroadcastReceiver registrationReceiver;
	
    /**
     * Set once the city list in prefs is current, either from a recent save or from a finished
     * keyCities response.
     */
    private boolean citiesCached = false;
    
    /**
     * Set after the update response is handled; tells the keyCities callback that it must make the
     * next-step decision itself.
     */
    private boolean updateChecked = false;
	
	/**
	 * Compares dotted versions and returns -1, 0 or 1; callers treat only 1 as "server version is
	 * newer".
	 */
	public static int compareVersions(String version1, String version2)
	{
		String[] levels1 = version1.split("\\.");
		String[] levels2 = version2.split("\\.");
		
		int i;
		// Stops at the first segment whose text differs.
		for (i = 0; i < levels1.length && i < levels2.length; i++)
			if (!levels1[i].equals(levels2[i])) break;
		// A differing segment is compared as an integer, so 10 beats 9: "1.2.10" vs "1.2.9" gives
		// 1, and "01" vs "1" counts as equal; a non-numeric segment throws NumberFormatException.
		if (i < levels1.length && i < levels2.length)
			return Integer.signum(Integer.valueOf(levels1[i]).compareTo(Integer.valueOf(levels2[i])));
		else
			return Integer.signum(levels1.length - levels2.length);
	}
	
	/**
	 * Called from every onResume, so each resume builds fresh receivers and asks Firebase for the
	 * instance ID again; onPause unregisters the receivers held in the fields, which keeps
	 * registrations paired.
	 */
	private void registerReceivers()
	{
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.firebase.MESSAGING_EVENT");
        this.messageReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            }
        };

        // Must stay paired with unregisterReceiver in onPause: unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        this.registerReceiver(messageReceiver, intentFilter);
		
		registrationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// checking for type intent filter
				String action = intent.getAction();
				// Intents without an action are ignored.
				if (action != null)
				{
					if (action.equals("registrationComplete"))
					{
						// Subscribes to the global topic once registration completes.
						FirebaseMessaging.getInstance().subscribeToTopic("global");
					}
					else if (action.equals("pushNotification"))
					{
						// new push notification is received
						String message = intent.getStringExtra("message");
						Log.i("SplashActivity","onReceive -----> " + message);
					}
				}
			}
		};
		
		// Activity-scoped listener: the Tasks API drops it when the activity stops, so a result
		// arriving after that is not handled here.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashActivity.this, createFirebaseTokenListener());

	}

	/**
	 * Both outcomes of the config request end in continueStartup, so startup goes on with the
	 * built-in AppConfig values when the request fails.
	 */
	private ApiRequests.ObjectCallback createConfigCallback()
	{
		return new ApiRequests.ObjectCallback()
		{
			private void continueStartup()
			{
				database = new TokenManager(getApplicationContext());
				try {
					// A missing token starts TokenRefresher, and the requests below are sent
					// without waiting for it.
					if (!database.hasToken())
					{
						new TokenRefresher(SplashActivity.this).execute();
					}
				} catch (Exception e) {
					Log.i("SplashActivity","Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
					e.printStackTrace();
				}

				long now = System.currentTimeMillis();
				SharedPreferences prefs = getSharedPreferences("key_cities_full", Context.MODE_PRIVATE);
				long lastSave = prefs.getLong("lastSaveTime", 0L);
				// The cities are refetched when never saved (0) or saved more than 7 days ago
				// (604,800,000 ms): a save 8 days old triggers fetchKeyCities, one 2 days old just
				// marks the cache current.
				if (lastSave == 0L || now - lastSave > 7L*24*60*60*1000)
				{
					fetchKeyCities();
				}
				else
				{
					// Setting this before fetchUpdateInfo lets the update response move on instead
					// of waiting for a city request that is never sent.
					citiesCached = true;
				}
				// Sent in both branches, so it can run alongside fetchKeyCities.
				fetchUpdateInfo();
			}

			@Override
			public void onError(VolleyError error)
			{
				// A timeout with no network response gets an extra log line before startup
				// continues.
				if (error.networkResponse == null && error.getClass().equals(TimeoutError.class))
				{
					Log.i("SplashActivity", "getApiUrl onError -----> Timeout Error");
				}
				Log.i("SplashActivity", "getApiUrl onError -----> " + error);
				continueStartup();
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				Log.i("SplashActivity", "getApiUrl response -----> " + response);

                String publicScheme = null;
                String publicBaseUrl = null;
                String publicDirectory = null;
                String publicBaseImageUrl = null;

				// Each key is read on its own, so one missing field does not drop the others.
				try
				{
					publicScheme = response.getString("scheme");
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}

				try
				{
					publicBaseUrl = response.getString("base_url");
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}

				try
				{
					publicDirectory = response.getString("directory");
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}

				try
				{
					publicBaseImageUrl = response.getString("base_image_url");
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}

                // Only non-empty values override AppConfig; the city and update URLs built later
                // use whatever is stored here.
                if (publicScheme != null && !publicScheme.isEmpty())
                {
                    AppConfig.websiteScheme = publicScheme;
                }

                if (publicBaseUrl != null && !publicBaseUrl.isEmpty())
                {
                    AppConfig.websiteHost = publicBaseUrl;
                }

                if (publicDirectory != null && !publicDirectory.isEmpty())
                {
                    AppConfig.servicesPath = publicDirectory;
                }

				if (publicBaseImageUrl != null && !publicBaseImageUrl.isEmpty())
				{
					AppConfig.staticHost = publicBaseImageUrl;
				}

                JSONObject apiData = null;
                try
                {
                    apiData = response.getJSONObject("api");
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }

                // Without an api object the API settings stay as they were.
                if (apiData != null)
                {
                    String apiScheme = null;
                    String apiBaseUrl = null;
					String apiHotelDirectory = null;
					String apiPaymentDirectory = null;

                    try
                    {
                        apiScheme = apiData.getString("scheme");
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }

                    try
                    {
                        apiBaseUrl = apiData.getString("base_url");
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }

					try
					{
						apiHotelDirectory = apiData.getString("hotel_directory");
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}

					try
					{
						apiPaymentDirectory = apiData.getString("payment_directory");
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}

                    // Like the public fields, a missing key leaves the previous value.
                    if (apiScheme != null) AppConfig.apiScheme = apiScheme;
                    if (apiBaseUrl != null) AppConfig.apiHost = apiBaseUrl;
					if (apiHotelDirectory != null) AppConfig.hotelPath = apiHotelDirectory;
					if (apiPaymentDirectory != null) AppConfig.paymentsPath = apiPaymentDirectory;
                }

				// Runs after AppConfig is updated, because fetchKeyCities and fetchUpdateInfo
				// build their URLs from it.
				continueStartup();
			}
		};
	}

	/**
	 * Each entry is preceded by a newline, so ["a","b"] becomes "\na\nb" and the list starts on a
	 * new line after the version heading; an empty array gives "", and an entry that fails to read
	 * still leaves its newline.
	 */
	private String buildChangelog(JSONArray log)
	{
		StringBuilder changelogBuilder = new StringBuilder();
		for (int i = 0; i < log.length(); i++)
		{
			try
			{
				changelogBuilder.append("\n");
				changelogBuilder.append(log.getString(i));
			}
			catch (JSONException e)
			{
				Log.i("SplashActivity","Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
				e.printStackTrace();
			}
		}
		return changelogBuilder.toString();
	}

	/**
	 * Uses the installed package's versionName, falling back to the version_name resource when the
	 * package lookup fails.
	 */
	private String getCurrentVersionName()
	{
		String currentVersion;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.i("SplashActivity", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
			e.printStackTrace();
			currentVersion = getResources().getString(R.string.version_name);
		}
		return currentVersion;
	}

	/**
	 * If the permissions are already held, the update dialog opens at once; otherwise the system
	 * prompt is shown with request code 1, which onRequestPermissionsResult handles.
	 */
	private View.OnClickListener createGrantListener()
	{
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (AppUtils.hasPermissions(SplashActivity.this, permissions)) {
					showUpdateDialog(getResources().getString(R.string.version) + newVersion +getResources().getString(R.string.is_published) + buildChangelog(changelog), updateRequired, updateUrl);
				}
				else {
					ActivityCompat.requestPermissions(SplashActivity.this, permissions, 1);
				}
			}
		};
	}

	private void fetchKeyCities()
	{
		String url;

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(AppConfig.websiteScheme)
			   .authority(AppConfig.websiteHost)
			   .appendPath(getString(R.string.api_language))
			   .appendPath(AppConfig.servicesPath)
			   .appendPath("keyCities")
			   .appendQueryParameter("reseller_id", getString(R.string.reseller_id));
		Uri uri = builder.build();

		url = uri.toString();

		Log.i("SplashActivity","keyCities URL -----> " + url);

		// Create a new Request with the string's URL and the listeners
		final Request<JSONObject> citiesRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response)
			{
				Log.i("SplashActivity","keyCities Response -----> " + response.toString());
				// The raw response text is checked for an expired session before parsing.
				AppUtils.handleSessionExpired(SplashActivity.this, response.toString());
				
				// Parse the JSON response and store the data
				Iterator<String> cityKeys = response.keys();

				// Both files get the same keys: key_cities_full keeps each value as sent, while
				// key_cities_abbreviation gets the same values except that a fixed phrase is
				// removed from the IKA entry.
				android.content.SharedPreferences.Editor fullEditor = getSharedPreferences("key_cities_abbreviation", Context.MODE_PRIVATE).edit();
				citiesEditor = getSharedPreferences("key_cities_full", Context.MODE_PRIVATE).edit();
				while (cityKeys.hasNext())
				{
					String key = cityKeys.next();
					try
					{
						citiesEditor.putString(key, response.getString(key));
						// Exact match on the key IKA only.
						if (!key.contentEquals("IKA"))
						{
							fullEditor.putString(key, response.getString(key));
						}
						else
						{
							fullEditor.putString(key, response.getString(key).replace(" امام خمینی", ""));
						}
					}
					catch (JSONException e)
					{
						// A key that cannot be read is skipped; the rest are still saved.
						e.printStackTrace();
					}
				}
				// The timestamp goes in key_cities_full, the file continueStartup reads for the
				// 7-day check.
				citiesEditor.putLong("lastSaveTime", System.currentTimeMillis());
				// apply writes in the background, so the timestamp and cities are not on disk when
				// this returns.
				citiesEditor.apply();
				fullEditor.apply();

				citiesCached = true;

				// If the update response already arrived it left the decision to this callback, so
				// the same branch as in fetchUpdateInfo runs here.
				if (updateChecked)
				{
					// Only a strictly newer server version leads to the update path; an equal or
					// older one opens the main screen.
					if (compareVersions(newVersion, getCurrentVersionName()) == 1)
					{
						if(!AppUtils.hasPermissions(SplashActivity.this, permissions))
						{
							// Reveals the permission panel whose buttons use createGrantListener
							// and createDenyListener.
							borderImage.setVisibility(View.VISIBLE);
							titleText.setVisibility(View.VISIBLE);
							descriptionText.setVisibility(View.VISIBLE);
							grantButton.setVisibility(View.VISIBLE);
							denyButton.setVisibility(View.VISIBLE);
							showVersionInfo();
							if (updateRequired) {
								denyButton.setText(R.string.splash_btn_not_grant_update_required);
							} else {
								denyButton.setText(R.string.splash_btn_not_grant_update_not_required);
							}
						}
						else
						{
							showUpdateDialog(getResources().getString(R.string.version) + newVersion + getResources().getString(R.string.is_published) + buildChangelog(changelog), updateRequired, updateUrl);
						}
					}
					else
					{
						openMainScreen();
					}
				}
			}
		},  new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.i("SplashActivity","keyCities onErrorResponse -----> " + error);
				// The error dialog is shown unless an update response has already marked the
				// update as required, in which case the activity just closes.
				if (!updateChecked || !updateRequired)
				{
					showKeyCitiesError();
				}
				else
				{
					finish();
				}
			}
		});
		// 15 s timeout with one retry; a backoff multiplier of 0 keeps the retry at 15 s, so the
		// error listener runs after about 30 s of timeouts at most.
		citiesRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));
		AppController.getInstance().addRequest(citiesRequest);
	}

	/**
	 * Declining a required update closes the activity; declining an optional one continues to the
	 * main screen.
	 */
	private View.OnClickListener createDenyListener()
	{
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (updateRequired)
				{
					finish();
				}
				else
				{
					openMainScreen();
				}
			}
		};
	}

	/**
	 * Restores hotel search defaults before the main screen opens: 1 night, 2 adults, no children,
	 * and a placeholder check-in with zeroed date fields.
	 */
	private void resetHotelSearchPrefs()
	{
		AppUtils.saveIntPref(getApplicationContext(), "hotel_night", 1);
		AppUtils.saveIntPref(getApplicationContext(), "hotel_adult", 2);
		AppUtils.saveIntPref(getApplicationContext(), "hotel_child", 0);

		AppUtils.saveStringPreference(getApplicationContext(), "hotel_checkin_string", getString(R.string.check_in_date));
		AppUtils.saveLongPreference(getApplicationContext(), "hotel_checkin_calendar", 0L);
		AppUtils.saveIntPref(getApplicationContext(), "hotel_checkin_year", 0);
		AppUtils.saveIntPref(getApplicationContext(), "hotel_checkin_month", 0);
		AppUtils.saveIntPref(getApplicationContext(), "hotel_checkin_day", 0);
	}

	private void showKeyCitiesError()
	{
		// A dialog cannot be committed after the state is saved, so the error is kept for
		// onResumeFragments to replay.
		if (isPaused)
		{
			pendingError = true;
		}
		else
		{
			FragmentManager manager = getSupportFragmentManager();
			// The message depends on connectivity; both dialogs use the tag keycities.
			if (NetworkUtils.isConnected(getApplicationContext()))
			{
				BasketDialog.newInstance("keycities_has_internet", getString(R.string.keycities_error)).show(manager, "keycities");
			}
			else
			{
				BasketDialog.newInstance("keycities_no_internet", getString(R.string.internet_connectivity)).show(manager, "keycities");
			}
		}
	}

	/**
	 * One AnimationSet combining the alpha and translate resources is shared by every view passed
	 * in, so they all animate in step.
	 */
	private void animateViews(View... views)
	{
		AnimationSet s = new AnimationSet(true);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.translate);

		s.reset();
		s.addAnimation(anim);
		s.addAnimation(anim2);

		for (View aView : views)
		{
			// Clearing first restarts the animation on a view that is still running one.
			aView.clearAnimation();
			aView.startAnimation(s);
		}
	}

	/**
	 * Waits 750 ms on a Handler bound to the calling thread's looper, then resets the hotel prefs
	 * and starts TabActivity; the splash finishes even when startActivity throws, after showing a
	 * toast.
	 */
	private void openMainScreen()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				resetHotelSearchPrefs();				
				Intent i = new Intent(getApplicationContext(), TabActivity.class);
				try
				{
					startActivity(i);
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), R.string.run_failed, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				finish();
			}
		}, 750);
	}

	private OnSuccessListener<? super InstanceIdResult> createFirebaseTokenListener()
	{
		return new OnSuccessListener<InstanceIdResult>()
		{
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult)
			{
				String refreshedToken;
				// The token is stored in AppUtils.pendingText before TokenRefresher starts in its
				// flagged mode.
				AppUtils.pendingText = refreshedToken = instanceIdResult.getToken();

				new TokenRefresher(SplashActivity.this, true).execute();

				Log.i("SplashActivity","Firebase reg id -----> " + refreshedToken);
			}
		};
	}

	private void fetchUpdateInfo()
	{
		String url;

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(AppConfig.websiteScheme)
		       .authority(AppConfig.websiteHost)
		       .appendPath(getString(R.string.api_language))
		       .appendPath(AppConfig.servicesPath)
		       .appendPath("updateapp")
		       .appendQueryParameter("reseller_id", getString(R.string.reseller_id));
		Uri uri = builder.build();

		url = uri.toString();

		Log.i("SplashActivity", "updateApp -----> " + url);

		final Request<JSONObject> updateApp = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response)
			{
				Log.i("SplashActivity", "Update response -----> " + response.toString());
				AppUtils.handleSessionExpired(SplashActivity.this,response.toString());

				// Fields are assigned in order, so a missing key stops the rest: without url,
				// newVersion and updateRequired are already set but updateUrl stays empty.
				try
				{
					updateJson	=	response.getJSONObject("android");
					changelog	=	updateJson.getJSONArray("changelog");
					newVersion = updateJson.getString("new_ver");
					updateRequired = updateJson.getBoolean("update_Required");
					updateUrl = updateJson.getString("url");
				}
				catch (JSONException e)
				{
					Log.i("SplashActivity","Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
					e.printStackTrace();
				}

				// Decides only when the cities are already saved; otherwise updateChecked below
				// hands the decision to the pending keyCities callback.
				if (citiesCached)
				{
					if (compareVersions(newVersion, getCurrentVersionName()) == 1)
					{
						if(!AppUtils.hasPermissions(SplashActivity.this, permissions))
						{
							borderImage.setVisibility(View.VISIBLE);
							titleText.setVisibility(View.VISIBLE);
							descriptionText.setVisibility(View.VISIBLE);
							grantButton.setVisibility(View.VISIBLE);
							denyButton.setVisibility(View.VISIBLE);
							showVersionInfo();
							if (updateRequired) {
								denyButton.setText(R.string.splash_btn_not_grant_update_required);
							} else {
								denyButton.setText(R.string.splash_btn_not_grant_update_not_required);
							}
						}
						else
						{
							showUpdateDialog(getResources().getString(R.string.version) + newVersion + getResources().getString(R.string.is_published) + buildChangelog(changelog), updateRequired, updateUrl);
						}
					}
					else
					{
						openMainScreen();
					}
				}

				// Set even when parsing failed, in which case the keyCities callback decides with
				// the default values.
				updateChecked = true;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.i("SplashActivity", "updateapp onErrorResponse -----> " + error);
				// A failed update check blocks startup only when updateRequired is already true.
				if (updateRequired)
				{
					finish();
				}
				else
				{
					openMainScreen();
				}
			}
		});
		// Same timing as the city request: two 15 s attempts.
		updateApp.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 0f));
		AppController.getInstance().addRequest(updateApp);
	}
	
	/**
	 * Animations to transitions the views one by one
	 * */
	public void showVersionInfo() {
		// Eight views slide up 250 px over 250 ms, each starting 50 ms after the one before:
		// delays 50, 100, ... 400 ms.
		View[] views = {borderImage, logoImage, titleText, descriptionText, grantButton, denyButton, siteUrlText, currentVersionText};
		int delay = 50;
		for (View v : views) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, -250);
			animator.setDuration(250);
			animator.setStartDelay(delay);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
			delay += 50;
		}
			
		// The two footer texts get a second animation toward -75 px over 500 ms, starting at 250
		// and 500 ms.
		View[] views2 = {siteUrlText, currentVersionText};
		delay = 250;
		for (View v : views2) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, -75);
			animator.setDuration(500);
			animator.setStartDelay(delay);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
			delay += 250;
		}
		// The current version shown here comes from the version_name resource, not from
		// getCurrentVersionName.
		currentVersionText.setText(getString(R.string.current_version, getString(R.string.version_name)));
		newVersionText.setText(getString(R.string.new_version, newVersion));
		newVersionText.setVisibility(View.VISIBLE);
		// The new-version text is made visible but kept faint at 0.1 alpha.
		newVersionText.setAlpha(0.1f);
	}
	
	public void showUpdateDialog(String updateInfo, boolean isRequire, String url) {
		// While paused, only the newest dialog arguments are kept for onResumeFragments.
		if (isPaused)
		{
			pendingUpdateInfo = updateInfo;
			pendingUpdateRequire = isRequire;
			pendingUpdateUrl = url;
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		ReserveAirplaneDialog dialog = ReserveAirplaneDialog
				.newInstanceWithUrl(updateInfo, isRequire, url, MessageType.MESSAGE_UPDATE);
		// A dialog with tag Dialog1 carries the update text, the required flag and the download
		// URL.
		dialog.show(manager, "Dialog1");
	}
	
	/**
	 * Defers to the default; the back key itself is consumed in onKeyDown first.
	 */
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Firebase is set up here because onResume, which runs after onCreate, calls
		// FirebaseInstanceId in registerReceivers.
		FirebaseApp.initializeApp(this);

		// READ_EXTERNAL_STORAGE exists from API 16, so older releases ask only for write access.
		if(android.os.Build.VERSION.SDK_INT >= 16)
		{
			permissions = new String[2];
			permissions[0] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
			permissions[1] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}else
		{
			permissions = new String[1];
			permissions[0] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

		logoImage = findViewById(R.id.iv_white_logo);
		siteUrlText = findViewById(R.id.tv_site_url);
		currentVersionText = findViewById(R.id.tv_current_version);
		newVersionText = findViewById(R.id.tv_new_version);
		borderImage = findViewById(R.id.iv_border);
		titleText = findViewById(R.id.tv_title);
		descriptionText = findViewById(R.id.tv_description);
		grantButton = findViewById(R.id.btn_grant);
		denyButton = findViewById(R.id.btn_not_grant);
		denyButton.setOnClickListener(createDenyListener());

		grantButton.setOnClickListener(createGrantListener());
		
		try {
			// Falls back to the launcher icon if the logo drawable cannot be found.
			logoImage.setImageResource(R.drawable.lanririx_logo);
		}
		catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
			logoImage.setImageResource(R.mipmap.ic_launcher);
		}

		// Relaunching from the launcher while the app task already exists would stack a second
		// splash, so this instance closes. This happens before the config request is sent.
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
		
			finish();
			return;
		}
        // The config request starts the whole chain; the logo and site text animate in while it
        // runs.
        ApiRequests.getApiUrl(this, createConfigCallback());
		animateViews(logoImage, siteUrlText);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
 		// Returning true marks the back key as handled, so the splash cannot be dismissed with it.
 		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
		
		super.onPause();
		// Removes the receiver registered in registerReceivers; each resume registers a new one.
		unregisterReceiver(messageReceiver);
		// From here until onResumeFragments, dialogs are deferred.
		isPaused = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE on API 16 and later.
		if (requestCode == 1)
			if  (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				showUpdateDialog(getResources().getString(R.string.version) + newVersion +getResources().getString(R.string.is_published) + buildChangelog(changelog), updateRequired, updateUrl);
			else
			{
				// On denial a fresh splash is started and this one closes, so the whole startup
				// sequence runs again.
				startActivity(new Intent(this, SplashActivity.class));
				finish();
			}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Receivers are registered on every resume to pair with the removals in onPause.
		registerReceivers();
	}

	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		// Fragment transactions are allowed again at this point, so deferred dialogs are replayed
		// here rather than in onResume.
		isPaused = false;
		if (pendingError)
		{
			pendingError = false;
			showKeyCitiesError();
		}
		if (pendingUpdateInfo != null)
		{
			// The pending field is cleared before replaying, so a pause during the call can defer
			// the dialog again.
			String info = pendingUpdateInfo;
			pendingUpdateInfo = null;
			showUpdateDialog(info, pendingUpdateRequire, pendingUpdateUrl);
		}
	}
}
