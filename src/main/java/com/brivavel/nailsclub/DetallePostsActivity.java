/*
 * Shows the detail screen of one post: its title, author, like count, comment count, comments, and
 * up to three photos, each on a card that flips between the photo and a text. onCreate reads the
 * idReceta extra and subtracts 200000 to get the local post id. It then loads that Post into the
 * static post field, fills the views and wires the buttons, and the other methods read that same
 * object. Liking runs LongOperation2 off the main thread to send the vote with stored credentials,
 * then updates and saves the post; favourites are toggled and saved locally. A banner ad and an
 * analytics screen view are also set up on creation.
 */
package com.brivavel.nailsclub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;
import com.brivavel.nailsclub.helpers.FlipAnimation;
import com.brivavel.nailsclub.helpers.UserFunctions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class DetallePostsActivity extends PostActivity{

	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private String KEY_SUCCESS = "success";
	/**
	 * Set to true just before a like is sent. LongOperation2 only calls the vote service when it
	 * is true, and nothing here sets it back to false.
	 */
	private boolean gustaOno=false;
	protected TextView txtNumComentarios;
    protected TextView titulo,firma;
	protected TextView txtMeGusta;
	protected ImageButton meGusta;
    protected ImageButton imgmfav;
    protected ImageButton imgmcom;
    protected TextView imgmshare;
    protected ImageButton imgmegusta;

	protected ImageLoader imageLoader =ImageLoader.getInstance();

	protected PhotoView imagenReceta;
    protected PhotoView imagenReceta2;
    protected PhotoView imagenReceta3;
	protected ImageView imagenRecetaB;
	protected ImageView imagenReceta2B;
	protected ImageView imagenReceta3B;

    protected AdView adView;
    protected static AdRequest adRequest;
    /**
     * Static, so it outlives this instance. onCreate replaces it whenever extras are present, and
     * onResume, the click listeners and LongOperation2 all read it rather than a per-instance
     * copy.
     */
    protected static Post post;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_recetas);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearAds);

        // The banner is built in code and added to the linearAds container. loadAd fetches the ad
        // in the background, so onCreate is not held up by it.
        adView = new AdView(this);
        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        adRequest = new AdRequest.Builder()
                .build();

        // Add the AdView to the view hierarchy.
        layout.addView(adView);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Relies on the application object being a myApplication; the cast throws
        // ClassCastException otherwise.
        Tracker t = ((myApplication) this.getApplication()).getTracker(
                myApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("com.google.android.gms.analytics.com.brivavel.nailsclub.DetallePostsActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


		//Carga de la fuente
		Typeface.createFromAsset(getAssets(),"fonts/"+ "Raleway-Regular.otf"); 


		TextView txtCard1= (TextView) findViewById(R.id.txtCard1);
		TextView txtCard2= (TextView) findViewById(R.id.txtCard2);
		TextView txtCard3= (TextView) findViewById(R.id.txtCard3);


		txtMeGusta=(TextView) findViewById(R.id.txtMeGusta);
		titulo = (TextView) findViewById(R.id.titulo);
        firma=(TextView) findViewById(R.id.firma);
		txtNumComentarios=(TextView) findViewById(R.id.txtNumComentarios);


        imagenReceta=(PhotoView) findViewById(R.id.imageViewDetalleRecetas);
        imagenReceta2=(PhotoView) findViewById(R.id.imageViewDetalleRecetas2);
        imagenReceta3=(PhotoView) findViewById(R.id.imageViewDetalleRecetas3);
		imagenRecetaB=(ImageView) findViewById(R.id.imageViewDetalleRecetasB);
		imagenReceta2B=(ImageView) findViewById(R.id.imageViewDetalleRecetas2B);
		imagenReceta3B=(ImageView) findViewById(R.id.imageViewDetalleRecetas3B);

		// Kept final so the data section below can hide the second and third cards when their
		// photo URL matches the fixed address checked there.
		final RelativeLayout rootLayout2 = (RelativeLayout)findViewById(R.id.main_activity_root2);
        final RelativeLayout rootLayout3 = (RelativeLayout)findViewById(R.id.main_activity_root3);




		
		//Botón atras
        ImageButton btnAtras=(ImageButton)findViewById(R.id.imgVolver);
	    btnAtras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DetallePostsActivity.this.finish();
			}
		});

        //Imagen 1
        ImageButton flip1 = (ImageButton)findViewById(R.id.imgInfo);
        // Each card has two buttons. The one on the face builds FlipAnimation(face, back). The one
        // on the back (flip2, flip4, flip6) passes the same two views in swapped order. Both call
        // reverse() when the view given as face is GONE, then animate the card's root container.
        flip1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root1);
                final View cardFace = findViewById(R.id.main_activity_card_face1);
                final View cardBack = findViewById(R.id.main_activity_card_back1);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				// The direction is chosen from the current visibility of the first view rather
				// than from which button was tapped.
				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);
            }
        });

        ImageButton flip2 = (ImageButton)findViewById(R.id.imgInfoBack);
        flip2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root1);
                // Here the back view is passed as the first constructor argument and the face as
                // the second.
                final View cardBack = findViewById(R.id.main_activity_card_face1);
                final View cardFace = findViewById(R.id.main_activity_card_back1);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);

            }
        });

        //Imagen 2
        ImageButton flip3 = (ImageButton)findViewById(R.id.imgInfo2);
        flip3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root2);
                final View cardFace = findViewById(R.id.main_activity_card_face2);
                final View cardBack = findViewById(R.id.main_activity_card_back2);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);
            }
        });

        ImageButton flip4 = (ImageButton)findViewById(R.id.imgInfoBack2);
        flip4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root2);
                final View cardBack = findViewById(R.id.main_activity_card_face2);
                final View cardFace = findViewById(R.id.main_activity_card_back2);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);
            }
        });

        //Imagen 3
        ImageButton flip5 = (ImageButton)findViewById(R.id.imgInfo3);
        flip5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root3);
                final View cardFace = findViewById(R.id.main_activity_card_face3);
                final View cardBack = findViewById(R.id.main_activity_card_back3);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);
            }
        });

        ImageButton flip6 = (ImageButton)findViewById(R.id.imgInfoBack3);
        flip6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final View rootLayout = findViewById(R.id.main_activity_root3);
                final View cardBack = findViewById(R.id.main_activity_card_face3);
                final View cardFace = findViewById(R.id.main_activity_card_back3);

				FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

				if (cardFace.getVisibility() == View.GONE) flipAnimation.reverse();

				rootLayout.startAnimation(flipAnimation);
            }
        });

        // Everything below depends on the extras. With no extras, the static post keeps whatever
        // value it already had, and none of the data, images or post-related listeners are set up.
        try{
            // obtenemos los datos de la posicion
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                int idreceta = extras.getInt("idReceta");
                System.out.println(idreceta);

                // The incoming id is offset by 200000; for example, an extra of 200042 loads post
                // 42. A missing extra reads as 0 from getInt and gives -200000.
                idreceta=idreceta-200000;

                post=Post.getPost(getApplicationContext(),idreceta );

                titulo.setText(post.getTitulo());
                firma.setText("por "+post.getNombre());

                txtNumComentarios.setText(String.valueOf(post.getNumComentarios()));

                txtCard1.setText(post.getComentario());
                txtCard2.setText(post.getComentario2());
                txtCard3.setText(post.getComentario3());

                txtMeGusta.setText(post.getVotos()+"");

                // Cards 2 and 3 are hidden when their photo URL equals this exact address; card 1
                // has no such check.
                if (post.getFoto2().equals("http://ws.manicure-app.example/")){
                    rootLayout2.setVisibility(View.GONE);
                }

                if (post.getFoto3().equals("http://ws.manicure-app.example/")){
                    rootLayout3.setVisibility(View.GONE);
                }


                meGusta=(ImageButton)findViewById(R.id.imgMeGusta);
                imgmegusta=(ImageButton)findViewById(R.id.imgmegustas);
                // The heart starts in the on state when the stored post already has votado == 1.
                if (post.getVotado()==1)
                    imgmegusta.setImageDrawable(getResources().getDrawable(R.drawable.btn_corazon_on));

                meGusta.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only an unvoted post starts a vote. Once LongOperation2 succeeds it sets
                        // votado to 1, so later taps only show the already-voted toast.
                        if (post.getVotado()==0){
                            gustaOno=true;
                            new LongOperation2().execute();
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.votado), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                imgmfav=(ImageButton)findViewById(R.id.imgmfav);
                if (post.getFavorito()==1)
                    imgmfav.setImageDrawable(getResources().getDrawable(R.drawable.btn_estrella_on));

                // Toggles favorito between 0 and 1, saves the post through Save, and swaps the
                // star icon to match the new value.
                imgmfav.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (post.getFavorito()==0){
							post.setFavorito(1);
							post.Save(getApplicationContext());
                            imgmfav.setImageDrawable(getResources().getDrawable(R.drawable.btn_estrella_on));
                        }else{
							post.setFavorito(0);
							post.Save(getApplicationContext());
                            imgmfav.setImageDrawable(getResources().getDrawable(R.drawable.btn_estrella));
                        }
                    }
                });

                // The second heart forwards to meGusta, so both buttons share the same vote logic
                // and checks.
                imgmegusta.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        meGusta.performClick();
                    }
                });

                RelativeLayout masComents=(RelativeLayout)findViewById(R.id.RelaySumComentariosX54);
                masComents.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A result of -1 is treated as no active user, and such users are sent to
                        // InicioAlternativoActivity instead of the comment popup.
                        int user=Perfil.activeUser(getApplicationContext());
                        System.out.println(user);
                        if (user!=-1){
                            Intent mainIntent = new Intent().setClass(
                                    DetallePostsActivity.this, PopupComentarioActivity.class);
                            mainIntent.putExtra("idUser", user);
                            mainIntent.putExtra("idReceta", post.getId_post());
                            // The popup gets the post object through its static post field,
                            // alongside the user id and the post's own id passed as extras.
                            PopupComentarioActivity.post=post;
                            startActivity(mainIntent);
                        }else{
                            Intent mainIntent = new Intent().setClass(
                                    DetallePostsActivity.this, InicioAlternativoActivity.class);
                            startActivity(mainIntent);
                        }
                    }
                });

                imgmcom=(ImageButton)findViewById(R.id.imgmcom);
                // Same behaviour as the comments row above, so both entry points lead to the same
                // screen with the same data.
                imgmcom.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int user=Perfil.activeUser(getApplicationContext());
                        System.out.println(user);
                        if (user!=-1){
                            Intent mainIntent = new Intent().setClass(
                                    DetallePostsActivity.this, PopupComentarioActivity.class);
                            mainIntent.putExtra("idUser", user);
                            mainIntent.putExtra("idReceta", post.getId_post());
                            PopupComentarioActivity.post=post;
                            startActivity(mainIntent);
                        }else{
                            Intent mainIntent = new Intent().setClass(
                                    DetallePostsActivity.this, InicioAlternativoActivity.class);
                            startActivity(mainIntent);
                        }
                    }
                });

                imgmshare=(TextView)findViewById(R.id.imgmshare);
                imgmshare.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {

                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TITLE, "Nails Club te recomienda");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, post.getTitulo());
                        // The subject is the title plus a page address built from the slug, an
                        // underscore, the id and .html. For example, title "Uñas rosas" with id 42
                        // ends in unas_rosas_42.html.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mira este diseño de uñas tan bonito: "+post.getTitulo()+" http://www.manicure-app.example/"+replaceUrl(post.getTitulo())+"_"+post.getId_post()+".html");
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }});

				// Shared by all six loads. The options show a blank drawable while loading, cache
				// files on disk, honour EXIF orientation, clear the view first, stretch to the
				// view size, and decode as RGB_565, which uses 2 bytes per pixel instead of 4.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blanca)
				.cacheOnDisk(true)
		        .considerExifParams(true)
		        .resetViewBeforeLoading(true)
		        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		        .bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				
				// Each photo is loaded twice, into the zoomable PhotoView and the plain ImageView
				// of the same card.
				imageLoader.displayImage(post.getFoto(), imagenReceta,options,new SimpleImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    }
				}, new ImageLoadingProgressListener() {
				    @Override
				    public void onProgressUpdate(String imageUri, View view, int current, int total) {
				    }
				});

				imageLoader.displayImage(post.getFoto(), imagenRecetaB,options,new SimpleImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    }
				}, new ImageLoadingProgressListener() {
				    @Override
				    public void onProgressUpdate(String imageUri, View view, int current, int total) {
				    }
				});

                // These loads for cards 2 and 3 still run even when those cards were hidden above.
                imageLoader.displayImage(post.getFoto2(), imagenReceta2,options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });

                imageLoader.displayImage(post.getFoto2(), imagenReceta2B,options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });

                imageLoader.displayImage(post.getFoto3(), imagenReceta3,options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });

                imageLoader.displayImage(post.getFoto3(), imagenReceta3B,options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });

            }
        }catch(OutOfMemoryError e){
        }

	}

	/**
	 * Turns a title into a URL slug by stripping or folding characters, percent-encoding, then
	 * mapping spaces to underscores and lowercasing. For example, "Uñas rosas" becomes "Unas
	 * rosas", then "Unas+rosas", then "unas_rosas".
	 */
	protected String replaceUrl(String texto){
		// Literal '+' is removed first, so that after encoding every '+' comes from a space and
		// can safely be turned into '_'.
		texto=texto.replace("+", "").trim();
		texto=texto.replace("...", "");
		texto=texto.replace("\"", "");
		texto=texto.replace("'", "");
		// These lines delete several single characters outright rather than mapping them to
		// letters.
		texto=texto.replace("·", "");
		texto=texto.replace("È", "");
		texto=texto.replace("Ì", "");
		texto=texto.replace("Û", "");
		texto=texto.replace("˙", "");
		texto=texto.replace("Ò", "");

		// Spanish accented vowels and ñ are folded to plain ASCII letters, keeping their case.
		texto=texto.replace("á", "a");
		texto=texto.replace("é", "e");
		texto=texto.replace("í", "i");
		texto=texto.replace("ó", "o");
		texto=texto.replace("ú", "u");
		texto=texto.replace("ñ", "n");

		texto=texto.replace("Á", "A");
		texto=texto.replace("É", "E");
		texto=texto.replace("Í", "I");
		texto=texto.replace("Ó", "O");
		texto=texto.replace("Ú", "U");
		texto=texto.replace("Ñ", "N");


		try {
			// Anything still outside the URL-safe set is percent-encoded, and spaces become '+'.
			// Every Java platform must support UTF-8, so the catch is not expected to run; if it
			// did, the text would continue unencoded.
			texto = URLEncoder.encode(texto, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// '+' (from spaces) becomes '_', then everything is lowercased, which also lowercases the
		// hex digits of any %XX escape.
		return texto.trim().replace("+", "_").toLowerCase();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_recetas, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("SI FUNCIONA");
        // Runs on every return to the foreground, so comments are re-read from the shared post
        // each time, including after the comment popup closes, since it was handed the same
        // object. A null value shows as empty text.
        String coments=post.getComentarios();
        TextView comentario =(TextView)findViewById(R.id.textViewDRComentariosUsers);
        if (coments!=null){
            comentario.setText(coments.trim());
        }else{
            comentario.setText("");
        }
	}

    @Override
    protected void onStart()
    {
        super.onStart();
    }

	/**
	 * Dialog donde sale un mensaje
	 * @param title el titulo del mensaje
	 * @param message el mensaje 
	 */
	public void showDialog(String title,CharSequence message) {
		// The dialog cannot be dismissed with back because setCancelable is false; only the Volver
		// button closes it. A null title leaves the title out.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton( "Volver", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				dialog . cancel () ;
			}
		});
		builder.setCancelable( false );
		builder.show();
	}
	/**
	 * Sends a like for the current post. The progress dialog is created with the task, and the
	 * task is started from the like click handler.
	 */
	private class LongOperation2 extends AsyncTask<String, Void, Void> {
		/**
		 * Defaults to 0, so every path that never sets it ends as a failure in onPostExecute.
		 * Those paths are: no active user, no stored credentials row, or a reply whose success is
		 * not 1.
		 */
		private int success;
		private ProgressDialog Dialog = new ProgressDialog(DetallePostsActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.show();
		}
		@Override
		protected Void doInBackground(String... urls) {
			// Runs off the main thread. Credentials are looked up in the local administracion
			// database by the active profile id.
			int id=Perfil.activeUser(getApplicationContext());
			if (id!=-1){
				AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(),
						"administracion", null, 1);
				SQLiteDatabase bd = admin.getWritableDatabase();
				String consulta="select email, password from datosRegistro where idperfil='"+id+"'";
				Cursor fila = bd.rawQuery(consulta, null);
				String email;
				String password;
				// Only the first matching row is used.
				if (fila.moveToFirst()) {
					email=fila.getString(0);
					password=fila.getString(1);
					//Votar
					if (gustaOno){
						UserFunctions userFunction = new UserFunctions();
						JSONObject json = userFunction.votar(email,password,post.getId_post());

						if(json == null)
						{
							Log.e("Error"," no tiene conexión a internet");
							success=0;
						}else if(json.optInt(KEY_SUCCESS) == 1){
							Log.e("Error","Su voto ha sido enviado !");
							success=1;
						}
					}
				}
				// Both are closed after the lookup, whether or not a row was found.
				fila.close();
				bd.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			Dialog.dismiss();
			// A value of 0 shows the failure dialog. Any other value (only 1 is ever set here)
			// marks the post voted, adds one to its count, saves it, and updates the count text
			// and heart.
			switch(success){
				case 0:
					showDialog("Usuario no encontrado","Revisa tu conexión y asegúrate de hacer login.");
					break;
				default:
					showDialog("Voto realizado","Acabas de votar el diseño.");
					// Local state only changes after the server reply reported success. A failed
					// call leaves votado at 0, so the like button can be tapped again.
					post.setVotado(1);
					post.setVotos(post.getVotos()+1);
					post.Save(getApplicationContext());
					txtMeGusta.setText(post.getVotos()+"");
					imgmegusta.setImageDrawable(getResources().getDrawable(R.drawable.btn_corazon_on));
					break;
				case 2:
					showDialog("Voto realizado","Acabas de retirar tu voto a este diseño.");
					break;
			}
		}

	}


}
