/*
 * Tests MainActivity's feed against the fake server. A pull at the top downloads and shows the
 * newest page with a toast counting new posts, a pull at the bottom adds the next page, and a
 * broken post leaves the sync date unset. It also checks the promo dialog's link, its later and
 * close choices kept in preferences, and when AppRater asks for a rating.
 */
package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.nailsclub.helpers.AppRater;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ws.ServidorWs;

/** La portada MainActivity (trabajo 8), su promo (trabajo 9) y las reglas de la promo y de AppRater. */
public class InicioFeedTest extends PruebaBase {

	/**
	 * One day in milliseconds, 86,400,000, used to back-date stored dates.
	 */
	private static final long DIA = 24 * 60 * 60 * 1000;
	private final Context app = RuntimeEnvironment.getApplication();

	/** Abre la portada y devuelve el dialogo de la promo, o null si no sale. */
	private static Dialog promo() {
		Robolectric.buildActivity(MainActivity.class).setup();
		acabarTareas();
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Walks the whole view tree and clicks every TextView whose text matches, which reaches a
	 * dialog button by its label.
	 */
	private static void pulsar(View v, String texto) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto))
			v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			pulsar(((ViewGroup) v).getChildAt(i), texto);
	}

	/** Publica en el servidor los posts de esos ids, cambiados en ese momento. */
	private void publicar(int desde, int hasta, long cambiado) {
		for (int i = desde; i <= hasta; i++) {
			ServidorWs.Post p = new ServidorWs.Post();
			p.id_post = i;
			p.titulo = "Diseño " + i;
			p.nombrePerfil = "Ana";
			p.fecha = "01-04-2015 10:00:00";
			p.cambiado = cambiado;
			p.foto = p.foto2 = p.foto3 = ServidorWs.SIN_FOTO;
			p.comentario = p.comentario2 = p.comentario3 = "";
			servidor.posts.put(i, p);
		}
	}

	@Test
	public void portadaSincronizaDesdeArribaYPaginaDesdeAbajo() {
		// Posts 5 to 12 join the server's own four, twelve in all.
		publicar(5, 12, 0);
		MainActivity portada = Robolectric.buildActivity(MainActivity.class).setup().get();
		acabarTareas();
		// Nothing loads until the first pull.
		assertEquals(0, portada.adapter.getCount());
		tirar(portada.myList, false);
		acabarTareas();
		// The first pull reports all 12 posts as new but shows only ten, newest first.
		assertEquals("12 Nuevos Diseños", ShadowToast.getTextOfLatestToast());
		assertEquals(10, portada.adapter.getCount());
		assertEquals("Diseño 12", portada.adapter.getItem(0).getTitulo());
		ListView lista = portada.myList.getRefreshableView();
		esperar(() -> {
			lista.scrollListBy(300);
			return lista.getLastVisiblePosition() == lista.getCount() - 1;
		});
		// After scrolling to the last row, a pull at the bottom adds the remaining two; the toast
		// counts them, and item 11 is the oldest seeded post.
		tirar(portada.myList, true);
		acabarTareas();
		assertEquals("+ 2 Diseños", ShadowToast.getTextOfLatestToast());
		assertEquals("Francesa clásica", portada.adapter.getItem(11).getTitulo());
		// de vuelta arriba, la pagina leida trae dos nuevos y ocho ya mostrados: el aviso cuenta los nuevos
		publicar(13, 14, System.currentTimeMillis() + 1);
		esperar(() -> {
			lista.scrollListBy(-300);
			return lista.getFirstVisiblePosition() == 0;
		});
		ShadowToast.reset();
		tirar(portada.myList, false);
		acabarTareas();
		// Both toasts appear, the page toast with its two additions and then the sync toast, and
		// the list grows from 12 to 14 items.
		assertTrue(ShadowToast.showedToast("+ 2 Diseños"));
		assertEquals("2 Nuevos Diseños", ShadowToast.getTextOfLatestToast());
		assertEquals(14, portada.adapter.getCount());
		assertTrue(((ViewGroup) portada.findViewById(R.id.linearAds)).getChildAt(0) instanceof AdView);
		portada.findViewById(R.id.imageBtnMenu).performClick();
		assertEquals(MenuActivity.class.getName(), abierta());
		portada.findViewById(R.id.imageBtnBuscarRecetaMain).performClick();
		assertEquals(BuscaPostActivity.class.getName(), abierta());
	}

	@Test
	public void unPostRotoNoAdelantaLaFechaDeSincronizacion() throws Exception {
		MainActivity portada = Robolectric.buildActivity(MainActivity.class).setup().get();
		servirFalso();
		respuestas.put("getPosts", POST_ROTO);
		tirar(portada.myList, false);
		acabarTareas();
		assertNull(app.getSharedPreferences("Actualizacion", 0).getString("FechaActualizacion", null));
	}

	@Test
	public void promoSaleYSuEnlaceAbreLaWeb() {
		Dialog d = promo();
		assertNotNull(((ImageView) d.findViewById(R.id.information)).getDrawable());
		// Following the link opens the web page with a VIEW intent, closes the dialog and stores
		// the code under codigo, after which the promo stays away.
		d.findViewById(R.id.link).performClick();
		Intent web = siguiente();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.manicure-app.example/promo", web.getDataString());
		assertFalse(d.isShowing());
		assertEquals("NAILS7", app.getSharedPreferences("com.brivavel.nailsclub", 0).getString("codigo", null));
		assertNull(promo());
	}

	@Test
	public void promoLuegoVuelveAlDiaSiguienteYCerrarlaEsParaSiempre() {
		SharedPreferences prefs = app.getSharedPreferences("com.brivavel.nailsclub", 0);
		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
		// "Later" stores today's date and the code under codigoFecha, so the promo skips the rest
		// of the day; back-dating that date by one day brings the promo back, and closing it
		// stores codigo, which hides it for good.
		promo().findViewById(R.id.exi).performClick();
		assertEquals(formato.format(new Date()), prefs.getString("fecha", null));
		assertEquals("NAILS7", prefs.getString("codigoFecha", null));
		assertNull(promo());
		prefs.edit().putString("fecha", formato.format(new Date(System.currentTimeMillis() - DIA))).commit();
		promo().findViewById(R.id.exit).performClick();
		assertEquals("NAILS7", prefs.getString("codigo", null));
		assertNull(promo());
	}

	@Test
	public void appRaterPideValorarAlCuartoArranqueTrasUnDiaHastaNoGracias() {
		SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
		MainActivity portada = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the first launch back-dated a day, the first two calls raise no dialog.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DIA).commit();
		AppRater.app_launched(portada);
		AppRater.app_launched(portada);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the first launch reset to now, the third call is still too early.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis()).commit();
		AppRater.app_launched(portada);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DIA).commit();
		// Back-dated again, the fourth call shows the dialog with its three choices.
		AppRater.app_launched(portada);
		AlertDialog valorar = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(textoVisible(valorar.getWindow().getDecorView()).contains("VALORAR 5 ESTRELLAS\nRecordarme después\nNo, gracias\n"));
		// Choosing "No, gracias" closes the dialog; a fifth call shows nothing new, yet it still
		// raises launch_count to 5.
		pulsar(valorar.getWindow().getDecorView(), "No, gracias");
		assertFalse(valorar.isShowing());
		AppRater.app_launched(portada);
		assertEquals(valorar, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, prefs.getLong("launch_count", 0));
	}
}
