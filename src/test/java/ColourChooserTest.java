import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Starts the MIDlet in MicroEmulator's headless host and presses keys as its keypad does. */
public final class ColourChooserTest {
    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"ColourChooser"});
        settle();
    }

    /** Waits until the host's event thread has handled all that was queued before. */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        // A timeout is not reported. The test goes on after 10 seconds either way.
        done.await(10, TimeUnit.SECONDS);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private Canvas canvas() {
        return (Canvas) display().getCurrent();
    }

    private void press(int... actions) throws InterruptedException {
        for (int action : actions) {
            // Only a release is sent, and each key is settled before the next is read, so a later
            // key always sees the earlier key's result.
            display().keyReleased(canvas().getKeyCode(action));
            settle();
        }
    }

    /** Paints the screen and returns its pixels, row by row. */
    private int[] screen() {
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        display().paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    private int swatch() {
        // The alpha byte is masked off. The index is pixel (10, 10), for example 10 * 240 + 10 =
        // 2410 on a screen 240 wide.
        return screen()[10 * canvas().getWidth() + 10] & 0xFFFFFF;
    }

    /** Adds a letter for a line of pixels: '-' where a bar crosses it, else its first tint. */
    private static String mark(String marks, int[] pixels, int start, int step, int end) {
        String mark = "";
        // The loop stops at the first black pixel, so a bar crossing the line outranks any tint
        // seen before it.
        for (int i = start; i < end && !mark.equals("-"); i += step) {
            int r = pixels[i] >> 16 & 0xFF, g = pixels[i] >> 8 & 0xFF, b = pixels[i] & 0xFF;
            // A tint needs one channel strictly above two equal others: 0xE02020 gives "R", while
            // grey or mixed colours give "".
            String tint = r > g && g == b ? "R" : g > r && r == b ? "G" : b > r && r == g ? "B" : "";
            mark = r + g + b == 0 ? "-" : mark.isEmpty() ? tint : mark;
        }
        // Repeats collapse, so a run of red rows adds one "R". An empty mark adds nothing.
        return marks.endsWith(mark) ? marks : marks + mark;
    }

    /** Counts the rows of pixels, from start on, whose first mark is a red tint. */
    private static int redRows(int[] pixels, int width, int start) {
        int rows = 0;
        for (int i = start; i < pixels.length; i += width) {
            rows += mark("", pixels, i, 1, i + width).equals("R") ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void startShowsBlackSwatchOverTintedDigitsAndCursor() throws Exception {
        assertEquals("ColourCanvas", canvas().getClass().getName());
        assertEquals(0x000000, swatch());
        int[] pixels = screen();
        int width = canvas().getWidth(), below = pixels.length - width;
        while ((pixels[below] & 0xFFFFFF) != 0) {
            below -= width; // up to the swatch's frame
        }
        String rows = "", columns = "";
        for (int i = below + width; i < pixels.length; i += width) {
            rows = mark(rows, pixels, i, 1, i + width);
        }
        for (int x = 0; x < width; x++) {
            columns = mark(columns, pixels, below + width + x, width, pixels.length);
        }
        // Bars above and below the digits, on the first one; the digits red, green, then blue
        assertEquals("-R-", rows);
        assertEquals("-RGB", columns);
        // The digits are as tall as a red 0 in the font that sized their cells and bars
        Image zero = Image.createImage(20, 20);
        Graphics g = zero.getGraphics();
        g.setColor(0xE02020);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("0", 0, 0, Graphics.LEFT | Graphics.TOP);
        int[] ink = new int[400];
        zero.getRGB(ink, 0, 20, 0, 0, 20, 20);
        assertEquals(redRows(ink, 20, 0), redRows(pixels, width, below + width));
    }

    @Test
    public void upAndDownWrapWithinTheDigit() throws Exception {
        press(Canvas.UP);
        // Up on the first digit, the red high nibble, turns 0 into 1: 0x100000.
        assertEquals(0x100000, swatch());
        // Down from 0 on the second digit wraps to F, giving 0x1F0000. The next up wraps F back to
        // 0.
        press(Canvas.RIGHT, Canvas.DOWN);
        assertEquals(0x1F0000, swatch());
        press(Canvas.UP);
        assertEquals(0x100000, swatch());
    }

    @Test
    public void leftAndRightWrapOverTheSixDigits() throws Exception {
        // Left from the first digit wraps to the sixth, the blue low nibble, giving 0x000001.
        press(Canvas.LEFT, Canvas.UP);
        assertEquals(0x000001, swatch());
        press(Canvas.RIGHT, Canvas.UP);
        assertEquals(0x100001, swatch());
    }

    @Test
    public void fireGoesBackToTheLauncher() throws Exception {
        display().keyReleased(canvas().getKeyCode(Canvas.FIRE));
        // The host drops the app's queued calls once it ends, so this waits for the launcher.
        for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            // 200 polls of 50 ms cap the wait at 10 seconds.
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void resumeBringsBackTheColour() throws Exception {
        Canvas shown = canvas();
        press(Canvas.UP);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        settle();
        assertSame(shown, canvas());
        assertEquals(0x100000, swatch());
    }
}
