package com.parse;

/** Parse guarda su estado en estaticos: cada test lo deja como estaba para el siguiente. */
public class ParseReinicio {
	public static void reiniciar() {
		ParsePlugins.reset();
	}
}
