/*
 * Robolectric tests of the photo upload to the kiosk service, run against IbonServer on the dev
 * server. UploadToServerAcitivity is opened with a photo path, drawn once and confirmed. It
 * fetches a pin from /ibon_v2/pincode, sends the cropped picture in chunks through the
 * /ibonupload/ handler, then starts UploadPictureSuccessActivity with the pin. The first test also
 * checks the pulled tip text, the QR code that encodes the pin and the saved screenshot. The
 * second shows that after a refused upload the retry reuses the first pin.
 */
package com.renvozo.ibon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.devserver.IbonServer;
import com.renvozo.ibon.utils.IbonPullAgent;
import com.renvozo.ibon.utils.SevenElevenOperationUtils;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.mtxx.config.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IbonUploadTest {
    @Rule public DevServerRule server = new DevServerRule();

    private IbonServer ibon;

    @Before
    public void setUp() {
        // Registers the kiosk service's handlers on this test's dev server and keeps the handle
        // used to read uploads by pin and to add the kiosk handler again.
        ibon = IbonServer.register(server.get());
        AppConfig.setApiTestMode("1");
        // the device has its storage mounted and its media store
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The media store provider lets the first test look up the saved screenshot by its path at
        // the end.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * On a phone's screen (xhdpi) the QR code is shown at its own size, and it is read as the
     * plain code it is: zxing's finder fails on about one code in 300, with or without the
     * shrinking to 156 px that mdpi's 156dp limit applies.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCroppedPictureGoesUpInChunksAndThePinAndQrCodeAreShownAndSaved() throws Exception {
        // the share screen's ibon button first pulls the page's texts
        IbonPullAgent.pullIbonData();
        // The upload screen is opened only once the pulled texts are stored in preferences, since
        // the tip checked next comes from them.
        waitFor(() -> SharedPreferencesUtils.getString("mt_ibon_text", "ibon_upload_content", null) != null);
        UploadToServerAcitivity upload = openWith(photo(1200, 900));
        assertEquals("Photos printed at every ibon kiosk", ((TextView) upload.findViewById(R.id.tv_ibon_tip0)).getText().toString());
        // Draws once so that the crop frame has its laid-out size before the confirm tap.
        drawScreen(upload);
        upload.findViewById(R.id.btn_upload_confirm).performClick();

        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent next = shadowOf(upload).getNextStartedActivity();
        String pin = next.getStringExtra(UploadPictureSuccessActivity.KEY_PIN_CODE);
        IbonServer.Upload received = ibon.upload(pin);
        assertTrue(received.isComplete());
        // Longer than one chunk, so the file went up in more than one piece.
        assertTrue(received.getFile().length > IbonServer.CHUNK_SIZE);
        Bitmap cropped = BitmapFactory.decodeByteArray(received.getFile(), 0, received.getFile().length);
        View frame = upload.findViewById(R.id.civ_picture_content);
        // The cropped image keeps the frame's aspect within 0.02; for example, a 300x200 frame has
        // the ratio 1.5, which allows crops from 1.48 to 1.52.
        assertEquals(frame.getWidth() / (float) frame.getHeight(), cropped.getWidth() / (float) cropped.getHeight(), 0.02f);

        UploadPictureSuccessActivity success = Robolectric.buildActivity(UploadPictureSuccessActivity.class, next).setup().get();
        assertFalse(success.isFinishing());
        assertNotNull(((ImageView) success.findViewById(R.id.img_no_0)).getDrawable());
        // The QR bitmap's pixels go to zxing as RGB luminance, are binarized and are decoded with
        // the pure-barcode hint, which expects an image holding only the code; the decoded text
        // has to equal the pin.
        Bitmap qr = ((BitmapDrawable) ((ImageView) success.findViewById(R.id.upload_success_qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(pin, new QRCodeReader().decode(scanned,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // Only checks that the price text contains the digit 1.
        assertTrue(((TextView) success.findViewById(R.id.upload_success_price_tv)).getText().toString().contains("1"));

        success.findViewById(R.id.upload_success_screenshot_btn).performClick();
        // The expected path is computed from the pin with SevenElevenOperationUtils.
        File saved = new File(SevenElevenOperationUtils.generateScreenShotSavePath(pin));
        String savedText = success.getString(R.string.seven_eleven_upload_success_save_success);
        // The test waits for the success toast before it reads the file.
        waitFor(() -> savedText.equals(ShadowToast.getTextOfLatestToast()));
        Bitmap screenshot = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The screenshot is as wide as the window's decor view, so it covers the window's full
        // width.
        assertEquals(success.getWindow().getDecorView().getWidth(), screenshot.getWidth());
        try (Cursor cursor = success.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{saved.getAbsolutePath()}, null)) {
            // The saved file is also listed in the media store, found by its absolute path.
            assertTrue(cursor.moveToFirst());
        }
    }

    @Test
    public void aRefusedUploadIsTriedAgainWithTheSamePin() throws Exception {
        UploadToServerAcitivity upload = openWith(photo(1200, 900));
        drawScreen(upload);
        Button confirm = upload.findViewById(R.id.btn_upload_confirm);
        // Only the kiosk upload path is removed, so the pin request still gets its answer.
        server.get().removeHandler("/ibonupload/");
        confirm.performClick();

        // The confirm button's text goes back to the confirm label when the attempt ends, which
        // tells the test the failure was handled.
        waitFor(() -> upload.getString(R.string.seven_eleven_confirm_upload).equals(confirm.getText().toString()));
        assertNull(shadowOf(upload).getNextStartedActivity());
        // One pin request so far, and no success screen was started.
        assertEquals(1, server.get().requests("/ibon_v2/pincode").size());

        // the kiosk service is back: the pin code got before is still valid and used again
        server.get().addHandler("/ibonupload/", ibon.kiosk);
        confirm.performClick();
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        String pin = shadowOf(upload).getNextStartedActivity().getStringExtra(UploadPictureSuccessActivity.KEY_PIN_CODE);
        // Still one pin request after the retry, so the second attempt reused the pin instead of
        // fetching a new one.
        assertEquals(1, server.get().requests("/ibon_v2/pincode").size());
        assertTrue(ibon.upload(pin).isComplete());
    }

    /** Opens the upload screen as the camera's share screen does for its ibon button. */
    private static UploadToServerAcitivity openWith(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadToServerAcitivity.class);
        intent.putExtra("imagePath", imagePath);
        return Robolectric.buildActivity(UploadToServerAcitivity.class, intent).setup().get();
    }

    /** One frame of the screen, as the device draws it before the user taps. */
    private static void drawScreen(UploadToServerAcitivity activity) {
        View decor = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets layout run so that the decor has a size; the decor is then drawn into
        // a bitmap of that size, which createBitmap rejects if either side is zero.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String photo(int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            int y = i / width;
            // A varied pattern instead of a flat color, which JPEG would compress far smaller;
            // pixel (300, 2), for example, is rgb(44, 2, 88).
            pixels[i] = Color.rgb(x % 256, y % 256, (x * y) % 256);
        }
        // Compressed at quality 95 into photo.jpg at the storage root; each call overwrites the
        // same file.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most ten seconds, idling the main looper after each 20 ms sleep so that
        // results posted by background work run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
