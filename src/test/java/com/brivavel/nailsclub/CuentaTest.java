/*
 * Exercises the account flows against the fake server. It covers login success, failure and an
 * empty post download, the links and Back targets of the login and registration screens, and the
 * password reminder. It also covers registration with its validation, and MicuentaActivity
 * editing, logout and account deletion through PopupActivity. Each outcome is read from the screen
 * opened next, the stored Perfil and active user, the server's account map, and the rows in the
 * local post table.
 */
package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ws.ServidorWs;

/** Entrar, recordar la contrasena, registrarse y la cuenta (MicuentaActivity, PopupActivity). */
public class CuentaTest extends PruebaBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Pulsa el boton y da el titulo del dialogo (no el de progreso) que sale despues. */
	private static String dialogoTras(Activity a, int boton) {
		AlertDialog previo = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(boton).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != previo
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String toastTras(Activity a, int boton) {
		// Resetting first means only a toast raised by this click can end the wait.
		ShadowToast.reset();
		a.findViewById(boton).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private ActivityController<MicuentaActivity> abrirCuenta() {
		// The profile is stored with the password that the login tests show the server accepts,
		// and userId 1 is the id the deletion test later checks with Perfil.existe.
		guardarPerfil("clave123");
		// cierreborrar is static and outlives any one screen, so it is cleared before each build
		// instead of keeping the value left by a previous flow.
		MicuentaActivity.cierreborrar = false;
		return Robolectric.buildActivity(MicuentaActivity.class, new Intent(app, MicuentaActivity.class).putExtra("userId", 1)).setup();
	}

	private long posts() {
		// Counts rows in the local post table: four after a completed login or registration, zero
		// when login fails.
		return DatabaseUtils.queryNumEntries(new AdminSQLiteOpenHelper(app, "administracion", null, 1).getReadableDatabase(), "post");
	}

	@Test
	public void iniciarSesion() throws Exception {
		IniciarSesionActivity login = Robolectric.buildActivity(IniciarSesionActivity.class).setup().get();
		escribir(login, R.id.editTextISemail, "ana@nails.example");
		escribir(login, R.id.editTextISpass, "clave123");
		// A good login opens MainActivity, stores the profile, makes user 1 active and downloads
		// the server's posts.
		login.findViewById(R.id.imageButtonIniciarSesion).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		Perfil perfil = Perfil.datosUser(app);
		assertEquals("Ana", perfil.getNombre());
		assertEquals(1, Perfil.activeUser(app));
		assertEquals(4, posts());
	}

	@Test
	public void iniciarSesionErroneoOVacio() throws Exception {
		IniciarSesionActivity login = Robolectric.buildActivity(IniciarSesionActivity.class).setup().get();
		escribir(login, R.id.editTextISemail, "ana@nails.example");
		escribir(login, R.id.editTextISpass, "mala");
		assertEquals("Usuario o contraseña incorrectos", dialogoTras(login, R.id.imageButtonIniciarSesion));
		// Wrong password and empty fields get the same dialog title, and nothing is kept: the
		// active user stays -1 and no posts are stored.
		escribir(login, R.id.editTextISemail, "");
		escribir(login, R.id.editTextISpass, "");
		assertEquals("Usuario o contraseña incorrectos", dialogoTras(login, R.id.imageButtonIniciarSesion));
		assertEquals(-1, Perfil.activeUser(app));
		assertEquals(0, posts());
	}

	@Test
	public void iniciarSesionSinPostsAvisaYUnPostRotoNoAdelantaLaFecha() throws Exception {
		// Only the login answer is configured, so the login succeeds but the posts request fails;
		// a failure dialog shows and no screen starts.
		servirFalso();
		respuestas.put("login", LOGIN_ANA);
		IniciarSesionActivity login = Robolectric.buildActivity(IniciarSesionActivity.class).setup().get();
		assertEquals("Fallo al conectar con el servidor", dialogoTras(login, R.id.imageButtonIniciarSesion));
		// Pending background work is finished first, so a late start would still show up in the
		// check below.
		acabarTareas();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// With a broken post served, the login goes through to MainActivity, but the sync date is
		// never written.
		respuestas.put("getPosts", POST_ROTO);
		login.findViewById(R.id.imageButtonIniciarSesion).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		assertNull(app.getSharedPreferences("Actualizacion", 0).getString("FechaActualizacion", null));
	}

	@Test
	public void enlacesDelLoginYAtrasSegunQuienAbre() throws Exception {
		IniciarSesionActivity login = Robolectric.buildActivity(IniciarSesionActivity.class).setup().get();
		login.findViewById(R.id.imageButtonOlvidoPass).performClick();
		assertEquals(OlvidoPassActivity.class.getName(), abierta());
		login.findViewById(R.id.ImageButtonNOTIENESCUENTA).performClick();
		assertEquals(RegistroActivity.class.getName(), abierta());
		// isAlter 1 sends Back from both screens to InicioAlternativoActivity; 0 sends it to
		// InicioActivity.
		for (int alter = 0; alter <= 1; alter++) {
			String destino = (alter == 1 ? InicioAlternativoActivity.class : InicioActivity.class).getName();
			Robolectric.buildActivity(IniciarSesionActivity.class, new Intent(app, IniciarSesionActivity.class).putExtra("isAlter", alter))
					.setup().get().findViewById(R.id.btnAtrasIniSesion).performClick();
			assertEquals(destino, abierta());
			Robolectric.buildActivity(RegistroActivity.class, new Intent(app, RegistroActivity.class).putExtra("isAlter", alter))
					.setup().get().findViewById(R.id.btnAtrasRegistro).performClick();
			assertEquals(destino, abierta());
		}
	}

	@Test
	public void olvidoPass() throws Exception {
		OlvidoPassActivity olvido = Robolectric.buildActivity(OlvidoPassActivity.class).setup().get();
		escribir(olvido, R.id.editTextOPemail, "ana@nails.example");
		assertEquals("Contraseña enviada", dialogoTras(olvido, R.id.imageButtonOPEnviar));
		// The server keeps every reminder request, so the list proves exactly one was sent, for
		// that email.
		assertEquals(List.of("ana@nails.example"), servidor.recordatorios);
	}

	@Test
	public void registro() throws Exception {
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		escribir(registro, R.id.editTextRegNombre, "Eva");
		escribir(registro, R.id.editTextRegEmail, "eva@nails.example");
		escribir(registro, R.id.editTextRegPass, "uñas1");
		((CheckBox) registro.findViewById(R.id.checkBoxRegRecibir)).setChecked(true);
		registro.findViewById(R.id.imageButtonRegistrar).performClick();
		// Registration first returns through SplashActivity, which then opens MainActivity with
		// the new account as the active user.
		Intent tras = siguiente();
		assertEquals(SplashActivity.class.getName(), tras.getComponent().getClassName());
		abrir(tras);
		assertEquals(MainActivity.class.getName(), abierta());
		ServidorWs.Cuenta cuenta = servidor.cuentas.get("eva@nails.example");
		// The checked opt-in box reaches the server as 1.
		assertEquals("Eva uñas1 1", cuenta.nombre + " " + cuenta.password + " " + cuenta.recibir);
		assertEquals(cuenta.uid, Perfil.activeUser(app));
		assertEquals(4, posts());
	}

	@Test
	public void registroCampoVacioOEmailOcupado() throws Exception {
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		escribir(registro, R.id.editTextRegNombre, "Otra Ana");
		escribir(registro, R.id.editTextRegPass, "clave");
		// The empty email is caught on the device with a toast before any request is made; the
		// taken email then gets the server's dialog, and the account map still holds only the
		// original account.
		assertEquals("El campo 'Email' no puede estar vacío.", toastTras(registro, R.id.imageButtonRegistrar));
		escribir(registro, R.id.editTextRegEmail, "ana@nails.example");
		assertEquals("Email ya registrado", dialogoTras(registro, R.id.imageButtonRegistrar));
		assertEquals(1, servidor.cuentas.size());
		assertEquals(-1, Perfil.activeUser(app));
	}

	@Test
	public void miCuentaMuestraEditaYActualiza() throws Exception {
		MicuentaActivity cuenta = abrirCuenta().get();
		TextView nombre = cuenta.findViewById(R.id.textViewMCNombre);
		assertEquals("Ana", nombre.getText().toString());
		assertEquals("clave123", ((TextView) cuenta.findViewById(R.id.textViewMCPass)).getText().toString());
		// The name and password rows are tapped before their edit fields are filled.
		cuenta.findViewById(R.id.layMC1).performClick();
		escribir(cuenta, R.id.editTextMCNombre, "Ana María");
		cuenta.findViewById(R.id.layMC2).performClick();
		escribir(cuenta, R.id.editTextMCPass, "clave456");
		// A successful update changes both the server account and the stored Perfil.
		assertEquals("Su cuenta se ha actualizado correctamente", toastTras(cuenta, R.id.imageButtonMCActualizar));
		ServidorWs.Cuenta enServidor = servidor.cuentas.get("ana@nails.example");
		assertEquals("Ana María clave456", enServidor.nombre + " " + enServidor.password);
		Perfil guardado = Perfil.datosUser(app);
		assertEquals("Ana María clave456", guardado.getNombre() + " " + guardado.getPassword());
		// un segundo cambio en la misma pantalla va con la contrasena nueva
		escribir(cuenta, R.id.editTextMCNombre, "Ana M.");
		assertEquals("Su cuenta se ha actualizado correctamente", toastTras(cuenta, R.id.imageButtonMCActualizar));
		assertEquals("Ana M.", enServidor.nombre);
		// una respuesta sin "success" es un fallo
		servirFalso();
		// The fake server answers updateProfile without a success key, which the screen treats as
		// a failure and reports with its error toast.
		respuestas.put("updateProfile", "{\"error\":1}");
		assertEquals("Su petici\ufffdn no ha podido ser enviado en este momento, intentelo mas tarde",
				toastTras(cuenta, R.id.imageButtonMCActualizar));
	}

	@Test
	public void miCuentaCerrarSesionYBorrar() throws Exception {
		// Logging out returns to InicioActivity and clears the active user.
		abrirCuenta().get().findViewById(R.id.imageButtonMCCerrarSesion).performClick();
		assertEquals(InicioActivity.class.getName(), abierta());
		assertEquals(-1, Perfil.activeUser(app));

		ActivityController<MicuentaActivity> cuenta = abrirCuenta();
		cuenta.get().findViewById(R.id.imageButtonMCborrarUser).performClick();
		Intent confirmar = siguiente();
		// Pausing the account screen mirrors Android covering it with the popup; resuming it after
		// the confirmation is what sends it to InicioActivity and finishes it.
		cuenta.pause();
		PopupActivity popup = abrir(confirmar);
		// Confirming deletes both the server account and the local profile; the checks run only
		// once the popup is finishing.
		popup.findViewById(R.id.imageButtonPopupSi).performClick();
		esperar(popup::isFinishing);
		assertFalse(servidor.cuentas.containsKey("ana@nails.example"));
		assertFalse(Perfil.existe(app, 1));
		cuenta.resume();
		assertEquals(InicioActivity.class.getName(), abierta());
		assertTrue(cuenta.get().isFinishing());
	}
}
