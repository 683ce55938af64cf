package com.brivavel.nailsclub;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Post;

import java.util.List;

public class PostFavoritosActivity extends PostFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_mis_rece_favoritas);

		
		// Colocamos el tipo de letra por defecto
		Typeface custom_fontBold = Typeface.createFromAsset(getAssets(),
				"fonts/Raleway-Bold.otf");
		// Cambiamos el tipo de letra del titulo
		TextView txt1 = (TextView) findViewById(R.id.textViewMRF1);
		txt1.setTypeface(custom_fontBold);

		
		
		ImageButton retroceso = (ImageButton) findViewById(R.id.imageButtonMFMenu);
		retroceso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(
						PostFavoritosActivity.this, MenuActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
				finish();

			}
		});
		
		LinearLayout fragContainer = (LinearLayout) findViewById(R.id.LinLayMF);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// The fragment transactions below find their container by this id, so it must not clash
		// with any id already in the layout.
		ll.setId(12345);

		// An empty favourites list adds no fragments, and an empty container is still attached.
		List<Post> recetas = Post.getPostsFAV(getApplicationContext());
		// Starts at 973 and goes up by one per post, so the third favourite gets 975.
		int valor = 973;
		// Zero-based position of the post in the list: 0, 1, 2 and so on.
		int cont = 0;

		// A recreated screen gets its fragments back from the system; adding them again would
		// show each post twice
		if (savedInstanceState == null)
		for(Post post : recetas){
			
			getSupportFragmentManager()
			.beginTransaction()
			.add(ll.getId(), new FragmentPosts(post.getId_perfil(), 1,	post.getId_post(),
					post.getNombre(), post.getTitulo(), post.getFoto(),
					valor, post.getVotos(),
					post.getComentarios(), post.getDificultad(), post.getId_categoria(),post.getComentarios(),0,0, cont),"someTag")
			.commit();
			valor++;
			cont++;
		}
		
		
		// The commits above are queued and run after onCreate returns, when this container must
		// already be attached or the id lookup fails.
		fragContainer.addView(ll);
	
		
		
		// Abrir el menu principal de la aplicacion
		ImageButton menu = (ImageButton) findViewById(R.id.imageButtonMFMenu);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(
						PostFavoritosActivity.this, MenuActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
				finish();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mis_rece_favoritas, menu);
		return true;
	}
}
