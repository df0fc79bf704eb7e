package app.wallpaper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.Set;

public final class WallpaperComponentsFunction extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public WallpaperComponentsFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0: {
                // Class names of the home and, on API 34+, lock screen live wallpapers.
                Context context = (Context) argument;
                WallpaperManager instance = WallpaperManager.getInstance(context);
                Set components = new LinkedHashSet();
                WallpaperInfo wallpaperInfo = instance.getWallpaperInfo();
                if (wallpaperInfo != null) {
                    ComponentName component = wallpaperInfo.getComponent();
                    if (component != null) {
                        components.add(component.getClassName());
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    WallpaperInfo lockWallpaperInfo = WallpaperInfoCompat.getLockWallpaperInfo(instance);
                    if (lockWallpaperInfo != null) {
                        ComponentName component = lockWallpaperInfo.getComponent();
                        if (component != null) {
                            components.add(component.getClassName());
                        }
                    }
                }
                return components;
            }
            default: {
                Runnable runnable = (Runnable) argument;
                ((Handler) this.receiver).removeCallbacks(runnable);
                return Unit.INSTANCE;
            }
        }
    }
}
