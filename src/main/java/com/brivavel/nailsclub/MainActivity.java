/*
 * Shows a pull-to-refresh list of posts read from local storage through Post.getPosts, a banner
 * ad, and at start either a server-supplied promotional dialog or a delayed interstitial. Pulling
 * from the end loads the next local page into the same adapter. Pulling from the start syncs
 * categories and posts from the server through UserFunctions, saves them, records the sync time in
 * preferences and reloads page 0. The adapter, the page counter and the list of shown post ids are
 * shared by the first load and both refresh tasks, so each post id reaches the list once. The
 * promo task reads saved preferences to decide whether the dialog's code was already dismissed.
 */
package com.brivavel.nailsclub;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brivavel.nailsclub.adapters.PostAdapter;
import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.AppRater;
import com.brivavel.nailsclub.helpers.UserFunctions;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PostFragmentActivity {

	protected ListView mList;
	protected ScrollView mScrollView;
	protected PostAdapter adapter;
	protected PullToRefreshListView myList;
	protected PullToRefreshScrollView mPullRefreshScrollView;
	protected LinearLayout fragContainer;
	private InterstitialAd interstitial;
	/**
	 * Ad unit id handed to the interstitial in onCreate.
	 */
	protected String intersticialAd = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Starts true and becomes false once the promo dialog is shown or the preferences show its
	 * code was dismissed; a false value at the decision in hasPubli leads to the interstitial
	 * path.
	 */
	protected boolean showPubli = true;
	private static final String MY_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	protected static AdRequest adRequest;
	protected AdView adView;
	/**
	 * Index of the last local page loaded: onCreate loads 0, and each pull from the end increments
	 * it before loading. A server sync reloads page 0 without resetting it.
	 */
	protected int pagina = 0;
	/**
	 * Ids of posts already in the adapter, used to skip duplicates when a later page or a sync
	 * returns posts that are already listed; contains() is a linear scan over this list.
	 */
	protected ArrayList<Integer> numeros = new ArrayList<Integer>();

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Loads one page of stored posts. The first call builds the adapter straight from that page
	 * and records its ids. Later calls keep only posts whose ids are new, toast their count and
	 * append them. Example: if a page returns ids 7, 8 and 9 and 8 is already listed, temp gets 7
	 * and 9 and the toast reads "+ 2 Diseños". Always returns true.
	 */
	private boolean actualizaRecetas(int pag) {
		final List<Post> recetas = Post.getPosts(getApplicationContext(), pag);
		final List<Post> temp = new ArrayList<Post>();

		if (adapter == null) {
			adapter = new PostAdapter(getApplicationContext(), 0, recetas);

			for (Post receta : recetas) {
				if (!numeros.contains(receta.getId_post())) {
					numeros.add(receta.getId_post());
				}
			}
			myList.setAdapter(adapter);

		} else {

			// Appending runs on the UI thread because GetDataTask and GetDataServer call this
			// method from doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Post receta : recetas) {
						if (!numeros.contains(receta.getId_post())) {
							numeros.add(receta.getId_post());
							temp.add(receta);
						}
					}
					// The toast appears only when something new was found, but the adapter is
					// notified either way.
					if (temp.size() > 0) {
						Toast.makeText(getApplicationContext(),
								"+ " + temp.size() + " Diseños", Toast.LENGTH_SHORT).show();
					}
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();
				}
			});

		}
		return true;
	}

	@Override
	public void onLowMemory() {
		Log.v("TAG", "onTrimMemory()");
		// Frees the image loader's in-memory bitmap cache when the system reports low memory.
		ImageLoader.getInstance().clearMemoryCache();

		System.gc();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// One app-view hit is sent under this screen name each time the activity is created.
		Tracker tracker = ((myApplication) getApplication())
				.getTracker(myApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("com.google.android.gms.analytics.com.brivavel.nailsclub.MainActivity");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		AppRater.app_launched(this);

		myList = (PullToRefreshListView) findViewById(R.id.myList);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearAds);

		// The banner is built in code and added to the linearAds container before its request is
		// loaded.
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);

		// Banner ad size
		adView.setAdSize(AdSize.SMART_BANNER);

		// load the banner
		adRequest = new AdRequest.Builder().build();
		layout.addView(adView);
		adView.loadAd(adRequest);

		// Create and load the interstitial ad
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(intersticialAd);
		// A separate local request for the interstitial, shadowing the static field used by the
		// banner.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		fragContainer = (LinearLayout) findViewById(R.id.linlayMain);

		myList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull direction picks the source: from the end pages further through local
				// data, from the start fetches from the server.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					new GetDataTask().execute();
				} else {
					new GetDataServer().execute();
				}
				System.gc();
			}
		});

		// Loads the first page here so the adapter exists and later calls take the append branch.
		actualizaRecetas(pagina);

		ImageButton abrirMenu = (ImageButton) findViewById(R.id.imageBtnMenu);
		abrirMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(MainActivity.this,
						MenuActivity.class);

				// CLEAR_TOP brings an existing MenuActivity to the front instead of stacking a new
				// copy.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
			}
		});

		ImageButton buscaReceta = (ImageButton) findViewById(R.id.imageBtnBuscarRecetaMain);
		buscaReceta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(MainActivity.this,
						BuscaPostActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
			}
		});
		// Runs the promo check in the background; its result decides between the dialog and the
		// interstitial.
		new hasPubli().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Lets the Timer thread scheduled in hasPubli show the ad, by moving the call onto the UI
	 * thread.
	 */
	public void showInterstitial() {
		// Show the interstitial (if loaded) on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				displayInterstitial();
			}
		});

	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Server sync task: Error collects a failure message and contador counts saved posts, and
	 * onPostExecute reads both for the toast.
	 */
	private class GetDataServer extends AsyncTask<Void, Void, String[]> {

		String Error = "";
		int sizeData = 0;
		int contador = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... arg0) {

			UserFunctions userFunction = new UserFunctions();

			try {

				// OBTENEMOS LA FECHA DE ACTUALIZACIÓN DE LAS RECETAS
				SharedPreferences prefs2 = getSharedPreferences("Actualizacion",
						Context.MODE_PRIVATE);
				// The last successful sync time, or an empty string before the first one, is sent
				// to getPosts.
				String fecha = prefs2.getString("FechaActualizacion", "");

				// OBTENEMOS LAS CATEGORIAS.

				JSONObject json = userFunction.getCategorias();

				// success is parsed as an int, so a missing or non-numeric value throws and is
				// caught by the outer catch, which sets Error.
				if (json != null
						&& Integer.parseInt(json.optString("success")) == 1) {
					// Categorias
					JSONArray jArrayCategorias = json.getJSONArray("categorias");

					for (int i = 0; i < jArrayCategorias.length(); i++) {

						Categoria c = new Categoria();
						JSONObject json_data = jArrayCategorias
								.getJSONObject(i);

						c.setId_categoria(json_data.getInt("id_categoria"));
						c.setTitulo(json_data.getString("categoria"));

						// Each category is written to local storage as it is parsed.
						c.Save(getApplicationContext());

					}

				}

				System.out.println("FECHA: " + fecha);

				json = userFunction.getPosts(fecha);
				// The daily item is stored in its own preferences before the success check, so it
				// is written whatever success says.
				String recetaDia = json.optString("recetaDia");
				System.out.println(recetaDia);
				SharedPreferences prefs = getSharedPreferences("recetaDIA",
						Context.MODE_PRIVATE);

				// PASAMOS T0DOS LOS VALORES A UN COMPUESTO COMO SHARED
				// PREFERENCES
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("receta", recetaDia);

				editor.commit();

				if (((json != null) && (Integer.parseInt(json
						.optString("success")) == 1))) {

					// The sync time is stamped now but committed only after the posts are
					// parsed, so a parse error keeps the old sync window.
					Date d = Calendar.getInstance().getTime();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm:ss");
					String fecha2 = sdf.format(d);

					SharedPreferences prefs22 = getSharedPreferences(
							"Actualizacion", Context.MODE_PRIVATE);
					// PASAMOS T0DOS LOS VALORES A UN COMPUESTO COMO SHARED
					// PREFERENCES
					SharedPreferences.Editor editor2 = prefs22.edit();
					editor2.putString("FechaActualizacion", fecha2);

					try {

						JSONArray jArrayRecetas = json.getJSONArray("post");

						for (int i = 0; i < jArrayRecetas.length(); i++) {

							JSONObject json_data = jArrayRecetas
									.getJSONObject(i);

							Post post = new Post();

							post.setId_post(json_data.getInt("id_post"));
							post.setFecha(json_data.getString("fecha"));
							post.setNombre(json_data.getString("nombrePerfil"));
							post.setId_perfil(json_data.getInt("idPerfil"));
							post.setTitulo(json_data.getString("titulo"));
							post.setDificultad(json_data.getInt("dificultad"));
							post.setVotos(json_data.getInt("votos"));
							post.setFoto(json_data.getString("foto"));
							post.setComentario(json_data
									.getString("comentario"));
							post.setFoto2(json_data.getString("foto2"));
							post.setComentario2(json_data
									.getString("comentario2"));
							post.setFoto3(json_data.getString("foto3"));
							post.setComentario3(json_data
									.getString("comentario3"));
							post.setId_categoria(json_data
									.getInt("id_categoria"));

							JSONArray Jcomentarios = json_data
									.getJSONArray("comentarios");

							String comentarioFull = "";
							String comComen = "";
							String comNom = "";
							String comFech = "";
							int comencont = 0;

							// Each comment is put in front of the text so far, so the last one in
							// the array comes first. Example: [A, B] yields B's block, then A's,
							// each followed by a blank line. With no comments, neither the text
							// nor the count is set.
							if (Jcomentarios.length() != 0) {

								for (int j = 0; j < Jcomentarios.length(); j++) {
									JSONObject object1 = Jcomentarios
											.getJSONObject(j);
									comComen = object1.getString("comentario");
									comNom = object1.getString("nombre");
									comFech = object1.getString("fecha");

									comentarioFull = comComen + "\n" + "por "
											+ comNom + " Publicado el "
											+ comFech + "\n" + "\n"
											+ comentarioFull;
									comencont++;
								}

								post.setComentarios(comentarioFull);
								post.setNumComentarios(comencont);

							}

							// Each parsed post is saved locally, and contador counts it for the
							// final toast.
							post.Save(getApplicationContext());

							contador++;
						}

						editor2.commit();

						// Reloads page 0 through the append branch, so only posts with new ids are
						// added; pagina keeps its value.
						actualizaRecetas(0);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {

					// SI EXISTE UN PETARDAZO DE JSON DEVOLVERÁ ESTE MENSAJE

					System.out.println("PETARDAZO DE JSON");
					Error = "Se ha producido un error al obtener recetas";

				}

			} catch (Exception e) {
				e.printStackTrace();
				Error = "Se ha producido un error al obtener recetas";
			}
			// The result is unused; onPostExecute reads the task's fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			try {
				// Stops the refresh spinner, then toasts either the error or the count, e.g. "3
				// Nuevos Diseños" when three posts were saved; failures here are swallowed.
				myList.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						Error.length() > 0 ? Error : contador + " Nuevos Diseños", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// The counter advances even when the next page is empty, so each pull moves one
				// page further.
				pagina++;

				actualizaRecetas(pagina);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			myList.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Promo task: fetches the ad description and its banner bitmap in the background, then on the
	 * UI thread checks preferences to show either the dialog or, failing that, the interstitial.
	 */
	private class hasPubli extends AsyncTask<String, Void, Void> {

		private static final String KEY_ERROR = "error";
		private Bitmap imagen;
		private String Error = "0";
		private String url = "";
		private String codigo = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {

				UserFunctions user = new UserFunctions();
				JSONObject json = user.getPublicidad("1", 7);

				// Error "0" means the banner image was fetched; "1" means the server reported an
				// error or the request failed.
				if (json != null
						&& Integer.parseInt(json.optString(KEY_ERROR)) != 1) {
					Error = "0";
					// The banner image is downloaded and decoded to a bitmap; url and codigo are
					// kept for the dialog's buttons and the dismissal checks.
					URL urlConnection = new URL(json.optString("banner"));
					HttpURLConnection connection = (HttpURLConnection) urlConnection
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					imagen = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					url = json.optString("url");
					codigo = json.optString("codigo");
				} else {
					Error = "1";
				}
			} catch (Exception ex) {
				Error = "1";
				ex.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void unused) {
			Log.e("PUBLI", Error);

			final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

			final SharedPreferences sharedpreferences = getSharedPreferences(
					"com.brivavel.nailsclub", Context.MODE_PRIVATE);
			// "codigo" holds a code closed with exit or link, which hides it for good;
			// "codigoFecha" with "fecha" holds a code closed with exi and the day it happened.
			String valor = sharedpreferences.getString("codigo", null);
			String codigoFecha = sharedpreferences
					.getString("codigoFecha", null);
			String fecha = sharedpreferences.getString("fecha", null);

			// A code closed with exit or link is never shown again.
			if (valor != null && valor.equals(codigo)) {
				showPubli = false;
			} else if (codigoFecha != null && codigoFecha.equals(codigo)) {

				// A code closed with exi on day D is hidden while D plus one day is after today,
				// that is, only on D itself. If "fecha" is empty or unreadable, parse throws and
				// the dialog stays allowed.
				Calendar calShowed = Calendar.getInstance();
				String fec = format.format(Calendar.getInstance().getTime());

				if (fecha != null) {
					try {
						Date fechaShowed = format.parse(fecha);
						calShowed.setTime(fechaShowed);
						calShowed.add(Calendar.DATE, 1);
						fechaShowed = calShowed.getTime();
						Date fechaHoy = format.parse(fec);

						if (fechaShowed.after(fechaHoy)) {
							showPubli = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			// The dialog needs a fetched banner and no suppression; any other outcome arms the
			// interstitial instead.
			if (Error.equals("0") && showPubli) {

				try {

					// Cleared before building, so a later check sees the dialog as already shown.
					showPubli = false;

					final Dialog dialog = new Dialog(MainActivity.this,
							R.style.TransparentDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					LayoutInflater inflater = getLayoutInflater();
					View dialoglayout = inflater.inflate(R.layout.dialog_ad,
							null);
					ImageView image = (ImageView) dialoglayout
							.findViewById(R.id.information);
					ImageButton exit = (ImageButton) dialoglayout
							.findViewById(R.id.exit);
					ImageButton exi = (ImageButton) dialoglayout
							.findViewById(R.id.exi);
					ImageButton link = (ImageButton) dialoglayout
							.findViewById(R.id.link);
					image.setImageBitmap(imagen);

					int alto = imagen.getHeight();
					int ancho = imagen.getWidth();
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int anchoPantalla = size.x;
					int y = size.y;
					// Scale the banner to the screen width, keeping its aspect ratio: a 600x300 banner
					// on a 1080-wide screen gets 1080*300/600 = 540 high
					int altoBanner = (anchoPantalla * alto) / ancho;
					// Back to the width: 600*540/300 = 1080, about the screen width. Integer division
					// can lose a pixel.
					int anchoBanner = (ancho * altoBanner) / alto;

					// link opens the ad's url and suppresses this code permanently, clearing the
					// exi date.
					link.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(i);
								sharedpreferences.edit()
										.putString("codigo", codigo).apply();
								sharedpreferences.edit()
										.putString("fecha", "").apply();
							} catch (Exception e2) {
							}

							dialog.dismiss();
						}
					});

					// exi stores today's date and the code under codigoFecha, hiding the dialog
					// for the rest of the day.
					exi.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String fechaM = format.format(Calendar
									.getInstance().getTime());
							sharedpreferences.edit()
									.putString("fecha", fechaM).apply();
							sharedpreferences.edit()
									.putString("codigoFecha", codigo).apply();

							dialog.dismiss();
						}
					});

					// exit suppresses this code permanently without opening the url.
					exit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sharedpreferences.edit()
									.putString("codigo", codigo).apply();
							sharedpreferences.edit().putString("fecha", "")
									.apply();

							dialog.dismiss();
						}
					});

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());

					// The dialog window takes the scaled banner's size, so the image fills it at
					// the screen width.
					lp.height = altoBanner;
					lp.width = anchoBanner;
					dialog.setContentView(dialoglayout, lp);
					// For that 1080x540 banner, exi and link get 540x90 each and exit gets 360x180.
					exi.setLayoutParams(new LinearLayout.LayoutParams(anchoBanner / 2, altoBanner / 6));
					link.setLayoutParams(new LinearLayout.LayoutParams(anchoBanner / 2, altoBanner / 6));
					exit.setLayoutParams(new LinearLayout.LayoutParams(anchoBanner / 3, altoBanner / 3));
					dialog.show();
				} catch (Exception e) {
				}
			} else {

				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						// Show the interstitial 30 seconds after it has loaded
						if (interstitial.isLoaded()) {
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									showInterstitial();
								}
							};
							// TimerTask runs on the Timer's own thread, which is why
							// showInterstitial moves the call back to the UI thread.
							Timer t = new Timer();
							// Delay in milliseconds: 30000 is 30 seconds after onAdLoaded.
							t.schedule(task, 30000);
						}
					}

					@Override
					public void onAdClosed() {
					}
				});
			}

		}

	}

}
