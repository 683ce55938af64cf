/*
 * Confirms the account deletion. Si starts LongOperation, which sends the static perfil's email
 * and password to UserFunctions.borrarCuenta. On success it removes the stored profile for the
 * userId extra and sets the flag that MicuentaActivity reads; No only closes the screen.
 */
package com.brivavel.nailsclub;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.helpers.UserFunctions;

import org.json.JSONObject;

/**
 * Asks to confirm the deletion of the account that MicuentaActivity shows. After a deletion
 * MicuentaActivity.cierreborrar sends MicuentaActivity to InicioActivity on resume.
 */
public class PopupActivity extends PostActivity {

	/**
	 * Set by MicuentaActivity before it opens this screen.
	 */
	public static Perfil perfil;
	private int idUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup);

		// getExtras() is used directly, so the opener must always pass extras; a missing userId
		// reads as 0.
		idUser = getIntent().getExtras().getInt("userId");

		ImageButton si = (ImageButton) findViewById(R.id.imageButtonPopupSi);
		si.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new LongOperation().execute();
			}
		});

		ImageButton no = (ImageButton) findViewById(R.id.imageButtonPopupNo);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class LongOperation extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(PopupActivity.this);
		/**
		 * This toast text is replaced only when the server confirms, so a connection failure and a
		 * refusal show the same message.
		 */
		private String Error = "Tu cuenta no ha podido borrarse en este momento, inténtalo más tarde";
		private boolean borrado = false;

		protected void onPreExecute() {
			Dialog.setMessage("Enviando petición...");
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			try {
				UserFunctions userFunction = new UserFunctions();
				JSONObject json = userFunction.borrarCuenta(perfil.getEmail(), perfil.getPassword());

				if (json != null && json.optInt("success") == 1) {
					// Runs on the background thread before onPostExecute, so the flag is already
					// set when this screen finishes and MicuentaActivity resumes.
					perfil.DeleteUser(getApplicationContext(), idUser);
					MicuentaActivity.cierreborrar = true;
					Error = "Tu cuenta se ha borrado";
					borrado = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT).show();
			// On failure the screen stays open, so the user can try again or press No.
			if (borrado) {
				finish();
			}
		}
	}
}
