/*
 * Shows and edits the account profile of the user whose id arrives in the "userId" extra. onCreate
 * loads email, password and name from the local datosRegistro table into the shared perfil object
 * and the two text views. A tap on each row swaps between a read-only view and an edit field. The
 * update button collects the visible values into nombreU and newPass, checks that neither is empty
 * and starts LongOperation, which sends them to the server and, only on success, writes them to
 * the local table and to perfil. onResume leaves for InicioActivity once the static cierreborrar
 * flag has been raised.
 */
package com.brivavel.nailsclub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;
import com.brivavel.nailsclub.helpers.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MicuentaActivity extends PostActivity {
	/**
	 * Holds the values read in onCreate; the update task sends its email and old password, then
	 * overwrites its name and password after a successful response.
	 */
	private Perfil perfil =new Perfil();
	/**
	 * Each flag is 0 while its row shows the TextView and 1 while it shows the EditText; every tap
	 * on the row flips the flag together with the ViewSwitcher.
	 */
	int editandoNombre=0, editandoPass=0;
	private String KEY_SUCCESS = "success";
	private int idUser;
	/**
	 * Values sent to the server; the row taps fill them, and the update button always recomputes
	 * them before the task runs.
	 */
	String newPass, nombreU;
	/**
	 * Static, so another screen can raise it; onResume clears it before redirecting, so each raise
	 * causes one redirect.
	 */
	public static boolean cierreborrar=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micuenta);
		
		 Bundle extras = getIntent().getExtras(); 
		 if(extras !=null)     
		 {          
			 // Without the extra, idUser stays 0 and the query below looks up profile 0.
			 idUser =extras.getInt("userId"); 
	     }
		 
		//SETEA LA TIPOGRAFIA DE LOS CAMPOS
		Typeface custom_fontBold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.otf");
		Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.otf");		
		TextView txt1=(TextView)this.findViewById(R.id.textViewMIC1);
		txt1.setTypeface(custom_fontBold);
		TextView txt2=(TextView)this.findViewById(R.id.textViewMIC2);
		txt2.setTypeface(custom_font);
		TextView txt3=(TextView)this.findViewById(R.id.textViewMIC3);
		txt3.setTypeface(custom_font);
		
		
		//Abre la información del perfil guardada en la base de datos
		final TextView nombre = (TextView) this.findViewById(R.id.textViewMCNombre);
		final TextView pass = (TextView) this.findViewById(R.id.textViewMCPass);
		final EditText nombre2 = (EditText) this.findViewById(R.id.editTextMCNombre);
		final EditText pass2 = (EditText) this.findViewById(R.id.editTextMCPass);
		

		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
    	SQLiteDatabase bd = admin.getWritableDatabase();
    	String consulta = "select email, password, nombre from datosRegistro where idperfil='"+idUser+"'";
		Cursor fila = bd.rawQuery(consulta, null);
		
		
		// Only the first matching row is read; if none matches, perfil keeps its initial values
		// and the views show whatever its getters return.
		if (fila != null && fila.moveToFirst()) {
			
			
			perfil.setEmail(fila.getString(0));
			perfil.setPassword(fila.getString(1));
			perfil.setNombre(fila.getString(2));
		}

		nombre.setText(perfil.getNombre());
		pass.setText(perfil.getPassword());
		fila.close();
		bd.close();
		
// ACCIONES A DESARROLLAR CUANDO EL USUARIO PULSA SOBRE LOS CAMPOS DE NOMBRE Y CONTRASEÑA(CAMBIAR DE TEXTVIEW A EDITTEXT)		
		final ViewSwitcher changNombre = (ViewSwitcher) this.findViewById(R.id.viewSwitcher1);
		final ViewSwitcher changPass = (ViewSwitcher) this.findViewById(R.id.viewSwitcher2);
		
		
		RelativeLayout lay1 = (RelativeLayout) this.findViewById(R.id.layMC1);
		RelativeLayout lay2 = (RelativeLayout) this.findViewById(R.id.layMC2);
	
			// Entering edit mode copies the shown name into the edit field, and leaving it copies
			// the edited text back, so both views agree after every tap; a ViewSwitcher holds two
			// children, so showNext alternates between them.
			lay1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					
					if (editandoNombre==0) {
					String nombrec = nombre.getText().toString();
						nombre2.setText(nombrec);
						
					changNombre.showNext();
					nombreU= nombre.getText().toString();//campo de envio para actualizar en linea
					}else{
						String nombrec2 = nombre2.getText().toString();
						nombre.setText(nombrec2);
						changNombre.showNext();
						nombreU= nombre2.getText().toString();//campo de envio para actualizar en linea
						
					}
					// The flag flips only after the swap, so the branch above saw the state from
					// before this tap.
					if (editandoNombre==0) {
						editandoNombre=1;
						}else{
							editandoNombre=0;
						}
				}
				
			});
			
			// Same toggle for the password row, tracked by editandoPass.
			lay2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					if (editandoPass==0) {
						String passc = pass.getText().toString();
						pass2.setText(passc);
						changPass.showNext();
						newPass= pass.getText().toString();//campo de envio para actualizar en linea
						
						}else{
							String passc2 = pass2.getText().toString();
							pass.setText(passc2);
							changPass.showNext();
							newPass= pass2.getText().toString();//campo de envio para actualizar en linea
						}
					if (editandoPass==0) {
						editandoPass=1;
						}else{
							editandoPass=0;
						}
				}
				
			});
			
/// FUNCION PARA BORRAR LA CUENTA LLAMA A UN POPUP
			ImageButton borrarCuenta = (ImageButton) this.findViewById(R.id.imageButtonMCborrarUser);
			borrarCuenta.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The profile travels through a static field of PopupActivity; only the id
					// goes in the intent.
					PopupActivity.perfil=perfil;
					Intent mainIntent = new Intent().setClass(MicuentaActivity.this, PopupActivity.class);
					mainIntent.putExtra("userId", idUser);
					startActivity(mainIntent);
				}
			});

