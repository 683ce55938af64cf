/*
 * Provides the welcome screen with three buttons: log in, register, and skip without an account.
 * Log in and register open their screens and finish this one. Skip calls desconectarUser on this
 * class's static miPerfil and runs LongOperation. That task downloads the categories, the recipe
 * of the day and the posts changed since the stored FechaActualizacion. It then opens MainActivity
 * whether or not any of those steps succeeded.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InicioActivity extends Activity {

	
	/**
	 * A static profile separate from IniciarSesionActivity.miPerfil; here it is used only to call
	 * desconectarUser before skipping login.
	 */
	public static Perfil miPerfil = new Perfil();
	/**
	 * Written by nothing shown; LongOperation declares its own Error, which hides this field
	 * inside the task.
	 */
	protected String Error;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inicio);
		
		ImageButton iniSesion = (ImageButton) findViewById(R.id.imageButton1);
		iniSesion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mainIntent = new Intent().setClass(InicioActivity.this, IniciarSesionActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
				finish();
				
				
			}
		});
		
		ImageButton Registro = (ImageButton) findViewById(R.id.imageButton2);
		Registro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mainIntent = new Intent().setClass(InicioActivity.this, RegistroActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
				finish();
				
			}
		});
		
		
		ImageButton Saltar = (ImageButton) findViewById(R.id.imageButton3);
		Saltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on the UI thread before the download starts, so the skip path continues
				// with no logged-in user.
				miPerfil.desconectarUser(getApplicationContext());
				new LongOperation().execute();
				
			}
		});
	
		
	}
	/**
	 * Calls builder.show() directly, so it must be called from the UI thread.
	 */
	public void showDialog(String title, CharSequence message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    if (title != null) builder.setTitle(title);

	    builder.setMessage(message);
	    
	    builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
	    });
	            
	    builder.setCancelable(false);
	    builder.show();
	}
	
	private class LongOperation extends AsyncTask<String, Void, Void> {

	    private ProgressDialog Dialog = new ProgressDialog(InicioActivity.this);
	    String Error = "";
		int sizeData = 0;
		
	    protected void onPreExecute() {
			Dialog.setMessage("Actualizando nails designs!...");
			Dialog.show();
	    }
	    
	    protected Void doInBackground(String... urls) {
	        UserFunctions userFunction = new UserFunctions();
	       
	        try {
	        	SharedPreferences prefs2 = InicioActivity.this.getSharedPreferences("Actualizacion", Context.MODE_PRIVATE);
				// Unlike the login flow, which passes null, a first run here sends an empty string
				// to getPosts.
				String fecha = prefs2.getString("FechaActualizacion", "");
				
				
				 JSONObject json = userFunction.getCategorias();
				 
				 // A missing success field makes parseInt throw. The outer catch then skips the
				 // posts, and MainActivity still opens.
				 if(json != null && Integer.parseInt(json.optString("success")) == 1){
					 JSONArray jArrayCategorias = json.getJSONArray("categorias");
				
					 for(int i=0 ; i < jArrayCategorias.length() ; i++){
						Categoria c = new Categoria();
						JSONObject json_data = jArrayCategorias.getJSONObject(i);
						
						c.setId_categoria(json_data.getInt("id_categoria"));
					  	c.setTitulo(json_data.getString("categoria"));
						
					  	c.Save(getApplicationContext());
					 }
				 }
				
				// Recuperamos los post
				 
				 System.out.println("FECHA: " +fecha);
	        	
				  // Categories are fetched first; a failure there does not stop the posts request.
				  json = userFunction.getPosts(fecha);
				 
				//Recuperamos la receta del día
				 String recetaDia = json.optString("recetaDia");
				
				 // The recipe is read before the null check below. A null response makes optString
				 // throw NullPointerException, which the outer catch takes, saving no posts.
				 System.out.println(recetaDia);
				 SharedPreferences prefs = InicioActivity.this.getSharedPreferences("recetaDIA", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("receta", recetaDia);
					// Committed before success is checked, so an unsuccessful response still
					// replaces the stored recipe with whatever optString returned.
					editor.commit();
				
					 if(json != null && Integer.parseInt(json.optString("success")) == 1)
					 {
					 
							//GUARDAMOS LA FECHA EN LA QUE HEMOS DESCARGADO LO POST
							Date d = Calendar.getInstance().getTime();
							// As in DescargarPosts, the date is committed only after the posts are
							// parsed, so a parsing failure keeps the old one.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
							String fecha2 = sdf.format(d);
							SharedPreferences prefs3 = InicioActivity.this.getSharedPreferences("Actualizacion", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor3 = prefs3.edit();
							// Held until every post parses. A JSONException leaves the old date,
							// so the next run asks for the same range again.
							editor3.putString("FechaActualizacion", fecha2);
						
						 try{
							 //creamos un array de objetos JSON
							int i=0;
							JSONArray jArrayRecetas = json.getJSONArray("post");
							for(i=0 ; i<jArrayRecetas.length() ; i++){
								
								JSONObject json_data = jArrayRecetas.getJSONObject(i);
								 
								//Creamos el nuevo objeto Post con los atributos adecuados:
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
							  	post.setComentario2(json_data.getString("comentario2"));
							  	post.setFoto3(json_data.getString("foto3"));
							  	post.setComentario3(json_data.getString("comentario3"));
						  	    post.setId_categoria(json_data.getInt("id_categoria"));
						  	    
						  	    
						  	  // A post without "comentarios" throws JSONException. Posts saved
						  	  // before it stay saved, and the date is not committed.
						  	  JSONArray Jcomentarios = json_data.getJSONArray("comentarios");
						  	  int comencont = 0;
						  	  if(Jcomentarios.length()!=0){
						  		String comentarioFull="";
						  		for(int j=0 ; j<Jcomentarios.length() ; j++){
				    				JSONObject object1 = Jcomentarios.getJSONObject(j);
				    				
				    				String comComen = object1.getString("comentario");
				    				String comNom = object1.getString("nombre");
				    				String comFech = object1.getString("fecha");
				    				
				    				
				    				// Comments are prepended, so the last one in the array appears
				    				// first in the stored text.
				    				comentarioFull =comComen+"\n"+"por "+ comNom+ " Publicado el " + comFech+"\n" + "\n"+ comentarioFull;
				    				comencont++;
				    			}
						  		post.setComentarios(comentarioFull);
						  		post.setNumComentarios(comencont);
						  	  }
						  	  
						  	post.Save(getApplicationContext());
							}
							editor3.commit();
							 } 
					       catch (JSONException e) 
					        {      	
					       	 e.printStackTrace();
					    	
					        }
					 
					}
					 else 
				        {
					    	System.out.println("PETARDAZO DE JSON");
					    	// Stored in the task's own Error, which nothing reads; the flow still
					    	// ends in MainActivity.
					    	Error = "Se ha producido un error al obtener recetas";
					        }
					}
		        	
			      catch(Exception e) 
			      {         
			         e.printStackTrace();
			         
			      }
			    
			    return null;
			    }
			
			protected void onPostExecute(Void unused) {
				Dialog.dismiss();
				// Opens MainActivity after every outcome of the download, including errors, and
				// finishes this screen.
				Intent mainIntent = new Intent().setClass(InicioActivity.this, MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
				
				finish();
			}
			     
			    
}
}
