/*
 * Provides the login screen and the work that follows a login. Creating the screen runs
 * Categoria.borrar and wires four buttons: forgot password, registration, back, and login. Login
 * runs LongOperation, which reads the two fields, calls loginUser and on success stores the user
 * in the static miPerfil. When it ends it either starts DescargarPosts or shows a failure dialog.
 * DescargarPosts saves the recipe of the day, the categories and every post changed since the
 * stored FechaActualizacion. It then opens MainActivity unless it has shown a dialog. showDialog
 * is called from the UI thread and from DescargarPosts' background thread.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class IniciarSesionActivity extends Activity {
	
	 /**
	  * Static fields written by LongOperation's background thread from the two text fields, then
	  * copied into miPerfil on a successful login.
	  */
	 private static String email;
	 private static String password;
	 
	 /**
	  * Name of the response field that loginUser's JSON must set to "1" for a login to count as
	  * successful.
	  */
	 private static String KEY_SUCCESS = "success";
	 
	 /**
	  * Static profile shared across instances of this screen; a successful login overwrites its
	  * email, password, name and user id and saves it.
	  */
	 public static Perfil miPerfil = new Perfil();
	 /**
	  * Set to 1 when the launching intent carries isAlter = 1, which InicioAlternativoActivity
	  * sends; any other value sends the back button to InicioActivity.
	  */
	 private int back =0;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iniciarsesion);
		
		
		Bundle extras = getIntent().getExtras();
	
		if (extras != null) {
			// getInt returns 0 when the key is absent, so an intent with extras but no isAlter
			// leaves back at 0.
			back = extras.getInt("isAlter");
		}
		
		Typeface custom_fontBold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.otf");
		Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.otf");
		
		TextView txt1 = (TextView) findViewById(R.id.textViewIS1);
		txt1.setTypeface(custom_fontBold);
		
		TextView txt2 = (TextView) findViewById(R.id.textViewIS2);
		txt2.setTypeface(custom_fontBold);
		
		
		
		TextView txt3 = (TextView) findViewById(R.id.textViewIS3);
		txt3.setTypeface(custom_fontBold);
		
		// Categoria.borrar runs on each creation of this screen, before any login; DescargarPosts
		// saves the categories again after a successful login.
		Categoria categoria = new Categoria();
		categoria.borrar(getApplicationContext());
		
		
		
		ImageButton rememPass = (ImageButton) findViewById(R.id.imageButtonOlvidoPass);
		rememPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent mainIntent = new Intent().setClass(IniciarSesionActivity.this, OlvidoPassActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
			}
		});
		
		ImageButton sincuenta = (ImageButton) findViewById(R.id.ImageButtonNOTIENESCUENTA);
		sincuenta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(IniciarSesionActivity.this, RegistroActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);
				// Registration finishes this screen, whereas the forgot-password button leaves it
				// on the back stack so Back returns here.
				finish();
			}
		});
		
		ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasIniSesion);
		atras.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// back == 1 returns to InicioAlternativoActivity, otherwise to InicioActivity;
				// both branches finish this screen.
				if (back == 1) {
					Intent mainIntent = new Intent().setClass(IniciarSesionActivity.this, InicioAlternativoActivity.class);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.animation, R.anim.animation2);
					finish();
				} else {
					Intent mainIntent = new Intent().setClass(IniciarSesionActivity.this, InicioActivity.class);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.animation, R.anim.animation2);
					finish();
				}
			}
		});
		
		
		
		ImageButton inicio = (ImageButton) findViewById(R.id.imageButtonIniciarSesion);
		inicio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task on every click, because an AsyncTask instance can be executed only
				// once.
				new LongOperation().execute();
			}
		});
		
	}
	
	
	/**
	 * Builds a short toast; fail("email") shows "El campo 'email' no puede estar vacío.".
	 */
	public void fail(String tipo){
		
		String errorMessage = "El campo '" + tipo + "' no puede estar vacío.";
		Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
	public void showDialog(String title, CharSequence message) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    // A null title gives a dialog with only a message; setCancelable(false) leaves "Volver" as
	    // the only way to close it.
	    if (title != null) builder.setTitle(title);

	    builder.setMessage(message);
	    
	    builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
	    });
	            
	    builder.setCancelable(false);
	    // DescargarPosts calls this from its background thread; a dialog only shows on the UI thread
	    runOnUiThread(new Runnable() {
	        public void run() {builder.show();}
	    });
	}
	
	
	/**
	 * Downloads posts after a login; it is started only from LongOperation.onPostExecute once
	 * Logged is true.
	 */
	private class DescargarPosts extends AsyncTask<String, Void, Void> {
	    /**
	     * Created when the task is constructed, which happens on the UI thread in
	     * LongOperation.onPostExecute.
	     */
	    private ProgressDialog Dialog = new ProgressDialog(IniciarSesionActivity.this);
	    String Error = "";
		private boolean okPost;
		/** True once a failure dialog is shown: the login screen then stays. */
		private boolean avisado;
		int sizeData = 0;
		
	    protected void onPreExecute() {
			Dialog.setMessage("Actualizando posts...");
			Dialog.show();
	    }
	    
	    protected Void doInBackground(String... urls) {
	        UserFunctions userFunction = new UserFunctions();
	       
	        try {
	        	SharedPreferences prefs2 = IniciarSesionActivity.this.getSharedPreferences("Actualizacion", Context.MODE_PRIVATE);
				// With no stored date, null is passed to getPosts, for example on the first run.
				String fecha = prefs2.getString("FechaActualizacion", null);
				
				System.out.println("FECHA: " + fecha);
	        	
				 JSONObject json = userFunction.getPosts(fecha);
				 
				
					 // optString yields "" for a missing field, and parseInt("") throws
					 // NumberFormatException. The outer catch takes it and leaves avisado false,
					 // so MainActivity still opens.
					 if(json != null && Integer.parseInt(json.optString("success")) == 1)
					 {
						//GUARDAMOS LA FECHA EN LA QUE HEMOS DESCARGADO LAS RECETAS
							Date d = Calendar.getInstance().getTime();
							// The timestamp is committed only after every post is parsed. If
							// parsing fails, the next request uses the old date again.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
							// Formats the current time as day-month-year with a 24-hour clock and
							// seconds; this string is sent as fecha on the next download.
							String fecha2 = sdf.format(d);
							SharedPreferences prefs = IniciarSesionActivity.this.getSharedPreferences("Actualizacion", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("FechaActualizacion", fecha2);
						
						
						//Recuperamos la receta del día
							 String recetaDia = json.optString("recetaDia");
							 System.out.println("receta dia " + recetaDia);
							
							SharedPreferences prefs3 = IniciarSesionActivity.this.getSharedPreferences("recetaDIA", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor3 = prefs3.edit();
							// The recipe of the day is committed at once, so it is kept even if
							// the category or post parsing below fails.
							editor3.putString("receta", recetaDia);
							editor3.commit();
							
						 try{
							 
							 //PARQUE DE CATEGORIAS
								//Guardamos todas las categorias que se usaran durante toda la aplicacion
								JSONObject json2 = userFunction.getCategorias();
								
								// A missing or unsuccessful category response is skipped silently,
								// and posts are still processed.
								if(json2 != null && Integer.parseInt(json2.optString("success")) == 1){
									
									JSONArray jArrayCategorias = json2.getJSONArray("categorias");
							
									for(int i=0 ; i < jArrayCategorias.length() ; i++){
										Categoria c = new Categoria();
										JSONObject json_data = jArrayCategorias.getJSONObject(i);
										
										c.setId_categoria(json_data.getInt("id_categoria"));
									  	c.setTitulo(json_data.getString("categoria"));
										
									  	c.Save(getApplicationContext());
										
									}
								}
							 
							 
							 //creamos un array de objetos JSON
							int i=0;
							// A missing "post" array throws JSONException into the catch below,
							// with no posts saved and the date left uncommitted.
							JSONArray jArrayPost = json.getJSONArray("post");
							
							for(i=0 ; i<jArrayPost.length() ; i++){
								
								JSONObject json_data = jArrayPost.getJSONObject(i);
								 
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
						  	  // before it stay saved, okPost becomes false and the date is kept.
						  	  JSONArray Jcomentarios = json_data.getJSONArray("comentarios");
						  	  // comencont and comentarioFull are filled only when the post has
						  	  // comments; with none, Post's own defaults for both stay.
						  	  int comencont = 0;
						  	String comentarioFull="";
						  	  if(Jcomentarios.length()!=0){
						  		for(int j=0 ; j<Jcomentarios.length() ; j++){
				    				JSONObject object1 = Jcomentarios.getJSONObject(j);
				    				
				    				String comComen = object1.getString("comentario");
				    				String comNom = object1.getString("nombre");
				    				String comFech = object1.getString("fecha");
				    				
				    				
				    				// Each comment is prepended, so the last array element is
				    				// shown first. Comments A then B give "B\npor …\n\nA\npor
				    				// …\n\n".
				    				comentarioFull =comComen+"\n"+"por "+ comNom+ " Publicado el " + comFech+"\n" + "\n"+ comentarioFull;
				    				comencont++;
				    			}
						  		post.setNumComentarios(comencont);
						  		post.setComentarios(comentarioFull);
						  	  }
						  	  
						  	post.Save(getApplicationContext());
						  	// Overwritten for each post; Error is not shown anywhere in this task.
						  	Error = "Datos recibidos correctamente";
							}
								// Reached only when every post parsed, so the next getPosts call
								// asks for changes since this download.
								editor.commit();
							
								okPost = true;
								return null;
							 } 
					       catch (JSONException e) 
					        {      	
					       	 e.printStackTrace();
					       	 Error = e.getMessage();
					       	 okPost = false;
					    	
					        }
					 


				
	    	
	    } else if (json != null && Integer.parseInt(json.optString("error")) == 1) 
        {
	    	
	   	   // Called from the background thread; showDialog posts the dialog to the UI thread
	   	   // itself.
	   	   showDialog("Fallo de autenticación en el servidor", "Revisa tu email y contraseña");
	   	   // Stops onPostExecute from leaving the screen, so the user can read the dialog and
	   	   // retry.
	   	   avisado = true;
	   	   okPost = false;
        } else {
           
        	// A null response or one with neither success nor error equal to 1 ends here. A
        	// missing "error" field makes parseInt throw first, and that goes to the outer catch
        	// instead.
        	Error = "Se ha producido un error al obtener los diseños";
        	   showDialog("Fallo al conectar con el servidor", "Revisa tu conexión y vuelve a intentarlo");
        	   avisado = true;
        	   okPost = false;
        }
	        	
	    	
	      } catch(Exception e) 
	      {         
	         // Any other failure, including NumberFormatException from parseInt, lands here
	         // without a dialog, so MainActivity still opens.
	         e.printStackTrace();
	         Error = e.getMessage();
	         okPost = false;
	      }
	   
	    return null;
	    }

   
	    /**
	     * MainActivity opens unless a failure dialog was shown. okPost is not read here.
	     */
	    protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// Only a shown dialog keeps the user here; okPost and Error do not affect navigation.
			if (avisado) return;
			
			Intent dashboard = new Intent(getApplicationContext(), MainActivity.class);
	        
	        // CLEAR_TOP plus finish() leaves MainActivity with this login screen gone from the
	        // back stack.
	        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(dashboard);
	        overridePendingTransition(R.anim.animation3, R.anim.animation4);
	        finish();
	
		}
	}
	/**
	 * Performs the login. Its result is carried to onPostExecute only through Logged.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

   		private ProgressDialog Dialog = new ProgressDialog(
   				IniciarSesionActivity.this);
   		private String Error = "";
   		private Boolean Logged = false;
   		
   	    protected void onPreExecute() {
   			Dialog.setMessage("Accediendo a la aplicación...");
   			Dialog.show();
   	    }

   	    protected Void doInBackground(String... urls) {
   	        
   	       
   	        try {
   	        	
   	        	// The fields are read when the task runs, not when the button is pressed.
   	        	EditText edtEmail = (EditText) findViewById(R.id.editTextISemail);
	       		EditText edtPass = (EditText) findViewById(R.id.editTextISpass);

	       		email = edtEmail.getText().toString();
	       		password = edtPass.getText().toString();
   	   
   	   	      
   	    
   	          UserFunctions userFunction = new UserFunctions();
   	          JSONObject json = userFunction.loginUser(email, password);
   	      
   		          // A missing success field makes parseInt throw. The catch leaves Logged false,
   		          // so the failure dialog appears.
   		          if(json != null && Integer.parseInt(json.optString(KEY_SUCCESS)) == 1)
   		          {
   		        	 
   		        	  // A response without user.nombre throws JSONException before any profile
   		        	  // change, so miPerfil keeps its previous data.
   		        	  String nombre = json.getJSONObject("user").getString("nombre");
   		       
   		        	
   		        	  // optInt returns 0 when "uid" is missing or not numeric, so the profile is
   		        	  // saved with user id 0.
   		        	  Integer userId= json.optInt("uid");
   		        	  
   		        	  // desconectarUser runs before the new fields are set and saved, so the
   		        	  // stored profile is replaced rather than merged.
   		        	  miPerfil.desconectarUser(getApplicationContext());
   		        	  
   		        	  //Inyectamos los datos de la persona para poder mostrarlos en pantallas privadas
   		        	  miPerfil.setEmail(email);
   		        	  miPerfil.setPassword(password);
   		        	  miPerfil.setNombre(nombre);
   		        	  miPerfil.setUserId(userId);
   		        
   		        	  miPerfil.Save(getApplicationContext());
   		        	  
   		        	  Error = "Accediendo a la aplicación, espere unos instantes";
   		        	  
   		        	  Logged = true;
   		        	
   		          } 
   		          else if (json != null && Integer.parseInt(json.optString("error")) == 1) 
   	              {  
   	        	      // Both failure branches behave alike: onPostExecute shows the same
   	        	      // wrong-credentials dialog, even for a connection failure.
   	        	      Logged = false;
   	           } 
   		          else 
   	            {
   	        	   Logged = false;
   	        }
   	        	
   	    	
   	      } catch(Exception e) 
   	      {         
   	         // The message is stored but not displayed; Logged stays false, so the user sees the
   	         // credentials dialog.
   	         Error = e.getMessage();
   	         e.printStackTrace();
   	      }
   	   
   	    return null;
   	    }

   	    protected void onPostExecute(Void unused) {
   			Dialog.dismiss();
   			// Success chains the posts download, which ends in MainActivity; failure keeps the
   			// user on this screen.
   			if (Logged) {
   				// si ha logeado correctamente...
   				
   				new DescargarPosts().execute();
   				
   				
   				
   				
   			} else {
   				//ESTO LO HAREMOS SI HEMOS FALLADO AL INICIAR SESION
   				showDialog("Usuario o contraseña incorrectos",
   						"Revisa tu email y contraseña");
   			}
   	
   		}
   	}
}
