/*
 * First step of creating a post: it asks for a title and a category and stores both on a fresh
 * Post kept in a static field. The spinner is filled with Categoria.getCategorias, and each
 * selection writes the chosen category id into the post. The continue button accepts titles longer
 * than three characters, hands the post to SubirPost1 through that class's static post field and
 * opens it. The back button returns to MenuActivity, clearing the activities above it.
 */
package com.brivavel.nailsclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivavel.nailsclub.adapters.SpinAdapter;
import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;

import java.util.ArrayList;
import java.util.List;

public class SubirPost extends PostActivity implements AdapterView.OnItemSelectedListener{
	/**
	 * Static, so the selection listener and the hand-off to SubirPost1 work on the same object; it
	 * is replaced with a new Post on every onCreate.
	 */
	public static Post post;
	public static SpinAdapter adapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_photo);
		post = new Post();
		final ImageButton btncontinuar = (ImageButton)findViewById(R.id.imageButtonContinuar);
		//Pedir el título y la categoria
		final EditText edtTitulo = (EditText) findViewById(R.id.edtTextDescripcion);
		final Spinner spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);

		
		List<Categoria> categorias = Categoria.getCategorias(this, false);
		List<String> categoriasNombre = new ArrayList<String>();    	  
		adapter = new SpinAdapter(this, android.R.layout.simple_spinner_item, categorias);
		spinnerCategory.setAdapter(adapter);
		// Spinner normally reports its initial selection after layout, so the post gets the first
		// category even if the user never opens the list.
		spinnerCategory.setOnItemSelectedListener(this);
		

		btncontinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String titulo = edtTitulo.getText().toString();
				// The title must be longer than three characters, spaces included, so "abc" is
				// rejected and "abcd" accepted.
				if(titulo.length()>3)
				{
					Intent mainIntent = new Intent().setClass( 
							SubirPost.this, SubirPost1.class); 
					post.setTitulo(titulo);
					// The post travels through SubirPost1's static field rather than the Intent,
					// so it has to be set before startActivity.
					SubirPost1.post = post;
					startActivity(mainIntent);
					//Animacion custom
					overridePendingTransition(R.anim.animation3,
							R.anim.animation4);

					finish(); 
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"Necesita escribir un título, o el título es demasiado corto", 
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		ImageButton atras = (ImageButton)findViewById(R.id.atrasSR1);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass( 
						SubirPost.this, MenuActivity.class); 
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent); 
				//Animacion custom
				overridePendingTransition(R.anim.animation,
						R.anim.animation2);
				
				finish();
			}
		});
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.previewphoto, menu);
		return true;
	}
	
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, 
                int position, long id) {
        // Spinner positions match the order of the Categoria list given to the adapter, so the
        // position selects the category directly.
        Categoria categoria = adapter.getItem(position);
        post.setId_categoria(categoria.getId_categoria());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
