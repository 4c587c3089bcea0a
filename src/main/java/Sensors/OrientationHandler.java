package Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the first three rotation vector components; registration happens in the constructor and
 * Stop unregisters.
 */
public class OrientationHandler implements SensorEventListener {
     
    private SensorManager mSensorManager;
    private Sensor mOrientation; 
    private float Values[] = {0,0,0};
    private int acc;
     
    @SuppressWarnings("deprecation")
	public OrientationHandler(Context context) {
        // Get an instance of the SensorManager
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE); 
        // getDefaultSensor returns null on devices without a rotation vector sensor.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR); 
        mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) { 
    	Values[0] = event.values[0];
    	Values[1] = event.values[1]; 
    	Values[2] = event.values[2]; 
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        acc = accuracy;
    }

    /** Ends the readings that the constructor started, so the sensor and this handler are let go. */
    public void Stop() {
        mSensorManager.unregisterListener(this);
    }
    
    /**
     * Returns the live array, not a copy.
     */
    public float[] GetValues(){
    	return Values;
    }
}
