/*
 * Wraps platform constructors for key generation specs, web messages, binders and tracing configs
 * in static methods, each returning a new instance.
 */
package androidx.transition;

import android.os.Binder;
import android.security.keystore.KeyGenParameterSpec;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

/**
 * Factory methods that construct platform API objects.
 */
public final class ApiModelFactories {

    public static void noOp() {
    }

    /**
     * The purposes argument is a bitmask of KeyProperties purpose flags, passed on unchanged with
     * the alias.
     */
    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(
            String keyStoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keyStoreAlias, purposes);
    }

    /**
     * Data and ports go straight to the platform constructor.
     */
    public static WebMessage createWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    public static Binder createBinder(String descriptor) {
        return new Binder(descriptor);
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }
}
