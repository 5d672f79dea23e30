/*
 * Robolectric tests of the sound engine, driven through JavaUtil's ips* calls and checked against
 * Sound's static fields and port tables. Each test starts the app with every media file reporting
 * ten seconds and needs ipsInit to succeed; afterwards ipsRelease must succeed and the request
 * thread must stop. Requests are handled on a background thread, so tests wait with TestApp.await.
 * Status 3 means playing, 4 paused, and 0 stopped or refused; short sounds sit in staying ports
 * and tracks in transfer ports.
 */
package com.raldeza.soundlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.obririx.mfcsp.TestApp;
import jp.obririx.mfcsp.proxy.JavaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Sound through JavaUtil's ips* calls, as the engine makes them once the app runs, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Before
    public void start() throws Exception {
        // the host's media framework knows every file as a ten-second track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        TestApp.start();
        assertNotEquals(0, JavaUtil.ipsInit());
    }

    @After
    public void release() throws Exception {
        assertNotEquals(0, JavaUtil.ipsRelease());
        // The request thread stops after release returns, so the test waits for its flag to fall
        // before the next test starts.
        TestApp.await(() -> !Sound.request_thread_active);
    }

    /**
     * Linear search by instance id; null when no port holds that id, as after a sound is replaced
     * or refused.
     */
    private static PortInfo stayingPort(long id) {
        for (PortInfo port : Sound.staying_port_information) {
            if (port.instance_id == id) return port;
        }
        return null;
    }

    private static PortInfo transferPort(long id) {
        for (PortInfo port : Sound.transfer_port_information) {
            if (port.instance_id == id) return port;
        }
        return null;
    }

    @Test
    public void playShowsPlayingAndStopEndsIt() throws Exception {
        // ipsPlay returns an id at once, but the port reaches state 3 only after the request
        // thread has handled the play.
        long id = JavaUtil.ipsPlay("SID_se04");
        assertTrue(id > 0);
        TestApp.await(() -> stayingPort(id) != null && stayingPort(id).state == 3);
        assertEquals(3, JavaUtil.ipsGetStatus(id));
        JavaUtil.ipsStopLabel("SID_se04", 0);
        TestApp.await(() -> JavaUtil.ipsGetStatus(id) == 0);
    }

    @Test
    public void unknownLabelGivesZero() throws Exception {
        // Whatever id comes back, its status settles at 0 and no staying port ever holds it.
        long id = JavaUtil.ipsPlay("SID_none");
        TestApp.await(() -> JavaUtil.ipsGetStatus(id) == 0);
        assertEquals(null, stayingPort(id));
    }

    @Test
    public void filePlaysAsTheJingle() throws Exception {
        // A file under sound/BGM plays as the ADPCM jingle, labelled SID_ plus the file name
        // without its extension.
        JavaUtil.ipsFilePlay("sound/BGM/b07_01.wav", 0, 0);
        TestApp.await(() -> Sound.adpcm_status == 3);
        assertEquals("SID_b07_01", Sound.adpcm_sound_label);
        JavaUtil.ipsStopLabel("SID_b07_01", 0);
        // Stopping the jingle takes effect before ipsStopLabel returns, so no await is needed
        // here.
        assertEquals(0, Sound.adpcm_status);
    }

    @Test
    public void trackPlaysThroughTheMediaPlayer() throws Exception {
        long id = JavaUtil.ipsPlay("SID_b07_01");
        // The track lands in the transfer table, not in the staying one.
        TestApp.await(() -> transferPort(id) != null && transferPort(id).state == 3);
        assertTrue(Sound.mp[transferPort(id).port].isPlaying());
        assertEquals("SID_b07_01", transferPort(id).label);
        assertEquals(3, JavaUtil.ipsGetStatus(id));
    }

    @Test
    public void aTrackThatCannotBeReadLeavesItsPortFree() throws Exception {
        // Reading b09.wav is made to throw IOException, so the port it was given falls back to
        // state 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Sound.Media_path + "sound/BGM/b09.wav"), new java.io.IOException());
        long id = playAndWait("SID_b09");
        assertEquals(0, transferPort(id).state);
    }

    @Test
    public void anAdpcmSoundKeepsItsOwnIdWhenAnotherIsQueuedBehindIt() throws Exception {
        // SID_b10 is not awaited, so SID_se04 queues behind it; b10 must keep its own id and still
        // report playing.
        long id = JavaUtil.ipsPlay("SID_b10");
        playAndWait("SID_se04");
        assertEquals(3, JavaUtil.ipsGetStatus(id));
        JavaUtil.ipsStopLabel("SID_b10", 0);
    }

    @Test
    public void pauseAndRestartAll() throws Exception {
        long id = JavaUtil.ipsPlay("SID_se04");
        TestApp.await(() -> stayingPort(id) != null && stayingPort(id).state == 3);
        assertNotEquals(0, JavaUtil.ipsPause());
        // Pause and restart are carried out on the request thread, so each state change is
        // awaited: 4 while paused, then 3 again.
        TestApp.await(() -> stayingPort(id).state == 4);
        assertNotEquals(0, JavaUtil.ipsRestart());
        TestApp.await(() -> stayingPort(id).state == 3);
    }

    @Test
    public void categoryVolumeScalesTo127() {
        JavaUtil.ipsSetCategoryVolume(2, 64);
        // Volume is given on a 0 to 127 scale: 64 becomes 64/127, about 0.504, in category_volume,
        // and stays as the raw 64 in category_volume2.
        assertEquals(64 / 127.0f, Sound.category_volume[2], 0.0001f);
        assertEquals(64, Sound.category_volume2[2]);
    }

    @Test
    public void randomGroupNeverRepeatsItsLastPick() throws Exception {
        List<String> picks = new ArrayList<String>();
        // Each of the six picks from group SID_se05 is stopped at once, so the next pick finds a
        // free port; every pick after the first must be a member label, never the one just before
        // it.
        for (int i = 0; i < 6; i++) {
            long id = JavaUtil.ipsPlay("SID_se05");
            TestApp.await(() -> stayingPort(id) != null);
            picks.add(stayingPort(id).label);
            JavaUtil.ipsStopLabel(stayingPort(id).label, 0);
        }
        for (int i = 1; i < picks.size(); i++) {
            assertTrue(picks.get(i), picks.get(i).startsWith("SID_se05_"));
            assertNotEquals(picks.get(i - 1), picks.get(i));
        }
        // a group of one label plays it again
        playAndWait("SID_se09");
        // A one-member group cannot avoid a repeat, so SID_se09_a is picked again.
        long again = playAndWait("SID_se09");
        assertEquals("SID_se09_a", stayingPort(again).label);
    }

    private static long playAndWait(String label) throws InterruptedException {
        long id = JavaUtil.ipsPlay(label);
        // Waits until the request thread's do cursor has caught up with the current cursor, which
        // means every queued request has been handled.
        TestApp.await(() -> Sound.request_do_cursor == Sound.request_current_cursor);
        return id;
    }

    @Test
    public void portsGoByPriorityAndTheSameSoundReusesItsPort() throws Exception {
        long se04 = playAndWait("SID_se04");
        long again = playAndWait("SID_se04");
        // Playing SID_se04 again gives a new instance on the same port 0, and the old id no longer
        // holds a port.
        assertEquals(null, stayingPort(se04));
        assertEquals(0, stayingPort(again).port);
        playAndWait("SID_se05_a");
        playAndWait("SID_se05_b");
        playAndWait("SID_se06");
        // all four ports busy at priority 10: a lower priority is refused, a higher one takes port 0
        long low = playAndWait("SID_se07");
        assertEquals(0, JavaUtil.ipsGetStatus(low));
        long high = playAndWait("SID_se08");
        // SID_se08 displaces whatever held port 0.
        assertEquals(0, stayingPort(high).port);
        assertEquals(3, JavaUtil.ipsGetStatus(high));

        long first = playAndWait("SID_b07_01");
        int port = transferPort(first).port;
        long second = playAndWait("SID_b07_01");
        // The same track played twice reuses its transfer port.
        assertEquals(port, transferPort(second).port);
    }

    @Test
    public void aStopGroupHoldsOneSoundAndStopsTogether() throws Exception {
        long se06 = playAndWait("SID_se06");
        // the same group's lower priority sound is refused while se06 plays
        long se07 = playAndWait("SID_se07");
        assertEquals(0, JavaUtil.ipsGetStatus(se07));
        assertEquals(3, JavaUtil.ipsGetStatus(se06));
        JavaUtil.ipsStopLabel("SID_se06", 0);
        // Once se06 is stopped, se07 is accepted.
        se07 = playAndWait("SID_se07");
        // a higher priority sound of the group takes the lower one's port
        long replaced = playAndWait("SID_se06");
        assertEquals(0, JavaUtil.ipsGetStatus(se07));
        assertEquals(3, JavaUtil.ipsGetStatus(replaced));
        // a short sound of a track's group stops the track and takes a free short-sound port
        long track = playAndWait("SID_b07_01");
        long se10 = playAndWait("SID_se10");
        // The track's port drops to 0 while the earlier replacement se06 keeps playing.
        assertEquals(0, transferPort(track).state);
        assertEquals(3, JavaUtil.ipsGetStatus(replaced));
        assertEquals(3, JavaUtil.ipsGetStatus(se10));
    }
}
