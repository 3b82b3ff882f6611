/**
 * Fixed pool of 130 draw entries, each pairing a Model with its own TransformWrapper. acquire uses
 * the same next-fit search as Model.acquire and returns null when full. drawAll renders every
 * in-use slot whose model is set, in pool order, and releaseAll frees all slots at once. initPool
 * must run first; its argument is ignored.
 */
public final class RenderSlot {
    Model model;
    TransformWrapper transform;
    private boolean inUse = false;
    private static RenderSlot[] pool;
    private static int poolCursor;

    public static RenderSlot acquire() {
        RenderSlot renderSlot;
        for (int i = poolCursor; i < pool.length; ++i) {
            if (pool[i].inUse) continue;
            pool[i].inUse = true;
            poolCursor = i + 1;
            // A new wrapper on each acquire keeps a previous user's transform from carrying over.
            pool[i].transform = new TransformWrapper();
            renderSlot = pool[i];
            return renderSlot;
        }
        for (int i = 0; i < poolCursor; ++i) {
            if (pool[i].inUse) continue;
            pool[i].inUse = true;
            poolCursor = i + 1;
            pool[i].transform = new TransformWrapper();
            renderSlot = pool[i];
            return renderSlot;
        }
        return null;
    }

    public static void releaseAll() {
        for (int i = 0; i < pool.length; ++i) {
            RenderSlot.pool[i].inUse = false;
            RenderSlot.pool[i].transform = null;
            RenderSlot.pool[i].model = null;
        }
        poolCursor = 0;
    }

    public static void initPool(int n) {
        pool = new RenderSlot[130];
        for (int i = 0; i < pool.length; ++i) {
            RenderSlot.pool[i] = new RenderSlot();
        }
    }

    public static void drawAll() {
        for (int i = 0; i < pool.length; ++i) {
            // Slots acquired but not yet given a model are skipped.
            if (pool[i].inUse && pool[i].model != null) {
                pool[i].draw();
            }
        }
    }

    public final void draw() {
        this.model.render(this.transform);
    }
}
