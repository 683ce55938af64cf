/*
 * Lists the posts of the author whose id is in the static idAutor, adding one FragmentTopPosts per
 * distinct post id into the linlayMain container, and returns to MenuActivity from the back
 * button. onCreate reads idAutor once, so the value must be set before this activity starts.
 */
package com.brivavel.nailsclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brivavel.nailsclub.entities.Post;

import java.util.ArrayList;
import java.util.List;

public class AutorActivity extends PostFragmentActivity {
	protected LinearLayout fragContainer;
	/**
	 * Static, so every instance shares it and it keeps its last value between launches; it starts
	 * at 1.
	 */
	public static int idAutor = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autor);
		fragContainer = (LinearLayout) findViewById(R.id.linlayMain);
		// Post ids that already have a fragment; contains scans the list, so n posts cost up to n²
		// comparisons.
		ArrayList<Integer> numeros = new ArrayList<Integer>();
		List<Post> recetas = Post.getAutorPosts(getApplicationContext(), idAutor);
		// valor starts at 973 and rises by one per added fragment, so three distinct posts get
		// 973, 974 and 975, while cont gives them 0, 1 and 2.
		int valor = 973;
		int cont = 0;
		// A recreated screen gets its fragments back from the system; adding them again would
		// show each post twice
		if (savedInstanceState == null)
		for (Post post : recetas) {
			// A repeated id is skipped: if getAutorPosts returns ids 5, 5, 8, only two fragments
			// are added and valor and cont advance twice.
			if(!numeros.contains(post.getId_post())){
        		numeros.add(post.getId_post());
        		getSupportFragmentManager().beginTransaction().add(fragContainer.getId(), 
		        		   new FragmentTopPosts(post.getId_perfil(), 1, post.getId_post(), post.getNombre(), post.getTitulo(), post.getFoto(), valor, post.getVotos(), post.getComentarios(), post.getDificultad(), post.getId_categoria(), post.getComentarios(), 0, 0, cont), "someTag")
	             .commit();
        		valor++;
        		cont++;
        	}
		}
		ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasCategorias);
		atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(AutorActivity.this, MenuActivity.class);
	            // CLEAR_TOP removes any activities above an existing MenuActivity, and finish
	            // drops this screen from the back stack.
	            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(mainIntent);
	            overridePendingTransition(R.anim.animation3, R.anim.animation4);
	            finish();
			}
		});
	}


}
