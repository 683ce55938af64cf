package com.brivavel.nailsclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Perfil;
import com.parse.ParseReinicio;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.ServidorWs;

/**
 * Arranca el servidor de pruebas (stubs/ws) en 127.0.0.1 y apunta a el los ajustes de la app;
 * hace la parte del anfitrion: esperar tareas y temporizadores, seguir las actividades lanzadas.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
	/** El login de Ana como lo contesta el servicio. */
	protected static final String LOGIN_ANA = "{\"success\":1,\"uid\":1,\"user\":{\"nombre\":\"Ana\"}}";
	/** Una respuesta de getPosts con un post al que le faltan campos. */
	protected static final String POST_ROTO = "{\"success\":1,\"post\":[{\"id_post\":9}]}";

	protected ServidorWs servidor;
	/** Lo que contesta servirFalso() a cada tag. */
	protected final Map<String, String> respuestas = new HashMap<>();
	private HttpServer falso;

	@Before
	public void arrancarServidor() throws Exception {
		if (System.getProperty("nailsclub.url") == null) {
			ServerSocket libre = new ServerSocket(0);
			int puerto = libre.getLocalPort();
			libre.close();
			System.setProperty("nailsclub.url", "http://127.0.0.1:" + puerto + "/");
			System.setProperty("nailsclub.urlPubli", "http://127.0.0.1:" + puerto + "/tracker/publi.php");
		}
		servidor = ServidorWs.iniciar(new URI(System.getProperty("nailsclub.url")).getPort());
		// Android firma cada app instalada; SplashActivity lee esa firma
		PackageInfo paquete = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		paquete.signatures = new Signature[] { new Signature("cafe") };
	}

	@After
	public void pararServidor() {
		servidor.parar();
		if (falso != null) falso.stop(0);
		ParseReinicio.reiniciar();
	}

	/** Cambia el servidor por uno que a cada tag contesta lo que diga respuestas, y a los demas con un error 500. */
	protected void servirFalso() throws IOException {
		int puerto = servidor.puerto();
		servidor.parar();
		falso = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		falso.createContext("/", ex -> {
			String tag = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")[0];
			byte[] cuerpo = respuestas.getOrDefault(tag.substring(tag.indexOf('=') + 1), "").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(cuerpo.length > 0 ? 200 : 500, cuerpo.length > 0 ? cuerpo.length : -1);
			ex.getResponseBody().write(cuerpo);
			ex.close();
		});
		falso.start();
	}

	/** Espera a las AsyncTask ya lanzadas: van en serie, y esta va detras. */
	protected static void acabarTareas() {
		AsyncTask<Void, Void, Void> marca = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nada) {
				return null;
			}
		}.execute();
		esperar(() -> marca.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Deja correr el hilo principal, las AsyncTask y los temporizadores hasta que se cumpla. */
	protected static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			if (System.currentTimeMillis() > fin) throw new AssertionError("no se cumplio a tiempo");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** La siguiente actividad que la app lanza, esperando a que la lance. */
	protected static Intent siguiente() {
		Intent[] lanzada = new Intent[1];
		esperar(() -> (lanzada[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return lanzada[0];
	}

	/** La clase de la siguiente actividad que la app lanza. */
	protected static String abierta() {
		return siguiente().getComponent().getClassName();
	}

	/** La sesion de Ana (la cuenta de la semilla) guardada como la guarda IniciarSesionActivity. */
	protected static void guardarPerfil(String password) {
		Perfil ana = new Perfil();
		ana.setUserId(1);
		ana.setNombre("Ana");
		ana.setEmail("ana@nails.example");
		ana.setPassword(password);
		ana.Save(RuntimeEnvironment.getApplication());
	}

	/** Arrastra la lista como un dedo: hacia arriba tira desde el final, hacia abajo desde el principio. */
	protected static void tirar(View lista, boolean desdeElFinal) {
		int sentido = desdeElFinal ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int paso : new int[] { 20, 22, 2000 }) {
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + sentido * paso, 0));
		}
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + sentido * 2000, 0));
	}

	/** Abre la actividad de ese intent como lo hace Android. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T abrir(Intent intent) throws ClassNotFoundException {
		Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** Los textos que se ven en la pantalla, en orden. */
	protected static String textoVisible(View v) {
		StringBuilder texto = new StringBuilder();
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texto.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texto.append(textoVisible(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texto.toString();
	}
}
