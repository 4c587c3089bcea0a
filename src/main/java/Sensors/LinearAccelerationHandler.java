/*
 * Keeps a heavily smoothed linear acceleration on three axes. The constructor registers for the
 * first linear-acceleration sensor if one exists, each event blends in 1% of the new reading, and
 * Stop unregisters. Without such a sensor the values stay at zero. getLinearAcceleration returns
 * the live array, so callers see later updates and their writes change it.
 */
package Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LinearAccelerationHandler implements SensorEventListener {
    float linear_acceleration[] = {0,0,0};
    /**
     * Starting from zero, a steady reading of 1.0 reaches about 0.63 after 100 events, since 1 -
     * 0.99^100 is about 0.634.
     */
    final float alpha = 0.99f;
    private SensorManager mSensorManager;
     
    @SuppressWarnings("deprecation")
	public LinearAccelerationHandler(Context context) {
        // Get an instance of the SensorManager
        mSensorManager = 
            (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
 
        if (mSensorManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION).size() != 0)
        {
    
            Sensor LinearACSensor = mSensorManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION).get(0);
            mSensorManager.registerListener(this, LinearACSensor, SensorManager.SENSOR_DELAY_GAME);
        }   
    }
 
    @Override
    public void onSensorChanged(SensorEvent event) { 
    	linear_acceleration[0] = alpha * linear_acceleration[0] + (1 - alpha) * event.values[0];
    	linear_acceleration[1] = alpha * linear_acceleration[1] + (1 - alpha) * event.values[1];
    	linear_acceleration[2] = alpha * linear_acceleration[2] + (1 - alpha) * event.values[2]; 
    }
 
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Ends the readings that the constructor started, so the sensor and this handler are let go. */
    public void Stop() {
        mSensorManager.unregisterListener(this);
    }
     
    public float[] getLinearAcceleration()
    {    
    	return linear_acceleration;
    }

}
