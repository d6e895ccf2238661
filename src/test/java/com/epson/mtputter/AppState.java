/*
 * Puts the app's static state back to what a new process would have, because Robolectric keeps
 * static fields alive from one test to the next. reset closes and drops the database, then clears
 * the callback manager, the flags in ApplicationData and the bridges' static fields. It then
 * retires the sensor and purchase singletons and installs fresh instances. get, set and field are
 * the reflective helpers used by reset and by the tests, and each turns a reflective failure into
 * an IllegalStateException.
 */
package com.epson.mtputter;

import java.lang.reflect.Field;

import com.epson.mtputter.cordovaplugin.CordovaBridgeAppControl;
import com.epson.mtputter.cordovaplugin.CordovaBridgeDataAccess;
import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dto.ApplicationData;
import com.epson.mtputter.exception.SensorControllerException;
import com.epson.mtputter.lib.SensorController;
import com.epson.mtputter.purchase.util.IabHelper;

/**
 * Robolectric keeps one class loader for all tests, so the app's static state outlives a test. A
 * new process would start without it; this puts it back to that state.
 */
final class AppState {

    private AppState() {
    }

    static void reset() {
        // The open database is closed first, since setting the static reference to null does not
        // close its connection.
        Object db = get(MTGolfDao.class, "mDB");
        if (db != null) {
            ((net.sqlcipher.database.SQLiteDatabase) db).close();
        }
        set(MTGolfDao.class, "mDB", null);
        set(MTGolfDao.class, "mServerSettingsInfo", null);
        set(CordovaCallbackManager.class, "callbackContexts", null);
        // callbackContexts is set to null by reflection first, and the manager's activity and DAO
        // are then cleared through its own setters.
        CordovaCallbackManager.getInstance().setActivity(null);
        CordovaCallbackManager.getInstance().setDao(null);
        ApplicationData data = ApplicationData.getInstance();
        // These three flags get the values reset treats as the start of a run: hybrid on, with no
        // sync cancelled or finished.
        data.setHybridFlag(true);
        data.setPuttingSyncCancelFlag(false);
        data.setPuttingSyncFinishFlag(false);
        set(CordovaBridgeAppControl.class, "indicator", null);
        set(CordovaBridgeAppControl.class, "isShownToast", false);
        // indicatorDelayDisableCount is a visible static field, so it is written directly. The
        // private bridge fields go through set, where Field.set unboxes false into the boolean
        // isShownToast.
        CordovaBridgeAppControl.indicatorDelayDisableCount = 0;
        set(CordovaBridgeDataAccess.class, "mAccessTokenInfo", null);
        // The sensor link of a run that ended goes, and its battery check with it.
        SensorController sensor = (SensorController) get(SensorController.class, "instance");
        sensor.setListener(null);
        sensor.cancelSampling();
        try {
            sensor.close();
        } catch (SensorControllerException e) {
            // it was not connected
        }
        // New singletons are built with the classes' private no-argument constructors, made
        // accessible here, and they replace the static instance fields. Later code therefore sees
        // new objects and not the old controller.
        try {
            java.lang.reflect.Constructor<SensorController> controller = SensorController.class.getDeclaredConstructor();
            controller.setAccessible(true);
            set(SensorController.class, "instance", controller.newInstance());
            java.lang.reflect.Constructor<IabHelper> helper = IabHelper.class.getDeclaredConstructor();
            helper.setAccessible(true);
            set(IabHelper.class, "instance", helper.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a static field whether or not it is private. The null receiver passed to Field.get
     * limits this to static fields.
     */
    static Object get(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field of an object. */
    static Object field(Object object, String name) {
        // Walks up from the object's class to the first class that declares the name. A field
        // inherited from a superclass is found this way, and a field redeclared in a subclass
        // hides the parent's.
        try {
            Class<?> cls = object.getClass();
            while (!java.util.Arrays.stream(cls.getDeclaredFields()).anyMatch(x -> x.getName().equals(name))) {
                cls = cls.getSuperclass();
            }
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a static field of cls by name. The value must fit the field's type, with wrappers
     * unboxed for primitive fields, or Field.set throws IllegalArgumentException, which this does
     * not wrap.
     */
    static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
