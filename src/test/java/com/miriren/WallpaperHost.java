/*
 * Drives the wallpaper service as the system would, under Robolectric, and prints which drawable
 * each posted frame drew. A shadow swaps each engine's surface holder for a Surface that hands out
 * a fresh screen-sized bitmap on every lock and, on post, keeps the last drawable named in
 * Robolectric's record of the drawing. The static helpers (surfaceOf, runFor, tap, doubleTap) are
 * shared with the service tests. run() walks through show, tap, double tap, scroll and hide,
 * taking each step's frames before the next step so they never mix.
 */
package com.miriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.miriren.services.LiveWallPaperFunctionality;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the phone's part for the wallpaper: creates the service and its engine, gives the engine a
 * surface, shows it, touches it, double-taps it, scrolls the home screen and hides it, printing what
 * each step drew. Run it with {@code mvn -B test -Dtest=WallpaperHost}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class WallpaperHost {

	/** The surface the system gives a wallpaper engine: each lock is a screen-sized bitmap. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Captures the resource name after "drawable/" in a bitmap description, such as f1 from
		 * "drawable/f1 at (0,0)".
		 */
		private static final Pattern DRAWABLE = Pattern.compile("drawable/(\\w+)");
		/** The drawable that each posted frame drew last, in order. */
		public final List<String> frames = new ArrayList<>();
		/** While false, the surface is not ready and gives no canvas. */
		public boolean ready = true;
		/** What the last posted frame drew, as Robolectric describes it. */
		public String lastDrawn;
		private Bitmap screen;

		@Override
		public Canvas lockCanvas() {
			// A null canvas stands for a surface that is not ready yet; the engine has to cope
			// with it, which the service tests check.
			if (!ready) {
				return null;
			}
			// A new bitmap on every lock means its description holds only this frame's drawing,
			// not the earlier ones.
			screen = Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels,
					Resources.getSystem().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// The loop keeps the last match, so a frame that drew several drawables is recorded by
			// the one drawn on top; a frame that drew no drawable adds null.
			lastDrawn = shadowOf(screen).getDescription();
			String last = null;
			for (Matcher m = DRAWABLE.matcher(lastDrawn); m.find();) {
				last = m.group(1);
			}
			frames.add(last);
		}

		/** The frames posted since the last call. */
		public List<String> takeFrames() {
			List<String> taken = new ArrayList<>(frames);
			frames.clear();
			return taken;
		}
	}

	/** Gives each wallpaper engine the surface that a window would. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * Robolectric makes one shadow per engine instance, so each engine gets its own Surface
		 * and its own frame list.
		 */
		final Surface surface = new Surface();

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return surface;
		}
	}

	public static Surface surfaceOf(WallpaperService.Engine engine) {
		return ((ShadowEngine) Shadow.extract(engine)).surface;
	}

	/**
	 * Advances the paused main looper's clock by the given time, running every posted task that
	 * falls due, so a drawing loop posted with delays yields its frames here.
	 */
	public static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void touch(WallpaperService.Engine engine, long downTime, long eventTime, int action) {
		// Every event lands at the same point (100,100) with no meta state, so a pair of taps
		// counts as taps at one spot.
		engine.onTouchEvent(MotionEvent.obtain(downTime, eventTime, action, 100, 100, 0));
	}

	/** One tap: a finger down and up at once. */
	public static void tap(WallpaperService.Engine engine) {
		long now = SystemClock.uptimeMillis();
		touch(engine, now, now, MotionEvent.ACTION_DOWN);
		touch(engine, now, now, MotionEvent.ACTION_UP);
	}

	/** Two quick taps at one spot, as the gesture detector counts a double tap. */
	public static void doubleTap(WallpaperService.Engine engine) {
		// The first press lasts 50 ms and the second down comes 100 ms after the first up, inside
		// the platform's double-tap window.
		long now = SystemClock.uptimeMillis();
		touch(engine, now, now, MotionEvent.ACTION_DOWN);
		touch(engine, now, now + 50, MotionEvent.ACTION_UP);
		touch(engine, now + 150, now + 150, MotionEvent.ACTION_DOWN);
		touch(engine, now + 150, now + 200, MotionEvent.ACTION_UP);
	}

	@Test
	public void run() throws ClassNotFoundException {
		LiveWallPaperFunctionality service = Robolectric.setupService(LiveWallPaperFunctionality.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		Surface surface = surfaceOf(engine);
		engine.onCreate(surface);

		engine.onVisibilityChanged(true);
		runFor(50);
		System.out.println("shown:      " + surface.takeFrames());

		tap(engine);
		runFor(800);
		System.out.println("touched:    " + surface.takeFrames());

		doubleTap(engine);
		// Pops the intent the service passed to startActivity, or null if it started nothing.
		Intent started = shadowOf(service).getNextStartedActivity();
		System.out.println("double tap: " + (started == null ? "nothing started"
				: "started " + started.getComponent().getClassName()));
		if (started != null) {
			// Builds the activity the intent names, by reflection, to show that the started screen
			// actually comes up.
			Activity opened = Robolectric.buildActivity(
					Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			System.out.println("            opened " + opened.getClass().getName());
		}
		runFor(800);
		// Throws away the frames from the tap and double tap so the scroll line shows only what
		// the scroll drew.
		surface.takeFrames();

		// An x offset of 0.5 with a step of 0.25 puts the home screen on the middle of five pages;
		// no looper time passes, so only frames drawn inside the call are printed.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		System.out.println("scrolled:   " + surface.takeFrames());

		engine.onVisibilityChanged(false);
		runFor(50);
		System.out.println("hidden:     " + surface.takeFrames());
	}
}
