/*
 * Lists search results in a pull-to-refresh list. The static fields tipo, id and cadena pick the
 * query, and onCreate shows page 0 through actualizaRecetas. Pulling from the end loads the next
 * local page on a background thread. Pulling the other way downloads categories and posts from the
 * server, saves them and merges page 0 again. Every load goes through actualizaRecetas, which uses
 * numeros to add only post ids that the list does not already show.
 */
package com.brivavel.nailsclub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brivavel.nailsclub.adapters.PostAdapter;
import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.UserFunctions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadoBusquedaActivity extends PostFragmentActivity {
	
	/**
	 * These static fields belong to the class rather than to one screen, so their values carry
	 * over to the next instance.
	 */
	public static int id;
	public static String cadena;
	/**
	 * 1 queries by id with empty text, 2 by the text in cadena plus id; with any other value
	 * neither branch loads posts.
	 */
	public static int tipo = 0;
	protected ListView mList;
	protected PullToRefreshListView myList;
	protected PostAdapter adapter;
	/**
	 * Page index passed to Post.getPosts. GetDataTask increments it before each load, while a
	 * server sync always reloads page 0.
	 */
	protected int pagina = 0;
	protected LinearLayout fragContainer ;
	protected PullToRefreshScrollView mPullRefreshScrollView;
	protected ScrollView mScrollView;
	/**
	 * Ids of the posts already in the adapter, used to skip duplicates when pages are merged.
	 */
	protected ArrayList<Integer> numeros = new ArrayList<Integer>();
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // Runs after the activity is destroyed and releases the drawable callbacks and child views
	    // under the root layout.
	    unbindDrawables(findViewById(R.id.RootView));
	    System.gc();}

	/**
	 * Works depth first: each child is cleared before its parent calls removeAllViews. Any
	 * exception is swallowed, so a failure only leaves the rest of the tree untouched.
	 */
	private void unbindDrawables(View view) {
		try {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }}
		catch (Exception e){}
	}
	

	/**
	 * Holds the most recently loaded page. It is shared by actualizaRecetas and the runnable that
	 * runnable posts to the UI thread.
	 */
	List<Post> posts = null;

	/**
	 * Called on the UI thread from onCreate and on a background thread from GetDataTask and
	 * GetDataServer. The first call creates the adapter directly, and later calls post the merge
	 * to the UI thread because adapter changes must run there.
	 */
	private boolean actualizaRecetas(int pagina) {
		if (tipo == 1){posts =  Post.getPosts(this,"", id, pagina);
		}else if(tipo == 2){posts =  Post.getPosts(getApplicationContext(),cadena, id, pagina);
		}
		//Aqui toqueteo la lista para que aparezca bien
		final List<Post> temp = new ArrayList<Post>();
		//Creamos el adapter si es nulo
		if (adapter == null) {
			// On the first call the adapter is built directly on the loaded list, and every id in
			// it is recorded.
			adapter = new PostAdapter(getApplicationContext(), 0, posts);
			// Guardamos todos los numeros a nuestro array
			for (Post post : posts) {
				
				// The int id is autoboxed, so contains compares values. For example, ids 5, 7, 5
				// leave numeros as [5, 7].
				if(numeros.contains(post.getId_post())!=true){
				numeros.add(post.getId_post());
				}
					
			}
			// Seteamos el adapter al list_recetas
			myList.setAdapter(adapter);
		} else {
			// Si ya existe el adapter, añadimos solo los posts nuevos
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Aqui analizo la lista para q no salgan elemntos iguales
					for (Post post : posts) {
						
						// Example: with numeros holding [5, 7] and a page of ids [7, 9], only 9
						// goes into temp, and numeros becomes [5, 7, 9].
						if(numeros.contains(post.getId_post())!=true){
							numeros.add(post.getId_post());
							temp.add(post);
							}
					}
					
					// The new posts are appended after the existing rows, so earlier rows keep
					// their position.
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();
				}

			});
		}

		// Always true; no caller reads the result.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		
		if (tipo == 1){
			posts =  Post.getPosts(this,"", id, pagina);
		}else if(tipo == 2){
			posts =  Post.getPosts(getApplicationContext(),cadena, id, pagina);
		}

		myList = (PullToRefreshListView) findViewById(R.id.myList);
        myList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end loads the next local page. The other direction runs the
                // full server sync.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                {
                	new GetDataTask().execute();
                }else{
                	new GetDataServer().execute();
                }	
                
                
                System.gc();
            }
        });
        
		// Metemos los posts

		actualizaRecetas(pagina);
		

		// Abrir el menu principal de la aplicacion
		ImageButton abrirMenu = (ImageButton) findViewById(R.id.imageBtnMenu);
		abrirMenu.setOnClickListener(new View.OnClickListener() {

	
			@Override
			public void onClick(View v) {
			    Intent mainIntent = new Intent().setClass(
			    		ResultadoBusquedaActivity.this, MenuActivity.class);
					
					// CLEAR_TOP removes the activities above an existing MenuActivity, so the menu
					// does not stack on top of them.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(mainIntent);
			    overridePendingTransition(R.anim.animation, R.anim.animation2);
			    finish();

			}
		});

		ImageButton buscaReceta = (ImageButton) findViewById(R.id.imageBtnBuscarRecetaMain);
		buscaReceta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(
						ResultadoBusquedaActivity.this, BuscaPostActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
				finish();
				
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.resultado_busqueda, menu);
		return true;
	}
	
	
	// Descarga categorias y posts del servidor y los guarda
	private class GetDataServer extends AsyncTask<Void, Void, String[]> {
		String Error = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the UI thread. It saves every category, then fetches the posts changed since
		 * the stored timestamp, saves each one, commits the new timestamp and merges page 0 into
		 * the list. Any exception outside the inner JSON block ends the sync silently.
		 */
		@Override
		protected String[] doInBackground(Void... arg0) { 
			
			
	
			UserFunctions userFunction = new UserFunctions();
			
				try {
				// An empty string is the default when no sync has been recorded yet.
				SharedPreferences prefs2 = getSharedPreferences("Actualizacion", MODE_PRIVATE);
				String fecha = prefs2.getString("FechaActualizacion","");   
				JSONObject json = userFunction.getCategorias();
				
				if (json != null) {
					// optString gives "" for a missing key, and parseInt then throws. The outer
					// catch stops the whole sync in that case.
					if (Integer.parseInt(json.optString("success")) == 1) {

						 JSONArray jArrayCategorias = json.getJSONArray("categorias");
						 for(int i=0;i<jArrayCategorias.length();i++){     
						      Categoria c = new Categoria();    
						      JSONObject json_data = jArrayCategorias.getJSONObject(i);
						      c.setId_categoria(json_data.getInt("id_categoria"));
						      c.setTitulo(json_data.getString("categoria"));
						      c.Save(getApplicationContext());
						 }
					}
				}
				System.out.println("FECHA: " + fecha);
				json = userFunction.getPosts(fecha); 
				// The daily post value is stored before the success check, even when the response
				// reports a failure.
				String recetaDia = json.optString("recetaDia");
				System.out.println(recetaDia);
				SharedPreferences prefs = getSharedPreferences("recetaDIA",MODE_PRIVATE); 
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("receta", recetaDia);
				editor.commit();
				
				if (json != null && Integer.parseInt(json.optString("success")) == 1) {

						 Calendar c = Calendar.getInstance();
						 Date d = c.getTime();
					        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					        String fecha1 = sdf.format(d);
					        
							SharedPreferences prefs1 = getSharedPreferences("Actualizacion",MODE_PRIVATE); 
							SharedPreferences.Editor editor1 = prefs1.edit();
							// The new timestamp is committed only after the posts are parsed, so a
							// JSONException below keeps the old one.
							editor1.putString("FechaActualizacion", fecha1);
						
						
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
							post.setComentario(json_data.getString("comentario"));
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
					
							// Each new comment is put in front of the text built so far, so the
							// last array element shows first. Example: comments A then B give
							// "B…\n\nA…\n\n".
							int comencont = 0;
							String comentarioFull = "";
							// A post with an empty comment array keeps its comment text and count
							// unset.
							if (Jcomentarios.length() != 0) {
								for (int j = 0; j < Jcomentarios.length(); j++) {

									JSONObject object1 = Jcomentarios
											.getJSONObject(j);

									String comComen = object1
											.getString("comentario");

									String comNom = object1
											.getString("nombre");

									String comFech = object1
											.getString("fecha");
									comentarioFull = comComen + "\n" + "por "
											+ comNom + " Publicado el " + comFech+"\n"
											+ "\n"+comentarioFull;
				

									comencont++;

								}
								post.setComentarios(comentarioFull);
								post.setNumComentarios(comencont);
						
							}
							post.Save(getApplicationContext());
						}
						// Reached only after every post parsed, so a JSONException leaves the
						// previous sync time in place.
						editor1.commit();
						// Los posts nuevos que encajan pasan a la lista
						actualizaRecetas(0);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("PETARDAZO DE JSON");
					Error = "Se ha producido un error al obtener recetas";
				}
			} catch (Exception e) {
				e.printStackTrace();	 
			}
				// Always returns null; onPostExecute only stops the refresh indicator.
				return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after each sync, successful or not, so the pull indicator
			// never stays spinning.
			myList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try{
			// Incremented before loading, so the first pull from the end asks for page 1. An
			// exception is swallowed, but pagina stays advanced.
			pagina++;
			
			actualizaRecetas(pagina);	}	
			
				catch (Exception e){}
			
				return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			myList.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
