/*
 * Starts the login screen under Robolectric with native graphics, checks that two of its views are
 * shown and saves its drawn window as a PNG. A second test builds each listed screen as though it
 * were not the task root and checks that creating it marks it finishing.
 */
package ggf.android.tmr.wagon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ggf.android.tmr.wagon.activity.DistribusiPakanActivity;
import ggf.android.tmr.wagon.activity.DistribusiPakanPreviewActivity;
import ggf.android.tmr.wagon.activity.DownloadProductActivity;
import ggf.android.tmr.wagon.activity.FeedsheetActivity;
import ggf.android.tmr.wagon.activity.QueryDataActivity;
import ggf.android.tmr.wagon.activity.ReaderActivity;
import ggf.android.tmr.wagon.activity.UploadRealisasiActivity;
import ggf.android.tmr.wagon.utils.LoginActivity;
import ggf.android.tmr.wagon.utils.SettingActivity;
import ggf.android.tmr.wagon.utils.SettingLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as the launcher does and draws its first screen into target/login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsAtTheLoginScreen() throws Exception {
        // setup runs create, start and resume, and visible attaches the window, which isShown and
        // the window size below depend on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        assertTrue(login.findViewById(R.id.unitInput).isShown());
        assertTrue(login.findViewById(R.id.btDownload).isShown());

        View root = login.getWindow().getDecorView();
        // The decor view has a size only after visible(), so the bitmap matches the laid-out
        // window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aScreenOpenedAboveAnotherOfTheAppClosesAtOnce() {
        Class<?>[] screens = {LoginActivity.class, SettingLoginActivity.class, SettingActivity.class, FeedsheetActivity.class,
                ReaderActivity.class, DistribusiPakanActivity.class, DistribusiPakanPreviewActivity.class,
                UploadRealisasiActivity.class, DownloadProductActivity.class, QueryDataActivity.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> copy = Robolectric.buildActivity(screen.asSubclass(Activity.class));
            // Set before create, because each screen's onCreate checks isTaskRoot at its start.
            shadowOf(copy.get()).setIsTaskRoot(false);
            copy.create();
            // The class name labels whichever screen fails.
            assertTrue(screen.getSimpleName(), copy.get().isFinishing());
            // Destroyed to release each screen before the next one is built.
            copy.destroy();
        }
    }
}
