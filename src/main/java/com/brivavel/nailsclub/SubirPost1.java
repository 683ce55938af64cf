/*
 * Gets the post's first picture and hands the post to SubirPost2. Camera and gallery both end with
 * the image in the temp file at imagePath. The camera writes there directly through EXTRA_OUTPUT;
 * a gallery pick is copied there from its content URI. performCrop then opens CropImage on that
 * file. The PIC_CROP result decodes the cropped file, re-encodes it, stores it in post and starts
 * SubirPost2; the back button returns to MenuActivity.
 */
package com.brivavel.nailsclub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Post;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * First picture of the post, from the camera or the gallery, cropped square and stored in
 * post.foto as Base64 JPEG. Then SubirPost2 goes on with the descriptions and pictures 2 and 3.
 */
public class SubirPost1 extends PostActivity {

	/**
	 * Set by SubirPost before it opens this screen.
	 */
	public static Post post;

	/**
	 * One fixed path for every pick, so each new picture overwrites the last temp file; nothing
	 * here deletes it after encoding.
	 */
	private String imagePath = Environment.getExternalStorageDirectory()
			+ "/NailsClub/imagePostTemporal1.jpg";

	/**
	 * Request codes that onActivityResult uses to tell the three results apart; they must stay
	 * distinct.
	 */
	private static int TAKE_PICTURE = 1;
	private static int PIC_CROP = 2;
	private static int SELECT_PICTURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subirpost1);

		// La carpeta de los ficheros temporales de las fotos
		new File(imagePath).getParentFile().mkdirs();

		ImageButton camara = (ImageButton) findViewById(R.id.imageButtonSP1Camara);
		camara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera app writes the full picture straight to imagePath, so the
					// TAKE_PICTURE result needs nothing from data.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
					startActivityForResult(cameraIntent, TAKE_PICTURE);
					overridePendingTransition(R.anim.animation3, R.anim.animation4);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(SubirPost1.this, "Whoops - your device doesn't support capturing images!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton galeria = (ImageButton) findViewById(R.id.imageButtonSP1Galeria);
		galeria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				// The result comes back under SELECT_PICTURE, with the picked image's content URI
				// in data.
				startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PICTURE);
			}
		});

		ImageButton atras = (ImageButton) findViewById(R.id.atrasSR1);
		atras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(SubirPost1.this, MenuActivity.class);
				// Brings an existing MenuActivity forward and closes the upload screens stacked
				// above it.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.animation, R.anim.animation2);
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera, gallery or crop returns another result code and is ignored, leaving
		// the user on this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PICTURE) {
				performCrop();
			} else if (requestCode == SELECT_PICTURE) {
				// El crop lee un fichero, no un content URI
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
					// The copy goes into the same file the camera writes, so performCrop treats
					// both sources alike.
					SubirPost2.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					performCrop();
				} catch (IOException e) {
					// A failed copy is only logged; no crop opens and the screen stays as it was.
					Log.e("Error", e.getMessage(), e);
				}
			} else if (requestCode == PIC_CROP) {
				// The crop writes back to imagePath, so a missing file here means no usable result
				// and shows the ERROR toast.
				if (new File(imagePath).exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
					ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
					// Quality 100 keeps JPEG loss lowest. Base64.DEFAULT breaks the encoded text
					// into lines.
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
					post.setFoto(Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT));

					// SubirPost2 sigue con el comentario 1 y las fotos 2 y 3
					SubirPost2.post = post;
					// Handed over through static fields rather than intent extras, so both are set
					// before startActivity.
					SubirPost2.contador = 1;
					startActivity(new Intent().setClass(this, SubirPost2.class));
					overridePendingTransition(R.anim.animation3, R.anim.animation4);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Opens the crop screen on the temp file, as SubirPost2 does: square, 640 x 640, written back
	 * to the same file.
	 */
	private void performCrop() {
		Intent cropIntent = new Intent(this, CropImage.class);
		// scaleUpIfNeeded lets pictures smaller than 640 be enlarged to the output size. aspectX
		// and aspectY are equal, which is what keeps the crop square.
		cropIntent.putExtra("scaleUpIfNeeded", true);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", 100);
		cropIntent.putExtra("aspectY", 100);
		cropIntent.putExtra("outputX", 640);
		cropIntent.putExtra("outputY", 640);
		cropIntent.putExtra("image-path", imagePath);
		startActivityForResult(cropIntent, PIC_CROP);
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
}
