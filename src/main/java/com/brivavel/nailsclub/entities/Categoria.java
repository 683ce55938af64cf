/*
 * Category entity plus helpers for the SQLite table "categorias" in the "administracion" database,
 * opened through AdminSQLiteOpenHelper at version 1. Every method opens its own connection and
 * closes it before returning, so callers keep no database state. Save asks noExiste whether the id
 * is present and then inserts or updates. getCategorias returns all rows in random order,
 * optionally led by a synthetic "Todas" entry.
 */
package com.brivavel.nailsclub.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Categoria {

	private int id_categoria;
    private String titulo;
 
    //Getter and Setters
    public int getId_categoria() {
        return this.id_categoria;
    }
    public void setId_categoria(int id_categoria) {
        this.id_categoria = id_categoria;
    }
 
    public String getTitulo() {
        return this.titulo;
    }
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
    
    
    /**
     * Deletes every category, not only this instance's id. Errors are printed instead of thrown.
     */
    public void borrar(Context c){
		try{
		    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		    SQLiteDatabase bd = admin.getWritableDatabase();
		    bd.delete("categorias", null, null);
		    bd.close();
	    }
	    catch (Exception ex){
	    	ex.printStackTrace();
	    }
	  }
    
    /**
     * count(*) always returns one row, so simpleQueryForLong yields 0 when the id is absent, and 0
     * gives true.
     */
    public static boolean noExiste(Context c, int id_categoria){
		    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		    SQLiteDatabase bd = admin.getWritableDatabase();
		    String consulta="select count(*) from categorias where id_categoria = "+id_categoria;
		    SQLiteStatement s = bd.compileStatement(consulta);
		    long c1=s.simpleQueryForLong();
		    bd.close();
		    return c1 == 0;
	}
    
    /**
     * Upsert keyed on id_categoria: if id 3 is absent a row is inserted, otherwise row 3 gets the
     * new title. noExiste opens its own connection while bd is still open.
     */
    public void Save(Context c){
	    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    ContentValues registro = new ContentValues();
	    registro.put("id_categoria", id_categoria);
	    registro.put("titulo", titulo);
	    if (noExiste(c, this.id_categoria)){
	    	bd.insert("categorias", null, registro);
	    }
	    else{
	    	bd.update("categorias", registro, "id_categoria = "+id_categoria, null);
	    }
	    bd.close();
	  }



	/**
	 * Same effect as borrar but static and with no catch, so database errors reach the caller.
	 */
	public static void borraProdHero(Context c){
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		SQLiteDatabase db = admin.getWritableDatabase();
		db.delete("categorias", null, null);
		db.close();
	}


	public static String getCategoria(Context c, int idTipo){
		  AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		  SQLiteDatabase bd = admin.getWritableDatabase();
		  String consulta = "select id_categoria, titulo from categorias where id_categoria = "+idTipo;
		  Cursor fila = bd.rawQuery(consulta,null);
		  Categoria a = new Categoria();
		  // The loop keeps the last matching row. With no match, the new Categoria's titulo stays
		  // unset and null is returned.
		  if (fila.moveToFirst()) {
			  do{
				  a.id_categoria = fila.getInt(0);
				  a.titulo = fila.getString(1);
			  } while(fila.moveToNext());
		  }
		  fila.close();
		  bd.close();
		  return a.getTitulo();
	 }

	
	
	/**
	 * RANDOM() shuffles the order on every call. When vertodas is true, "Todas" with id 0 is
	 * always first; an empty table then gives a list holding only that entry, and otherwise an
	 * empty list.
	 */
	public static List<Categoria> getCategorias(Context c, boolean vertodas){
		  AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		  SQLiteDatabase bd = admin.getWritableDatabase();
		  String consulta = "select id_categoria, titulo from categorias order by RANDOM()";
		  Cursor fila = bd.rawQuery(consulta,null);
		  List<Categoria>categorias = new ArrayList<Categoria>();
		  if (vertodas){
			  Categoria a = new Categoria();
			  a.id_categoria = 0;
			  a.titulo = "Todas";
			  categorias.add(a);

		  }
		  if (fila.moveToFirst()) {
			  do{
				  Categoria a = new Categoria();
				  a.id_categoria = fila.getInt(0);
				  a.titulo = fila.getString(1);
				  categorias.add(a);
			  } while(fila.moveToNext());
		  }
		  fila.close();
		  bd.close();
		  return categorias;
	  }

 
    
}
