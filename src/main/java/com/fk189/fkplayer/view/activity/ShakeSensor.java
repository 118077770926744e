/*
 * Detects shakes from the accelerometer and reports them to one ShakeListener. register looks up
 * the sensor service and default accelerometer and subscribes this object at game rate; unregister
 * removes the subscription and drops the listener. Each accepted reading is compared with the
 * previous accepted one, and a scaled rate of change at or above the constructor's threshold
 * triggers onShake.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.net.Logger;

public class ShakeSensor implements SensorEventListener {
    protected Context context = null;
    protected SensorManager sensorManager = null;
    protected Sensor accelerometer = null;
    protected ShakeListener listener = null;
    protected final String logTag = getClass().getName();
    private boolean registered = false;

    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private long lastEventTime = 0;
    private int threshold;

    public ShakeSensor(Context context, int threshold){
        this.context = context;
        this.threshold = threshold;
    }

    public boolean register(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            //获取加速度传感器
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // When there is no sensor service or accelerometer, nothing is subscribed and registered
        // keeps its previous value, which is what gets returned.
        if (accelerometer != null) {
            //注册listener,第一个参数是listener,第二个是传感器类型，第三个是更新频率
            registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }   else{
            Logger.logInfo("传感器初始化失败!");
        }

        return registered;
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void unregister(){
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
            registered = false;
            // The listener is cleared as well, so after a later register the caller must call
            // setListener again to get callbacks.
            listener = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long timeInterval = (curTime - lastEventTime);
        // Readings closer than 100 ms to the last accepted one are dropped. On the first reading
        // lastEventTime is 0, so the interval is the whole epoch time and the speed is near zero,
        // which only seeds lastX/Y/Z.
        if(timeInterval < 100)
        {
            return;
        }

        lastEventTime = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x; lastY = y; lastZ = z;

        // Length of the change vector divided by the interval in ms, scaled by 10000: a change of
        // (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, which fires when threshold is 500 or
        // less.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if(speed >= threshold)
        {
            if(listener != null)
            {
                listener.onShake(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

     public interface ShakeListener
     {
         void onShake(SensorEvent event);
     }
}
