/*
 * Tests for MediaFileUtils, which detects media formats from the leading bytes of a file and
 * decides whether a file is playable. Files are built in a temporary folder with chosen header
 * bytes. Robolectric's metadata retriever shadow supplies the has-video answer.
 */
package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a zero-filled file of the given size whose first bytes are set from head. Bytes past
     * the head stay 0.
     */
    File file(String name, int size, int... head) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < head.length; i++) {
            bytes[i] = (byte) head[i];
        }
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void formatsAreFoundByTheirMagicInTheFirstBytes() throws Exception {
        // "ftyp" sits at offset 4 of an MP4 file.
        File mp4 = file("a.mp4", 2048, 0, 0, 0, 0x20, 'f', 't', 'y', 'p');
        // The result names the whole family of formats that share this magic.
        assertEquals("mp4/3gp/mov", MediaFileUtils.detectFormatByMagic(mp4));
        assertEquals("mp3", MediaFileUtils.detectFormatByMagic(file("b.mp3", 64, 'I', 'D', '3')));
        assertTrue(MediaFileUtils.hasKnownMagic(mp4));
    }

    @Test
    public void unknownOrTooShortHeadersHaveNoFormat() throws Exception {
        assertNull(MediaFileUtils.detectFormatByMagic(file("c.bin", 64, 1, 2, 3, 4)));
        // The same ID3 magic in a 3-byte file gives no format, so detection needs more bytes than
        // the magic alone (64 is enough).
        assertNull(MediaFileUtils.detectFormatByMagic(file("d.mp3", 3, 'I', 'D', '3')));
        assertFalse(MediaFileUtils.hasKnownMagic(file("e.bin", 2, 0x49, 0x44)));
    }

    @Test
    public void playableNeedsSizeKnownExtensionAndATrack() throws Exception {
        // An upper-case .MP4 extension still counts. The file is all zeros, so no magic is needed
        // here: size, extension and the has-video answer decide.
        File video = file("v.MP4", 2048);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        assertTrue(MediaFileUtils.isPlayableMedia(video));

        File silent = file("s.mp4", 2048);
        ShadowMediaMetadataRetriever.addMetadata(silent.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "no");
        // Size and extension pass, but the retriever reports no video, so the file is not
        // playable.
        assertFalse(MediaFileUtils.isPlayableMedia(silent));

        File text = file("t.txt", 2048);
        ShadowMediaMetadataRetriever.addMetadata(text.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        assertFalse(MediaFileUtils.isPlayableMedia(text));
        // 100 bytes is below the size needed; 2048 passes.
        assertFalse(MediaFileUtils.isPlayableMedia(file("small.mp4", 100)));
    }
}
