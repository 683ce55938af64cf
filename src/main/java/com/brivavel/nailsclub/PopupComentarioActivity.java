/*
 * Collects a comment for a recipe and posts it. onCreate reads the recipe id from the extras, and
 * the credentials of the row marked isused='1' from datosRegistro. The send button starts
 * LongOperation, which posts the text to the server and prepends it to the comments of the static
 * post shared with DetallePostsActivity. The task then saves that combined text in the local post
 * table. The window closes only when the comment was stored; otherwise it stays open, with an
 * error dialog if the request failed.
 */
package com.brivavel.nailsclub;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;
import com.brivavel.nailsclub.helpers.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PopupComentarioActivity extends PostActivity {
	
	int idUser,idReceta;
	String email,password,nombre;
	/**
	 * Static and shared across instances; the task prepends new comments to it and hands it to
	 * DetallePostsActivity.post.
	 */
	static Post post = new Post();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popupcomentario);
		 
		
		
		Bundle extras = getIntent().getExtras(); 
		 if(extras !=null)     
		 {          
			 idUser =extras.getInt("idUser"); 
			 idReceta =extras.getInt("idReceta"); 
	     }
		 
		 AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
	        SQLiteDatabase bd = admin.getWritableDatabase();

	        // Credentials come from the row flagged as in use, not from idUser; if no row matches,
	        // email, password and nombre stay null.
	        String consulta = "select email, password, nombre from datosRegistro where isused='1'";
			Cursor fila = bd.rawQuery(consulta, null);
			

			if (fila != null && fila.moveToFirst()) {
				email = fila.getString(0);
				password = fila.getString(1);
				nombre = fila.getString(2);
			}

			fila.close();
			bd.close();
		 
		ImageButton cerrar = (ImageButton) this.findViewById(R.id.imageButtonComentariocerrar);
		ImageButton enviar = (ImageButton) this.findViewById(R.id.imageButtonComentarenviar);
		
		cerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		enviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//EJECUTA LA TAREA ASINCRONA
	 			new LongOperation().execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup_comentario, menu);
		return true;
	}
	public void showDialog(String titulo, CharSequence mensaje) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (titulo != null)
			builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		// LongOperation calls this from its background thread; a dialog only shows on the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				builder.show();
			}
		});
	}
	//TAREA ASINCRONA PARA ENVIAR EL COMENTARIO
		private class LongOperation extends AsyncTask<String, Void, Void> {

			 String Comentario;
			 /**
			  * Set only after the server answered and the local row was updated; onPostExecute
			  * uses it to decide whether to close.
			  */
			 boolean enviado;

				protected void onPreExecute()
				{
				}

				@Override
				protected Void doInBackground(String... urls) {
					
					EditText coment= (EditText) PopupComentarioActivity.this.findViewById(R.id.editTextIntroComentario);
					// An empty field returns before any request, so enviado stays false and the
					// window stays open without a message.
					if(coment.length()!=0){
					Comentario =coment.getText().toString();
					// Newlines become ". " so the comment fits on one line, and the two ". ."
					// replacements fold the extra stops this creates; e.g. "a\n\n\nb" becomes "a.
					// . . b", then "a. . b" after the first pass and "a. b" after the second.
					Comentario=Comentario.replace("\n",". ");
					Comentario=Comentario.replace(". .",".");
					Comentario=Comentario.replace(". .",".");
				
					} else {
						// Con el campo vacio no se envia nada
						return null;
					}
				    
	            	UserFunctions userFunction = new UserFunctions(); //LLAMA AL WEBSERVICE PARA CREAR EL COMENTARIO
	            	
	            	try {
	            	// Any exception thrown by this call or by the local update below lands in the
	            	// catch and shows the same connection dialog.
	            	JSONObject json= userFunction.createComentario(email, password, idReceta, Comentario);
						
	            	if(json == null){
	            		// A null response counts as a connection failure; enviado stays false, so
	            		// the window stays open behind the dialog.
	            		showDialog("Fallo al conectar con el servidor","Revisa tu conexión y vuelve a intentarlo");
	            		
	            	} else {
	            		String comComen=Comentario;
	            		String comNom = nombre;
	            		SimpleDateFormat format = new SimpleDateFormat( "dd-MM-yyyy" );
	            		
	            		
	            		String fecha=format.format(new Date());
	            		String comentarioFull=post.getComentarios();
	            		if(comentarioFull== null){
	            			comentarioFull="";
	            		}
	            	
	            		// The newest comment goes first: its text, then an author and date line, a
	            		// blank line, and the earlier comments; with no earlier comments the
	            		// result ends in two newlines.
	            		comentarioFull=comComen+"\n"+"por "+comNom+" Publicado el "+fecha+"\n"+"\n"+comentarioFull;
	            		post.setComentarios(comentarioFull);
	            		// Hands the updated post to the detail screen through its static field.
	            		DetallePostsActivity.post=post;
	            		
	            		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
	    		    	SQLiteDatabase bd = admin.getWritableDatabase();
	    		    	ContentValues registro = new ContentValues();
	    		    	 registro.put("comentarios", comentarioFull);
	    			        
	    			    // Rewrites the whole comments column of the matching local row with the
	    			    // combined text.
	    			    bd.update("post", registro, "id_post = "+post.getId_post() , null);
	                     bd.close();
	                     enviado = true;
	            		
	            	}
	            	
	       	
					} catch (Exception e) {
						e.printStackTrace();
						showDialog("Fallo al conectar con el servidor","Revisa tu conexión y vuelve a intentarlo");
					}

					
					
					return null;
				}

				protected void onPostExecute(Void unused)

				{
					// Tras un fallo la ventana sigue abierta con su aviso
					if (enviado) finish();
				}
			}

}
