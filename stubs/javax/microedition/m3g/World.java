// Stand-in for JSR 184 (M3G), which no registry serves: the root group of a scene.
package javax.microedition.m3g;

public class World extends Group {
}
