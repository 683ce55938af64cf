package com.brivavel.nailsclub.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brivavel.nailsclub.PruebaBase;
import com.brivavel.nailsclub.helpers.JSONParser;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Las reglas de Post (paginas, busqueda, sincronizacion) y el null de JSONParser. */
public class PostTest extends PruebaBase {

	private final Context c = RuntimeEnvironment.getApplication();

	static String ids(List<Post> posts) {
		String ids = "";
		for (Post p : posts) ids += p.getId_post() + " ";
		return ids.trim();
	}

	@Test
	public void paginasYBusquedaPorTextoYCategoria() {
		for (int i = 1; i <= 12; i++) {
			Post p = new Post();
			p.setId_post(i);
			p.setTitulo(i % 2 == 1 ? "Gel " + i : "Francesa " + i);
			p.setId_categoria(i <= 6 ? 1 : 2);
			p.Save(c);
		}
		// la pagina 0 son los 10 mas nuevos
		assertEquals("12 11 10 9 8 7 6 5 4 3", ids(Post.getPosts(c, 0)));
		assertEquals("2 1", ids(Post.getPosts(c, 1)));
		// el texto en cualquier caja; la categoria 0 es "Todas"
		assertEquals("11 9 7 5 3 1", ids(Post.getPosts(c, "gEL", 0, 0)));
		assertEquals("11 9 7", ids(Post.getPosts(c, "GEL", 2, 0)));
		assertEquals("6 5 4 3 2 1", ids(Post.getPosts(c, "", 1, 0)));
		assertEquals("", ids(Post.getPosts(c, "gel", 1, 1)));
	}

	@Test
	public void favoritoVotoYComentariosSobrevivenLaSincronizacion() {
		Post local = new Post();
		local.setId_post(1);
		local.setTitulo("Francesa");
		local.setVotos(5);
		local.setFavorito(1);
		local.setVotado(1);
		local.setComentarios("Bonito");
		local.setNumComentarios(1);
		local.Save(c);
		// como lo guarda la sincronizacion: solo lo que trae el JSON, sin comentarios
		Post delServidor = new Post();
		delServidor.setId_post(1);
		delServidor.setTitulo("Francesa clásica");
		delServidor.setVotos(6);
		delServidor.Save(c);

		Post p = Post.getPost(c, 1);
		assertEquals("Francesa clásica 6 1 1 Bonito 1", p.getTitulo() + " " + p.getVotos() + " " + p.getFavorito()
				+ " " + p.getVotado() + " " + p.getComentarios() + " " + p.getNumComentarios());
		assertEquals("1", ids(Post.getPostsFAV(c)));
	}

	@Test
	public void jsonParserDaNullSinServidorOSinJson() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", "getCategorias"));
		ServerSocket libre = new ServerSocket(0);
		libre.close();
		assertNull(new JSONParser().getJSONFromUrl("http://127.0.0.1:" + libre.getLocalPort() + "/", params));
		// una foto no es JSON
		assertNull(new JSONParser().getJSONFromUrl(System.getProperty("nailsclub.url") + "fotos/rosa.png", params));
	}
}
