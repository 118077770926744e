package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;

import com.fk189.fkplayer.communication.dataobj.DetectCardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.commu.core.CommuManager;

@RunWith(RobolectricTestRunner.class)
public class CommuTest {

    @Test
    public void searchFindsTheCardAndDetectReachesIt() throws Exception {
        try (CardHarness card = new CardHarness()) {
            ArrayList found = CommuManager.createInstance().queryDevices(new ArrayList(), false, 3000, true);
            assertEquals(1, found.size());
            DetectCardResult detected = CommuManager.createInstance().detectCard("127.0.0.1", 1818, 5000);
            assertEquals(1, detected.Status);
        }
    }
}
