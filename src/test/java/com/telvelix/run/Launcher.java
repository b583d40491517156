package com.telvelix.run;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: Robolectric plays the phone (see Phone). It boots the Application of the
 * manifest, starts the LAUNCHER activity (or -Dstart=activity class or intent action, with
 * -Dextras=key=value,..., see Phone.intent), then takes the ';'-separated steps of -Dsteps
 * (see Phone.step).
 * After each step it prints the screen and saves target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private Phone phone;
    private int shot;

    @Test
    public void run() throws Exception {
        phone = new Phone();
        phone.launch(phone.intent(System.getProperty("start", ""), System.getProperty("extras", "")));
        phone.settle(Duration.ofSeconds(1));
        show("start");
        for (String given : System.getProperty("steps", "").split(";")) {
            String step = given.trim();
            if (step.isEmpty()) continue;
            phone.step(step);
            // a text is stored at once: texts given one after another arrive at the same time
            if (!step.startsWith("sms:")) phone.settle(Duration.ofSeconds(1));
            show(step);
        }
    }

    private void show(String step) throws Exception {
        System.out.println("== " + step);
        Activity a = phone.current();
        if (a == null) {
            System.out.println("activity: none");
            return;
        }
        System.out.println("activity: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        View root = a.getWindow().getDecorView();
        System.out.println("texts: " + Phone.texts(root));
        View suggestions = phone.suggestions();
        if (suggestions != null) {
            System.out.println("suggestions: " + Phone.texts(suggestions));
        }
        Dialog dialog = Phone.dialog();
        if (dialog != null) {
            System.out.println("dialog: " + Phone.texts(dialog.getWindow().getDecorView()));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        save(root, new File(dir, String.format("%02d-%s.png", shot, a.getClass().getSimpleName())));
        if (dialog != null) {
            save(dialog.getWindow().getDecorView(), new File(dir, String.format("%02d-dialog.png", shot)));
        }
        shot++;
    }

    private static void save(View v, File file) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
