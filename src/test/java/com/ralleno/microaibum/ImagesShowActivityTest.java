/*
 * Tests the slide show, in which two stacked views, pictureTop and pictureBottom, alternate, with
 * the next image fetched into the hidden one before a swap. Meanwhile AudioService plays music and
 * a shake detector changes the transition effect. Robolectric does not bind services or produce
 * sensor readings by itself, so the test registers the service's binder for bindService, adds an
 * accelerometer and sends one shake event. Each image is 20 high and scaled to the screen width,
 * so its height identifies it. The second test checks that a start position past the end wraps
 * around.
 */
package com.ralleno.microaibum;

import static com.ralleno.microaibum.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ralleno.ctrl.AudioService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImagesShowActivityTest {
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void setUp() throws Exception {
		// Scaled to a width w, a.png is 2w/3 high, b.png w/2 and c.png 2w/5; at w = 480 that gives
		// 320, 240 and 192.
		backend.image("a.png", 30, 20, 0xcc3333).image("b.png", 40, 20, 0x33cc33)
				.image("c.png", 50, 20, 0x3333cc);
	}

	private static int height(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight();
	}

	@Test
	public void playStartsMusicAndSwapsImagesAShakeChangesTheEffectATapPausesBoth() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers a 100 ms duration for the raw music resource, so the shadow player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.background_music), new ShadowMediaPlayer.MediaInfo(100, 0));
		ServiceController<AudioService> music = Robolectric.buildService(AudioService.class).create();
		// Hands bindService the binder of the service created above, so the activity and the test
		// share one AudioService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				music.get().onBind(null));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		Intent intent = new Intent(app, ImagesShowActivity.class).putExtra("currentposition", 1)
				.putExtra("urls", "a.png|b.png|c.png");
		ImagesShowActivity viewer = Robolectric.buildActivity(ImagesShowActivity.class, intent).setup().get();
		View top = viewer.findViewById(R.id.pictureTop), bottom = viewer.findViewById(R.id.pictureBottom);
		waitFor(() -> top.getVisibility() == View.VISIBLE && ((ImageView) top).getDrawable() != null);
		// The bitmap's width is taken as the screen width, since every image is scaled to it.
		int screen = ((BitmapDrawable) ((ImageView) top).getDrawable()).getBitmap().getWidth();
		// Position 1 is b.png, the second url.
		assertEquals(screen / 2, height(top)); // b.png, 40x20

		// A tap shows the opLL panel that holds the play button.
		top.performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.opLL).getVisibility());
		viewer.findViewById(R.id.playB).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
		// The started intent is delivered by hand: startCommand(0, 1) passes flags 0 and start id
		// 1.
		music.withIntent(started).startCommand(0, 1);
		MediaPlayer player = ReflectionHelpers.getField(music.get(), "player");
		assertTrue(player.isPlaying());

		// A shake vibrates and moves to the next effect (scale) for the coming swaps.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 25, 0, 9.8f }).build());
		// The shake sent is x = 25 with 9.8 on z.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The detector is unregistered right after the shake and registered again within one
		// second of looper time.
		assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(viewer, "mShakeDetector")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(sensors).hasListener(ReflectionHelpers.getField(viewer, "mShakeDetector")));

		// The first tick brings the image back, the next one, 5 s later, swaps to c.png, which is
		// fetched into the hidden view before that swap.
		waitFor(() -> top.getVisibility() == View.VISIBLE);
		// The first member of the first animation set is a ScaleAnimation, which shows the effect
		// has moved to scale.
		assertTrue(((AnimationSet) shadowOf(top).getAnimations().get(0)).getAnimations().get(0) instanceof ScaleAnimation);
		// c.png follows b.png, so the hidden bottom view gets height screen * 20 / 50 (192 at 480)
		// while it stays GONE until the swap.
		waitFor(() -> ((ImageView) bottom).getDrawable() != null && height(bottom) == screen * 20 / 50);
		assertEquals(View.GONE, bottom.getVisibility());
		waitFor(() -> bottom.getVisibility() == View.VISIBLE && top.getVisibility() == View.GONE
				&& ((ImageView) bottom).getDrawable() != null && height(bottom) == screen * 20 / 50);

		// Tapping the visible view pauses the music and shows the panel again.
		bottom.performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.opLL).getVisibility());
		// Sleeps past the 5 s swap interval; the bottom view still being visible shows that the
		// swapping stopped.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	@Test
	public void aPositionPastTheEndWrapsRoundTheImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Position 4 with three urls wraps to 4 mod 3 = 1, which is b.png.
		Intent intent = new Intent(app, ImagesShowActivity.class).putExtra("currentposition", 4)
				.putExtra("urls", "a.png|b.png|c.png");
		ImagesShowActivity viewer = Robolectric.buildActivity(ImagesShowActivity.class, intent).setup().get();
		ImageView top = viewer.findViewById(R.id.pictureTop);
		waitFor(() -> top.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) top.getDrawable()).getBitmap();
		// A height equal to half the width identifies b.png.
		assertEquals(shown.getWidth() / 2, shown.getHeight()); // b.png, 40x20
	}
}
