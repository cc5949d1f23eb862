/*
 * Runs an animated live wallpaper that shows a still frame until the user touches the screen, then
 * plays a frame-by-frame sequence of drawables before returning to the still frame. The service
 * holds all drawing and gesture state in its own fields, and MyWallpaperEngine reads and updates
 * them from its callbacks. Touches reach the engine, which forwards them to a gesture detector;
 * the detector's double-tap callback on the service may open Activity_Splash_Screen. Drawing runs
 * as a Handler loop: doDraw locks the surface canvas, picks a bitmap from the frame counter, posts
 * the canvas, and re-posts itself every 10 ms while the wallpaper is visible.
 */
package com.miriren.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.miriren.R;
import com.miriren.activities.Activity_Splash_Screen;

public class LiveWallPaperFunctionality extends WallpaperService implements
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private Paint mPaint;
	private boolean mRun = true;
	private GestureDetectorCompat mDetector;
	private SurfaceHolder mSurfaceHolder;
	private int mCanvasWidth;
	private int mCanvasHeight;
	Bitmap beforeImage;
	Bitmap afterImage;
	Bitmap image1;
	/**
	 * Frame counter shared by both modes. It cycles 1, 2, 3, 0 while idle and runs up to 77 during
	 * the touch sequence before resetting to 0.
	 */
	int animcount = 0;
	private SharedPreferences mPreferences;
	int x;

	Rect rect;
	/**
	 * Set to 1 after the first canvas is measured, so speed is chosen only once, from the first
	 * surface height.
	 */
	int init = 0;
	int y;
	int speed;
	SharedPreferences spr1;
	int animseq = 0;
	/**
	 * Latch driven by the "enteredname" preference on finger lift. Value 1 sets it, and it is
	 * cleared only by value 2 after it was set.
	 */
	int sss;
	/**
	 * Mode switch for doDraw: 0 draws the idle frame, and 1 plays the touch sequence until the
	 * counter reaches 78.
	 */
	int touchval;
	/**
	 * Set by doDraw on each frame. It is null when the surface could not be locked, in which case
	 * nothing is posted.
	 */
	Canvas c = null;
	/**
	 * Read from the "randomcolor" preference when an engine is built, and gates whether a double
	 * tap opens the splash activity.
	 */
	Boolean launchOnDoubleTap = true;
	Paint pt = new Paint();

	@Override
	public void onCreate() {
		super.onCreate();
		// The detector gets this service as its gesture listener, and then as its double-tap
		// listener.
		mDetector = new GestureDetectorCompat(this, this);
		mDetector.setOnDoubleTapListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each call returns a new engine, but all engines draw with the service's shared fields,
		// such as the frame counter and the locked canvas.
		return new MyWallpaperEngine();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (launchOnDoubleTap == true) {
			Intent i = new Intent(this, Activity_Splash_Screen.class);
			// NEW_TASK is set because the activity is started from a service context, which has no
			// task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// Returns true even when launchOnDoubleTap is false and nothing is launched.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	class MyWallpaperEngine extends Engine {
		/**
		 * Handler tied to the looper of the thread that creates the engine; drawRunner and every
		 * re-post of it run on that thread.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				doDraw();
			}
		};

		/**
		 * Tracks whether frames should keep being scheduled; doDraw checks it before re-posting
		 * itself.
		 */
		private boolean visible = true;

		public MyWallpaperEngine() {
			// Loads the double-tap setting each time an engine is built, so a changed preference
			// takes effect on the next engine. The default of true enables the launch when the key
			// is absent.
			mPreferences = getApplicationContext().getSharedPreferences(
					"MyPref", MODE_PRIVATE);
			launchOnDoubleTap = mPreferences.getBoolean("randomcolor", true);
			pt.setColor(Color.WHITE);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine gets no onTouchEvent calls, so neither the gesture detector
			// nor the touch sequence would ever run.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Becoming visible starts the draw loop at once. Hiding removes the pending frame, and
			// since doDraw re-posts only while visible is true, the loop stays stopped.
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag as well as the pending callback keeps any later doDraw call from
			// re-posting the loop.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Redraws immediately when home-screen pages scroll. doDraw then cancels the pending
			// runnable before re-posting, so this does not start a second loop.
			doDraw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Every event goes to the detector first, which is how the service's double-tap
			// callback is reached.
			mDetector.onTouchEvent(event);
			// The preference is read only on finger lift, so the latch can change at most once per
			// gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				spr1 = getSharedPreferences("prefs", MODE_PRIVATE);
				int value = spr1.getInt("enteredname", 0);

				if (value == 1) {
					sss = 1;
				}
				// Value 2 clears the latch only if value 1 set it earlier; any other value leaves
				// sss unchanged.
				if (value == 2 && sss == 1) {

					sss = 0;
				}
			}

			// A touch starts the full animation sequence
			if (touchval == 0) {
				// Down, move and up events all reach this point, but only the first one flips the
				// mode, and a touch during a running sequence does not restart it. animcount is
				// not reset, so the sequence starts from whatever value the idle cycle left. For
				// example, an idle count of 2 makes the first sequence count 3, which draws f2.
				touchval = 1;
			}

		}

		/**
		 * Draws one frame and schedules the next. It is called from the handler loop and also
		 * directly from onOffsetsChanged.
		 */
		public void doDraw() {
			SurfaceHolder holder = getSurfaceHolder();

			try {
				// lockCanvas returns null when the surface is not ready. The frame is then
				// skipped, but the loop is still rescheduled below.
				c = holder.lockCanvas();

				if (c != null) {
					pt.setColor(Color.WHITE);
					mCanvasHeight = c.getHeight();
					mCanvasWidth = c.getWidth();
					// Runs only on the first frame that gets a canvas, so later size changes do
					// not update speed.
					if (init == 0) {

						// Height bands: under 800 gives 10, 800 to 999 gives 6, and 1000 and up
						// gives 12. A 1920-pixel-high canvas therefore gets 12.
						if (mCanvasHeight < 800) {
							speed = 10;
						} else if (mCanvasHeight >= 800 && mCanvasHeight < 1000) {
							speed = 6;
						}

						else if (mCanvasHeight >= 1000) {
							speed = 12;
						}

						init = 1;
					}

					// The destination rect spans the whole canvas, so each frame bitmap is scaled
					// to fill the surface whatever its own size. It is rebuilt each frame so that
					// a resized surface is still covered.
					rect = new Rect(0, 0, mCanvasWidth, mCanvasHeight);

					// In idle mode the counter steps 1, 2, 3, 0, and f1 is drawn for every value.
					if (touchval == 0) {
						animcount = animcount + 1;
						if (animcount >= 4) {
							animcount = 0;
						}
						if (animcount >= 0 && animcount < 2) {
							beforeImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(beforeImage, null, rect, null);
							// Each bitmap is decoded, drawn and recycled within the same frame, so
							// no decoded image is kept between calls and the next frame decodes
							// again.
							beforeImage.recycle();
						} else if (animcount >= 2 && animcount < 4) {
							beforeImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(beforeImage, null, rect, null);
							beforeImage.recycle();
						}
					}

					else if (touchval == 1) {
						// The counter is advanced before the range checks, so the first sequence
						// frame uses the count left by idle mode plus one.
						animcount = animcount + 1;
						pt.setColor(Color.WHITE);
						mCanvasHeight = c.getHeight();
						mCanvasWidth = c.getWidth();

						// At 78 the sequence ends: the counter and mode reset together. This same
						// frame then falls into the 0 to 2 range and draws f1, matching the idle
						// frame.
						if (animcount >= 78) {
							animcount = 0;
							touchval = 0;
						}
						// Each branch covers two consecutive counts, so an image stays up for two
						// frames, at least 20 ms given the 10 ms re-post delay. Counts 0 to 19
						// step through f1 to f10 in order.
						if (animcount >= 0 && animcount < 2) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 2 && animcount < 4) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f2);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 4 && animcount < 6) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f3);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 6 && animcount < 8) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f4);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 8 && animcount < 10) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f5);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 10 && animcount < 12) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f6);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 12 && animcount < 14) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f7);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 14 && animcount < 16) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f8);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 16 && animcount < 18) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f9);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 18 && animcount < 20) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f10);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 20 && animcount < 22) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 22 && animcount < 24) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f2);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 24 && animcount < 26) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f3);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 26 && animcount < 28) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f4);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 28 && animcount < 30) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f5);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 30 && animcount < 32) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f6);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 32 && animcount < 34) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f7);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 34 && animcount < 36) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f8);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 36 && animcount < 38) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f9);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 38 && animcount < 40) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f10);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 40 && animcount < 42) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 42 && animcount < 44) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f2);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 44 && animcount < 46) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f3);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 46 && animcount < 48) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f4);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 48 && animcount < 50) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f5);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 50 && animcount < 52) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f6);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 52 && animcount < 54) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f7);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 54 && animcount < 56) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f8);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 56 && animcount < 58) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f9);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 58 && animcount < 60) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f10);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 58 && animcount < 60) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f1);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 60 && animcount < 62) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f2);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 62 && animcount < 64) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f3);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 64 && animcount < 66) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f4);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 66 && animcount < 68) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f5);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 68 && animcount < 70) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f6);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 70 && animcount < 72) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f7);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						} else if (animcount >= 72 && animcount < 74) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f8);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 74 && animcount < 76) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f9);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

						else if (animcount >= 76 && animcount < 78) {
							afterImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.f10);
							c.drawBitmap(afterImage, null, rect, null);
							afterImage.recycle();
						}

					}
				}

			} finally {
				// Only a canvas that was actually locked is unlocked. This runs even if decoding
				// or drawing throws, so the surface is not left locked.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing any pending runnable first keeps at most one frame queued, even when doDraw
			// was called directly from onOffsetsChanged while a loop frame was already waiting.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				// The next frame comes after 10 ms. Hidden or destroyed engines stop here because
				// visible is false.
				handler.postDelayed(drawRunner, 10);
			}

		}

	}

}
