/*
 * Checks CameraController's projection onto a 176 by 220 screen and its yaw, pitch and horizontal
 * distance, then checks that the camera an AnimatedSprite2 sets up projects the same way and that
 * configureCamera's yaw and pitch read back unchanged.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CameraTest {
    @BeforeClass
    public static void start() {
        Host.start();
    }

    @Test
    public void projectsWorldPointsToTheScreen() {
        CameraController camera = new CameraController();
        camera.setPosition(0, 0, 100);
        camera.setLookAt(0, 0, 0);
        short[] points = {0, 0, 0, 10, 10, 0};
        camera.projectVertices(points);
        // focal is cot 15 degrees; the origin, straight ahead, projects to the screen centre (88,
        // 110), and (10, 10) at distance 100 lands a tenth of focal from it, x divided by the
        // 176/220 aspect.
        float focal = (float) (1 / Math.tan(Math.toRadians(15)));
        assertEquals(88, points[0]);
        assertEquals(110, points[1]);
        assertEquals((int) ((1 + focal / (176 / 220f) * 0.1f) * 88), points[3]);
        assertEquals((int) ((1 - focal * 0.1f) * 110), points[4]);
    }

    @Test
    public void yawPitchAndDistance() {
        CameraController camera = new CameraController();
        camera.setLookAt(0, 0, 0);
        camera.setPosition(100, 0, 0);
        assertEquals(90, camera.getYawDegrees(), 0.01);
        camera.setPosition(-30, 40, -30);
        assertEquals(-135, camera.getYawDegrees(), 0.01);
        // From (-30, 40, -30) the horizontal distance is 30 * sqrt(2) = 42.43 and the pitch is
        // atan(40 / 42.43) = 43.31 degrees.
        assertEquals(43.3139, camera.getPitchDegrees(), 0.01);
        assertEquals(42.4264, camera.getHorizontalDistance(), 0.001);
    }

    @Test
    public void configuredByYawAndPitchAsA3dSpriteDoes() {
        new AnimatedSprite2(10, 20, 0);
        short[] points = {0, 1, -300, 30, 31, -300};
        synchronized (Game.class) { // the loop binds the camera in Game.paint
            Game.camera.projectVertices(points);
        }
        float focal = (float) (1 / Math.tan(Math.toRadians(15)));
        assertEquals(88, points[0]);
        assertEquals(110, points[1]);
        assertEquals((int) ((1 + focal / (176 / 220f) * 0.1f) * 88), points[3]);
        assertEquals((int) ((1 - focal * 0.1f) * 110), points[4]);
        Game.configureCamera(5, 6, 7, 90, 30, 0);
        assertEquals(90, Game.camera.getYawDegrees(), 0.01);
        assertEquals(30, Game.camera.getPitchDegrees(), 0.01);
    }
}
