package com.brirovex.mob;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.WholesaleBackend;

/**
 * Starts the app in its host, Robolectric: the stand-in backend, then the launcher activity that
 * the manifest names, as the launcher would, and writes a picture of that screen to
 * target/login-screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WholesaleBackend backend = WholesaleBackend.start(Uri.parse(app.getString(R.string.service_url)).getPort());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
            launch.setClassName(launcher.packageName, launcher.name);
            Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                    .setup().get();

            View window = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target", "login-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.name + "; its screen is in " + file.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
