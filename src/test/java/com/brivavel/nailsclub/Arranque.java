/*
 * Runs a launch the way the device would: it sets up SplashActivity, starts the screen that the
 * splash queues, and prints that screen's class and visible text; since nothing is asserted, it
 * fails only if something throws.
 */
package com.brivavel.nailsclub;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * El arranque de la app como lo hace Android (aqui Robolectric): el launcher SplashActivity con la
 * Application de la app, su temporizador, y la pantalla que abre, con su texto visible. No es un
 * test: mvn -q test -Dtest=Arranque
 */
public class Arranque extends PruebaBase {

	@Test
	public void arrancar() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity pantalla = abrir(siguiente());
		System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
		System.out.println(textoVisible(pantalla.getWindow().getDecorView()));
	}
}
