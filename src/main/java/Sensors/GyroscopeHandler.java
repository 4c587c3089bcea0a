package Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Integrates gyroscope angular speed into accumulated angles Rx, Ry, Rz in radians since
 * registration.
 */
public class GyroscopeHandler implements SensorEventListener
{
    /**
     * Nanoseconds of uptime, kept whole: a float would round days of uptime to tens of milliseconds.
     */
    private long timestamp;
    private static final float NS2S = 1.0f / 1000000000.0f;
    private float EPSILON = 0.003f;
    private float n = 0;
    private float Rx = 0;
    private float Ry = 0;
    private float Rz = 0; 
    Context Main;
    private SensorManager mSensorManager;
    
    @SuppressWarnings("deprecation")
	public GyroscopeHandler(Context context) 
    {
        // Get an instance of the SensorManager
        mSensorManager = 
            (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
 
        mSensorManager.getSensorList(Sensor.TYPE_ALL); 
        
        mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        if (mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() != 0)
        {
            Sensor GyroscopeSensor = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).get(0);      	
            mSensorManager.registerListener(this, GyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        } 
        Main = context;
    }
 
    
    /** Ends the readings that the constructor started, so the sensor and this handler are let go. */
    public void Stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    

    @Override
    public void onSensorChanged(SensorEvent event) {
    	
    	// The first event only records its time, because there is no earlier sample to form an
    	// interval.
    	if (timestamp != 0) 
        {
            final float dT = (event.timestamp - timestamp) * NS2S;
            // Integrate the angular speed around each axis.
            Rx += event.values[0] * dT;
            Ry += event.values[1] * dT;
            Rz += event.values[2] * dT;
        }	
    	
        timestamp = event.timestamp;  
    }
     
    /**
     * Returns a unit axis with angle/180 once total rotation passes EPSILON; below that it returns
     * (1,1,1) with a counter that rises on every call.
     */
    public float[] GetRotationVector() {

    	float[] R = {1,1,1,0};
    	R[3] = n; 
    	n = n+1;
    	
    	float omegaMagnitude = (float) Math.sqrt(Rx*Rx + Ry*Ry + Rz*Rz);
    	
    	if(omegaMagnitude > EPSILON) 
    	{              
    		R[0] = Rx / omegaMagnitude;
    		R[1] = Ry / omegaMagnitude;
    		R[2] = Rz / omegaMagnitude;
    		R[3] = omegaMagnitude/180;
    	}    
    	return R; 
    }

}
