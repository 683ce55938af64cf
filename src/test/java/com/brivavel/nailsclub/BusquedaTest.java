package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Trabajo 18: una categoria y un texto en BuscaPostActivity; los resultados, su paginacion y su recarga del servidor. */
public class BusquedaTest extends PruebaBase {

	/** Arrastra la lista como un dedo: hacia arriba tira desde el final, hacia abajo desde el principio. */
	static void tirar(View lista, boolean desdeElFinal) {
		int sentido = desdeElFinal ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int paso : new int[] { 20, 22, 2000 }) {
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + sentido * paso, 0));
		}
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + sentido * 2000, 0));
	}

	@Test
	public void buscaPorCategoriaYTextoPaginaYRefresca() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 3; i++) {
			Categoria cat = new Categoria();
			cat.setId_categoria(i);
			cat.setTitulo(servidor.categorias.get(i));
			cat.Save(c);
		}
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

		// tirar desde el principio descarga del servidor
		assertNull(Post.getPost(c, 3));
		tirar(resultado.myList, false);
		esperar(() -> !resultado.myList.isRefreshing());
		assertNotNull(Post.getPost(c, 3));
	}
}
