package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cloudserver.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start example (not part of the test run): does the host's part and no more. Starts the
 * cloud-server stand-in on loopback, points SystemConfig at it, launches SplashActivity on a fresh
 * install, follows the screen it opens and saves what shows to target/start.png.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		CloudServer server = AppTestSupport.startServer();

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Class<?> next = Class.forName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("SplashActivity opened " + next.getName());

		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
