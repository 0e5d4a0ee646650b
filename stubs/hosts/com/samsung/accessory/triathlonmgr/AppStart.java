// Host stand-in: starts the app under Robolectric as the host manager app launches it for a
// paired earbuds stand-in (and the health app stand-in beside it), goes through the setup wizard as a user would, lets the service
// connect, and prints the visible text of each screen it reaches with a PNG under target/screens/.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.samsung.accessory.triathlonmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(AppProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private int mScreens;

    @Test
    public void start() throws IOException {
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        Earbuds earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        HealthApp health = new HealthApp(host.app);

        Activity main = host.launch(ADDRESS);
        host.setupWizard(main, this::show);
        boolean connected = host.waitFor(() -> earbuds.isLinked() && main.findViewById(R.id.home_connect_device_card_layout).isShown());
        System.out.println("connected to the earbuds stand-in: " + connected);
        System.out.println("health app stand-in asked for data: " + host.waitFor(() -> health.received.contains("REQUEST REQUEST_DATA")));
        show(main);
        earbuds.dropLink();
    }

    /** Prints the screen's visible text and writes its PNG. */
    private void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        String name = (mScreens++) + "-" + activity.getClass().getSimpleName();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
        System.out.println("=== screen " + name);
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2220, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("    (" + png.getPath() + ")");
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("    " + text.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
