/*
 * Shows a list of Categoria in a spinner, with each category's title in both the closed spinner
 * and its drop-down. Both views are the ArrayAdapter TextView for the row resource, with its text
 * replaced by getTitulo.
 */
package com.brivavel.nailsclub.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavel.nailsclub.entities.Categoria;

import java.util.List;

public class SpinAdapter extends ArrayAdapter<Categoria> {
	/**
	 * The same list object given to the superclass, so items read here match the count
	 * ArrayAdapter reports.
	 */
	private List<Categoria> values;

	public SpinAdapter(Context context, int textViewResourceId,
			List<Categoria> values) {
		super(context, textViewResourceId, values);
		this.values = values;
	}

	// Devuelve un objeto con una posicion especifica del array
	public Categoria getItem(int position) {
		return values.get(position);
	}

	// Muestra el titulo de la categoria en el spinner
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row resource must be a TextView, since the superclass view is cast to one.
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setText(getItem(position).getTitulo());
		return label;
	}

	// Y en la lista desplegable
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(getItem(position).getTitulo());
		return label;
	}
}
