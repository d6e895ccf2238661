/*
 * Holds one Bluetooth RFCOMM socket to an M-Tracer sensor and offers open, write, a polling read
 * with a timeout, and close. The socket field is the only shared state: open demands that it is
 * null, write and read demand that it is set, and close clears it so that open can be called
 * again. Read polls the input stream every 10 ms until data arrives or the deadline passes, and on
 * each pass it checks again that the adapter exists and is enabled. Errors surface as
 * SensorControllerException, whose type separates misuse, connection failure and timeout. The
 * finalizer closes a socket that was left open.
 */
package com.epson.mtputter.lib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.epson.mtputter.exception.SensorControllerException;
import com.epson.mtputter.exception.SensorControllerException.SensorControllerExceptionType;
import com.epson.mtputter.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Communication Controller.
 */
@SuppressLint("DefaultLocale")
public class SensorIoController {
    
    /* for debug */
    private static final String TAG = "SensorIoController";
    
    /** for socket connection */
    private BluetoothSocket mSocket = null;

	/**
	 * Destructor of SensorIoController
	 * 
	 * @throws Throwable Throwable
	 */
    @Override
    protected void finalize() throws Throwable {
	    //Close the socket if it is still open
	    try {
	        if (mSocket != null) {
	            //close socket
	            close();
	        }
	    } catch (SensorControllerException e) {
            // A failing close is only logged here, so super.finalize below still runs.
            LogUtil.e(TAG, "Print stack trace", e);
        }
	    super.finalize();
	}
    
    /**
     * Open the connection to M-Tracer
     */
    public void open(String address) throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s",
                Thread.currentThread().getStackTrace()[2].getClassName(), Thread.currentThread().getStackTrace()[2].getMethodName()));
        // A second open while a socket is held is rejected; the caller must close first.
        if (mSocket != null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        //Is it valid Bluetooth device address?
        if (!BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            // Android's checkBluetoothAddress accepts only upper-case hex, so the address is
            // upper-cased here and again for getRemoteDevice; a null address throws
            // NullPointerException instead.
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        //Ensure Bluetooth to be valid
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter is reported as SENSOR_NOT_FOUND, not as a communication
        // error.
        if (adapter == null) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }
        if (!adapter.isEnabled()) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }

        //Get the device information
        final BluetoothDevice device = adapter.getRemoteDevice(address.toUpperCase());
        if (device == null) {
            throw new SensorControllerException(SensorControllerExceptionType.SENSOR_NOT_FOUND);
        }

        try {
            //Set socket
            mSocket = device.createInsecureRfcommSocketToServiceRecord(SensorController.MY_UUID_SECURE);
            // connect blocks until the link is up or an IOException is thrown.
            mSocket.connect();
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            // The partly opened socket is closed and the field reset, so a later open is not
            // rejected by the null check above.
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException ex) {
                LogUtil.e(TAG, "Print stack trace", ex);
            }
            mSocket = null;
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE); 
        }
    }

    /**
     * Close the connection M-Tracer
     */
    public void close() throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s",
                Thread.currentThread().getStackTrace()[2].getClassName(), Thread.currentThread().getStackTrace()[2].getMethodName()));
        if (mSocket == null) {
            return;
        }
        //Closing the socket
        try {
            mSocket.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            // If closing throws, mSocket keeps its value, so a later close tries again.
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE); 
        }
        // Clearing the field is what lets open be called again.
        mSocket = null;
    }

    /**
     * write data
     * 
     * @param buffer write buffer
     * @param offset offset
     * @param byteCount byte count
     * @throws SensorControllerException M-Tracer communications system error
     */
    public void write(byte[] buffer, int offset, int byteCount) throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s",
                Thread.currentThread().getStackTrace()[2].getClassName(), Thread.currentThread().getStackTrace()[2].getMethodName()));

        // Writing before open or after close is a communication error.
        if (mSocket == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        try {
            OutputStream stream;
            stream = mSocket.getOutputStream();
            // Sends byteCount bytes from buffer, starting at offset.
            stream.write(buffer, offset, byteCount);
            LogUtil.d(TAG, String.format("  HOST > %s", new String(buffer)));
        } catch (IOException e) {
            LogUtil.e(TAG, "Print stack trace", e);
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
        }
    }

    /**
     * Gets the receive data
     * 
     * @param timeout (msec)
     * @return receive packet
     * @throws SensorControllerException A read failure occurred
     * @throws SensorControllerException M-Tracer communications system error
     */
    public byte[] read(int timeout) throws SensorControllerException {
        LogUtil.d(TAG, String.format("%s.%s", Thread.currentThread().getStackTrace()[2].getClassName(), Thread.currentThread().getStackTrace()[2].getMethodName()));
        if (mSocket == null) {
            throw new SensorControllerException(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        try {
            //stream
            InputStream iStream = mSocket.getInputStream();
            final long now = System.currentTimeMillis();
            // The deadline is the current time plus timeout milliseconds; with a timeout of 500
            // the loop gives up about 500 ms after entry.
            final Date endDate = new Date(now + timeout);

            while (true) {
                //Socket closed
                if (mSocket == null) {
                    // The field is checked on every pass, so if close clears it while the loop
                    // runs, the wait ends with a connection failure.
                    throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
                }
                //Get the adapter for termination when the Bluetooth is valid
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
                }

                //Get the adapter for termination when the Bluetooth is valid
                if (!adapter.isEnabled()) {
                    throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
                }

                //If buffer data stream
                if (iStream.available() > 0) {
                    //write to buffer
                    final byte[] readBuffer = new byte[4096];
                    int byteCount;
                    // One read of up to 4096 bytes returns whatever has arrived, so a message may
                    // come back split over several calls.
                    byteCount = iStream.read(readBuffer, 0, readBuffer.length);
                    //Log output for debugging(read data)
                    int outCount = byteCount;
                    // Only the first five bytes go to the log; a 12-byte chunk logs bytes 0 to 4.
                    if (byteCount > 5) {
                        outCount = 5;
                    }
                    LogUtil.d(TAG, String.format("  DEVICE > %s", new String(readBuffer, 0, outCount)));

                    // The copy trims the result to exactly the bytes read.
                    byte[] receiveBuffer = new byte[byteCount];
                    System.arraycopy(readBuffer, 0, receiveBuffer, 0, byteCount);
                    //If you have a receive buffer(read done)
                    return receiveBuffer;
                } 
                //If there are no data
                else {
                    Date now2 = new Date();
                    //timeout
                    if (now2.after(endDate)) {
                        LogUtil.d(TAG, "  read failure(Timeout)");
                        throw new SensorControllerException(SensorControllerExceptionType.MTRACER_TIMEOUT);
                    }
                    //Waiting for reception
                    try {
                        // The 10 ms sleep keeps polling cheap; an interrupt is only logged and the
                        // loop carries on, so only data, the deadline or an error ends it.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        } catch (IOException e) {
        	LogUtil.d(TAG, "  iStream.read failure(catch IOException)");
        	LogUtil.e(TAG, "Print stack trace", e);
            // Any stream IOException, from getInputStream, available or read, is reported as a
            // connection failure.
            throw new SensorControllerException(SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE);
        }
    }
}
