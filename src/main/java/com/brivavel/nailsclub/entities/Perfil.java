/*
 * Profile entity persisted in the SQLite table datosRegistro. The isused column marks the active
 * user. Save upserts by idperfil and always sets isused to 1, desconectarUser clears it, and
 * datosUser and activeUser read the flagged row. Each method opens and closes its own database
 * connection.
 */
package com.brivavel.nailsclub.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivavel.nailsclub.helpers.AdminSQLiteOpenHelper;

public class Perfil{
	private String email;
	private String password;
	private String nombre;
	private String newPassword;
	/**
	 * Save unboxes userId when it calls existe, so it must be set first or a NullPointerException
	 * follows.
	 */
	private Integer userId;
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public void  Save(Context c){
	    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    ContentValues registro = new ContentValues();

	    registro.put("nombre", nombre);
	    registro.put("email", email);
	    // A non-empty newPassword replaces the stored one. Null or an empty string keeps password.
	    if (this.newPassword==null || this.newPassword.length() ==0){
	    	registro.put("password", this.password );
	    }
	    else{
	    	registro.put("password", this.newPassword );
	    }
	    // Other rows' flags are not touched here. If several rows end up with isused 1, activeUser
	    // and datosUser read whichever the cursor returns first.
	    registro.put("isused", 1 );
	    
	    
	    boolean ex=existe(c,this.userId);
	    if (!ex){
	    	// idperfil is written only on insert; an update finds the row by it in the where
	    	// clause.
	    	registro.put("idperfil", this.userId );
	 	    bd.insert("datosRegistro",null, registro);
	    }
	    else {
	 	    bd.update("datosRegistro", registro, "idperfil = "+this.userId, null);	  		    	
	    }
	    bd.close();
	}
		public void  desconectarUser(Context c){
		    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		    SQLiteDatabase bd = admin.getWritableDatabase();
		    // Clears the flag on every active row, not just this profile's.
		    bd.execSQL("UPDATE datosRegistro SET isused='0' WHERE isused='1' ");
		    bd.close();
		}

	public static boolean existe(Context c,int userID){
    	boolean ex=false;
	    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    String consulta="select nombre from datosRegistro where idperfil='"+userID+"'";
	    Cursor fila=bd.rawQuery(consulta, null);
	    // One matching row is enough to return true. The selected name is never read.
	    if (fila!=null && fila.moveToFirst()){
	    	ex=true;		    
	    }
	    fila.close();
	    bd.close();
	    return ex;
	}

	/**
	 * With no active row, email, password and nombre stay null. userId comes from a second query
	 * and is -1 in that case.
	 */
	public static Perfil datosUser(Context c){

    	Perfil miperfil=new Perfil();
	    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    String consulta="select email, password, nombre from datosRegistro where isused='1'";
	    Cursor fila=bd.rawQuery(consulta, null);
	    if (fila!=null && fila.moveToFirst()){
	    	miperfil.setEmail(fila.getString(0));
	    	miperfil.setPassword(fila.getString(1));
	    	miperfil.setNombre(fila.getString(2));
	    	
	    }
	    fila.close();
	    bd.close();
	    miperfil.setUserId(activeUser(c));
	    return miperfil;
	}
	
	public static int activeUser(Context c){
    	// -1 is returned when no row has isused 1.
    	int user=-1;
	    AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    String consulta="select idperfil from datosRegistro where isused='1'";
	    Cursor fila=bd.rawQuery(consulta, null);
	    if (fila!=null && fila.moveToFirst()){
	    	user=fila.getInt(0);		    
	    }
	    System.out.println("active "+user);
	    fila.close();
	    bd.close();
	    return user;
	}

	/**
	 * Removes the row for the IdUser argument and ignores this instance's fields.
	 */
	public void DeleteUser(Context c,int IdUser){
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(c, "administracion", null, 1);
		SQLiteDatabase db = admin.getWritableDatabase();
		db.delete("datosRegistro", "idperfil="+IdUser, null);
		db.close();
	}
	
	
	




}
