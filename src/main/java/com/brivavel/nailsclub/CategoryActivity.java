/*
 * Lists the categories returned by Categoria.getCategorias(this, false) in a ListView, one
 * itemlistrow row per category built by CategoriasAdapter, and returns to MenuActivity from the
 * back button.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivavel.nailsclub.adapters.CategoriasAdapter;
import com.brivavel.nailsclub.entities.Categoria;

import java.util.List;

public class CategoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		// Passes false, whereas the search screen's spinner calls the same method with true.
		List<Categoria> categorias = Categoria.getCategorias(CategoryActivity.this, false);
	
        ListView listview1 = (ListView) findViewById(R.id.listview1);
        // The list is loaded once here in onCreate, so the rows show the categories as they were
        // when the screen was created.
        ListAdapter customAdapter = new CategoriasAdapter(CategoryActivity.this, R.layout.itemlistrow, categorias);
        listview1.setAdapter(customAdapter);
        
        ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasCategorias);
		atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	                Intent mainIntent = new Intent().setClass(CategoryActivity.this, MenuActivity.class);
	                // CLEAR_TOP brings an existing MenuActivity forward without stacking a new
	                // one, and finish keeps this screen from reappearing on back.
	                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(mainIntent);
	                overridePendingTransition(R.anim.animation3, R.anim.animation4);
	                finish();
			}
		});
	}

}
