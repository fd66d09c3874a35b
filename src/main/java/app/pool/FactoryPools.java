/*
 * Builds object pools on top of androidx Pools by wrapping each backing pool in ResettingPool.
 * Acquire takes an idle instance or makes a new one through the Creator; release runs the Resetter
 * and hands the instance back. For Poolable objects the wrapper also sets the recycled flag of
 * their PoolState: false on acquire and true on release. simplePool suits single-thread use, while
 * synchronizedPool and the list pools lock around their backing pool.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    public interface Poolable {
        PoolState getPoolState();
    }
    /**
     * This resetter is shared and does nothing. Because it never touches its argument, the
     * unchecked cast in defaultResetter cannot fail at run time for any type.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(
            Pools.Pool<T> pool, Creator<T> factory) {
        return wrapPool(pool, factory, FactoryPools.<T>defaultResetter());
    }

    private static <T> Pools.Pool<T> wrapPool(
            Pools.Pool<T> pool, Creator<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> defaultResetter() { return (Resetter<T>) NO_OP_RESETTER; }

    /**
     * size is the largest number of idle instances kept; androidx pools reject a size of zero or
     * less with IllegalArgumentException.
     */
    public static <T extends Poolable> Pools.Pool<T> simplePool(int size, Creator<T> factory) {
        return withDefaultResetter(new Pools.SimplePool<T>(size), factory);
    }

    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(int size, Creator<T> factory) {
        return withDefaultResetter(new Pools.SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> listPool() {
        return listPoolWithCapacity(DEFAULT_INITIAL_LIST_CAPACITY);
    }

    /**
     * Lists are new ArrayLists with default capacity, and size only bounds how many idle lists are
     * kept. Each list is cleared on release, so a reacquired one starts empty.
     */
    public static <T> Pools.Pool<List<T>> listPoolWithCapacity(int size) {
        return wrapPool(
                new Pools.SynchronizedPool<List<T>>(size),
                new Creator<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }

                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                }
        );
    }

    public interface Resetter<T> {
        void reset(T object);
    }
    public interface Creator<T> {
        T create();
    }
    private static final int DEFAULT_INITIAL_LIST_CAPACITY = 20;
    private static final String TAG = "FactoryPools";

    // Creates instances on demand, resets them on release and tracks the recycled state of poolables.
    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Creator<T> creator;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Creator<T> creator,
                      Resetter<T> resetter) {
            this.pool = pool;
            this.creator = creator;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = creator.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // A recycled instance handed out again is marked not recycled; plain objects such as
            // the pooled lists skip this step.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setRecycled(true);
            }
            // Marking and resetting happen before the hand-back, so when the backing pool is full
            // and returns false, the instance is still marked recycled and reset but is simply
            // dropped. Releasing an instance that is already idle in the pool makes androidx throw
            // IllegalStateException.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

}
