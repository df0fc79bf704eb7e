/*
 * Holds one gallery scene's id, title, category and service class name as an immutable value, with
 * equality, hashing and text form built from all four fields.
 */
package app.scene;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

/**
 * Describes one gallery scene: its id, title, category and the name of
 * the service class that shows it.
 */
public final class SceneInfo {

    public final SceneType id;

    public final String serviceClassName;

    public final String title;

    public final String category;

    public SceneInfo(SceneType id, String title, String category, String serviceClassName) {
        // Only serviceClassName is null-checked here, and hashCode relies on this by calling its
        // hashCode directly.
        Intrinsics.checkNotNullParameter(serviceClassName, "serviceClassName");
        this.id = id;
        this.title = title;
        this.category = category;
        this.serviceClassName = serviceClassName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SceneInfo)) return false;
        SceneInfo info = (SceneInfo) other;
        SceneType otherSceneId = info.id;
        // Scene ids are enum constants, so comparing references is enough.
        if (this.id != otherSceneId) return false;
        if (!Intrinsics.areEqual(title, info.title)) return false;
        if (!Intrinsics.areEqual(category, info.category)) return false;
        if (!Intrinsics.areEqual(serviceClassName, info.serviceClassName)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is folded with multiplier 31 over id, title and category, and then
        // serviceClassName is added; equals compares the same four fields, so equal objects hash
        // alike.
        int result = id.hashCode() * 31;
        result = HashUtils.combineHash(title, result, 31);
        result = HashUtils.combineHash(category, result, 31);
        return serviceClassName.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "SceneInfo(id=" + id
                + ", title=" + title
                + ", category=" + category
                + ", serviceClassName=" + serviceClassName + ")";
    }
}
