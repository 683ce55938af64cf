/*
 * Shows the top posts as one fragment each, stacked in a vertical container, and adds any post id
 * only once even if the list repeats it. Each added fragment gets a running number starting at 973
 * and a position index starting at 0. The back button returns to MenuActivity.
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

public class TopActivity extends PostFragmentActivity {

	protected LinearLayout fragContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);

		fragContainer = (LinearLayout) findViewById(R.id.linlayMain);

		ArrayList<Integer> numeros = new ArrayList<Integer>();

		List<Post> recetas = Post.getTopPosts(getApplicationContext(), 0);

		// Both counters advance only for posts actually added. With post ids 5, 5, 8, the two
		// fragments get 973 with index 0 and 974 with index 1.
		int valor = 973;
		int cont = 0;

		// A recreated screen gets its fragments back from the system; adding them again would
		// show each post twice
		if (savedInstanceState == null)
		for (Post post : recetas) {

			if (!numeros.contains(post.getId_post())) {

				numeros.add(post.getId_post());
				getSupportFragmentManager()
						.beginTransaction()
						.add(fragContainer.getId(),
								new FragmentTopPosts(post.getId_perfil(), 1,
										post.getId_post(), post.getNombre(),
										post.getTitulo(), post.getFoto(),
										valor, post.getVotos(),
										post.getComentarios(), post
												.getDificultad(), post
												.getId_categoria(), post.getComentarios(), 0, 0, cont),
								"someTag").commit();

				valor++;
				cont++;
			}

		}

		ImageButton atras = (ImageButton) findViewById(R.id.btnAtrasCategorias);
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(TopActivity.this,
						MenuActivity.class);
				// CLEAR_TOP finishes any activities above an existing MenuActivity instead of
				// stacking a new copy on them.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation3, R.anim.animation4);

				TopActivity.this.finish();

			}

		});

	}
}
