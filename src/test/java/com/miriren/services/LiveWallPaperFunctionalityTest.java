/*
 * Tests the engine's jobs through the WallpaperHost helpers: each test gets a new service, binds
 * an engine to the shadowed Surface, makes it visible, advances the main looper's clock and
 * compares the drawable names of the posted frames. createEngine has to come before the visibility
 * change, and takeFrames is called between phases so each assertion sees only its own phase's
 * frames.
 */
package com.miriren.services;

import static com.miriren.WallpaperHost.doubleTap;
import static com.miriren.WallpaperHost.runFor;
import static com.miriren.WallpaperHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miriren.WallpaperHost;
import com.miriren.activities.Activity_Splash_Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper's jobs, J1 to J5 and the error path, as the phone drives the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class LiveWallPaperFunctionalityTest {
	private LiveWallPaperFunctionality service;
	private WallpaperService.Engine engine;
	private WallpaperHost.Surface surface;

	@Before
	public void createService() {
		// Robolectric gives each test a fresh application, so preferences written in one test do
		// not carry into the next.
		service = Robolectric.setupService(LiveWallPaperFunctionality.class);
	}

	private void createEngine() {
		engine = service.onCreateEngine();
		surface = WallpaperHost.surfaceOf(engine);
		engine.onCreate(surface);
	}

	private void show() {
		createEngine();
		engine.onVisibilityChanged(true);
	}

	@Test
	public void shownItDrawsF1OverTheWholeCanvasAndKeepsDrawing() {
		show();
		runFor(100);

		List<String> frames = surface.takeFrames();
		// Ten or more frames in 100 ms means a frame at least every 10 ms while idle.
		assertTrue(frames.size() >= 10);
		assertEquals(Collections.nCopies(frames.size(), "f1"), frames);
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		assertTrue(surface.lastDrawn, surface.lastDrawn.contains("drawable/f1 at (0,0) with height="
				+ screen.heightPixels + " and width=" + screen.widthPixels));
	}

	@Test
	public void aTouchPlaysTheFramesOnceAndATouchDuringTheRunDoesNotRestartIt() {
		show();
		// If the engine set FLAG_NOT_TOUCHABLE its window would get no touch events, so a tap
		// could not start the run.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		runFor(50);
		surface.takeFrames();

		tap(engine);
		runFor(400);
		tap(engine);
		runFor(500);

		List<String> frames = surface.takeFrames();
		List<String> cycle = new ArrayList<>();
		// Each of f1 to f10 appears twice in a row, so the run shows every image for two posted
		// frames.
		for (int i = 1; i <= 10; i++) {
			cycle.add("f" + i);
			cycle.add("f" + i);
		}
		assertNotEquals(-1, Collections.indexOfSubList(frames, cycle));
		// The run lasts 74 to 77 frames, whatever the idle count it started from, then idles on f1.
		assertNotEquals("f1", frames.get(72));
		List<String> after = frames.subList(78, frames.size());
		assertEquals(Collections.nCopies(after.size(), "f1"), after);
	}

	@Test
	public void aDoubleTapOpensTheSplashScreenInANewTask() {
		show();
		doubleTap(engine);

		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(Activity_Splash_Screen.class.getName(), started.getComponent().getClassName());
		// The service starts the activity from a non-activity context, which Android only allows
		// with FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertFalse(Robolectric.buildActivity(Activity_Splash_Screen.class, started).setup().get()
				.isFinishing());
	}

	@Test
	public void aDoubleTapStartsNothingWhenRandomcolorIsOff() {
		// commit() writes the flag at once, before the engine is created and reads it.
		service.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putBoolean("randomcolor", false).commit();
		show();
		doubleTap(engine);

		assertNull(shadowOf(service).getNextStartedActivity());
	}

	@Test
	public void aScrollDrawsOneFrameAtOnceWithoutASecondLoop() {
		show();
		runFor(100);
		surface.takeFrames();
		runFor(100);
		// Frames counted over 100 ms of steady drawing give the rate to compare against after the
		// scroll.
		int before = surface.takeFrames().size();

		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		// The scroll frame is posted inside onOffsetsChanged itself, before any looper time
		// passes.
		assertEquals(List.of("f1"), surface.takeFrames());
		runFor(100);
		// The same count over the next 100 ms shows the scroll did not start a second drawing loop
		// next to the first.
		assertEquals(before, surface.takeFrames().size());
	}

	@Test
	public void hiddenOrWithoutASurfaceItStopsAndShownAgainItResumes() {
		show();
		runFor(50);
		engine.onVisibilityChanged(false);
		surface.takeFrames();
		runFor(100);
		assertEquals(List.of(), surface.takeFrames());

		engine.onVisibilityChanged(true);
		runFor(50);
		assertFalse(surface.takeFrames().isEmpty());

		engine.onSurfaceDestroyed(surface);
		runFor(100);
		assertEquals(List.of(), surface.takeFrames());
	}

	@Test
	public void withoutACanvasNothingIsDrawnAndFramesFollowOnceThereIsOne() {
		createEngine();
		surface.ready = false;
		engine.onVisibilityChanged(true);
		runFor(100);
		// No frames, yet no failure: the engine keeps trying while the canvas is null.
		assertEquals(List.of(), surface.takeFrames());

		surface.ready = true;
		runFor(50);
		assertFalse(surface.takeFrames().isEmpty());
	}
}
