/*
 * List helpers for SceneView, handed on to kotlin-stdlib.
 */
package app.collection;

import java.util.List;

public final class CollectionUtils {
	public static Object first(List list) {
		return kotlin.collections.CollectionsKt.first(list);
	}

	public static List toList(Iterable items) {
		return kotlin.collections.CollectionsKt.toList(items);
	}

	private CollectionUtils() {
	}
}
