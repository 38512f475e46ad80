/*
 * Drives Bluetooth bonding by looking up device methods reflectively on a caller-supplied class
 * and invoking them on the given device. Bond creation and removal return the invoked method's
 * result, while PIN entry catches its own failures.
 */
package com.ixlarex.xddiandong.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothPairingHelper {

  /**
   * getMethod also finds inherited public methods, so BluetoothDevice.class or a subclass both
   * work; lookup and invocation failures propagate as the declared exceptions.
   */
  public static boolean pairDevice(Class clsShow, BluetoothDevice device) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Method createBondMethod = clsShow.getMethod("createBond");
    Boolean returnValue = (Boolean) createBondMethod.invoke(device);
    return (returnValue);
  }

  public static boolean unpairDevice(Class clsShow, BluetoothDevice device) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Method removeBondMethod = clsShow.getMethod("removeBond");
    Boolean returnValue = (Boolean) removeBondMethod.invoke(device);
    return returnValue;
  }

  public static void confirmPairing(Class<?> clsShow,BluetoothDevice device,boolean confirm) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // getDeclaredMethod searches only methods declared on clsShow itself, not inherited ones, so
    // clsShow must be the declaring class.
    Method setPairingConfirmation = clsShow.getDeclaredMethod( "setPairingConfirmation",Boolean.TYPE);
    setPairingConfirmation.invoke(device, confirm);
  }

  public static boolean applyPin(Class clsShow, BluetoothDevice device, String pin)  {
    try{
      Method setPin = clsShow.getDeclaredMethod("setPin",byte[].class );
      Boolean returnValue = (Boolean) setPin.invoke(device, new Object[]{pin.getBytes()});
      Log.e("returnValue", "" + returnValue);
    }catch(SecurityException e){
      e.printStackTrace();
    }catch(IllegalArgumentException e){
      e.printStackTrace();
    }catch(Exception e){
      e.printStackTrace();
    }
    // This line is also reached after any caught exception, so true says nothing about success;
    // the invoked result only reaches the log.
    return true;

  }


}
