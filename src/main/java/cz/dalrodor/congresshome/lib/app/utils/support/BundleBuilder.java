/*
 * Chains put calls into one Bundle and returns it from build.
 */
package cz.dalrodor.congresshome.lib.app.utils.support;

import android.os.Bundle;

import java.io.Serializable;

/** Builds a Bundle in one chain. */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public BundleBuilder put(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * Returns the same Bundle each time, so puts after build still change a bundle already handed
     * out.
     */
    public Bundle build() {
        return bundle;
    }
}