// BOTON PARA ATRAS
			ImageButton atras = (ImageButton)findViewById(R.id.imageButtonMCuentaAtras);
			atras.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent().setClass(MicuentaActivity.this, MenuActivity.class);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.animation, R.anim.animation2);
					finish();
				}
			});
						
			ImageButton actualizar = (ImageButton)findViewById(R.id.imageButtonMCActualizar);
			actualizar.setOnClickListener(new View.OnClickListener() {
			
				@Override
			public void onClick(View v) {
				TextView nombre = (TextView) MicuentaActivity.this.findViewById(R.id.textViewMCNombre);
					TextView pass = (TextView) MicuentaActivity.this.findViewById(R.id.textViewMCPass);
					EditText nombre2 = (EditText) MicuentaActivity.this.findViewById(R.id.editTextMCNombre);
					EditText pass2 = (EditText) MicuentaActivity.this.findViewById(R.id.editTextMCPass);
					
					// Reads whichever view is visible for each field, so an open edit field wins
					// over the last saved text; e.g. with the name row in edit mode and "Ana"
					// typed, nombreU becomes "Ana" while the TextView still shows the old name.
					if (editandoNombre==1) {
						nombreU= nombre2.getText().toString();
						}else{
							nombreU= nombre.getText().toString();
						}
					if (editandoPass==1) {
							newPass=pass2.getText().toString();
						}else{
							newPass=pass.getText().toString();
						}
					
					// The name is checked first, so when both fields are empty only the name error
					// appears and no request is sent.
					if ((nombreU.length()) <= 0) {
						showDialog("Error al actualizar","El nombre de usuario no puedo estar vacío");
					}else if ((newPass.length()) <=0) {
						showDialog("Error al actualizar","La contrase\ufffda no puede estar vacía");
					}else{
						new LongOperation().execute();
					}
				}

				
			});
			
			//CIERA SESION
			ImageButton cerrarSesi = (ImageButton)findViewById(R.id.imageButtonMCCerrarSesion);
			cerrarSesi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Logs out through Perfil, then opens the start screen and closes this one.
					perfil.desconectarUser(getApplicationContext());
					
					Intent mainIntent = new Intent().setClass(MicuentaActivity.this, InicioActivity.class);
					startActivity(mainIntent);
					finish();
				}
			});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.micuenta, menu);
		return true;
	}
	
	/**
	 * Shows a modal message that only the "Volver" button closes; a null title leaves the dialog
	 * without one.
	 */
	public void showDialog(String titulo, CharSequence mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (titulo != null)
			builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	protected void onResume() {
		super.onResume();
		if(cierreborrar){
			cierreborrar=false;
			Intent mainIntent = new Intent().setClass(this, InicioActivity.class);
			startActivity(mainIntent);
			this.finish();
		}
	};
	
	
	//TAREA ASINCRONA DE ACTUALIZACION DE LOS DATOS
	private class LongOperation extends AsyncTask<String, Void, Void> 

	      {
	      // Crea una barra de progreso
	      private ProgressDialog Dialog = new ProgressDialog(MicuentaActivity.this);
	      // Texto de la respuesta, comienza con un error por defecto
	      private String Error = "Error en el login";

	      /**
	       * Runs on the UI thread before doInBackground; the progress dialog stays up until
	       * onPostExecute dismisses it, and doInBackground replaces the default Error text in both
	       * branches before it is toasted.
	       */
	      protected void onPreExecute()
	      {
	            // Muestra la barra de progreso y el mensaje de conexión con el Webservice
	            Dialog.setMessage("Enviando petición...");
	            Dialog.show();
	      }

	      @Override
	      protected Void doInBackground(String... urls) {
	          Date currentDate = new Date();
		    	// Request timestamp in local time, formatted as day-month-year with a 24-hour
		    	// clock.
		    	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		   		String fechaP = format.format(currentDate);
		   		
	            UserFunctions userFunction = new UserFunctions();
	            
	            
	        	// Sends the stored email and current password alongside the new name and password;
	        	// the stored password is replaced only after this call succeeds.
	        	JSONObject json= userFunction.updateProfile(nombreU, perfil.getEmail(), perfil.getPassword(), newPass, fechaP);
	        	
	            // Verifica que JSON no está vacío y que el valor almacenado es 1 (OK)
	            if (json != null && json.optInt(KEY_SUCCESS) == 1) 
	            {
	                  // Mensaje de operación realizada correctamente
	                  Error = "Su cuenta se ha actualizado correctamente";
	                  
	                  // The local copy changes only when the server reports success == 1, so a
	                  // failed or null response leaves both the table and perfil untouched.
	                  AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getApplicationContext(), "administracion", null, 1);
	                	SQLiteDatabase bd = admin.getWritableDatabase();
	                	ContentValues registro = new ContentValues();
	                	registro.put("nombre", nombreU);
	                	registro.put("password", newPass);
	                	// Updates every row that has this idperfil.
	                	bd.update("datosRegistro", registro, "idperfil = '" + idUser + "'", null);
	                	perfil.setNombre(nombreU);
	                	perfil.setPassword(newPass);
	                	
	                	bd.close();
	              	} else {
	        		Error = "Su petici\ufffdn no ha podido ser enviado en este momento, intentelo mas tarde";
	            }

	          return null;
	      }

	      /**
	       * Runs on the UI thread with the message chosen in doInBackground.
	       */
	      protected void onPostExecute(Void unused)
	      {
	            Dialog.dismiss();
	            Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT).show();
	            
	      }
	}
}
