package com.epson.mtputter.lib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.epson.mtputter.exception.SensorControllerException;
import com.epson.mtputter.exception.SensorControllerException.SensorControllerExceptionType;
import com.epson.mtputter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device scanner.
 */
public class SensorFinder {
    
    /* for debug */
    private static final String TAG = "SensorFinder";
    
    /** Target sensor address list */
    private List<String> mSensorAddressList = new ArrayList<String>();
    /** The list of discovered device address of the broadcast receiver */
    private List<String> mDiscoveredAddressList = new ArrayList<String>();
    
    /** The CountDownLatch of broadcast receiver */
    private CountDownLatch                mBroadcastLatch = new CountDownLatch(1);
    /** Broadcasting wait time */
    private final int mBroadcastWaitTime = 10;
    
    /** Broadcast receiver registered flag */
    private boolean mBroadcastRegisterFlag = false;
       
    /** for BluetoothAdapter */
    private BluetoothAdapter mBluetoothAdapter = null;

    /** Get device name and address of the broadcast receiver */
    private final BroadcastReceiver               mDevieFoundReceiver = new BroadcastReceiver() {
        /**
         * The broadcast receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //Get intent information to determine the process
            String action = intent.getAction();

            // Get the BluetoothDevice for ACTION_FOUND
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The extra is read without a null check, so an ACTION_FOUND intent lacking
                // EXTRA_DEVICE would throw here.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add the address if it is one of the target sensors
                final String name = device.getName();
                final String addr = device.getAddress();

                // Devices that report no name are skipped even when their address is in the target
                // list.
                if (name != null) {
                    for (String text : mSensorAddressList) {
                        if (text.compareTo(addr) == 0) {
                            mDiscoveredAddressList.add(addr);
                            // The latch starts at 1, so the first matching sensor ends the wait;
                            // later matches are recorded only if they arrive before broadcast()
                            // reads the list.
                            mBroadcastLatch.countDown();
                            break;
                        }
                    }
                }
            }

            //when discovery is finished, stop waiting
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // Discovery finishing also releases the wait, so an empty scan returns before the
                // 10 second limit.
                mBroadcastLatch.countDown();
            }
        }
    };

    /**
     * Get a bluetooth unit default:(M-tracer)
     * 
     * @param context The context
     * @return Get the bluetooth unit
     * @throws SensorControllerException No sensor nearby
     * @throws SensorControllerException Bluetooth off
     * @throws SensorControllerException No address information
     * @throws SensorControllerException Does not find a M-Tracer sensor
     */
    public List<String> getResult(Context context) throws SensorControllerException {
        // Holds the addresses of paired devices that pass isMTracer; it is replaced by the
        // discovery result when more than one is paired.
        List<String> result = new ArrayList<String>();

        //Ensure Bluetooth to be valid
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            throw new SensorControllerException(SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS);
        }
        if (!mBluetoothAdapter.isEnabled()) {
            throw new SensorControllerException(SensorControllerExceptionType.CONFIRM_BLUETOOTH_SETTINGS);
        }

        //Get a list of paired device
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices == null) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }

        //pick M-Tracer device that is found
        for (BluetoothDevice device : pairedDevices) {
            if (isMTracer(device)) {
                result.add(device.getAddress());
            }
        }

        if (result.isEmpty()) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        } 
        else {
            //narrow down to the nearby sensors when more than one is paired
            if (result.size() > 1) {
                // With exactly one paired sensor no scan is run and that address is returned even
                // if the sensor is not in range.
                result = broadcast(result, context, mBluetoothAdapter);
            }
            
            //for error
            if (result.isEmpty()) {
                throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
            }
        }
        return result;
    }

    /**
     * Tells if a sensor is M-Tracer
     * 
     * @param device The device
     * @return M-Tracer
     */
    @SuppressLint("NewApi")
    private boolean isMTracer(BluetoothDevice device) {
        //Whether this is M-Tracer
        boolean mtracer = false;

        // getUuids returns the cached service records and may be null for a device never queried.
        ParcelUuid[] parcelUuids = device.getUuids();
        if (parcelUuids == null) {
            //call for getUUIDs 
            device.fetchUuidsWithSdp();
            // fetchUuidsWithSdp only starts an asynchronous query, so this second read still sees
            // the cache and a device with no cached records is rejected on this call.
            parcelUuids = device.getUuids();
        }
        
        //can not get UUID, do not specify
        if (parcelUuids == null) {
            return false;
        }

        //UUID is M-Tracer?
        for (ParcelUuid p : parcelUuids) {
            UUID uuid = p.getUuid();
            // A device must both advertise this service UUID and carry a matching name to count as
            // a sensor.
            if (uuid.equals(SensorController.MY_UUID_SECURE)) {
                mtracer = true;
                break;
            }
        }

        //not specified
        if (!mtracer) {
            return false;
        }

        //Is the name of M-Tracer?
        String name = device.getName();
        if (name == null) {
            return false; // can not get name, do not specify
        } else {
            LogUtil.d(TAG, "  Device name = " + name);

            // Accepts exactly seven characters, "MT" plus five letters or digits; "MT12345"
            // matches, "MT1234" and "MT123456" do not.
            Pattern p = Pattern.compile("^MT[A-Za-z0-9]{5}$"); //"MT" follows 5 characters
            Matcher m = p.matcher(name);
            if (m.find()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Broadcast
     *   
     * @param targetAddress Open Address List
     * @param ctx The context
     * @param adapter The Bluetooth adapter
     * @return Get the nearby sensor address list
     * @throws SensorControllerException The device is not found
     */
    private List<String> broadcast(List<String> targetAddress, Context ctx, BluetoothAdapter adapter) throws SensorControllerException {
        // The caller's list is kept by reference and cleared below, so the passed list is emptied
        // by this call.
        mSensorAddressList = targetAddress;

        //broadcast receiver registration setting
        final IntentFilter foundFilter = new IntentFilter();
        foundFilter.addAction(BluetoothDevice.ACTION_FOUND);
        foundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before the latch and list are reset; an event arriving in
        // between would count down the old latch or be cleared.
        ctx.registerReceiver(mDevieFoundReceiver, foundFilter);
        mBroadcastRegisterFlag = true;

        //Reset the list before observation
        mBroadcastLatch = new CountDownLatch(1);
        // Cleared on every scan so results from an earlier call do not carry over.
        mDiscoveredAddressList.clear();

        //wait for a while
        adapter.startDiscovery();
        try {
            // Returns on the first match, on discovery finishing, or after 10 seconds; an
            // interrupt is only logged and the scan ends early.
            mBroadcastLatch.await(mBroadcastWaitTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // Discovery is stopped here even if the latch was released by a match, so it does not keep
        // running after the wait.
        adapter.cancelDiscovery();

        //End of monitoring
        mSensorAddressList.clear();

        //destruction of broadcast receiver
        if (mBroadcastRegisterFlag) {
            try {
                // Unregistering a receiver that is not registered throws, which is why failures
                // are caught and only logged.
                ctx.unregisterReceiver(mDevieFoundReceiver);
            } catch (Exception e) {
                LogUtil.d("M-Tracer", e.getMessage(), e);
            }
            mBroadcastRegisterFlag = false;
        }

        //Return the list of discovered devices
        if (mDiscoveredAddressList.isEmpty()) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }
        // The internal list itself is returned, so a later scan clears the list a caller is still
        // holding.
        return mDiscoveredAddressList;
    }

    /**
     * Stops scanning
     */
    public void cancelBroadcast() {
        //Cancel the discovery command
        if (mBluetoothAdapter != null) {
            // Cancelling discovery releases a waiting broadcast() only through
            // ACTION_DISCOVERY_FINISHED, and only while the receiver is registered.
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Returns a broadcast receiver
     * 
     * @return Broadcast receiver
     */
    public BroadcastReceiver getBroadcastReceiver() {
        return mDevieFoundReceiver;
    }
    
    /**
     * Sets the registration of broadcast receiver
     * 
     * @param flag Receiver Register flag. <p> true: Registered <p> false: Not Registered
     */
    public void setBroadcastRegisterFlag(boolean flag) {
        // Lets a caller that registers getBroadcastReceiver() itself keep the flag in step with
        // broadcast()'s cleanup.
        mBroadcastRegisterFlag = flag;
    }
    
    /**
     * Gets receiver registration
     * 
     * @return flag true in receiver registration
     */
    public boolean getBroadcastRegisterFlag() {
        return mBroadcastRegisterFlag;
    }
}
