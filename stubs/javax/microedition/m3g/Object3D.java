// Stand-in for JSR 184 (M3G), which no registry serves: the base of the scene objects, found by user ID.
package javax.microedition.m3g;

public abstract class Object3D {
    private int userID;
    private int animationTime;

    // Keeps the time; the stand-in has no animation tracks to apply
    public int animate(int time) {
        animationTime = time;
        return animationTime;
    }

    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }
}
