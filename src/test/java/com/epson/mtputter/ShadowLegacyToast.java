package com.epson.mtputter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * Toasts as Android shows them to an app that targets API 29: a text toast has the platform's
 * view, and while it shows, that view is in a window of its own (LENGTH_LONG 3.5 s, SHORT 2 s).
 * Robolectric's own toast has no view and never shows one.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    private Context context;

    @Implementation
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        // Kept for show(), which needs a window manager from the same context.
        this.context = context;
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        Resources system = Resources.getSystem();
        // The layout and the message id come from the platform's resources, so the view matches
        // Android's own text toast.
        View view = LayoutInflater.from(context).inflate(
                system.getIdentifier("transient_notification", "layout", "android"), null);
        ((TextView) view.findViewById(system.getIdentifier("message", "id", "android"))).setText(text);
        ((ShadowLegacyToast) Shadow.extract(toast)).setView(view);
        return toast;
    }

    @Implementation
    protected void show() {
        super.show();
        final View view = getView();
        // A toast without a view shows no window.
        if (view == null) {
            return;
        }
        final WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler main = new Handler(Looper.getMainLooper());
        // Adding and removing are posted to the main looper, so the window appears only when that
        // looper runs. Any duration other than LENGTH_LONG is removed after 2 s.
        main.post(() -> windows.addView(view, new WindowManager.LayoutParams()));
        main.postDelayed(() -> windows.removeView(view), getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }
}
