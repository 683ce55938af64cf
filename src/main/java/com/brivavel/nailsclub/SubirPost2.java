/*
 * Collects up to three caption-and-photo pairs on the shared static post and then uploads it. A
 * gallery or camera tap first stores the typed caption in the slot named by the static counter
 * contador and advances it (trasTenerFoto), then starts the picker or camera. The returned picture
 * is written to a temp file named after contador and passed to the crop screen. On the crop
 * result, slot 2 or 3 is stored as Base64 JPEG in foto2 or foto3. The finish button stores the
 * last caption, resets contador to 1 and runs LongOperation, which sends the post in the
 * background and returns to MainActivity.
 */
package com.brivavel.nailsclub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavel.nailsclub.entities.Perfil;
import com.brivavel.nailsclub.entities.Post;
import com.brivavel.nailsclub.helpers.UserFunctions;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class SubirPost2 extends PostActivity {

    /**
     * Every click handler and the upload call methods on this shared object, so it has to be set
     * before this screen is shown.
     */
    public static Post post = null;
    /**
     * Slot number (1 to 3) for the next caption and photo. Being static, it keeps its value
     * between visits until the finish button resets it to 1.
     */
    public static int contador = 1;

    protected EditText edtdescription;

    protected ImageButton imageButtonGallery, imageButtonSRCamara;

    protected TextView txtquestion;

    /**
     * Built once from contador when the activity is created. getTempFile, performCrop and the crop
     * result rebuild it from the current contador, so the name follows the slot, e.g.
     * imagePostTemporal2.jpg for slot 2.
     */
    protected String imagePath = Environment.getExternalStorageDirectory()
            + "/NailsClub/imagePostTemporal" + contador + ".jpg";

    // código de solicitud de captura de imagen
    private static int TAKE_PICTURE = 1;
    /**
     * The request codes 1, 3 and 2 differ so onActivityResult can tell the camera, gallery and
     * crop results apart.
     */
    private static int SELECT_PICTURE = 3;

    // código de solicitud para crear la imagen (Cropping Image)
    private static int PIC_CROP = 2;

    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descriptionphoto);

        Typeface custom_fontBold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Bold.otf");
        Typeface custom_font = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Regular.otf");

        TextView textnail = (TextView) findViewById(R.id.textViewSBR10);
        textnail.setTypeface(custom_fontBold);

        TextView nextNail = (TextView) findViewById(R.id.textViewSBR11);
        nextNail.setTypeface(custom_font);

        TextView txtdescription = (TextView) findViewById(R.id.textViewDescription);
        txtdescription.setTypeface(custom_font);

        txtquestion = (TextView) findViewById(R.id.textViewQuestion);
        txtquestion.setTypeface(custom_font);

        edtdescription = (EditText) findViewById(R.id.edtTextDescripcion);
        edtdescription.setTypeface(custom_font);

        ImageButton imageButtonAtras = (ImageButton) findViewById(R.id.atrasSR1);
        imageButtonAtras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Leaves without uploading; contador and post keep their values, so a later visit
                // resumes from the same slot.
                Intent mainIntent = new Intent().setClass(SubirPost2.this,
                        MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.animation3, R.anim.animation4);

                SubirPost2.this.finish();

            }
        });

        imageButtonGallery = (ImageButton) findViewById(R.id.imageButton2);
        imageButtonGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // length() counts characters, so at least four are needed. trasTenerFoto must run
                // before open so the caption is stored and contador advanced; the new photo's temp
                // file and slot then take the next number.
                if (edtdescription.length() > 3) {

                    trasTenerFoto();

                    open();

                    Log.d("PhotoCamera", "Comentario 1: " + post.getComentario());
                    Log.d("PhotoCamera", "Comentario 2: "
                            + post.getComentario2());
                    Log.d("PhotoCamera", "Comentario 3: "
                            + post.getComentario3());

                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.txtLenghtShort),
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

        Log.d("PhotoCamera", "Fotos hechas antes de entrar en SubirPost2 "
                + contador);

        imageButtonSRCamara = (ImageButton) findViewById(R.id.imageButtonSRCamara);
        imageButtonSRCamara.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same order as the gallery button: the slot advances first, then the camera
                // starts writing to the file named after the new contador.
                if (edtdescription.length() > 3) {

                    trasTenerFoto();

                    openFoto();

                    Log.d("PhotoCamera", "Comentario 1: " + post.getComentario());
                    Log.d("PhotoCamera", "Comentario 2: "
                            + post.getComentario2());
                    Log.d("PhotoCamera", "Comentario 3: "
                            + post.getComentario3());

                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.txtLenghtShort),
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

        ImageButton imageFinish = (ImageButton) findViewById(R.id.imageButton3);
        imageFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The last caption is stored before upload. contador goes back to 1 before the
                // task starts, so the next visit begins at slot 1 while the fields already set on
                // post remain.
                if (edtdescription.length() > 3) {

                    trasTenerFoto();

                    contador = 1;

                    // Runs the upload off the main thread; the task ends by opening MainActivity.
                    new LongOperation().execute();

                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.txtLenghtShort),
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Stores the typed text in the comment field matching contador and clears the box. Slots 1 and
     * 2 also advance contador, but slot 3 does not, so a repeat at 3 overwrites comentario3. E.g.
     * with contador 1 and the text "Rojo mate", comentario becomes "Rojo mate" and contador
     * becomes 2. Above 3, only a toast is shown.
     */
    protected void trasTenerFoto() {

        if (contador <= 3) {

            if (edtdescription.length() > 3) {

                if (contador == 1) {

                    post.setComentario(edtdescription.getText().toString());

                    edtdescription.setText("");

                    contador++;

                } else if (contador == 2) {

                    post.setComentario2(edtdescription.getText().toString());

                    contador++;

                    edtdescription.setText("");

                } else if (contador == 3) {

                    post.setComentario3(edtdescription.getText().toString());

                    edtdescription.setText("");

                }

            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.txtLenghtShort),
                        Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(getApplicationContext(),
                    "No se pueden hacer más fotos", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Abre la cámara del dispositivo para tomar la imagen
     */
    public void openFoto() {
        try {

            // cámara abierta, capturar la imagen
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full picture to this file. getTempUri also resets imagePath to
            // it, so the TAKE_PICTURE result and performCrop use the same path.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            this.startActivityForResult(cameraIntent,
                    TAKE_PICTURE);
            overridePendingTransition(R.anim.animation3, R.anim.animation4);

        } catch (ActivityNotFoundException ex) {
            // mostrar el mensaje de error
            String errorMessage = "Whoops - your device doesn't support capturing images!";
            Toast toast = Toast.makeText(this, errorMessage,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void open() {

        try {

            // Foto Galeria

            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);

            photoPickerIntent.setType("image/*");

            photoPickerIntent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());

            // The choice comes back as SELECT_PICTURE, and its content URI is then copied into the
            // slot's temp file.
            startActivityForResult(
                    Intent.createChooser(photoPickerIntent, "Select Picture"),
                    SELECT_PICTURE);

        } catch (Exception e) {
        }

    }

    /**
     * Returns a downsampled bitmap turned upright by its EXIF orientation, or null for a null path
     * or for any exception while reading.
     */
    public Bitmap decodeFile(String filePath) {
        Bitmap myBitmap = null;
        try {
            if (filePath == null) {
                return myBitmap;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);

            // The new size we want to scale to
            final int REQUIRED_SIZE = 70;

            // Find the scale value
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 0;
            // Halves both sides while each half stays at least 70, and scale counts the halvings.
            // A 1000x800 picture goes to 500x400, 250x200 and 125x100, then stops with scale 3.
            // Below 140 pixels on either side, scale stays 0 and the full image is decoded.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            myBitmap = BitmapFactory.decodeFile(filePath, o2);

            ExifInterface exif = new ExifInterface(filePath);
            // The orientation defaults to normal when the tag is missing, and only the three
            // rotations below turn the picture.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("ExifInteface .........", "rotation =" + orientation);
            Log.e("orientation", "" + orientation);
            Matrix m = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                Log.e("in orientation", "" + orientation);
                // createBitmap with the matrix returns a rotated copy. For 90 and 270 degrees,
                // width and height swap.
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
                        myBitmap.getWidth(), myBitmap.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90);
                Log.e("in orientation", "" + orientation);
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
                        myBitmap.getWidth(), myBitmap.getHeight(), m, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                Log.e("in orientation", "" + orientation);
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
                        myBitmap.getWidth(), myBitmap.getHeight(), m, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            myBitmap = null;
        }
        return myBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result does nothing, but the caption stored and the contador advanced before
        // the picker opened remain.
        if (resultCode == RESULT_OK) {

            // Foto camara
            if (requestCode == TAKE_PICTURE) {

                decodeFile(imagePath);

                // The camera has already written the picture to imagePath, so the crop starts on
                // that file.
                performCrop();
            }

            else if (requestCode == SELECT_PICTURE) {
                try {
                    InputStream inputStream = getContentResolver()
                            .openInputStream(data.getData());
                    // The picked content is copied into the slot's file because performCrop hands
                    // the crop screen a file path.
                    FileOutputStream fileOutputStream = new FileOutputStream(getTempFile().getPath());
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    performCrop();
                }
                catch (IOException e) {
                    // On a failed copy, the crop is skipped and nothing is stored for the slot.
                    Log.e("Error", e.getMessage(), e);
                }
            }

            // crop
            else if (requestCode == PIC_CROP) {

                Log.d("PhotoCamera", "Ruta de imagen " + imagePath);
                Log.d("PhotoCamera", "Contador " + contador);

                // The crop screen has worked on the slot's file. Its picture is recompressed as
                // JPEG at quality 100, Base64-encoded and stored as foto2 or foto3. When contador
                // is 1 here, nothing is stored.
                if (contador == 2) {

                    imagePath = Environment.getExternalStorageDirectory()
                            + "/NailsClub/imagePostTemporal" + contador + ".jpg";

                    File imgFile = new File(imagePath);

                    // A missing file only shows a toast; the slot stays empty.
                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
                                .getAbsolutePath());

                        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
                        byte[] b = byteArrayBitmapStream.toByteArray();
                        String encoded = Base64.encodeToString(b, Base64.DEFAULT);

                        post.setFoto2(encoded);

                    } else {
                        Toast.makeText(getApplicationContext(), "ERROR",
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (contador == 3) {

                    imagePath = Environment.getExternalStorageDirectory()
                            + "/NailsClub/imagePostTemporal" + contador + ".jpg";

                    File imgFile = new File(imagePath);

                    if (imgFile.exists()) {

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
                                .getAbsolutePath());

                        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
                        byte[] b = byteArrayBitmapStream.toByteArray();
                        String encoded = Base64.encodeToString(b, Base64.DEFAULT);

                        post.setFoto3(encoded);

                    } else {
                        Toast.makeText(getApplicationContext(), "ERROR",
                                Toast.LENGTH_SHORT).show();
                    }

                    // After the third photo, the camera and gallery buttons and the prompt are
                    // hidden, leaving only the finish button.
                    imageButtonSRCamara.setVisibility(View.INVISIBLE);
                    imageButtonGallery.setVisibility(View.INVISIBLE);

                    txtquestion.setVisibility(View.INVISIBLE);

                }

            }

        }
    }

    /**
     * Opens the library's crop screen on the slot's temp file. It asks for a 1:1 square at
     * 640x640, scaled up if the picture is smaller, and the result comes back as PIC_CROP.
     */
    private void performCrop() {

        try {
            // open the crop screen of the crop library
            Intent cropIntent = new Intent(this,
                    CropImage.class);

            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 100);
            cropIntent.putExtra("aspectY", 100);
            cropIntent.putExtra("outputX", 640);
            cropIntent.putExtra("outputY", 640);

            // Rebuilt from contador so it matches the file the camera or the gallery copy wrote.
            imagePath = Environment.getExternalStorageDirectory()
                    + "/NailsClub/imagePostTemporal" + contador + ".jpg";
            cropIntent.putExtra("image-path", imagePath);

            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
            overridePendingTransition(R.anim.animation3, R.anim.animation4);
        }
        // the crop activity could not be started
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "No ha sido posible hacer crop de la foto";
            Toast toast = Toast.makeText(this, errorMessage,
                    Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Returns the slot's temp file, creating it empty if absent, or null when external storage is
     * not mounted. A failure to create it is only printed, and the File is still returned.
     */
    private File getTempFile() {
        if (isSDCARDMounted()) {
            imagePath = Environment.getExternalStorageDirectory()
                    + "/NailsClub/imagePostTemporal" + contador + ".jpg";

            File f = new File(imagePath);

            try {
                f.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }

            return f;
        } else {
            return null;
        }
    }

    private boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.subir_receta1, menu);
        return true;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the NailsClub folder, creating the folder first
     * if needed. Returns false when the file can't be opened or written.
     */
    private boolean storeImage(Bitmap imageData, String filename) {
        // get path to external storage (SD card)
        String iconsStoragePath = Environment.getExternalStorageDirectory()
                + "/NailsClub/";
        File sdIconStorageDir = new File(iconsStoragePath);

        // create storage directories, if they don't exist
        sdIconStorageDir.mkdirs();

        try {
            String filePath = sdIconStorageDir.toString() + "/" + filename;
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            BufferedOutputStream bos = new BufferedOutputStream(
                    fileOutputStream);

            // save the image as JPEG
            imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            bos.flush();
            bos.close();

        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * A null title shows the dialog without one. setCancelable(false) means back and outside
     * touches are ignored, so only the Volver button closes it.
     */
    public void showDialog(final String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title != null)
            builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("Volver",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Uploads the post between a progress dialog and a final toast. onPreExecute and onPostExecute
     * run on the main thread, and only doInBackground runs in the background.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {

        /**
         * Holds the message shown at the end. If doInBackground throws, the catch replaces this
         * initial text with a failure message.
         */
        private String Error = "Tu diseño se ha enviado, en breve lo validaremos y aparecerá en la aplicación";

        private Boolean Logged = false;

        /**
         * Created together with the task in the finish click handler, and shown in onPreExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(SubirPost2.this);

        String data = "";
        int sizeData = 0;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Enviando su post...");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // The stored profile supplies the email and password sent with the post, plus the user
            // id recorded on success.
            Perfil miperfil = Perfil.datosUser(getApplicationContext());

            UserFunctions userFunction = new UserFunctions();

            try {

                // optString gives an empty string for a missing field, so a missing or non-numeric
                // success, post or error makes Integer.parseInt throw. The catch then sets the
                // failure message.
                JSONObject json = userFunction.createPost(post.getFecha(),
                        miperfil.getEmail(),
                        miperfil.getPassword(),
                        post.getTitulo(),
                        post.getDificultad(),
                        post.getVotos(),
                        post.getFoto(),
                        post.getComentario(),
                        post.getFoto2(),
                        post.getComentario2(),
                        post.getFoto3(),
                        post.getComentario3(),
                        post.getId_categoria());

                // check the server response
                if (Integer.parseInt(json.optString("success")) == 1) {

                    // Only a returned post id above 1 is recorded on the post, with the user's id,
                    // and saved locally. An id of 0 or 1 still reports success.
                    if (Integer.parseInt(json.optString("post")) > 1) {

                        post.setId_perfil(miperfil.getUserId());
                        post.setId_post(Integer.parseInt(json
                                .optString("post")));

                        post.SaveMIpost(getApplicationContext());
                    }

                    Error = "Su post se ha enviado correctamente";

                } else if (Integer.parseInt(json.optString("error")) == 1) {

                    // Reached only when success is not 1. An error value of 1 maps to this
                    // message, and any other value to the generic failure.
                    Error = "El email introducido no está registrado";

                } else {

                    Error = "No se ha podido enviar su post";

                }

            } catch (Exception e) {
                e.printStackTrace();
                Error = "No se ha podido enviar su post";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs whatever message was set, so a failed upload also shows its toast and leaves
            // for MainActivity.
            Dialog.dismiss();

            Toast.makeText(getApplicationContext(), Error, Toast.LENGTH_SHORT)
                    .show();

            Intent mainIntent = new Intent().setClass(SubirPost2.this,
                    MainActivity.class);
            startActivity(mainIntent);

            SubirPost2.this.finish();

        }
    }

}
