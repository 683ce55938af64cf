/*
 * Runs the forgotten-password request. The send button reads the email field, stops an empty one
 * with a toast and otherwise starts LongOperation. LongOperation shows a progress dialog and calls
 * UserFunctions.passUser off the main thread with the email held in the activity field. It picks a
 * title and message from the reply, and onPostExecute closes the progress dialog and shows them
 * through showDialog.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brivavel.nailsclub.helpers.UserFunctions;

import org.json.JSONObject;

/**
 * Forgotten password: sends the typed email to rememberPassword and shows the answer.
 */
public class OlvidoPassActivity extends Activity {

	/**
	 * Written on the main thread by the click before LongOperation starts, then read by
	 * doInBackground.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_olvidopass);

		ImageButton enviar = (ImageButton) findViewById(R.id.imageButtonOPEnviar);
		enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email = ((EditText) findViewById(R.id.editTextOPemail)).getText().toString();
				// Only an empty string is stopped; a field holding just spaces is sent as typed.
				if (email.length() == 0) {
					Toast.makeText(OlvidoPassActivity.this, "El campo 'Email' no puede estar vacío.", Toast.LENGTH_SHORT).show();
				} else {
					new LongOperation().execute();
				}
			}
		});

		// IniciarSesionActivity sigue debajo: volver solo cierra esta pantalla
		ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasOlvidoPass);
		atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation2);
			}
		});
	}

	/**
	 * The alert cannot be dismissed by back or an outside touch; only its Volver button closes it.
	 * A null title leaves it untitled.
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

		private ProgressDialog Dialog = new ProgressDialog(OlvidoPassActivity.this);
		/**
		 * These defaults stay when passUser throws or returns null, so a failed connection shows
		 * this text.
		 */
		private String titulo = "Fallo al conectar con el servidor";
		private String mensaje = "Revisa tu conexión y vuelve a intentarlo";

		protected void onPreExecute() {
			Dialog.setMessage("Enviando petición...");
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			try {
				UserFunctions userFunction = new UserFunctions();
				JSONObject json = userFunction.passUser(email);

				// optInt gives 0 when success is missing, so any reply that is not exactly success
				// 1 is shown as an unregistered email.
				if (json != null && json.optInt("success") == 1) {
					titulo = "Contraseña enviada";
					mensaje = "Te hemos enviado un email con tu contraseña";
				} else if (json != null) {
					titulo = "Email no registrado";
					mensaje = "Revisa tu email";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			showDialog(titulo, mensaje);
		}
	}
}
