package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ws.ServidorWs;

/** Trabajo 19: subir un diseño en tres pantallas, con fotos de la camara y la galeria recortadas. */
public class SubidaTest extends PruebaBase {

	static final Path FOTO = Path.of("stubs", "ws", "fotos", "rosa.png");

	/** La camara: escribe la foto donde la app pide y contesta OK. */
	static void camara(Activity a) throws Exception {
		Intent camara = siguiente();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(FOTO, Path.of(destino.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camara, Activity.RESULT_OK, null);
	}

	/** La galeria: el usuario elige una foto que da su content URI. */
	static void galeria(Activity a) throws Exception {
		Intent selector = siguiente();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Uri elegida = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(elegida,
				new ByteArrayInputStream(Files.readAllBytes(FOTO)));
		shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(elegida));
	}

	/** El recorte de stubs trabaja de verdad sobre el fichero y su resultado vuelve a la app. */
	static void recortar(Activity a) throws Exception {
		Intent recorte = siguiente();
		Activity crop = abrir(recorte);
		shadowOf(a).receiveResult(recorte, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Un perfil activo, las categorias y la tarjeta SD montada. */
	static void sesion(Context c) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		guardarPerfil("clave123");
		for (int i = 1; i <= 3; i++) {
			Categoria cat = new Categoria();
			cat.setId_categoria(i);
			cat.setTitulo("Categoria " + i);
			cat.Save(c);
		}
	}

	@Test
	public void subeUnDisenoConTresFotos() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		sesion(c);
		SubirPost paso0 = Robolectric.buildActivity(SubirPost.class).setup().get();
		escribir(paso0, R.id.edtTextDescripcion, "Uñas de prueba");
		Spinner categorias = paso0.findViewById(R.id.spinnerCategory);
		for (int i = 0; i < categorias.getCount(); i++) {
			if (((Categoria) categorias.getItemAtPosition(i)).getId_categoria() == 2) categorias.setSelection(i);
		}
		paso0.findViewById(R.id.imageButtonContinuar).performClick();

		SubirPost1 paso1 = abrir(siguiente());
		paso1.findViewById(R.id.imageButtonSP1Camara).performClick();
		camara(paso1);
		recortar(paso1);

		SubirPost2 paso2 = abrir(siguiente());
		escribir(paso2, R.id.edtTextDescripcion, "Primera capa");
		paso2.findViewById(R.id.imageButton2).performClick();
		galeria(paso2);
		recortar(paso2);
		escribir(paso2, R.id.edtTextDescripcion, "Segunda capa");
		paso2.findViewById(R.id.imageButtonSRCamara).performClick();
		camara(paso2);
		recortar(paso2);
		escribir(paso2, R.id.edtTextDescripcion, "Brillo final");
		paso2.findViewById(R.id.imageButton3).performClick();

		assertEquals(MainActivity.class.getName(), abierta());
		assertEquals("Su post se ha enviado correctamente", ShadowToast.getTextOfLatestToast());
		ServidorWs.Post subido = servidor.posts.get(5);
		assertEquals("Uñas de prueba 2 Primera capa Segunda capa Brillo final", subido.titulo + " "
				+ subido.id_categoria + " " + subido.comentario + " " + subido.comentario2 + " " + subido.comentario3);
		for (int i = 1; i <= 3; i++) {
			assertEquals(640, ImageIO.read(new ByteArrayInputStream(servidor.fotos.get("5_" + i + ".jpg"))).getWidth());
		}
		Cursor fila = new AdminSQLiteOpenHelper(c, "administracion", null, 1).getReadableDatabase()
				.rawQuery("select titulo, id_perfil from Mypost where id_post = 5", null);
		fila.moveToFirst();
		assertEquals("Uñas de prueba 1", fila.getString(0) + " " + fila.getInt(1));
	}

	@Test
	public void lasDescripcionesCortasNoOcupanHuecoYSePuedeTerminarConUna() throws Exception {
		sesion(RuntimeEnvironment.getApplication());
		SubirPost2.post = new Post();
		SubirPost2.post.setTitulo("Solo texto");
		SubirPost2.contador = 1;
		SubirPost2 paso2 = Robolectric.buildActivity(SubirPost2.class).setup().get();
		escribir(paso2, R.id.edtTextDescripcion, "Gel");
		for (int boton : new int[] { R.id.imageButton2, R.id.imageButtonSRCamara, R.id.imageButton3 }) {
			paso2.findViewById(boton).performClick();
			assertEquals(paso2.getString(R.string.txtLenghtShort), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, SubirPost2.contador);
		assertNull(SubirPost2.post.getComentario());

		escribir(paso2, R.id.edtTextDescripcion, "Solo una capa");
		paso2.findViewById(R.id.imageButton3).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		assertEquals(1, SubirPost2.contador);
		ServidorWs.Post subido = servidor.posts.get(5);
		assertEquals("Solo una capa  " + ServidorWs.SIN_FOTO, subido.comentario + " " + subido.comentario2 + " " + subido.foto2);

		// sin servidor no se da por enviado
		servidor.parar();
		paso2 = Robolectric.buildActivity(SubirPost2.class).setup().get();
		escribir(paso2, R.id.edtTextDescripcion, "Otra capa");
		paso2.findViewById(R.id.imageButton3).performClick();
		assertEquals(MainActivity.class.getName(), abierta());
		assertEquals("No se ha podido enviar su post", ShadowToast.getTextOfLatestToast());
	}
}
