/*
 * Shows a splash screen and then routes the user onward, depending on what Perfil.activeUser
 * reports. When it returns -1, a timer opens TourActivity on the very first launch (recording a
 * flag in the "mostrartour" preferences) or InicioActivity on later launches. Otherwise a timer
 * thread reads the stored email and password from the local "administracion" database, logs in
 * through UserFunctions and saves the profile. It then downloads categories and posts into local
 * storage before opening MainActivity. The nested AsyncTask classes repeat the login and download
 * steps, with LongOperation starting DescargarPosts after a successful login. The email, password
 * and miPerfil fields carry the credentials between these steps.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;
import com.brivavel.nailsclub.helpers.UserFunctions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity { 
	   /**
	    * Delay in milliseconds before the timer for the branch without an active user fires, so
	    * the splash layout stays visible for 2.5 seconds.
	    */
	   private long splashDelay = 2500; //milliseconds
	   /**
	    * Delay for the timer of the active-user branch; zero starts the login work at once on the
	    * timer's thread, and the splash remains visible while the network calls run.
	    */
	   private long splashDelay2 = 0; //milliseconds
	  /**
	   * Holds the result of Perfil.activeUser; only the value -1 is tested, and it selects the
	   * branch without an automatic login.
	   */
	  private int used;
	  boolean okPost;
	  /**
	   * Filled from the datosRegistro row flagged isused='1' and reused for the server login and
	   * for the saved profile; if no row matches, these keep their previous values, null on a
	   * fresh activity.
	   */
	  private String email;
	  private String password;
	  
	  /**
	   * Receives the name and uid returned by the server after a successful login and is then
	   * stored through Perfil.Save.
	   */
	  private Perfil miPerfil= new Perfil();

	  
      @Override 
      protected void onStart() { 
            super.onStart(); 
      } 

      @Override 
      protected void onStop() { 
            super.onStop(); 
      } 

      @Override 
      protected void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState); 
            setContentView(R.layout.activity_splash); 

    	  //Obtener el key hash de la firma de la app
    	  try {
    		    // For every signing certificate of this package, a SHA digest is computed and
    		    // logged in Base64 under the KeyHash tag; a missing package or algorithm is only
    		    // logged and startup continues.
    		    PackageInfo info = getPackageManager().getPackageInfo(
    		            getPackageName(),
    		            PackageManager.GET_SIGNATURES);
    		    for (Signature signature : info.signatures) {
    		        MessageDigest md = MessageDigest.getInstance("SHA");
    		        md.update(signature.toByteArray());
    		        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
    		    }
    		} catch (PackageManager.NameNotFoundException e1) {
    			Log.e("name not found", e1.toString());
    		} catch (NoSuchAlgorithmException e1) {
    			Log.e("no such an algorithm", e1.toString());
    		} 
          
            //Miro si hay algún usuario activo en la APP
            Perfil perfil = new Perfil();
    	    // activeUser is read once here; -1 leads to the tour or start screen, and any other
    	    // value leads to the automatic login on a timer thread.
    	    used = perfil.activeUser(getApplicationContext());
    	     SharedPreferences prefs = 
		              getSharedPreferences("mostrartour", Context.MODE_PRIVATE); 
		    // primerDia is null until the tour branch stores "hoyno" under "siono", so it tells a
		    // first run from later ones; it is read before scheduling, so the task sees the value
		    // from launch time.
		    String primerDia = prefs.getString("siono", null);
            if(used==-1)
            {
            // Runs once on the Timer's background thread after splashDelay; it only picks the next
            // screen, starts it and finishes this activity.
            TimerTask task = new TimerTask() { 
                  @Override 
                  public void run() { 
                       try {
                    	   if(primerDia==null)
                    	   {
                    		   // The flag is written before leaving, so every later launch without
                    		   // a user goes to InicioActivity instead of the tour; commit writes
                    		   // synchronously on this timer thread.
                    		   SharedPreferences prefs2 = 
                    	              getSharedPreferences("mostrartour", Context.MODE_PRIVATE); 
                    		   SharedPreferences.Editor editor = prefs2.edit();
		                       editor.putString("siono", "hoyno");
		                       editor.commit();
		                       
                    		   Intent mainIntent = new Intent().setClass( 
                    				   SplashActivity.this, TourActivity.class); 
                    		   startActivity(mainIntent); 
                    		   finish(); 
                    	   }
                    	   else
                    	   {
                    		   Intent mainIntent = new Intent().setClass( 
                    				   SplashActivity.this, InicioActivity.class); 
                    		   startActivity(mainIntent); 
                    		   finish(); 
                    	   }
                    			
                    	
                       }catch (NullPointerException e) {
            			} 
                  } 
            }; 

            // A new Timer is created on each launch, and schedule runs the task once after the
            // delay.
            Timer timer = new Timer(); 
            timer.schedule(task, splashDelay);            	
            
            }
            else
            {
            	// Runs once, immediately, on the timer's thread, so the database, network and
            	// preference work below happens off the UI thread.
            	TimerTask task2 = new TimerTask() { 
                    @Override 
                    public void run() { 
                         String Error = "";
                         // Logged encodes the login outcome: 1 for success 1, 0 for success 0, and
                         // 2 for any other success value or a null reply. It stays 0 if an
                         // exception occurs before it is set, which sends the user to TourActivity
                         // just like a rejected login.
                         int Logged=0;
                         try {
                        	 AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
                     	    SQLiteDatabase bd = admin.getWritableDatabase();
                     	    // Only rows whose isused column is '1' are read; if several match,
                     	    // moveToFirst takes the first one.
                     	    String consulta = "select email, password from datosRegistro where isused='1'";
                     	    Cursor fila = bd.rawQuery(consulta,null);
                     	    if(fila!=null)
                     	    {
                     	    	if (fila.moveToFirst()) {
	                     	    	email = fila.getString(0);
	                     	    	password = fila.getString(1);
                     	    	}
                     	    }
                     	    fila.close();
                     	    bd.close();
                     	    
                     	    //Habiamos cogido el ingreso, ahora comprobar si existen en el servidor
                     	    UserFunctions userFunction = new UserFunctions();
                     	    // success is read with optString and parsed as an integer, so a
                     	    // missing or non-numeric value makes parseInt throw; the catch below
                     	    // then stores the message in Error and Logged stays 0.
                     	    JSONObject json = userFunction.loginUser(email, password);
                     	    if(json!=null)
                     	    {
                                 // Ha ido bien
                     	    	if(Integer.parseInt(json.optString("success"))==1){
            		                
            		                JSONObject json_user = json.getJSONObject("user");
            		                String nombre = json_user.getString("nombre");
            		                // uid is read from the top level of the reply, while nombre
            		                // comes from the nested user object; optInt yields 0 when uid
            		                // is absent.
            		                Integer userId = json.optInt("uid");
            		                // Me he logeado correctamente, "inserto" en mi clase perfil estos datos
            		                miPerfil.desconectarUser(getApplicationContext());
            		                miPerfil.setEmail(email);
            		                miPerfil.setPassword(password);
            		                miPerfil.setNombre(nombre);
            		                miPerfil.setUserId(userId);
            		                miPerfil.Save(getApplicationContext());
            		                Logged = 1;
            		                }
            		            // No ha ido bien
            		                else if(Integer.parseInt(json.optString("success"))==0){
            		                	Logged = 0;
            		                }
            		                else
            		                {
            		                	Logged = 2;
            		                }
                     	    }
                    	   else
                    	   {
                    		   Logged = 2;
                    	   }
                        }catch (Exception e) {
        					Error = String.valueOf(e.getMessage());
        					e.printStackTrace();
        				} 
                        // Error is logged even when it is still empty, which is the case after a
                        // login without exceptions.
                        Log.e("Error", Error);
                        // A rejected login sends the user to TourActivity and returns, so nothing
                        // is downloaded.
                        if(Logged==0){
                        	Intent mainIntent = new Intent().setClass( 
            		                SplashActivity.this, TourActivity.class); 
            		        startActivity(mainIntent); 
            		        finish(); 
            		        return;
                        }
                        if(Logged==1){
                        	 UserFunctions userFunction = new UserFunctions();
                             try{
           	            		//Hacemos un sharedpreference para saber cuando hemos actualizado los datos
           	            		
           	            		SharedPreferences prefs2 = 
           	            	              getSharedPreferences("Actualizacion", Context.MODE_PRIVATE); 
           	  
           	      		    // date is the time of the last successful post download, or null
           	      		    // before the first one; it is passed unchanged to getPosts below.
           	      		    String date = prefs2.getString("FechaActualizacion", null);

           	      		    System.out.println("FECHA: "+date);
           	      		    
           	      		    // Each category is saved through Categoria.Save; a null or
           	      		    // unsuccessful reply is skipped without notice and the post download
           	      		    // still runs.
           	      		    JSONObject json = userFunction.getCategorias();
           	                if (json!=null && Integer.parseInt(json.optString("success"))==1) {
           	                    JSONArray jArrayCategorias = json.getJSONArray("categorias");
           	                    for (int i = 0; i < jArrayCategorias.length(); i++) {
           	                    	Categoria c = new Categoria();
           	                    	JSONObject json_data = jArrayCategorias.getJSONObject(i);
           	                    	c.setId_categoria(json_data.getInt("id_categoria"));
           	                    	c.setTitulo(json_data.getString("categoria"));
           	                    	c.Save(getApplicationContext());
           	                    }
           	                }
           	      		    
           	            	// Posts are requested with the stored date; only a success value of 1
           	            	// rewrites FechaActualizacion, so a failed download keeps the previous
           	            	// date for the next launch.
           	            	json = userFunction.getPosts(date);
           	            	if(json!=null&&Integer.parseInt(json.optString("success"))==1){
               	            	//Hemos Actualizado, asi que guardamos esa fecha en shared preferences
           	            		Date d = Calendar.getInstance().getTime();
           	        	    	// The timestamp comes from the device clock in day-month-year
           	        	    	// order with hyphens, followed by hours, minutes and seconds on a
           	        	    	// 24-hour clock.
           	        	    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
           	        	        String formattedDate = sdf.format(d);
           	        	        SharedPreferences.Editor editor = getSharedPreferences("Actualizacion", Context.MODE_PRIVATE).edit();
           	        		    editor.putString("FechaActualizacion", formattedDate);
           	        		    editor.commit();
           	            		
               	                // recetaDia is read with optString, so a missing key stores an
               	                // empty string in the recetaDIA preferences.
               	                String recetaDia = json.optString("recetaDia");
               	                System.out.println(recetaDia);
               	             SharedPreferences.Editor editor1 = getSharedPreferences("recetaDIA", Context.MODE_PRIVATE).edit();
           		                editor1.putString("receta", recetaDia);
           		                editor1.commit();

               	                //Si todo ha ido correctamente lo crea en la base de datos
               	                try {
               	                    JSONArray jArrayPost = json.getJSONArray("post");
               	                    //Recorremos el array, para guardar en elemento l cada post
               	                    for (int i = 0; i < jArrayPost.length(); i++) {
               	                        JSONObject json_data = jArrayPost.getJSONObject(i);

               	                        //Creamos un objeto Post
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

               	                    // Every post must carry a comentarios array; getJSONArray
               	                    // throws when it is absent, and the JSONException catch ends
               	                    // the loop, leaving the posts already saved in place.
               	                    JSONArray Jcomentarios = json_data.getJSONArray("comentarios");

               	                    //La lista de comentarios se une en un solo texto
               	                    int comencont=0;
               	                    if(Jcomentarios.length()!=0){
               	                    String comentarioFull="";
               	                    for (int j = 0; j < Jcomentarios.length(); j++) {
               	                        JSONObject object1 = Jcomentarios.getJSONObject(j);
               	                        String comComen = object1.getString("comentario");
               	                        String comNom = object1.getString("nombre");
               	                        String comFech = object1.getString("fecha");
               	                        comentarioFull=comComen+"\n"+"por "+comNom+" Publicado el "+comFech+"\n"+"\n"+comentarioFull;
               	                        comencont++;
               	                    }
               	                    	post.setComentarios(comentarioFull);
               	                    	post.setNumComentarios(comencont);
               	                    }
               	                    post.Save(getApplicationContext());
               	                          
               	                    // Error is overwritten for every saved post, so after the loop
               	                    // it reports success unless a JSONException interrupted it.
               	                    Error = "Datos recibidos correctamente";
               	                    }
               	                } catch (JSONException e) {
               	                    e.printStackTrace();
               	                    Error = e.getMessage();
               	                }
               	            }
               	            else if(json!=null && Integer.parseInt(json.optString("success"))==0){
               	            	// A success value of 0 on the posts request shows an
               	            	// authentication dialog and returns without opening MainActivity,
               	            	// so the splash stays behind the dialog.
               	            	showDialog("Fallo de autenticación en el servidor", "Revisa tu email y contraseña");
               	            	return;
               	            } else{
               	            	// A null reply or any other success value also returns early with
               	            	// a connection dialog, after recording a message in Error.
               	            	Error="Se ha producido un error al obtener recetas";
               	            	showDialog("Fallo al conectar con el servidor", "Revisa tu conexión y vuelve a intentarlo");
               	            	return;
            	            }
                             }catch (Exception e) {
           					Error = String.valueOf(e.getMessage());
           					e.printStackTrace();
           				} 
                         	

                        }
                        else if(Logged == 2)
                        {
                        	// Logged 2, meaning no reply or an unexpected success value, opens
                        	// InicioActivity instead of the main screen.
                        	Intent dashboard = new Intent(getApplicationContext(), InicioActivity.class);
        					startActivity(dashboard);
                        	//Fin de esta activity
        					finish();
        					return;
                        }
                        Log.e("Error", Error);
                        
                        //Vamos al dashboard
                        Intent dashboard = new Intent(getApplicationContext(), MainActivity.class);

                        // Cerrar todas las vistas previas
                        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Reached after a successful login whose download did not return early;
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // MainActivity in the task.
                        startActivity(dashboard);
                        // cerramos esta actividad
                        finish();
                    } 
	            }; 

	            // Timer for the active-user branch, scheduled with splashDelay2, so the task
	            // starts without waiting.
	            Timer timer = new Timer(); 
	            timer.schedule(task2, splashDelay2);   
            }
            
            	    
    	    
      }
      
      /**
       * Builds a non-cancelable alert whose only button, "Volver", just dismisses it, and skips
       * the title when it is null; closing it navigates nowhere, so the user stays on the splash
       * screen.
       */
      public void showDialog(String title, CharSequence message) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(this);
          if (title != null) {
              builder.setTitle(title);
          }
          builder.setMessage(message);
          builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
          builder.setCancelable(false);
          // The timer task calls this from its own thread; a dialog only shows on the UI thread
          runOnUiThread(new Runnable() {
              public void run() {
                  builder.show();
              }
          });
      }

      //Cargar los datos del servidor
      private class DescargarPosts extends AsyncTask<String, Void, Void> {
      	/**
      	 * The progress dialog is bound to this activity when the task object is constructed and is
      	 * shown from onPreExecute on the UI thread.
      	 */
      	private ProgressDialog Dialog = new ProgressDialog(SplashActivity.this);
          String Error = "";
          private boolean okPost;
          int sizeData = 0;

          protected void onPreExecute() {
              Dialog.setMessage("Por favor espera...");
              Dialog.show();
          }

          /**
           * Repeats the category and post download of the timer task, but requests posts with an
           * empty date string and never updates FechaActualizacion; okPost records whether any
           * post was saved.
           */
          protected Void doInBackground(String... urls) {
              UserFunctions userFunction = new UserFunctions();
              try {
              	JSONObject json = userFunction.getCategorias();
                  if (json!=null && Integer.parseInt(json.optString("success"))==1) {
                      JSONArray jArrayCategorias = json.getJSONArray("categorias");
                      for (int i = 0; i < jArrayCategorias.length(); i++) {
                      	Categoria c = new Categoria();
                      	JSONObject json_data = jArrayCategorias.getJSONObject(i);
                      	c.setId_categoria(json_data.getInt("id_categoria"));
                      	c.setTitulo(json_data.getString("categoria"));
                      	c.Save(getApplicationContext());
                      }
                  }
              	
              	json = userFunction.getPosts("");
                  if (json!=null && Integer.parseInt(json.optString("success"))==1) {
                      String recetaDia = json.optString("recetaDia");
                      System.out.println(recetaDia);
                      SharedPreferences prefs = 
      	              getSharedPreferences("recetaDIA", MODE_PRIVATE); 
      	              SharedPreferences.Editor editor = prefs.edit();
      	              editor.putString("receta", recetaDia);
      	              editor.commit();

                      //Si todo ha ido correctamente lo crea en la base de datos
                      try {
                          JSONArray jArrayPost = json.getJSONArray("post");
                          //Recorremos el array, para guardar en elemento l cada post
                          for (int i = 0; i < jArrayPost.length(); i++) {
                              JSONObject json_data = jArrayPost.getJSONObject(i);

                              //Creamos un objeto Post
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

                          JSONArray Jcomentarios = json_data.getJSONArray("comentarios");

                          //La lista de comentarios se une en un solo texto
                          if(Jcomentarios.length()!=0){
                          String comentarioFull="";
                          for (int j = 0; j < Jcomentarios.length(); j++) {
                              JSONObject object1 = Jcomentarios.getJSONObject(j);
                              String comComen = object1.getString("comentario");
                              String comNom = object1.getString("nombre");
                              String comFech = object1.getString("fecha");
                              // Unlike the timer branch, comments are appended here in array
                              // order, with a tab between name and date, and no comment count is
                              // set.
                              comentarioFull=""+comentarioFull+comComen+"\n"+"por "+comNom+"\t"+comFech+"\n"+"\n";

                          }
                         post.setComentarios(comentarioFull);
                          }
                          post.Save(getApplicationContext());
                          	
                          Error = "Datos recibidos correctamente";
                          // okPost turns true once a single post is saved; an empty post array
                          // leaves the field at false, so onPostExecute shows the connection
                          // dialog.
                          okPost=true;
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                          Error = e.getMessage();
                          okPost=false;
                      }
                  }
                  else if(json!=null && Integer.parseInt(json.optString("success"))==0){
                      okPost=false;
                  } else {
                      Error="Se ha producido un error al obtener recetas";
                      okPost=false;
                  }
              }
              catch (Exception e)
              {
              	e.printStackTrace();
                  Error = String.valueOf(e.getMessage());
                  okPost=false;
              }

              return null;
          }

          /**
           * Runs on the UI thread after doInBackground: it opens MainActivity when okPost is true
           * and otherwise shows the connection dialog.
           */
          protected void onPostExecute(Void unused) {
              Log.e("Error", Error);
              if(okPost==true){
                  //Vamos al dashboard
                  Intent dashboard = new Intent(getApplicationContext(), MainActivity.class);

                  // Cerrar todas las vistas previas
                  dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(dashboard);
                  // cerramos esta actividad
                  finish();
              }else{
              	showDialog("Fallo al conectar con el servidor", "Revisa tu conexión y vuelve a intentarlo");
              }

          }
      }
      //ASYNCTASK PARA HACER LOS LOGINS
      
      private class LongOperation extends AsyncTask<String, Void, Void> {
           /**
            * The message of the last caught exception, logged in onPostExecute; it stays empty
            * after a login without exceptions.
            */
           private String Error = "";
           /**
            * Uses the same outcome codes as the timer task; it defaults to 0, and only 1 leads on
            * to DescargarPosts, while other outcomes leave the splash as it is.
            */
           private int Logged;
           

           protected void onPreExecute() {
           }

           // Call after onPreExecute method
           protected Void doInBackground(String... urls) {

               try{
               	
               // The same credential lookup as the timer task, filling the shared email and
               // password fields before the server login.
               AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
          	    SQLiteDatabase bd = admin.getWritableDatabase();
          	    String consulta = "select email, password from datosRegistro where isused='1'";
          	    Cursor fila = bd.rawQuery(consulta,null);
          	    if(fila!=null)
          	    {
          	    	if (fila.moveToFirst()) {
          	    	
          	    	//Rellenamos los campos
          	    	email = fila.getString(0);
          	    	password = fila.getString(1);
          	    	

          	    	}
          	    }
          	    fila.close();
          	    bd.close();
          	    
          	    //Habiamos cogido el ingreso, ahora comprobar si existen en el servidor
          	    UserFunctions userFunction = new UserFunctions();
          	    JSONObject json = userFunction.loginUser(email, password);
          	    if(json!=null)
          	    {
                      // Ha ido bien
          	    	if(Integer.parseInt(json.optString("success"))==1){

		                
		                JSONObject json_user = json.getJSONObject("user");
		                String nombre = json_user.getString("nombre");
		                Integer userId = json.optInt("uid");
		                // Me he logeado correctamente, "inserto" en mi clase perfil estos datos
		                miPerfil.desconectarUser(getApplicationContext());
		                miPerfil.setEmail(email);
		                miPerfil.setPassword(password);
		                miPerfil.setNombre(nombre);
		                miPerfil.setUserId(userId);
		                miPerfil.Save(getApplicationContext());
		                Logged = 1;
		                }
		            // No ha ido bien
		                else if(Integer.parseInt(json.optString("success"))==0){
		                	Logged = 0;
		                	}
		                else{
		                	Logged = 2;
		                	}
		            }else{
		            	Logged = 2;
      	        }
               }catch (Exception e) {
					Error = String.valueOf(e.getMessage());
					e.printStackTrace();
				} 
               
                  
				return null;
           }

			protected void onPostExecute(Void unused) {
               Log.e("Error", Error);
               if(Logged ==1 ){
               //Descargar todos los post existentes en la parte del servidor
            	   new DescargarPosts().execute();

               }
               
           }

       }
}
