/*
 * Creates and rebuilds the local SQLite schema: four tables for the user's registration, posts,
 * the user's own posts and categories. SQLiteOpenHelper calls onCreate when the database file does
 * not exist and onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade path
 * drops every table and recreates the same ones, so local rows are not carried across versions.
 * Both constructors store the Context in a static field, which onUpgrade needs for
 * SharedPreferences.
 */
package com.brivavel.nailsclub.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "administracion";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes all four tables.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Shared by all instances and overwritten by each constructor, so onUpgrade uses the Context
	 * of the most recently built helper.
	 */
	private static Context context;

	public AdminSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		AdminSQLiteOpenHelper.context = context;
	}

	public AdminSQLiteOpenHelper(Context context, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Always opens with DATABASE_VERSION, whatever version is passed in.
		super(context, nombre, factory, DATABASE_VERSION);
		AdminSQLiteOpenHelper.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// email is the primary key and idperfil must be unique, so a second insert with the same
		// email or the same profile id fails.
		db.execSQL("create table datosRegistro(idperfil integer not null unique, nombre text, email text PRIMARY KEY NOT NULL, password text, isused integer)");
		// votado defaults to 0 when an insert omits it; Mypost declares the same column below.
		db.execSQL("create table post(id_post INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nombre text, numcomentarios integer, comentarios text, fecha text, isFav integer, id_perfil integer, titulo text, dificultad integer, votos integer, foto text, comentario text, foto2 text, comentario2 text, foto3 text, comentario3 text, id_categoria integer, favorito integer, votado integer DEFAULT 0)");
		db.execSQL("create table Mypost(id_post INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fecha text, id_perfil integer, numcomentarios integer, comentarios text, titulo text, dificultad integer, votos integer, foto text, comentario text, foto2 text, comentario2 text, foto3 text, comentario3 text, id_categoria integer, favorito integer, votado integer DEFAULT 0)");
		db.execSQL("create table categorias(id_categoria INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, titulo text, descripcion text, url text, foto text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SharedPreferences prefs = context.getSharedPreferences("Actualizacion",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The stored FechaActualizacion is overwritten and committed before any table is dropped.
		editor.putString("FechaActualizacion", "");
		editor.commit();
		db.execSQL("drop table if exists datosRegistro");
		db.execSQL("drop table if exists post");
		db.execSQL("drop table if exists Mypost");
		db.execSQL("drop table if exists categorias");
		// These statements repeat onCreate, so a column change must be made in both places or
		// fresh and upgraded installs end up with different schemas.
		db.execSQL("create table datosRegistro(idperfil integer not null unique, nombre text, email text PRIMARY KEY NOT NULL, password text, isused integer)");
		db.execSQL("create table post(id_post INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nombre text, numcomentarios integer, comentarios text, fecha text, isFav integer, id_perfil integer, titulo text, dificultad integer, votos integer, foto text, comentario text, foto2 text, comentario2 text, foto3 text, comentario3 text, id_categoria integer, favorito integer, votado integer DEFAULT 0)");
		db.execSQL("create table Mypost(id_post INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fecha text, id_perfil integer, numcomentarios integer, comentarios text, titulo text, dificultad integer, votos integer, foto text, comentario text, foto2 text, comentario2 text, foto3 text, comentario3 text, id_categoria integer, favorito integer, votado integer DEFAULT 0)");
		db.execSQL("create table categorias(id_categoria INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, titulo text, descripcion text, url text, foto text)");
	}
}
