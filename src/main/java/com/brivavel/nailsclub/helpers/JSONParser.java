/*
 * Sends name-value pairs as a UTF-8 form body in a blocking HTTP POST and parses the whole reply
 * as one JSON object. Any failure is logged and returned as null: an encoding error, no
 * connection, an error status that makes getInputStream throw, or a reply that is not an object.
 * It has to run off the main thread.
 */
package com.brivavel.nailsclub.helpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.util.Log;

public class JSONParser {

	/**
	 * Envia los parametros por POST y devuelve la respuesta como JSON, o null si no hay conexion
	 * o la respuesta no es JSON.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder cuerpo = new StringBuilder();
			for (NameValuePair param : params) {
				// Pairs are joined as a=1&b=2 with names and values URL-encoded; a null value is
				// sent as the name and an equals sign with nothing after it.
				if (cuerpo.length() > 0) cuerpo.append('&');
				cuerpo.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
				if (param.getValue() != null) cuerpo.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conexion.getOutputStream();
			os.write(cuerpo.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Stops at end of stream; the whole body is buffered before it is decoded as UTF-8.
			for (int n; (n = is.read(buffer)) > 0;) {
				respuesta.write(buffer, 0, n);
			}
			is.close();
			return new JSONObject(respuesta.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error en la peticion " + e.toString());
			return null;
		}
	}
}
