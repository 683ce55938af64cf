/*
 * Shows one post as a card with its vote count, the author's name in bold Raleway, the post text
 * and an image that Universal Image Loader fetches in the background. The full constructor copies
 * the post into the argument Bundle, and onCreateView reads it back from there, so a recreated
 * fragment rebuilds the same card. Tapping the author opens AutorActivity, and tapping the image
 * opens DetallePostsActivity with an offset post id. The votes TextView is given a derived id so
 * that onResume can find it on later resumes and refresh the count through a static Post shared by
 * every instance.
 */
package com.brivavel.nailsclub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FragmentPosts extends Fragment{
    /**
     * Static, so every FragmentPosts shares this one Post, and whichever instance last called
     * setId_post decides which post it refers to.
     */
    static Post receta = new Post();
    int esHero;
    String nombreMis;
    TextView rec;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	
    /**
     * Resume state: it is 0 before the first onResume and 1 after it, and it never changes again,
     * so every later resume takes the refresh branch.
     */
    int cierre = 0;
	int idPerfil; 	
	int cabecera;
	int imgId;				
	String nombre;			
	String text;
	String imgUrl;
	int Dificultad;	
	int IDreceta;	
	int numVotos;	
	int tipoplato;
	String ingredientes;
	String tipoPlat;
	String comentario;
	int back;
	int votos;
	int headless;
	int comencont;
	/**
	 * Post id plus 200000, which is sent to the detail screen; the votes view id is this value
	 * plus another 200000.
	 */
	int recX1;
		    
	/**
	 * The system recreates fragments through this no-arg constructor; onCreateView then takes
	 * the post from the arguments that the other constructor saved.
	 */
	public FragmentPosts() {}	 
	    
	     
    /**
     * onCreateView restores only the ten Bundle values, so ingredientes, Dificultad, comentario,
     * headless and comencont keep the constructor's values, or their defaults (null or 0) after
     * recreation.
     */
    public FragmentPosts(int idPerfil, int cabecera, int idReceta, String nombre, String texto, String url, int id, int votos, String ingre, int dificultad, int tipo, String comentarios, int comentcon, int back, int headless) {
    	    this.idPerfil = idPerfil;
			this.cabecera = cabecera;
			this.nombre = nombre;
			this.text = texto;
			this.imgUrl = url;		
			this.imgId = id;
			this.IDreceta=idReceta;
			this.numVotos = votos;
			this.ingredientes=ingre;
			this.Dificultad=dificultad;
			this.tipoplato=tipo;
			this.comentario=comentarios;	
			this.back=back;
			this.votos=votos;
			this.headless=headless;
			this.comencont=comentcon;
			// Also kept in the arguments, so a fragment the system recreates shows the same post
			Bundle datos = new Bundle();
			datos.putInt("idPerfil", idPerfil);
			datos.putInt("cabecera", cabecera);
			datos.putInt("tipo", tipo);
			datos.putString("nombre", nombre);
			datos.putString("texto", texto);
			datos.putString("url", url);
			datos.putInt("id", id);
			datos.putInt("idReceta", idReceta);
			datos.putInt("votos", votos);
			datos.putInt("back", back);
			// setArguments is only accepted before the fragment's state is saved, so it belongs
			// here, before the fragment is added.
			setArguments(datos);
    }
    
    
    //Creacion del fragment y carga de datos
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_posts, container, false);
    	// This needs arguments set by the other constructor, because every read below expects this
    	// Bundle.
    	Bundle datos = getArguments();
    	idPerfil = datos.getInt("idPerfil");
    	cabecera = datos.getInt("cabecera");
    	tipoplato = datos.getInt("tipo");
    	nombre = datos.getString("nombre");
    	text = datos.getString("texto");
    	imgUrl = datos.getString("url");
    	imgId = datos.getInt("id");
    	IDreceta = datos.getInt("idReceta");
    	votos = datos.getInt("votos");
    	back = datos.getInt("back");
    	try {
			context = getActivity();	
			Typeface custom_fontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.otf");
			
			//textView num votos
			TextView txtvotos = (TextView) v.findViewById(R.id.textViewFragNumVotos);
		   	// Prefixing "" turns the int into text; setText(int) would instead treat the number as
		   	// a string resource id.
		   	txtvotos.setText(""+votos);
			
		   	//textView Autor
		   	TextView textViewCreador = (TextView) v.findViewById(R.id.textViewCreador);
		   	textViewCreador.setText(nombre);
	    	textViewCreador.setTypeface(custom_fontBold);
	    	
		   	//Onclick dentro del autor(textviewCreador)
	    	textViewCreador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                		// The profile id reaches AutorActivity through its static field, which
	                		// is set before the activity is started.
	                		AutorActivity.idAutor = idPerfil;
	                		Intent mainIntent = new Intent().setClass(getActivity(), AutorActivity.class);
	                		// CLEAR_TOP closes any activities above an existing AutorActivity in
	                		// the task instead of stacking a new copy.
	                		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                		startActivity(mainIntent);
	                		getActivity().overridePendingTransition(R.anim.animation3, R.anim.animation4);
                	} 
	    		});
	        	    	
	    	
	    	//Si cabecera = 0 se oculta la cabecera
            RelativeLayout rel = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
	        // Only 0 hides the header; any other value leaves it visible.
	        if (cabecera == 0){
            	rel.setVisibility(View.GONE);
	        }
	        
            //textView tipo plato
	        TextView tituloplato = (TextView) v.findViewById(R.id.textViewCabeceraTipoPlato);
	    	tituloplato.setTypeface(custom_fontBold);	    	
		    // Category ids above 0 get their name from Categoria, while 0 or negative ids get the
		    // fixed "Nail Art" title.
		    if (tipoplato>0){
		    	tipoPlat = Categoria.getCategoria(getActivity(), tipoplato);
		    }
		    else{
		    	tipoPlat = "Nail Art";
		    }
		    tituloplato.setText(tipoPlat);
		    
		    //Logotipo con los votos
		    ImageView view1 = (ImageView) v.findViewById(R.id.imageViewLOGOnumVotos);
            //Cuadro pequeño con el texto de la receta
	        TextView myText = (TextView) v.findViewById(R.id.textViewNombreReceta);
	        myText.setText(text);
            
	        // onResume sets this id again before querying, because other instances may have
	        // changed the shared Post in the meantime.
	        receta.setId_post(IDreceta);
		    recX1 = IDreceta + 200000;
	        
		    //Id unico para poder actualizar los votos en onResume
		    if (back != 1){  
		    	// Example: post 15 gives recX1 200015 and view id 400015, so each card's counter
		    	// has its own id; with back 1 the layout id stays and onResume skips the refresh.
		    	v.findViewById(R.id.textViewFragNumVotos).setId(recX1+200000);
		    }
	       
			
			//Onclick imagen al mostrar la receta
	        ImageView detalleReceta = (ImageView) v.findViewById(R.id.imageViewImagenReceta);
	        detalleReceta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                		Intent mainIntent = new Intent().setClass(getActivity(), DetallePostsActivity.class);
                		// The detail screen receives the offset id, for example 200015 for post
                		// 15, not the raw post id.
                		mainIntent.putExtra("idReceta", recX1);
                		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(mainIntent);
                		getActivity().overridePendingTransition(R.anim.animation3, R.anim.animation4);
                	} 
	    		});
	        ImageView view2= (ImageView) getActivity().findViewById(imgId);
	        
	        // The same drawable is shown while loading and on failure; images are cached on disk,
	        // and RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.blanca_640x640)
		        .showImageOnFail(R.drawable.blanca_640x640)
		        .cacheOnDisk(true)
		        .considerExifParams(true)
		        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		        .resetViewBeforeLoading(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
	        
	        // All four listener callbacks are empty, so starting, failing, finishing or
	        // progressing adds no extra work.
	        imageLoader.displayImage(imgUrl, detalleReceta, options,
	        		new SimpleImageLoadingListener() {
	        		   
	        		    @Override
	        		    public void onLoadingStarted(String imageUri, View view) {
	        		    }
	        		   
	        		    @Override
	        		    public void onLoadingFailed(String imageUri, View view,
	        		            FailReason failReason) {
	        		    }
	        		   
	        		    @Override
	        		    public void onLoadingComplete(String imageUri, View view,
	        		            Bitmap loadedImage) {
	        		    }
	        		},
	        		new ImageLoadingProgressListener() {      		  
	        		    @Override
	        		    public void onProgressUpdate(String imageUri, View view, int current,
	        		            int total) {
	        		    }
	        }
	        );
		} catch (OutOfMemoryError e){
		}
	   	// This is also reached after an OutOfMemoryError in the setup above, and then the view is
	   	// returned only as far as it was filled.
	   	return v;
	}
    
    
    @Override
    public void onResume() {
    	  super.onResume();
    	  
    	  // The first resume comes right after onCreateView and only moves cierre to 1; later
    	  // resumes, such as returning from DetallePostsActivity, reload the votes.
    	  if (cierre == 0){
    		  //Primera entrada, solo un primer salto
    		  cierre = 1;
    	  }else if (cierre == 1 && back != 1){
    		//Vuelta desde el detalle: se actualizan los votos
    		receta.setId_post(recX1-200000);
    		// Removing the offset gives back the raw id (200015 - 200000 = 15), and it must be set
    		// just before numVotos because the Post is shared.
    		int votitos = receta.numVotos(getActivity());
    		// Finds the counter by its derived id, 400015 for post 15, which exists only because
    		// back != 1 made onCreateView assign it.
    		TextView t = (TextView)getView().findViewById(recX1+200000);
    		t.setText(String.valueOf(votitos));
    		  
    	  }
    }
    
}
