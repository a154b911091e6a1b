/*
 * Detects shakes with the accelerometer. start registers this listener with the system sensor
 * manager. Each reading's magnitude, measured in units of gravity, is compared with a threshold,
 * and a reading over it calls onShake at most once per second. Readings keep arriving until stop
 * unregisters the listener.
 */
package net.quanotec.app.freePai.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测: 加速度超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {
	/** 加速度阈值, 以重力加速度为单位 **/
	private static final float SHAKE_THRESHOLD = 2.5f;
	/** 两次摇晃的最小间隔, 纳秒 **/
	private static final long SHAKE_INTERVAL = 1000000000L;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private long mLastShake = -1;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// For example, a reading of (20, 15, 10) m/s² has a magnitude of about 26.9, which is
		// about 2.75 g and passes the 2.5 threshold; a phone at rest reads about 1 g.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force < SHAKE_THRESHOLD) {
			return;
		}
		// mLastShake of -1 means no shake has been seen yet. Event timestamps are in nanoseconds,
		// the same unit as SHAKE_INTERVAL.
		if (mLastShake >= 0 && event.timestamp - mLastShake < SHAKE_INTERVAL) {
			return;
		}
		mLastShake = event.timestamp;
		if (mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
