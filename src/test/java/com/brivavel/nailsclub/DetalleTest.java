/*
 * Covers the post detail screen and the screens reached from it, always after a sync through
 * InicioActivity so local data matches the fake server. The tests check display and the hidden
 * description, votes, favorites, comments, sharing, the URL slug, the top list with its author
 * link, and the category list with its search. Results are read from visible text, the local Post
 * rows and the fake server's post map.
 */
package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Post;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** El detalle de un post y lo que se hace desde el (trabajos 10 a 17), y el slug de replaceUrl. */
public class DetalleTest extends PruebaBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Descarga categorias y posts con el "saltar" de la pantalla de inicio. */
	private static void sincronizar() {
		Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.imageButton3).performClick();
		siguiente();
	}

	private ActivityController<DetallePostsActivity> detalle(int idPost) {
		// The extra carries the post id plus 200000, so post 1 is sent as 200001.
		Intent intent = new Intent(app, DetallePostsActivity.class).putExtra("idReceta", idPost + 200000);
		return Robolectric.buildActivity(DetallePostsActivity.class, intent).setup();
	}

	private static String texto(Activity a) {
		return textoVisible(a.getWindow().getDecorView());
	}

	@Test
	public void detalleMuestraElPostSusTarjetasYComentarios() {
		sincronizar();
		DetallePostsActivity d = detalle(1).get();
		// The detail opens with back, title and author, then shows the like count of 5, the action
		// labels and the comment count of 2, with the newest comment first.
		assertTrue(texto(d).startsWith("Volver\nFrancesa clásica\npor Ana\n"));
		assertTrue(texto(d).contains("5\nMe gusta\nFavorito\nComentar\nCompartir\n2\n"));
		assertTrue(texto(d).contains("Me encanta el acabado.\npor Marta Publicado el 04-03-2015\n\n¡Qué elegante!\npor Lucía"));
		// The description stays hidden until imgInfo is tapped; idling the main looper for a
		// second lets the delayed reveal run.
		assertFalse(texto(d).contains("Lima las uñas"));
		d.findViewById(R.id.imgInfo).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(texto(d).contains("por Ana\nLima las uñas y da una base rosa.\n"));
		// el post 2 no tiene tercera foto: su tarjeta no se ve
		d = detalle(2).get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.main_activity_root2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.main_activity_root3).getVisibility());
	}

	@Test
	public void votarSubeElContadorYUnSegundoVotoAvisa() {
		sincronizar();
		guardarPerfil("clave123");
		DetallePostsActivity d = detalle(1).get();
		d.findViewById(R.id.imgMeGusta).performClick();
		TextView votos = d.findViewById(R.id.txtMeGusta);
		// The tap goes to the server, which records voter 1 and raises the count from 5 to 6, and
		// the local row is marked as voted.
		esperar(() -> votos.getText().toString().equals("6"));
		assertEquals("Acabas de votar el diseño.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(servidor.posts.get(1).votantes.contains(1));
		assertEquals(6, servidor.posts.get(1).votos);
		assertEquals(1, (int) Post.getPost(app, 1).getVotado());
		// A second vote, through the other like control, is refused on the device with a toast,
		// and the server count stays at 6.
		d.findViewById(R.id.imgmegustas).performClick();
		assertEquals("Ya has votado este diseño", ShadowToast.getTextOfLatestToast());
		assertEquals(6, servidor.posts.get(1).votos);
	}

	@Test
	public void laEstrellaMarcaFavoritosYSeListan() throws Exception {
		sincronizar();
		// Post 3 is starred once and post 1 twice, so post 3 ends as a favorite and post 1 toggles
		// back to 0.
		detalle(3).get().findViewById(R.id.imgmfav).performClick();
		View estrella = detalle(1).get().findViewById(R.id.imgmfav);
		estrella.performClick();
		estrella.performClick();
		assertEquals(1, (int) Post.getPost(app, 3).getFavorito());
		assertEquals(0, (int) Post.getPost(app, 1).getFavorito());
		// girada, la pantalla sigue con una tarjeta completa
		PostFavoritosActivity favoritos = Robolectric.buildActivity(PostFavoritosActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) favoritos.findViewById(12345)).getChildCount());
		String lista = texto(favoritos);
		assertTrue(lista.contains("Gel degradado"));
		assertFalse(lista.contains("Francesa clásica"));
	}

	@Test
	public void comentarioSeEnviaYSeVeEnElDetalle() throws Exception {
		sincronizar();
		guardarPerfil("clave123");
		ActivityController<DetallePostsActivity> detalle = detalle(1);
		detalle.get().findViewById(R.id.imgmcom).performClick();
		// The comment is written in PopupComentarioActivity; the server adds it after the two
		// comments it already had, at index 2, under the profile's name.
		PopupComentarioActivity popup = abrir(siguiente());
		escribir(popup, R.id.editTextIntroComentario, "Muy bonito");
		popup.findViewById(R.id.imageButtonComentarenviar).performClick();
		esperar(popup::isFinishing);
		assertEquals("Ana", servidor.posts.get(1).comentarios.get(2).nombre);
		assertEquals("Muy bonito", servidor.posts.get(1).comentarios.get(2).comentario);
		// Pausing and resuming reloads the detail, which then lists the new comment first, dated
		// today in dd-MM-yyyy.
		detalle.pause().resume();
		String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertTrue(texto(detalle.get()).contains("Muy bonito\npor Ana Publicado el " + hoy + "\n\nMe encanta"));
	}

	@Test
	public void comentarioVacioNoSeEnviaYSinServidorAvisa() throws Exception {
		sincronizar();
		guardarPerfil("clave123");
		detalle(1).get().findViewById(R.id.imgmcom).performClick();
		PopupComentarioActivity popup = abrir(siguiente());
		// An empty comment is not sent: once background work ends, the server still has two
		// comments.
		popup.findViewById(R.id.imageButtonComentarenviar).performClick();
		acabarTareas();
		assertEquals(2, servidor.posts.get(1).comentarios.size());
		// With the server stopped, a real comment gets the connection failure dialog and the popup
		// stays open; ShadowAlertDialog is reset first so that only this dialog counts.
		servidor.parar();
		escribir(popup, R.id.editTextIntroComentario, "Muy bonito");
		ShadowAlertDialog.reset();
		popup.findViewById(R.id.imageButtonComentarenviar).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Fallo al conectar con el servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		acabarTareas();
		assertFalse(popup.isFinishing());
	}

	@Test
	public void unInvitadoQueComentaVaAlaPantallaDeEntrar() {
		sincronizar();
		// No profile is saved here, so a guest who tries to comment is sent to
		// InicioAlternativoActivity.
		detalle(1).get().findViewById(R.id.RelaySumComentariosX54).performClick();
		assertEquals(InicioAlternativoActivity.class.getName(), abierta());
	}

	@Test
	public void compartirAbreElSelectorConElEnlace() {
		sincronizar();
		detalle(1).get().findViewById(R.id.imgmshare).performClick();
		// Sharing starts a chooser that wraps the send intent: the text is the title, and the
		// subject joins a fixed sentence, the title and a page address built from the slug and the
		// post id.
		Intent selector = siguiente();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Francesa clásica", envio.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Mira este diseño de uñas tan bonito: Francesa clásica http://www.manicure-app.example/francesa_clasica_1.html",
				envio.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void replaceUrlDejaUnSlugEnMinusculas() {
		sincronizar();
		DetallePostsActivity d = detalle(1).get();
		// replaceUrl lowercases, drops accents so that ñ becomes n and é becomes e, removes
		// quotes, dots and plus signs, trims, and turns spaces into underscores; for example,
		// "Rosa+Oro y lila" becomes rosaoro_y_lila.
		assertEquals("unas_rojas", d.replaceUrl("Uñas \"Rojas\"..."));
		assertEquals("petalos_de_nandu", d.replaceUrl("  Pétalos de Ñandú "));
		assertEquals("rosaoro_y_lila", d.replaceUrl("Rosa+Oro y lila"));
	}

	@Test
	public void topOrdenaPorVotosYElAutorLlevaAsusPosts() throws Exception {
		sincronizar();
		// girada, la pantalla sigue con una tarjeta completa por post
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().recreate().get();
		String lista = texto(top);
		// The top list orders posts by votes, highest first.
		assertTrue(lista.indexOf("Flores de primavera") < lista.indexOf("Francesa clásica"));
		assertTrue(lista.indexOf("Francesa clásica") < lista.indexOf("Gel degradado"));
		assertTrue(lista.indexOf("Gel degradado") < lista.indexOf("Puntos dorados"));
		// el autor de la segunda tarjeta (Francesa clasica) es Ana
		ViewGroup tarjetas = top.findViewById(R.id.linlayMain);
		assertEquals(4, tarjetas.getChildCount());
		// Tapping the author of the second card opens a screen with that author's posts only.
		tarjetas.getChildAt(1).findViewById(R.id.textViewCreador).performClick();
		String autor = texto(abrir(siguiente()));
		assertTrue(autor.contains("Francesa clásica") && autor.contains("Puntos dorados"));
		assertFalse(autor.contains("Flores de primavera"));
	}

	@Test
	public void categoriasConSuCuentaYUnToqueLasBusca() throws Exception {
		sincronizar();
		CategoryActivity categorias = abrir(new Intent(app, CategoryActivity.class));
		String lista = texto(categorias);
		// Each category row shows its post count: 1, 2 and 1 here.
		assertTrue(lista.contains("Manicura francesa\n1\n") && lista.contains("Nail art\n2\n") && lista.contains("Uñas de gel\n1\n"));
		ListView filas = categorias.findViewById(R.id.listview1);
		for (int i = 0; i < filas.getChildCount(); i++) {
			if (((TextView) filas.getChildAt(i).findViewById(R.id.text)).getText().equals("Nail art"))
				filas.getChildAt(i).findViewById(R.id.itemRow).performClick();
		}
		Intent busqueda = siguiente();
		// Tapping a row sets the static ResultadoBusquedaActivity.tipo to 1 before the results
		// open, and the category search returns its two posts newest first.
		assertEquals(1, ResultadoBusquedaActivity.tipo);
		ResultadoBusquedaActivity resultado = abrir(busqueda);
		assertEquals(2, resultado.adapter.getCount());
		assertEquals("Puntos dorados", resultado.adapter.getItem(0).getTitulo());
		assertEquals("Flores de primavera", resultado.adapter.getItem(1).getTitulo());
	}
}
