/*
 * Stores posts in the local SQLite database administracion and reads them back. Saving goes
 * through registro, which builds the column values, and guardar, which updates the row with the
 * same id_post. guardar inserts only when no row matched, so saving twice never duplicates a post.
 * Every read goes through consulta, which appends a where, order or limit clause to the fixed
 * CAMPOS select and builds one Post per row. The paged lists take ten rows per page.
 */
package com.brivavel.nailsclub.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Post {

	/**
	 * Page n starts at row n * 10: page 0 covers rows 0 to 9, and page 2 starts at row 20.
	 */
	private static final int POR_PAGINA = 10;
	/**
	 * The column order must match the indexes read in consulta, from id_post at 0 to favorito at
	 * 17.
	 */
	private static final String CAMPOS = "select id_post, fecha, nombre, id_perfil, titulo, dificultad, votos, foto, comentario, foto2, comentario2, foto3, comentario3, id_categoria, comentarios, numcomentarios, votado, favorito from post ";

	private int id_post;
	private String fecha;
	private String nombre;
	private int id_perfil;
	private String titulo;
	private int dificultad;
	private int votos;
	private String foto;
	private String comentario;
	private String foto2;
	private String comentario2;
	private String foto3;
	private String comentario3;
	private int id_categoria;
	// Lo que solo sabe el dispositivo: null hasta que se asigna o se lee, y entonces no se guarda
	private String comentarios;
	private Integer numComentarios;
	private Integer votado;
	private Integer favorito;

	//Getter and Setters
	public int getId_post() {
		return id_post;
	}
	public void setId_post(int id_post) {
		this.id_post = id_post;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public int getId_perfil() {
		return id_perfil;
	}
	public void setId_perfil(int id_perfil) {
		this.id_perfil = id_perfil;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public int getDificultad() {
		return dificultad;
	}
	public void setDificultad(int dificultad) {
		this.dificultad = dificultad;
	}
	public int getVotos() {
		return votos;
	}
	public void setVotos(int votos) {
		this.votos = votos;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	public String getFoto2() {
		return foto2;
	}
	public void setFoto2(String foto2) {
		this.foto2 = foto2;
	}
	public String getComentario2() {
		return comentario2;
	}
	public void setComentario2(String comentario2) {
		this.comentario2 = comentario2;
	}
	public String getFoto3() {
		return foto3;
	}
	public void setFoto3(String foto3) {
		this.foto3 = foto3;
	}
	public String getComentario3() {
		return comentario3;
	}
	public void setComentario3(String comentario3) {
		this.comentario3 = comentario3;
	}
	public int getId_categoria() {
		return id_categoria;
	}
	public void setId_categoria(int id_categoria) {
		this.id_categoria = id_categoria;
	}
	public String getComentarios() {
		return comentarios;
	}
	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}
	public Integer getNumComentarios() {
		return numComentarios;
	}
	public void setNumComentarios(int numComentarios) {
		this.numComentarios = numComentarios;
	}
	public Integer getVotado() {
		return votado;
	}
	public void setVotado(int votado) {
		this.votado = votado;
	}
	public Integer getFavorito() {
		return favorito;
	}
	public void setFavorito(int favorito) {
		this.favorito = favorito;
	}

	/**
	 * The four device-only values are put only when non-null, so updating from a post that lacks
	 * them keeps the values already in the row.
	 */
	private ContentValues registro() {
		ContentValues registro = new ContentValues();
		registro.put("id_post", id_post);
		registro.put("fecha", fecha);
		registro.put("id_perfil", id_perfil);
		registro.put("titulo", titulo);
		registro.put("dificultad", dificultad);
		registro.put("votos", votos);
		registro.put("foto", foto);
		registro.put("comentario", comentario);
		registro.put("foto2", foto2);
		registro.put("comentario2", comentario2);
		registro.put("foto3", foto3);
		registro.put("comentario3", comentario3);
		registro.put("id_categoria", id_categoria);
		if (comentarios != null) registro.put("comentarios", comentarios);
		if (numComentarios != null) registro.put("numcomentarios", numComentarios);
		if (votado != null) registro.put("votado", votado);
		if (favorito != null) registro.put("favorito", favorito);
		return registro;
	}

	/**
	 * Update first, and insert only if the update touched no rows. The first save of post 42
	 * inserts it; later saves rewrite that same row.
	 */
	private void guardar(Context c, String tabla, ContentValues registro) {
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		SQLiteDatabase bd = admin.getWritableDatabase();
		String[] id = new String[] { String.valueOf(id_post) };
		if (bd.update(tabla, registro, "id_post = ?", id) == 0) {
			bd.insert(tabla, null, registro);
		}
		bd.close();
	}

	public void Save(Context c) {
		ContentValues registro = registro();
		// nombre is written to post only; SaveMIpost leaves it out of Mypost.
		registro.put("nombre", nombre);
		guardar(c, "post", registro);
	}

	public void SaveMIpost(Context c) {
		guardar(c, "Mypost", registro());
	}

	public int numVotos(Context c) {
		// Returns the stored count, not this object's votos; a post missing from the table gives
		// 0.
		List<Post> posts = consulta(c, "where id_post = ?", String.valueOf(id_post));
		return posts.isEmpty() ? 0 : posts.get(0).votos;
	}

	/**
	 * resto is appended as raw SQL after CAMPOS, so it must start with a where or order clause.
	 * valores fill its ? placeholders in order.
	 */
	private static List<Post> consulta(Context c, String resto, String... valores) {
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		SQLiteDatabase bd = admin.getWritableDatabase();
		Cursor fila = bd.rawQuery(CAMPOS + resto, valores);
		List<Post> posts = new ArrayList<Post>();
		while (fila.moveToNext()) {
			Post a = new Post();
			a.id_post = fila.getInt(0);
			a.fecha = fila.getString(1);
			a.nombre = fila.getString(2);
			a.id_perfil = fila.getInt(3);
			a.titulo = fila.getString(4);
			a.dificultad = fila.getInt(5);
			a.votos = fila.getInt(6);
			a.foto = fila.getString(7);
			a.comentario = fila.getString(8);
			a.foto2 = fila.getString(9);
			a.comentario2 = fila.getString(10);
			a.foto3 = fila.getString(11);
			a.comentario3 = fila.getString(12);
			a.id_categoria = fila.getInt(13);
			a.comentarios = fila.getString(14);
			// getInt reads a NULL column as 0, so these Integer fields are never null after a
			// read, and a later Save writes the 0s back.
			a.numComentarios = fila.getInt(15);
			a.votado = fila.getInt(16);
			a.favorito = fila.getInt(17);
			posts.add(a);
		}
		fila.close();
		bd.close();
		return posts;
	}

	/**
	 * The limit is fixed text and the offset a bound value, so every paged query passes the offset
	 * as its last argument.
	 */
	private static final String PAGINA = " limit " + POR_PAGINA + " offset ?";

	private static String desde(int pagina) {
		return String.valueOf(pagina * POR_PAGINA);
	}

	public static List<Post> getPosts(Context c, int pagina) {
		return consulta(c, "order by id_post desc" + PAGINA, desde(pagina));
	}

	public static List<Post> getPosts(Context c, String cadena, int id_categoria, int pagina) {
		String categoria = String.valueOf(id_categoria);
		// The category is bound twice: '0' matches every category, and any other id matches only
		// its own. The text matches anywhere in the title, so cadena "gel" with id 0 finds every
		// title containing gel, and an empty cadena matches all.
		return consulta(c, "where titulo like '%' || ? || '%' and (? = '0' or id_categoria = ?) order by id_post desc"
				+ PAGINA, cadena, categoria, categoria, desde(pagina));
	}

	public static List<Post> getTopPosts(Context c, int pagina) {
		// Equal vote counts are ordered newest id first, so a given page always holds the same
		// rows.
		return consulta(c, "order by votos desc, id_post desc" + PAGINA, desde(pagina));
	}

	/**
	 * Not paged: returns every post by that author.
	 */
	public static List<Post> getAutorPosts(Context c, int id_perfil) {
		return consulta(c, "where id_perfil = ? order by id_post desc", String.valueOf(id_perfil));
	}

	public static Post getPost(Context c, int id_post) {
		List<Post> posts = consulta(c, "where id_post = ?", String.valueOf(id_post));
		// null when no row has that id.
		return posts.isEmpty() ? null : posts.get(0);
	}

	/**
	 * Only rows whose favorito is exactly 1; rows with 0 or NULL are left out.
	 */
	public static List<Post> getPostsFAV(Context c) {
		return consulta(c, "where favorito = 1 order by id_post desc");
	}

	public static int getNumCategoria(Context c, int id_categoria) {
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		SQLiteDatabase bd = admin.getWritableDatabase();
		long numero = DatabaseUtils.longForQuery(bd, "select count(*) from post where id_categoria = ?",
				new String[] { String.valueOf(id_categoria) });
		bd.close();
		return (int) numero;
	}
}
