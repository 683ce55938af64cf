/*
 * Sends each menu button to its own screen. onCreate attaches the same onClick to every id in
 * BOTONES. onClick reads the active profile id from Perfil on each press and picks the target
 * class by the clicked id. With no profile, the upload and account buttons are sent to
 * InicioAlternativoActivity instead. Every target opens with CLEAR_TOP and the menu's slide
 * animation.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivavel.nailsclub.entities.Perfil;

/**
 * Hub that the menu and back buttons open. Each button opens one screen over it; uploading and
 * the account need an active profile, otherwise InicioAlternativoActivity opens.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Each id must exist in activity_menu, because onCreate attaches the listener to whatever
	 * findViewById returns. An id with no case in onClick falls to the default and opens
	 * PopupPolitica.
	 */
	private static final int[] BOTONES = { R.id.imageButtonMenuInicio, R.id.imageButtonMenuBuscar,
			R.id.imageButtonMenuCategorias, R.id.imageButtonMenuTop, R.id.imageButtonMenuFavoritos,
			R.id.imageButtonMenuSubir, R.id.imageButtonMenuCuenta, R.id.imageButtonMenuTour,
			R.id.imageButtonMenuInfo, R.id.imageButtonMenuInfo2, R.id.imageButtonMenuDetalle,
			R.id.imageButtonMenuPolitica };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		for (int id : BOTONES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click, not once in onCreate, so a login or logout done on another screen
		// is seen when the user comes back here; -1 means no active profile.
		int user = Perfil.activeUser(getApplicationContext());
		Intent mainIntent = new Intent();

		switch (v.getId()) {
		case R.id.imageButtonMenuInicio: mainIntent.setClass(this, MainActivity.class); break;
		case R.id.imageButtonMenuBuscar: mainIntent.setClass(this, BuscaPostActivity.class); break;
		case R.id.imageButtonMenuCategorias: mainIntent.setClass(this, CategoryActivity.class); break;
		case R.id.imageButtonMenuTop: mainIntent.setClass(this, TopActivity.class); break;
		case R.id.imageButtonMenuFavoritos: mainIntent.setClass(this, PostFavoritosActivity.class); break;
		case R.id.imageButtonMenuSubir: mainIntent.setClass(this, SubirPost.class); break;
		case R.id.imageButtonMenuCuenta:
			mainIntent.setClass(this, MicuentaActivity.class);
			// MicuentaActivity gets the profile id under "userId". With no profile this intent is
			// replaced below, so -1 is never sent there.
			mainIntent.putExtra("userId", user);
			break;
		case R.id.imageButtonMenuTour:
			mainIntent.setClass(this, TourActivity.class);
			mainIntent.putExtra("tour", 1);
			break;
		case R.id.imageButtonMenuInfo: mainIntent.setClass(this, PopupInfoActivity.class); break;
		case R.id.imageButtonMenuInfo2: mainIntent.setClass(this, PopupInfo2Activity.class); break;
		case R.id.imageButtonMenuDetalle: mainIntent.setClass(this, PopUpDetalleActivity.class); break;
		// The default branch is what handles imageButtonMenuPolitica, the last id in BOTONES.
		default: mainIntent.setClass(this, PopupPolitica.class);
		}

		// Sin perfil activo no se puede subir ni ver la cuenta
		if (user == -1 && (v.getId() == R.id.imageButtonMenuSubir || v.getId() == R.id.imageButtonMenuCuenta)) {
			// A fresh Intent, so neither the userId extra nor the earlier target carries over.
			mainIntent = new Intent().setClass(this, InicioAlternativoActivity.class);
		}

		// If the target is already in the back stack, the screens above it are closed rather than
		// a second copy being stacked.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
}
