/*
 * Creates an account from the form and, on success, starts the app as a login would. The register
 * click copies the name, email, password and checkbox into fields, checks the three text fields
 * for emptiness in order, then starts LongOperation, which reads those fields in the background. A
 * refused or failed register shows a dialog and leaves the user on the form. The back button opens
 * InicioAlternativoActivity or InicioActivity according to back, then finishes this screen.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.helpers.UserFunctions;

import org.json.JSONObject;

/**
 * Register screen. A successful register saves the profile and goes on as a login does:
 * through SplashActivity, categories and posts downloaded, then MainActivity.
 */
public class RegistroActivity extends Activity {

	/**
	 * Filled by the register click just before LongOperation runs.
	 */
	private String nombre, email, password;
	/**
	 * 1 when the checkbox is ticked, else 0; passed to registerUser as an int.
	 */
	private int recibir;
	/**
	 * 1 when InicioAlternativoActivity opened this screen, as in IniciarSesionActivity.
	 */
	private int back = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt gives 0 when isAlter is absent, so only an explicit 1 leads back to
			// InicioAlternativoActivity.
			back = extras.getInt("isAlter");
		}

		ImageButton registrar = (ImageButton) findViewById(R.id.imageButtonRegistrar);
		registrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nombre = ((EditText) findViewById(R.id.editTextRegNombre)).getText().toString();
				email = ((EditText) findViewById(R.id.editTextRegEmail)).getText().toString();
				password = ((EditText) findViewById(R.id.editTextRegPass)).getText().toString();
				recibir = ((CheckBox) findViewById(R.id.checkBoxRegRecibir)).isChecked() ? 1 : 0;

				// Only the first empty field is reported: with name and email both empty, the
				// toast names Nombre.
				if (nombre.length() == 0) {
					fail("Nombre");
				} else if (email.length() == 0) {
					fail("Email");
				} else if (password.length() == 0) {
					fail("Contraseña");
				} else {
					new LongOperation().execute();
				}
			}
		});

		ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasRegistro);
		atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The previous screen is started fresh and this one finished, rather than popping
				// back to an existing instance.
				Intent mainIntent = new Intent().setClass(RegistroActivity.this,
						back == 1 ? InicioAlternativoActivity.class : InicioActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
				finish();
			}
		});
	}

	/**
	 * Builds the toast from the field label, e.g. fail("Email") shows: El campo 'Email' no puede
	 * estar vacío.
	 */
	public void fail(String tipo) {
		Toast.makeText(this, "El campo '" + tipo + "' no puede estar vacío.", Toast.LENGTH_SHORT).show();
	}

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

	/**
	 * Sends the form to registerUser. On success it replaces the stored profile, as a login does,
	 * and goes on through SplashActivity.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(RegistroActivity.this);
		/**
		 * Kept when registerUser throws or returns null. A reply whose success is not 1 overwrites
		 * them with the duplicate-email text.
		 */
		private String titulo = "Fallo al conectar con el servidor";
		private String mensaje = "Revisa tu conexión y vuelve a intentarlo";
		private boolean Logged = false;

		protected void onPreExecute() {
			Dialog.setMessage("Creando tu cuenta...");
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			try {
				UserFunctions userFunction = new UserFunctions();
				JSONObject json = userFunction.registerUser(nombre, email, password, recibir);

				if (json != null && json.optInt("success") == 1) {
					Perfil miPerfil = new Perfil();
					// Order matters: the old profile is disconnected before the new one is filled
					// in and saved, not after.
					miPerfil.desconectarUser(getApplicationContext());
					miPerfil.setEmail(email);
					miPerfil.setPassword(password);
					// The name comes from the server's user object, not the typed field. A reply
					// without user makes getJSONObject throw, and the catch leaves Logged false,
					// so the connection-failure dialog shows.
					miPerfil.setNombre(json.getJSONObject("user").getString("nombre"));
					// optInt stores 0 if uid is missing from the reply.
					miPerfil.setUserId(json.optInt("uid"));
					miPerfil.Save(getApplicationContext());
					Logged = true;
				} else if (json != null) {
					titulo = "Email ya registrado";
					mensaje = "Ya existe una cuenta con ese email";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			if (Logged) {
				// Con el perfil guardado, SplashActivity entra y descarga los posts como tras un login
				Intent dashboard = new Intent(getApplicationContext(), SplashActivity.class);
				// Any screens above an existing SplashActivity are closed, and finish removes this
				// form so back cannot return to it.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			} else {
				showDialog(titulo, mensaje);
			}
		}
	}
}
