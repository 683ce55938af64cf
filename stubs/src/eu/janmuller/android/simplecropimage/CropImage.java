// Stand-in for the simple-crop-image library's crop screen. It shows nothing: it crops the centre
// of the photo at "image-path" to the asked aspect, scales it to outputX x outputY, writes it back
// to the same path as JPEG and answers RESULT_OK; a photo it can't read answers RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String path = extras.getString("image-path");
		Bitmap foto = BitmapFactory.decodeFile(path);
		if (foto == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = extras.getInt("aspectX", 1);
		int aspectY = extras.getInt("aspectY", 1);
		int ancho = foto.getWidth();
		int alto = ancho * aspectY / aspectX;
		if (alto > foto.getHeight()) {
			alto = foto.getHeight();
			ancho = alto * aspectX / aspectY;
		}
		Bitmap recorte = Bitmap.createBitmap(foto, (foto.getWidth() - ancho) / 2,
				(foto.getHeight() - alto) / 2, ancho, alto);
		Bitmap salida = Bitmap.createScaledBitmap(recorte, extras.getInt("outputX", ancho),
				extras.getInt("outputY", alto), true);
		try {
			FileOutputStream out = new FileOutputStream(path);
			salida.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
