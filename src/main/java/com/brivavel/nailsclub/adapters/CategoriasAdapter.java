/*
 * Shows each category as a list row with its title and the number of posts counted by
 * Post.getNumCategoria. Tapping a row hands the chosen category to ResultadoBusquedaActivity
 * through that activity's static fields, not Intent extras. It then starts that activity, plays
 * the custom transition and finishes the activity that hosts this list.
 */
package com.brivavel.nailsclub.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavel.nailsclub.R;
import com.brivavel.nailsclub.ResultadoBusquedaActivity;
import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;

import java.util.List;

public class CategoriasAdapter extends ArrayAdapter<Categoria> {
	private Context context;
	private List<Categoria> values;

	public CategoriasAdapter(Context context, int textViewResourceId,
			List<Categoria> values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
	}

	// Devuelve el tamao de elementos del array
	public int getCount() {
		return values.size();
	}

	// Devuelve un objeto con una posicion especifica del array
	public Categoria getItem(int position) {
		return values.get(position);
	}

	// Devuelve el id de una posicion especifica del array
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is reused as is, and a row is inflated only when none is given.
	 * Because no holder is cached, findViewById runs on every bind.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			v = layoutInflater.inflate(R.layout.itemlistrow, null);
		}
		final Categoria p = getItem(position);
		if (p != null) {
			RelativeLayout r = (RelativeLayout) v.findViewById(R.id.itemRow);
			r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The static fields are set before startActivity so they already hold this
					// row's category when the new activity starts. The listener captures the final
					// p, so each click uses the category bound on the latest getView for that row.
					ResultadoBusquedaActivity.tipo=1;
					ResultadoBusquedaActivity.cadena="";
					ResultadoBusquedaActivity.id=p.getId_categoria();				
					Intent mainIntent = new Intent().setClass(getContext(),ResultadoBusquedaActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(mainIntent);
					((Activity) getContext()).overridePendingTransition(R.anim.animation3,R.anim.animation4);
					((Activity) getContext()).finish();
					
				}
			});
			TextView tt = (TextView) v.findViewById(R.id.text);
			TextView tn = (TextView) v.findViewById(R.id.num);
			// The count is queried each time the row is bound, so it follows the posts stored at
			// that moment.
			int numero=Post.getNumCategoria(getContext(), p.getId_categoria());
			if (tt != null) {
		
				tt.setText(p.getTitulo());
				// tn is written only inside the tt check, so the layout must contain both
				// R.id.text and R.id.num.
				tn.setText(String.valueOf(numero));
				
				
			}
		}
		return v;
	}
}
