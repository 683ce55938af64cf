package com.brivavel.nailsclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Trabajos 21 (push), 22 (menu), 23 (popups de informacion) y 24 (tecla atras). */
public class MenuTest extends PruebaBase {

	static String abre() {
		return siguiente().getComponent().getShortClassName();
	}

	/** Un toque de un dedo en ese punto de la ventana. */
	static void tocar(View ventana, float x, float y) {
		long t = SystemClock.uptimeMillis();
		ventana.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ventana.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void elMenuAbreCadaPantalla() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		int[] botones = { R.id.imageButtonMenuInicio, R.id.imageButtonMenuBuscar, R.id.imageButtonMenuCategorias,
				R.id.imageButtonMenuTop, R.id.imageButtonMenuFavoritos, R.id.imageButtonMenuSubir,
				R.id.imageButtonMenuCuenta, R.id.imageButtonMenuInfo, R.id.imageButtonMenuInfo2,
				R.id.imageButtonMenuDetalle, R.id.imageButtonMenuPolitica };
		String pantallas = "";
		for (int id : botones) {
			menu.findViewById(id).performClick();
			pantallas += abre() + " ";
		}
		assertEquals(".MainActivity .BuscaPostActivity .CategoryActivity .TopActivity .PostFavoritosActivity "
				+ ".InicioAlternativoActivity .InicioAlternativoActivity .PopupInfoActivity .PopupInfo2Activity "
				+ ".PopUpDetalleActivity .PopupPolitica ", pantallas);
		menu.findViewById(R.id.imageButtonMenuTour).performClick();
		Intent tour = siguiente();
		assertEquals(".TourActivity 1", tour.getComponent().getShortClassName() + " " + tour.getIntExtra("tour", 0));

		// con un perfil activo se puede subir y ver la cuenta
		guardarPerfil("clave123");
		menu.findViewById(R.id.imageButtonMenuSubir).performClick();
		assertEquals(".SubirPost", abre());
		menu.findViewById(R.id.imageButtonMenuCuenta).performClick();
		Intent cuenta = siguiente();
		assertEquals(".MicuentaActivity 1", cuenta.getComponent().getShortClassName() + " " + cuenta.getIntExtra("userId", 0));
	}

	@Test
	public void lasVentanasDeInformacionSeCierranConUnToque() {
		Class<?>[] popups = { PopupInfoActivity.class, PopupInfo2Activity.class, PopUpDetalleActivity.class, PopupPolitica.class };
		int[] cerrar = { R.id.imageViewInfoBuscarRecetasX7, R.id.imageViewInfoBuscarRecetasX8, R.id.popupdetallereceta,
				R.id.cerrarPolitica };
		for (int i = 0; i < popups.length; i++) {
			Activity popup = Robolectric.buildActivity(popups[i].asSubclass(Activity.class)).setup().get();
			assertTrue(textoVisible(popup.getWindow().getDecorView()).length() > 20);
			// un toque en medio de la vista de cerrar, tal como queda en la ventana
			View vista = popup.findViewById(cerrar[i]);
			int[] en = new int[2];
			vista.getLocationInWindow(en);
			tocar(popup.getWindow().getDecorView(), en[0] + vista.getWidth() / 2, en[1] + vista.getHeight() / 2);
			assertTrue(popups[i].getSimpleName(), popup.isFinishing());
		}
	}

	@Test
	public void atrasVuelveAlMenu() {
		Activity[] pantallas = { Robolectric.buildActivity(PostFavoritosActivity.class).setup().get(),
				Robolectric.buildActivity(BuscaPostActivity.class).setup().get() };
		for (Activity pantalla : pantallas) {
			pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(".MenuActivity", abre());
			assertTrue(pantalla.isFinishing());
		}
	}

	@Test
	public void unPushAbiertoMuestraSuTexto() throws Exception {
		Intent push = new Intent("com.parse.push.intent.OPEN").setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"Nuevos diseños de otoño\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		PushActivity aviso = abrir(siguiente());
		assertTrue(textoVisible(aviso.getWindow().getDecorView()).contains("Nuevos diseños de otoño"));

		aviso.findViewById(R.id.share).performClick();
		Intent compartir = siguiente().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Nuevos diseños de otoño http://goo.gl/J9QGLZ #NailsClub", compartir.getStringExtra(Intent.EXTRA_TEXT));
		aviso.findViewById(R.id.close).performClick();
		assertEquals(".MainActivity", abre());
		assertTrue(aviso.isFinishing());
	}
}
