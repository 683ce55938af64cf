/*
 * Seeds three categories and thirteen posts locally, then searches BuscaPostActivity by category 3
 * and by mixed-case text. It checks that ResultadoBusquedaActivity shows a first page of ten, adds
 * the rest after a pull at the bottom, and downloads from the server after a pull at the top. It
 * also checks that a broken post leaves the stored sync date alone.
 */
package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Trabajo 18: una categoria y un texto en BuscaPostActivity; los resultados, su paginacion y su recarga del servidor. */
public class BusquedaTest extends PruebaBase {

	@Test
	public void buscaPorCategoriaYTextoPaginaYRefresca() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Titles come from the fake server's map, so local ids 1 to 3 line up with the categories
		// the server knows.
		for (int i = 1; i <= 3; i++) {
			Categoria cat = new Categoria();
			cat.setId_categoria(i);
			cat.setTitulo(servidor.categorias.get(i));
			cat.Save(c);
		}
		// Post 113 goes to category 2 and the other twelve go to category 3, so the filter leaves
		// twelve matches: ten on the first page, newest first from Gel 12 down to Gel 3, then Gel
		// 2 and Gel 1 on the next page.
		for (int i = 1; i <= 13; i++) {
			Post p = new Post();
			p.setId_post(100 + i);
			p.setTitulo("Gel " + i);
			p.setId_categoria(i == 13 ? 2 : 3);
			p.Save(c);
		}
		BuscaPostActivity busca = Robolectric.buildActivity(BuscaPostActivity.class).setup().get();
		Spinner spinner = busca.findViewById(R.id.spinner2);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((Categoria) spinner.getItemAtPosition(i)).getId_categoria() == 3) spinner.setSelection(i);
		}
		// Mixed case shows that the text match ignores case, since every seeded title starts with
		// "Gel".
		escribir(busca, R.id.searchView1, "gEL");
		busca.findViewById(R.id.imageButtonBuscaPost1).performClick();
		ResultadoBusquedaActivity resultado = abrir(siguiente());
		assertEquals(10, resultado.adapter.getCount());
		assertEquals("Gel 12", resultado.adapter.getItem(0).getTitulo());

		// se desliza hasta el final y se tira de el: la pagina siguiente
		ListView lista = resultado.myList.getRefreshableView();
		while (lista.getLastVisiblePosition() < lista.getCount() - 1) lista.scrollListBy(300);
		tirar(resultado.myList, true);
		esperar(() -> resultado.adapter.getCount() == 12);
		assertEquals("Gel 1", resultado.adapter.getItem(11).getTitulo());

		// tirar desde el principio descarga del servidor, y lo nuevo que encaja sale en la lista
		servidor.posts.get(3).id_post = 114;
		assertNull(Post.getPost(c, 114));
		tirar(resultado.myList, false);
		esperar(() -> !resultado.myList.isRefreshing());
		assertNotNull(Post.getPost(c, 114));
		assertEquals("Gel degradado", resultado.adapter.getItem(12).getTitulo());

		// un post roto no adelanta la fecha de la ultima descarga
		SharedPreferences fechas = c.getSharedPreferences("Actualizacion", 0);
		// A known old date makes any advance visible in the final check.
		fechas.edit().putString("FechaActualizacion", "01-01-2015 00:00:00").commit();
		servirFalso();
		respuestas.put("getPosts", POST_ROTO);
		tirar(resultado.myList, false);
		esperar(() -> !resultado.myList.isRefreshing());
		assertEquals("01-01-2015 00:00:00", fechas.getString("FechaActualizacion", null));
	}
}
