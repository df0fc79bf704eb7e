/*
 * Default values for SceneView's properties: no reserved regions.
 */
package app.collection;

import java.util.List;

public final class DefaultProps {
	public static final List DEFAULT_LIST = kotlin.collections.CollectionsKt.emptyList();

	private DefaultProps() {
	}
}
