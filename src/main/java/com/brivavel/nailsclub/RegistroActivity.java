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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Register screen. A successful register saves the profile and goes on as a login does:
 * categories and posts downloaded, then MainActivity.
 */
public class RegistroActivity extends Activity {

	private String nombre, email, password;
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
				Intent mainIntent = new Intent().setClass(RegistroActivity.this,
						back == 1 ? InicioAlternativoActivity.class : InicioActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
				finish();
			}
		});
	}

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
	 * and starts DescargarPosts.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(RegistroActivity.this);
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
					miPerfil.desconectarUser(getApplicationContext());
					miPerfil.setEmail(email);
					miPerfil.setPassword(password);
					miPerfil.setNombre(json.getJSONObject("user").getString("nombre"));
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
				new DescargarPosts().execute();
			} else {
				showDialog(titulo, mensaje);
			}
		}
	}

	/**
	 * As IniciarSesionActivity's DescargarPosts: posts changed since the last saved update date,
	 * the daily recipe and the categories, then MainActivity whatever the outcome.
	 */
	private class DescargarPosts extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(RegistroActivity.this);

		protected void onPreExecute() {
			Dialog.setMessage("Actualizando posts...");
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			try {
				UserFunctions userFunction = new UserFunctions();
				SharedPreferences prefs = getSharedPreferences("Actualizacion", Context.MODE_PRIVATE);
				JSONObject json = userFunction.getPosts(prefs.getString("FechaActualizacion", null));

				if (json != null && json.optInt("success") == 1) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					prefs.edit().putString("FechaActualizacion", sdf.format(Calendar.getInstance().getTime())).commit();
					getSharedPreferences("recetaDIA", Context.MODE_PRIVATE).edit()
							.putString("receta", json.optString("recetaDia")).commit();

					JSONObject json2 = userFunction.getCategorias();
					if (json2 != null && json2.optInt("success") == 1) {
						JSONArray jArrayCategorias = json2.getJSONArray("categorias");
						for (int i = 0; i < jArrayCategorias.length(); i++) {
							JSONObject json_data = jArrayCategorias.getJSONObject(i);
							Categoria c = new Categoria();
							c.setId_categoria(json_data.getInt("id_categoria"));
							c.setTitulo(json_data.getString("categoria"));
							c.Save(getApplicationContext());
						}
					}

					JSONArray jArrayPost = json.getJSONArray("post");
					for (int i = 0; i < jArrayPost.length(); i++) {
						JSONObject json_data = jArrayPost.getJSONObject(i);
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

						// El último comentario del array se muestra primero
						JSONArray Jcomentarios = json_data.getJSONArray("comentarios");
						String comentarioFull = "";
						for (int j = 0; j < Jcomentarios.length(); j++) {
							JSONObject object1 = Jcomentarios.getJSONObject(j);
							comentarioFull = object1.getString("comentario") + "\n" + "por " + object1.getString("nombre")
									+ " Publicado el " + object1.getString("fecha") + "\n" + "\n" + comentarioFull;
						}
						if (Jcomentarios.length() != 0) {
							post.setNumComentarios(Jcomentarios.length());
							post.setComentarios(comentarioFull);
						}
						post.Save(getApplicationContext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();

			Intent dashboard = new Intent(getApplicationContext(), MainActivity.class);
			dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboard);
			overridePendingTransition(R.anim.animation3, R.anim.animation4);
			finish();
		}
	}
}
