/*
 * Covers launching. SplashActivity picks the tour, the start screen or MainActivity from the
 * first-run state, the stored profile and the fake server's answers, and a successful automatic
 * login downloads categories and posts. The tests also walk TourActivity's pages and exits and
 * check the buttons of InicioActivity and InicioAlternativoActivity. Outcomes are read from the
 * list of started activities, table row counts and the active user.
 */
package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** El arranque (SplashActivity), el tour y las pantallas de inicio. */
public class LanzamientoTest extends PruebaBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Arranca la app y da las pantallas que abre la SplashActivity. */
	private List<String> lanzar() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes once it has started its next screen; the extra 300 ms gives any late
		// second start time to be queued, and draining every started intent lets the caller see a
		// duplicate.
		esperar(splash::isFinishing);
		Thread.sleep(300);
		List<String> abiertas = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			abiertas.add(i.getComponent().getClassName());
		return abiertas;
	}

	private long filas(String tabla) {
		// Row count of any local table.
		return DatabaseUtils.queryNumEntries(new AdminSQLiteOpenHelper(app, "administracion", null, 1).getReadableDatabase(), tabla);
	}

	@Test
	public void primeraVezTourYLuegoInicio() throws Exception {
		// The first launch shows the tour; the second launch, with nothing else changed, goes to
		// the start screen.
		assertEquals(List.of(TourActivity.class.getName()), lanzar());
		assertEquals(List.of(InicioActivity.class.getName()), lanzar());
	}

	@Test
	public void perfilGuardadoEntraYSincroniza() throws Exception {
		guardarPerfil("clave123");
		// The stored profile logs in during the splash, which also downloads categories and posts
		// before MainActivity opens.
		assertEquals(List.of(MainActivity.class.getName()), lanzar());
		assertEquals(3, filas("categorias"));
		assertEquals(4, filas("post"));
		assertEquals(1, Perfil.activeUser(app));
	}

	@Test
	public void perfilRechazadoTourYServidorCaidoInicio() throws Exception {
		// A rejected password leads to the same tour as having no profile on a first launch; on
		// the second launch, with the server stopped, the start screen opens and no posts are
		// stored.
		guardarPerfil("otra");
		assertEquals(List.of(TourActivity.class.getName()), lanzar());
		guardarPerfil("clave123");
		servidor.parar();
		assertEquals(List.of(InicioActivity.class.getName()), lanzar());
		assertEquals(0, filas("post"));
	}

	@Test
	public void perfilAceptadoSinPostsAvisaYSeQueda() throws Exception {
		guardarPerfil("clave123");
		servirFalso();
		// Only the login is answered, so the posts request fails: the splash shows the failure
		// dialog, stays open and starts nothing.
		respuestas.put("login", LOGIN_ANA);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Fallo al conectar con el servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tourTresPaginasYSalida() throws Exception {
		TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
		ImageView indicador = tour.findViewById(R.id.imgIndicadorTour);
		View siguiente = tour.findViewById(R.id.btnSiguientetour);
		for (int imagen : new int[] { R.drawable.indicador_tour_02, R.drawable.indicador_tour_03 }) {
			siguiente.performClick();
			// Idling runs the page change queued by the click before the indicator is read; two
			// clicks move the indicator to the second and third images, and a third click opens
			// InicioActivity.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(imagen, shadowOf(indicador.getDrawable()).getCreatedFromResId());
		}
		siguiente.performClick();
		assertEquals(InicioActivity.class.getName(), abierta());
		// Desde el menu (tour=1) y deslizando: al pasar la tercera pagina vuelve al menu
		tour = Robolectric.buildActivity(TourActivity.class, new Intent(app, TourActivity.class).putExtra("tour", 1)).setup().get();
		ViewPager paginas = tour.findViewById(R.id.viewPager);
		for (int p = 1; p <= 3; p++)
			paginas.setCurrentItem(p);
		assertEquals(MenuActivity.class.getName(), abierta());
	}

	@Test
	public void inicioEntraRegistraOSaltaSinPerfil() throws Exception {
		int[] botones = { R.id.imageButton1, R.id.imageButton2 };
		Class<?>[] destinos = { IniciarSesionActivity.class, RegistroActivity.class };
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(botones[i]).performClick();
			assertEquals(destinos[i].getName(), abierta());
		}
		guardarPerfil("clave123");
		// Skipping with a saved profile still syncs 3 categories and 4 posts but does not log in,
		// so the active user stays -1.
		Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.imageButton3).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		assertEquals(3, filas("categorias"));
		assertEquals(4, filas("post"));
		assertEquals(-1, Perfil.activeUser(app));
	}

	@Test
	public void saltarConUnPostRotoNoAdelantaLaFecha() throws Exception {
		servirFalso();
		respuestas.put("getPosts", POST_ROTO);
		Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.imageButton3).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		assertNull(app.getSharedPreferences("Actualizacion", 0).getString("FechaActualizacion", null));
	}

	@Test
	public void inicioAlternativoConIsAlter() throws Exception {
		int[] botones = { R.id.imageButtonIA1X, R.id.imageButtonIA2X };
		Class<?>[] destinos = { IniciarSesionActivity.class, RegistroActivity.class };
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(InicioAlternativoActivity.class).setup().get().findViewById(botones[i]).performClick();
			Intent abre = siguiente();
			assertEquals(destinos[i].getName(), abre.getComponent().getClassName());
			// Both buttons of the alternative gate pass isAlter 1, which the Back buttons of the
			// login and registration screens use to return to this gate.
			assertEquals(1, abre.getIntExtra("isAlter", 0));
		}
		Activity gate = Robolectric.buildActivity(InicioAlternativoActivity.class).setup().get();
		// The third button only finishes the gate and starts nothing.
		gate.findViewById(R.id.imageButtonIA3X).performClick();
		assertTrue(gate.isFinishing());
		assertNull(shadowOf(gate).getNextStartedActivity());
	}
}
