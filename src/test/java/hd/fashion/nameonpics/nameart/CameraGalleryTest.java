/*
 * Tests the menu's camera and gallery buttons through to the crop and editor screens, and holds
 * helpers that the other screen tests reuse. The photo can come from three sources: a file written
 * behind the camera's FileProvider uri, a uri the camera returns, or a gallery pick. Whatever the
 * source, the menu must hand the crop screen a fresh, decodable 400x300 copy, which cropStarted
 * checks. Picks that carry no data or only non-image bytes must end in the not-found toast with
 * nothing started. providerFile maps a provider uri back to its file, so a test can act as the
 * camera.
 */
package hd.fashion.nameonpics.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;


import com.jalvirio.creativedesigns.CropActivity;
import com.jalvirio.creativedesigns.DashboardActivity;
import com.jalvirio.creativedesigns.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import hd.fashion.nameonpics.nameart.utils.RequestCodes;

public class CameraGalleryTest extends AppTestBase
{
    /** Checks that the menu opened the crop screen on a fresh copy of the photo and returns that start. */
    static IntentForResult cropStarted(Activity menu)
    {
        IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(898, crop.requestCode);
        // image_uri holds a plain file path, so BitmapFactory decodes it directly. A copy that
        // fails to decode gives null and fails on getWidth.
        Bitmap copy = BitmapFactory.decodeFile(crop.intent.getStringExtra("image_uri"));
        assertEquals(400, copy.getWidth());
        assertEquals(300, copy.getHeight());
        return crop;
    }

    /** Checks that the screen showed the not-found toast and started nothing. */
    static void notFound(Activity screen)
    {
        assertEquals(context().getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // A null next start proves that neither the crop screen nor any other screen was launched
        // after the failed pick.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /** Answers the screen's pick with a file that is no picture, and checks that it ends in the not-found toast. */
    static void pickedNoPicture(Activity screen, Intent pick)
    {
        // Plain text bytes are served under a made-up file uri and returned as the pick result, so
        // only decoding can reject them.
        Uri text = Uri.parse("content://media/external/file/9");
        shadowOf(context().getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        notFound(screen);
    }

    /** The file behind a uri of the app's FileProvider (its external-files root). */
    static File providerFile(Uri uri)
    {
        // The authority must be <package>.provider and the path must begin with the external_files
        // root. The rest is resolved under getExternalFilesDir(null). For example,
        // /external_files/x.jpg maps to <external files dir>/x.jpg.
        assertEquals(context().getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/external_files/"));
        return new File(context().getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
    }

    @Test
    public void cameraPhotoIsCroppedAndOpensTheEditor() throws Exception
    {
        // Built directly rather than through the base's startApp.
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class).setup().get();
        menu.findViewById(R.id.img_camera).performClick();
        IntentForResult capture = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is launched with ACTION_IMAGE_CAPTURE, request code 191, and a provider uri
        // in EXTRA_OUTPUT.
        assertEquals(191, capture.requestCode);
        // The camera writes its photo to the file behind the granted uri and returns no data.
        File target = providerFile(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(CropTest.photo().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A null data intent leaves the menu only the file it asked the camera to write.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = cropStarted(menu);

        Intent cropped = CropTest.cropDone(CropTest.open(crop.intent.getStringExtra("image_uri")));
        shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        idle(100);
        // After the crop result, the menu starts the editor with the copy as image_path and the
        // crop's PNG as crop_path.
        IntentForResult editor = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DashboardActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(797, editor.requestCode);
        assertEquals(crop.intent.getStringExtra("image_uri"), editor.intent.getStringExtra("image_path"));
        assertEquals(cropped.getStringExtra("crop_path"), editor.intent.getStringExtra("crop_path"));
    }

    @Test
    public void cameraPictureReturnedAsAUriIsCopiedForTheCropScreen() throws Exception
    {
        File photo = CropTest.photo();
        byte[] picture = Files.readAllBytes(photo.toPath());
        // The bytes are kept in memory and the file is deleted, so the crop copy can only come
        // from the returned uri.
        photo.delete();
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class).setup().get();
        menu.findViewById(R.id.img_camera).performClick();
        IntentForResult capture = shadowOf(menu).getNextStartedActivityForResult();
        // This camera writes nothing to EXTRA_OUTPUT and hands its picture back as a uri.
        Uri returned = Uri.parse("content://camera/pictures/3");
        shadowOf(context().getContentResolver()).registerInputStream(returned, new ByteArrayInputStream(picture));
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(returned));
        // Passing cropStarted proves that the uri's bytes were copied into a decodable 400x300
        // file.
        cropStarted(menu);
    }

    @Test
    public void galleryPickIsCopiedToAJpegForTheCropScreen() throws Exception
    {
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class).setup().get();
        menu.findViewById(R.id.img_gallery).performClick();
        IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The gallery pick uses REQUEST_GALLERY, not the PICK_IMAGE code the background screen
        // uses.
        assertEquals(RequestCodes.REQUEST_GALLERY, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        File photo = CropTest.photo();
        shadowOf(context().getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(Files.readAllBytes(photo.toPath())));
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String copy = cropStarted(menu).intent.getStringExtra("image_uri");
        // The crop screen gets a new .jpg path, not the source photo's own file.
        assertTrue(copy.endsWith(".jpg"));
        assertNotEquals(photo.getAbsolutePath(), copy);
    }

    /** A pick that names no file, or one that is no picture, ends in the not-found toast. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickWithoutAPictureShowsTheNotFoundToast()
    {
        SplashActivity menu = Robolectric.buildActivity(SplashActivity.class).setup().get();
        menu.findViewById(R.id.img_gallery).performClick();
        IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        // An intent with no data stands for a pick that names no file.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        notFound(menu);

        // Clears the first toast so that notFound must see a new one from the second pick.
        ShadowToast.reset();
        pickedNoPicture(menu, pick.intent);
    }
}
