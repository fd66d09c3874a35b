package app.pool;

/**
 * Recycled flag of a pooled object: set when it is released, cleared when it is acquired again.
 */
public class PoolState {
    private boolean recycled;

    /**
     * False for a new instance. It is true between release and the next acquire.
     */
    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
