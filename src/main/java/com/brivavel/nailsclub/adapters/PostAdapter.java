/*
 * Fills rows of listalayout from Post objects: vote count, author name in the bold Raleway font,
 * title, and an image loaded from the post's photo URI by Universal Image Loader. Child views are
 * found once per inflated row, kept in a ViewHolder and stored as the row's tag, so recycled rows
 * skip findViewById. Tapping the author puts the profile id into AutorActivity.idAutor and opens
 * that screen. Tapping the image opens DetallePostsActivity with an "idReceta" extra. An exception
 * while binding is printed and the row is returned only partly filled; OutOfMemoryError is caught
 * and ignored.
 */
package com.brivavel.nailsclub.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.nailsclub.AutorActivity;
import com.brivavel.nailsclub.DetallePostsActivity;
import com.brivavel.nailsclub.R;
import com.brivavel.nailsclub.entities.Post;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PostAdapter extends ArrayAdapter<Post> {
	private Context context;
	private List<Post> values;

	public PostAdapter(Context context, int textViewResourceId,List<Post> values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
		// inflater is static, so all PostAdapter instances share it, and each constructor call
		// replaces it with one built from the newest context.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// Devuelve el tamaño de elementos del array
	public int getCount() {
		return values.size();
	}

	// Devuelve un objeto con una posicion especifica del array
	public Post getItem(int position) {
		return values.get(position);
	}

	// Devuelve el id de una posicion especifica del array
	public long getItemId(int position) {
		return position;
	}


    /**
     * Holds the four child views of one inflated row so that binding a recycled row only reads its
     * tag.
     */
    public static class ViewHolder {
        public TextView textViewFragNumVotos;
        public TextView textViewCreador;
        public TextView textViewNombreReceta;
        public ImageView imageViewImagenReceta;
    }

    
    /**
     * getInstance returns the library-wide singleton. The library needs init with a configuration
     * before displayImage can load anything.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private static LayoutInflater inflater = null;

    /** 
     * Datos para obtener la vista y rellenarla 
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            //inicializamos el holder
            ViewHolder holder;
            // Recycled views are assumed to come from this adapter, so their tag is always a
            // ViewHolder set at inflation.
            if (convertView == null) {
                    // inflamos la vista con nuestro layout personalizado
                    v = inflater.inflate(R.layout.listalayout, null);
                    // creamos un holder donde guardar los componentes de la vista actual
                    holder = new ViewHolder();
                    // obtenemos las referencias de los componentes que estan en el layout y se los pasamos al holder
                    holder.textViewFragNumVotos = (TextView)v.findViewById(R.id.textViewFragNumVotos);
                    holder.textViewCreador = (TextView)v.findViewById(R.id.textViewCreador);
                    holder.textViewNombreReceta = (TextView)v.findViewById(R.id.textViewNombreReceta);
                    holder.imageViewImagenReceta = (ImageView)v.findViewById(R.id.imageViewImagenReceta);
                    v.setTag(holder);
            } else {
                    //Cogemos el holder y cargamos los componentes de la vista
                    holder=(ViewHolder)v.getTag();
            }	

            // Reads the backing list directly, which is the same lookup getItem does.
            final Post tPost = values.get(position);
            Log.e("itemsPost",tPost.getTitulo());
            Log.e("itemsPost",tPost.getNombre());
            Log.e("itemsPost",tPost.getFoto());
            
            try{
            	// The font is loaded from assets on every bind. If the asset is missing,
            	// createFromAsset throws, and the catch below returns the row before any new text
            	// is set.
            	Typeface custom_fontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Raleway-Bold.otf");
                    //cargamos las datas en el layout
            	holder.textViewFragNumVotos.setText(String.valueOf(tPost.getVotos()));
                holder.textViewCreador.setText(tPost.getNombre());
                holder.textViewCreador.setTypeface(custom_fontBold);
                // A fresh listener replaces the old one on every bind, so a recycled row opens the
                // author of the post it shows now.
                holder.textViewCreador.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            
		            	// The static is written before the activity starts, so AutorActivity
		            	// already holds this post's profile id when it opens.
		            	AutorActivity.idAutor=tPost.getId_perfil();
		            	Intent mainIntent = new Intent().setClass(getContext(),AutorActivity.class);
	                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    context.startActivity(mainIntent);
	                    
		            }
		        });
            	// The extra is the post id offset by 200000; for example, post 15 sends idReceta
            	// 200015.
            	final int recX1 = tPost.getId_post()+200000;

                holder.imageViewImagenReceta.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {		            
		            	Intent mainIntent = new Intent().setClass(getContext(),DetallePostsActivity.class);
		            		mainIntent.putExtra("idReceta",recX1);
	                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    context.startActivity(mainIntent);
		            }
		        });
                holder.textViewNombreReceta.setText(tPost.getTitulo());
                
                // The placeholder shows while loading and on failure. Resetting before loading
                // keeps a recycled row from showing its previous image. RGB_565 uses 2 bytes per
                // pixel instead of ARGB_8888's 4, with no alpha. considerExifParams applies the
                // photo's stored orientation.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blanca_640x640) // resource or drawable
                .showImageOnFail(R.drawable.blanca_640x640) // resource or drawable
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			    .resetViewBeforeLoading(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
                
            	// The callbacks are all empty, so the library alone sets the placeholder and the
            	// final bitmap on the ImageView.
            	imageLoader.displayImage(tPost.getFoto(), holder.imageViewImagenReceta, options, new SimpleImageLoadingListener() {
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
			
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});


            } catch (OutOfMemoryError e) {
            }
            catch (Exception ex){
            	// After any exception, the row is still returned below with whatever fields were
            	// set before the failure.
            	ex.printStackTrace();
            }
            return v;
    }
}
