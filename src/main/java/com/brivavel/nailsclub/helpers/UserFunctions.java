/*
 * Builds form parameters for each remote operation and sends them through a JSONParser to one of
 * two endpoint URLs, returning the parsed JSONObject unchanged. Every call to the main URL carries
 * a "tag" parameter naming the operation, and the authenticated calls also send the user's email
 * and password in the same request. Both endpoint addresses come from system properties read once
 * at class load, with built-in defaults. Each instance owns its own JSONParser and the methods
 * keep no other state, so one instance can issue any sequence of calls.
 */
package com.brivavel.nailsclub.helpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

	/**
	 * Created once in the constructor and reused for every request from this instance.
	 */
	private JSONParser jsonParser;
	/**
	 * Read when the class loads, so setting nailsclub.url later has no effect on these calls.
	 */
	private static String URL = System.getProperty("nailsclub.url", "https://ws.api-service.example/");
	/**
	 * Used only by getPublicidad; every other method posts to URL.
	 */
	private static String URLPubli = System.getProperty("nailsclub.urlPubli", "http://ads.example/tracker/publi.php");
	
	
	/**
	 * Each value is sent as the "tag" parameter by the method that uses it, and that tag is the
	 * only thing that tells apart requests sent to the same URL.
	 */
	private static String login_tag = "login";
	private static String register_tag = "register";
	private static String post_tag = "createPost";
	private static String pass_tag = "rememberPassword";
	private static String borrar_tag = "borrarCuenta";
	private static String update_tag = "updateProfile";
	private static String posts_tag = "getPosts";
	private static String posts_categorias = "getCategorias";
	private static String ping = "ping";
	private static String votar_tag = "votar";
	private static String comentar_tag = "createComentario";
	private static String updatePost_tag = "updatePost";
	private static String quitarVotar_tag = "quitarVoto";
	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	/**
	 * Returns getJSONFromUrl's result without inspecting it, so the caller must interpret success
	 * or failure.
	 */
	public JSONObject loginUser(String email, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}

	/**
	 * Same parameters as loginUser; only the tag differs.
	 */
	public JSONObject borrarCuenta(String email, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", borrar_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * idPost is converted with toString, so a null id throws NullPointerException before any
	 * request is made.
	 */
	public JSONObject votar(String email, String password, Integer idPost){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", votar_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("id_post", idPost.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Mirror of votar with a different tag, sending the same email, password and id_post.
	 */
	public JSONObject quitarVotar(String email, String password, Integer idPost){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", quitarVotar_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("id_post", idPost.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}

	/**
	 * Sends only the email, with no password.
	 */
	public JSONObject passUser(String email) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", pass_tag));
		params.add(new BasicNameValuePair("email", email));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * fecha is sent as given; the method neither formats nor validates it.
	 */
	public JSONObject getPosts(String fecha){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", posts_tag));
		params.add(new BasicNameValuePair("fecha", fecha));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Sends only the tag, as does ping below.
	 */
	public JSONObject getCategorias(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", posts_categorias));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	public JSONObject ping(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", ping));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Funcion para el registro del usuario
	 */
	public JSONObject registerUser(String nombre, String email,
			String password, Integer notiEmail) {
		// notiEmail is sent under the name recibir as decimal text, so 1 becomes "1"; a null value
		// throws NullPointerException.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_tag));
		params.add(new BasicNameValuePair("nombre", nombre));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("recibir", notiEmail.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	public JSONObject updateProfile(String nombre, String email, String password, String newPass, String fechaP) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", update_tag));
		params.add(new BasicNameValuePair("nombre", nombre));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("newPassword", newPass));
		// fechaP is already a String, so toString changes nothing except throwing
		// NullPointerException when it is null; newPassword is sent as given.
		params.add(new BasicNameValuePair("fechaPerfil", fechaP.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Up to three photo and comment pairs are sent as separate fields and String values pass
	 * through unchanged, while dificultad, votos and id_categoria must be non-null because each is
	 * converted with toString.
	 */
	public JSONObject createPost(String fecha, String email, String password, String titulo, Integer dificultad, Integer votos, String foto, String comentario, String foto2, String comentario2, String foto3, String comentario3, Integer id_categoria){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", post_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("fecha", fecha));
		params.add(new BasicNameValuePair("titulo", titulo));
		params.add(new BasicNameValuePair("dificultad", dificultad.toString()));
		params.add(new BasicNameValuePair("votos", votos.toString()));
		params.add(new BasicNameValuePair("foto", foto));
		params.add(new BasicNameValuePair("comentario", comentario));
		params.add(new BasicNameValuePair("foto2", foto2));
		params.add(new BasicNameValuePair("comentario2", comentario2));
		params.add(new BasicNameValuePair("foto3", foto3));
		params.add(new BasicNameValuePair("comentario3", comentario3));
		params.add(new BasicNameValuePair("id_categoria", id_categoria.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Sends its own parameter names, such as tituloReceta and idreceta, rather than the names
	 * createPost uses, and every Integer argument must be non-null.
	 */
	public JSONObject updatePost(String email, String password, String fecha, String tituloReceta, Integer dificultad, String ingredientes, String elaboracion, Integer votos, String foto, Integer tipoPlato, Integer productoHero, Integer ingrePrincipal, Integer idReceta){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", updatePost_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("fecha", fecha));
		params.add(new BasicNameValuePair("tituloReceta", tituloReceta));
		params.add(new BasicNameValuePair("dificultad", dificultad.toString()));
		params.add(new BasicNameValuePair("ingredientes", ingredientes));
		params.add(new BasicNameValuePair("elaboracion", elaboracion));
		params.add(new BasicNameValuePair("votos", votos.toString()));
		params.add(new BasicNameValuePair("foto", foto));
		params.add(new BasicNameValuePair("tipoPlato", tipoPlato.toString()));
		params.add(new BasicNameValuePair("productoHero", productoHero.toString()));
		params.add(new BasicNameValuePair("ingredientePrincipal", ingrePrincipal.toString()));
		params.add(new BasicNameValuePair("idreceta", idReceta.toString()));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	public JSONObject createComentario(String email, String password, Integer idReceta, String comentario){
		// The date is stamped on the device at call time as two-digit day, two-digit month and
		// four-digit year joined by hyphens, in the default time zone; a new formatter per call
		// avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	    String fecha = dateFormat.format(new Date());
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", comentar_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		// Sent as idReceta, unlike the id_post name that votar uses.
		params.add(new BasicNameValuePair("idReceta", idReceta.toString()));
		params.add(new BasicNameValuePair("comentario", comentario));
		params.add(new BasicNameValuePair("fecha", fecha));
		JSONObject json = jsonParser.getJSONFromUrl(URL, params);
		return json;
	}
	
	/**
	 * Funcion para obtener la publicidad
	 */
	public JSONObject getPublicidad(String tipo, int idApp){
		// No tag parameter here; the request goes to URLPubli with tipo and idApp, and idApp is
		// sent as decimal text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tipo", tipo));
		params.add(new BasicNameValuePair("idApp", String.valueOf(idApp)));
		JSONObject json = jsonParser.getJSONFromUrl(URLPubli, params);
		return json;
	}
}
