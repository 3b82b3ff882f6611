// Stand-in for JSR 184 (M3G), which no registry serves: a scene graph node.
package javax.microedition.m3g;

/**
 * Extends Object3D here; M3G's Node extends Transformable.
 */
public abstract class Node extends Object3D {
}
