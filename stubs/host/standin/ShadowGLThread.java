/*
 * Stand-in for the device's EGL driver behind opengl/GLTextureView, as a Robolectric shadow of
 * its GL thread's two EGL steps. There is no GPU here, and EGL10 (javax.microedition.khronos)
 * cannot be loaded under Robolectric: the window surface "is made" at once and its frames go
 * nowhere. The renderer then runs through its code on the GL thread; the GLES20 calls themselves
 * do nothing under Robolectric.
 */
package standin;

import android.graphics.SurfaceTexture;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.epson.mtputter.opengl.GLTextureView$GLThread", isInAndroidSdk = false)
public class ShadowGLThread {

    @Implementation
    protected GL10 createEgl(SurfaceTexture surface) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("toString") ? "GL10 stand-in" : null);
    }

    @Implementation
    protected void swapBuffers() {
    }
}
