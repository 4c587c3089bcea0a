/*
 * Listens to the accelerometer and keeps three views of each sample: the raw reading, a low-pass
 * filtered reading, and an inverse-filtered reading rebuilt from the current and previous raw
 * samples. It also keeps a smoothed gap between events. All filters share alpha and beta = 1 -
 * alpha, set through SetAlpha (0.8 by default). Start records the clock and registers, and Stop
 * unregisters.
 */
package Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import java.util.List;

public class GravityHendler  implements SensorEventListener, SensorListener {
	
	SensorManager manager;
	Sensor sensor;
	int accuracy;
	float[] values;
	float[] filtered;
	float[] unFiltered;
	float[] prev;
	float rate;
	float alpha;
	float beta;
	long time;
	
	/**
	 * At least one sensor of sensortype must exist, or get(0) throws IndexOutOfBoundsException.
	 */
	public GravityHendler( Context context, int sensortype ) {
		
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> gravity = manager.getSensorList( sensortype );
		sensor = gravity.get(0);
		
		values = new float[3];	 
		filtered = new float[3]; filtered[0]=0.0f; filtered[1]=0.0f; filtered[2]=0.0f;
		unFiltered = new float[3]; unFiltered[0]=0.0f; unFiltered[1]=0.0f; unFiltered[2]=0.0f;
		prev = new float[3];	 prev[0]=0.0f; prev[1]=0.0f; prev[2]=0.0f;
		rate = 0.0f;
		time = 0;
		
		SetAlpha(0.8f);
	}
	
	@SuppressWarnings("deprecation")
	public void Start() {
		time = System.nanoTime();
		manager.getSensors();
		// Registers through the deprecated integer-sensor API, so events may arrive through either
		// onSensorChanged overload; Stop unregisters it through the same API.
		manager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@SuppressWarnings("deprecation")
	public void Stop() {
		manager.unregisterListener(this, sensor);
		manager.unregisterListener((SensorListener) this);
	}
	
	/**
	 * With 0.8, beta is 0.2, so each sample moves the filtered value a fifth of the way: from 0
	 * toward a steady 10 it reads 2, then 3.6. A value of 1 makes beta 0, and the divisions in
	 * onSensorChanged then give infinite or NaN results.
	 */
	public void SetAlpha( float value ) {
		alpha = value;
		beta = 1.0f-value;
	}
	
	

	@Override
	public void onSensorChanged(SensorEvent event) {

		// the sensor event contains the axial acceleration values
		// get the axes acceleration - X, Y, Z
		
		values[0] = event.values[0];
		values[1] = event.values[1];
		values[2] = event.values[2]; 
		
		filtered[0] = alpha * filtered[0] + beta *event.values[0];
		filtered[1] = alpha * filtered[1] + beta *event.values[1];
		filtered[2] = alpha * filtered[2] + beta *event.values[2];	 
		
		// Inverts the low-pass step using the previous raw sample: with alpha 0.8, a value of 3
		// after a previous 1 gives (3 - 0.8) / 0.2 = 11.
		unFiltered[0] = (values[0]-alpha*prev[0])/beta;
		unFiltered[1] = (values[1]-alpha*prev[1])/beta;
		unFiltered[2] = (values[2]-alpha*prev[2])/beta;

		prev[0] = values[0];
		prev[1] = values[1];
		prev[2] = values[2];			
		
		// Event timestamps are in nanoseconds, so rate is a smoothed interval in nanoseconds.
		float dt = event.timestamp - time;
		rate = alpha*rate + beta*dt;
		time = event.timestamp;
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		this.accuracy = accuracy;		
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		this.accuracy = accuracy;		
	}

	/**
	 * This legacy overload reads the acceleration from indexes 3 to 5 and updates only values and
	 * filtered.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] v) {

		// the sensor event contains the axial acceleration values
		// get the axes acceleration - X, Y, Z
		
		values[0] = v[3]; 
		values[1] = v[4];
		values[2] = v[5]; 
		
		filtered[0] = alpha * filtered[0] + beta *values[0];
		filtered[1] = alpha * filtered[1] + beta *values[1];
		filtered[2] = alpha * filtered[2] + beta *values[2];
		
	}
 
}
