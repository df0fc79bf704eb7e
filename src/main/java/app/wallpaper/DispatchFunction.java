/*
 * Adapts a Kotlin Function1 to java.util.function.Function, with kind choosing which concrete
 * function type the delegate is cast to and how the result is cast.
 */
package app.wallpaper;

import app.sequence.SharedMediaCacheFactory;
import app.sequence.ValueMapper;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public final class DispatchFunction implements Function {
	public final Function1 delegate;
	public final int kind;

	public DispatchFunction(Function1 function1, int kind) {
		this.kind = kind;
		this.delegate = function1;
	}

	@Override
	public final Object apply(Object obj) {
		Function1 function1 = this.delegate;
		// kind must match the delegate's class or the cast throws ClassCastException; any kind
		// other than 0 or 1 takes the MediaCacheFactory branch.
		switch (this.kind) {
			case 0:
				return (ReentrantLock) ((ValueMapper) function1).invoke(obj);
			case 1:
				return (MediaCache) ((SharedMediaCacheFactory) function1).invoke(obj);
			default:
				return (MediaCache) ((MediaCacheFactory) function1).invoke(obj);
		}
	}
}
