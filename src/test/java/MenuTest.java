/*
 * Drives the running MIDlet through its sound question, logo, splash and main-menu screens using
 * Phone's touches, then reads the canvas and audio player fields back by reflection. The start
 * method begins each test with a fresh MIDlet on an emptied record store. The stop method ends it
 * and puts the emulator's original device back, because one test swaps in a proxy that counts
 * vibration. Most tests reach the main menu through Phone.toMainMenu, which answers Yes to sound,
 * so the menu music is playing when they begin.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The menus, played through touches and keys on the running MIDlet. */
@RunWith(MicroEmuRunner.class)
public class MenuTest {
    /**
     * The emulator's real device, captured once when the class loads, so stop can restore it after
     * a test replaces the factory field with its counting proxy.
     */
    private static final Object device = Phone.get(DeviceFactory.class, "device");

    @Before public void start() throws Exception { Phone.start("Internal"); }
    @After public void stop() {
        Phone.stop();
        Phone.set(DeviceFactory.class, "device", device);
    }

    /**
     * Index of the clip the audio player reports as current: 0 while the menu music plays and -1
     * after a stop or a hide, as the tests below assert.
     */
    private static int currentSound() { return ((Integer) Phone.get(GameCanvas.audioPlayer, "currentSoundId")).intValue(); }
    private static Player[] players() { return (Player[]) Phone.get(GameCanvas.audioPlayer, "players"); }

    @Test public void soundQuestionThenLogoThenSplashThenMenu() {
        // A fresh start opens on state 13, the sound question; state 0 follows it, and a tap there
        // leads to state 1, the main menu.
        assertEquals(13, Phone.state());
        Phone.touchRect(4); // No
        assertFalse(GameCanvas.isSoundOn);
        assertTrue(Phone.waitState(0));
        // The logo has reached frame 32 by the time state 0 is seen; the tap at 320,180 is the
        // centre of the 640x360 screen.
        assertEquals(32, ((Byte) Phone.get(Phone.canvas, "logoFrame")).intValue());
        Phone.touch(320, 180);
        assertTrue(Phone.waitState(1));
    }

    @Test public void mainMenuArrowsClampAndTheMusicPlays() {
        Phone.toMainMenu();
        assertTrue(GameCanvas.isSoundOn);
        // Answering Yes in toMainMenu leaves clip 0 playing on the main menu.
        assertEquals(0, currentSound());
        String[] items = (String[]) Phone.get(GameCanvas.class, "menuItems");
        assertEquals(7, items.length);
        // The up arrow on entry 0 keeps the index at 0 rather than wrapping to the last entry.
        Phone.touchRect(0);
        assertEquals(0, Phone.selected());
        // Eight down taps over seven entries stop at index 6, so the highlight clamps at the
        // bottom.
        for (int i = 0; i < 8; i++) Phone.touchRect(4);
        assertEquals(6, Phone.selected());
        // With entry 6 highlighted, the visible window holds entry 4 in slot 0 and entry 6 in slot
        // 2; assertSame shows the window holds the menu's own String objects.
        String[] window = (String[]) Phone.get(GameCanvas.class, "visibleMenuItems");
        assertSame(items[6], window[2]);
        assertSame(items[4], window[0]);
        // a tap on a row that is not highlighted does nothing
        Phone.touch(200, 140 + GameCanvas.itemHeight / 2);
        // The y value 140 + itemHeight/2 is the middle of the window's first row, the same formula
        // Phone.open uses with cursor 0, while the highlight sits on slot 2.
        assertEquals(1, Phone.state());
    }

    @Test public void helpPagesWrapAndBackReturns() {
        Phone.toMainMenu();
        // Entry 4 opens state 2, the help pages, with five titles.
        Phone.open(4);
        assertEquals(2, Phone.state());
        String[] titles = (String[]) Phone.get(Phone.canvas, "helpTitles");
        assertEquals(5, titles.length);
        Phone.touchRect(0); // previous from the first page wraps to the last
        assertEquals(4, ((Integer) Phone.get(Phone.canvas, "helpPage")).intValue());
        // Next from the last page wraps to 0 and the next tap moves to page 1, so paging runs
        // modulo the five titles.
        Phone.touchRect(4);
        assertEquals(0, ((Integer) Phone.get(Phone.canvas, "helpPage")).intValue());
        Phone.touchRect(4);
        assertEquals(1, ((Integer) Phone.get(Phone.canvas, "helpPage")).intValue());
        // Rect 8 is the back control on this screen.
        Phone.touchRect(8);
        assertEquals(1, Phone.state());
    }

