/*
 * The test waits first for the model and then for the banner list before it draws, so the saved
 * picture shows loaded items and not an empty screen. print then walks the drawn tree depth first,
 * skipping hidden branches.
 */
package com.talletia.gamemode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.gamemode.model.GameModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host, Robolectric, on a landscape phone: installs a few launcher apps,
 * hands in the vendor stand-ins, starts the launcher activity (on a first start, accepts the
 * guide's terms and presses start), saves target/start.png and prints the view tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.handIn(app);
        Host.installApp(app, "com.tencent.tmgp.sgame", "Kings");
        Host.installApp(app, "com.supercell.clashofclans", "Clash");
        Host.installApp(app, "com.example.notes", "Notes");
        Activity activity = Host.start();
        // Three apps are installed but two items are awaited, so one of the three is expected to
        // stay out of the model.
        Host.await(() -> GameModel.getInstance(app).getItems().size() == 2);
        ViewGroup banner = activity.findViewById(R.id.bannerRecyclerView);
        // The banner list fills after the model does, so its child count is awaited on its own.
        Host.await(() -> banner.getChildCount() == 2);
        // Runs whatever is still posted to the main looper so the frame drawn below is settled.
        shadowOf(activity.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // With the configured qualifiers at xxhdpi (3 px per dp), the screen is 780 x 360 dp, that
        // is 2340 x 1080 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(decor, "");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print no '#' part; a positive id that is not in
        // the resource table, such as a generated one, makes getResourceEntryName throw.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // The instanceof test also catches TextView subclasses such as Button, so their text is
        // printed too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
