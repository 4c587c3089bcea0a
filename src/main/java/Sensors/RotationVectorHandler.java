/*
 * Keeps the first three components of the default rotation vector sensor, registered at the
 * fastest rate in the constructor and unregistered by Stop. GetValues returns the live array,
 * which starts at zeros and is overwritten in place by each event. acc only records the last
 * accuracy reported.
 */
package Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class RotationVectorHandler implements SensorEventListener {
     
    private SensorManager mSensorManager;
    private Sensor mRotationVector; 
    private float Values[] = {0,0,0};
    private int acc;
    
    @SuppressWarnings("deprecation")
	public RotationVectorHandler(Context context) {
        // Get an instance of the SensorManager
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE); 
        // getDefaultSensor returns null when the device has no rotation vector sensor.
        mRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR); 
        mSensorManager.registerListener(this, mRotationVector, SensorManager.SENSOR_DELAY_FASTEST);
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
    
    public float[] GetValues(){
    	return Values;
    }
}