    @Test public void settingsToggleSoundAndVibrationAndOnlySwitchingOnVibrates() {
        final int[] vibrated = {0}; // milliseconds that reach the emulator's device, through a proxy in front of it
        // The proxy forwards every call to the real device unchanged, and a vibrate call also adds
        // its millisecond argument to vibrated[0].
        Phone.set(DeviceFactory.class, "device", Proxy.newProxyInstance(device.getClass().getClassLoader(), new Class[] {Device.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("vibrate")) vibrated[0] += ((Integer) args[0]).intValue();
                return method.invoke(device, args);
            }
        }));
        Phone.toMainMenu();
        // Entry 3 opens state 3, settings: the row at y 140 toggles sound, and the row one
        // itemSpacing lower toggles vibration.
        Phone.open(3);
        assertEquals(3, Phone.state());
        Phone.touch(200, 140 + GameCanvas.itemHeight / 2);
        assertFalse(GameCanvas.isSoundOn);
        // Switching sound off stops playback, so no clip is current.
        assertEquals(-1, currentSound());
        Phone.touch(200, 140 + GameCanvas.itemHeight / 2);
        assertTrue(GameCanvas.isSoundOn);
        assertEquals(1, currentSound()); // the clip that says sound is on
        // The down arrow moves the highlight to the vibration row first, since a tap acts only on
        // the highlighted row.
        Phone.touchRect(4);
        Phone.touch(200, 140 + GameCanvas.itemSpacing + GameCanvas.itemHeight / 2);
        assertFalse(GameCanvas.isVibrationOn);
        // Switching vibration off leaves the summed duration at 0.
        assertEquals(0, vibrated[0]);
        Phone.touch(200, 140 + GameCanvas.itemSpacing + GameCanvas.itemHeight / 2);
        assertTrue(GameCanvas.isVibrationOn);
        // Switching it back on brings the total to 100 ms.
        assertEquals(100, vibrated[0]);
        Phone.touchRect(8);
        assertEquals(1, Phone.state());
    }

    @Test public void creditsShowTheVersion() {
        Phone.toMainMenu();
        Phone.open(5);
        assertEquals(4, Phone.state());
        // Credits are state 4; the version text is read straight from the canvas field, and rect 0
        // is the back control here.
        assertEquals("1.0.0", Phone.get(Phone.canvas, "versionString"));
        Phone.touchRect(0);
        assertEquals(1, Phone.state());
    }

    @Test public void exitDestroysTheMidlet() {
        Phone.toMainMenu();
        // Entry 6 is Exit; after two more frames the MIDlet's canvas field is null.
        Phone.open(6);
        Phone.frames(2);
        assertNull(Phone.get(Phone.midlet, "canvas"));
    }

    @Test public void hidingSilencesAndShowingBringsTheMenuMusicBack() {
        Phone.toMainMenu();
        assertEquals(0, currentSound());
        // Holds the music Player so its state can still be checked after hideNotify releases the
        // set.
        Player music = players()[0];
        Phone.canvas.hideNotify();
        assertEquals(-1, currentSound());
        assertEquals(Player.CLOSED, music.getState()); // the released set is closed
        // hideNotify sets the pause flag; showNotify clears it and starts clip 0 again, and
        // players() is read afresh because the held music player is closed.
        assertTrue(((Boolean) Phone.get(Phone.canvas, "_flagPause")).booleanValue());
        Phone.canvas.showNotify();
        assertEquals(0, currentSound());
        assertEquals(Player.STARTED, players()[0].getState());
        assertFalse(((Boolean) Phone.get(Phone.canvas, "_flagPause")).booleanValue());
    }

    @Test public void aLateStopEventOfTheLastClipLeavesTheNewClipStoppable() throws Exception {
        Phone.toMainMenu();
        Player[] players = players();
        players[1] = Manager.createPlayer(Phone.class.getResourceAsStream("/intro.mid"), "audio/midi"); // the emulator plays no AMR
        GameCanvas.audioPlayer.playSound(1, 1); // stops the music, starts clip 1
        GameCanvas.audioPlayer.playerUpdate(players[0], PlayerListener.STOPPED, null); // the music's stop, reported afterwards
        // stopSound must still stop clip 1 even though the music's late STOPPED event arrived
        // after clip 1 became current; a stop from STARTED leaves an MMAPI player PREFETCHED.
        GameCanvas.audioPlayer.stopSound();
        assertEquals(Player.PREFETCHED, players[1].getState());
    }
}
