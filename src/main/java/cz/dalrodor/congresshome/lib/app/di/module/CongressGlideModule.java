package cz.dalrodor.congresshome.lib.app.di.module;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Glide's app module: the annotation processor generates GlideApp and GlideRequest next to it. */
@GlideModule
public final class CongressGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
