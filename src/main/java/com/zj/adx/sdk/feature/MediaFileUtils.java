/*
 * Decides whether a file holds audio or video, either by searching its first 16 bytes for known
 * hex signatures or by checking its extension and then probing it with MediaMetadataRetriever.
 * readHeadBytes and bytesToHex feed both signature checks. getFileExtension gates isPlayableMedia
 * before the more costly retriever probe. The extension set and the signature map are static and
 * shared by every call.
 */
package com.zj.adx.sdk.feature;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediaFileUtils {
    /**
     * Entries are lowercase, and isPlayableMedia lowercases the file's extension before the
     * lookup.
     */
    public static final Set<String>     MEDIA_EXTENSIONS  = new HashSet<>(Arrays.asList("mp4", "3gp", "avi", "mkv", "flv", "mov", "wmv", "mp3", "aac", "wav", "ogg", "m4a"));
    /**
     * Keys must be uppercase hex, because bytesToHex formats with %02X and a lowercase key would
     * never match.
     */
    public static final Map<String, String> MAGIC_SIGNATURES = new HashMap<>();

    static {
        // 音视频格式魔数（十六进制）
        MAGIC_SIGNATURES.put("66747970", "mp4/3gp/mov");  // MP4/3GP/MOV (ISO Base Media, "ftyp")
        MAGIC_SIGNATURES.put("494433", "mp3");            // MP3 (ID3)
        MAGIC_SIGNATURES.put("FFF1", "aac");              // ADTS AAC
        MAGIC_SIGNATURES.put("FFF9", "aac");              // ADTS AAC
        MAGIC_SIGNATURES.put("464C56", "flv");            // FLV 视频
        MAGIC_SIGNATURES.put("1A45DFA3", "mkv/webm");     // MKV/WEBM
        MAGIC_SIGNATURES.put("52494646", "avi/wav");      // AVI/WAV (RIFF)
        MAGIC_SIGNATURES.put("4F676753", "ogg");          // OGG 音频
    }

    /**
     * 根据文件头魔数识别格式
     */
    public static String detectFormatByMagic(File file) {
        try {
            // 16 bytes become 32 hex characters, which is the whole text the signatures are
            // matched against.
            byte[] headerBytes = readHeadBytes(file, 16);
            if (headerBytes == null) return null;
            String header = bytesToHex(headerBytes);
            // HashMap iteration order is unspecified, so when one header contains two signatures
            // the label returned is not fixed.
            for (Map.Entry<String, String> entry : MAGIC_SIGNATURES.entrySet()) {
                // A signature anywhere in the first 16 bytes counts, but only on a byte boundary
                // (an even hex position). MP4's "ftyp" box type, for example, sits at byte offset
                // 4, not at the start.
                if (header.matches("(..)*" + entry.getKey() + ".*")) {
                    return entry.getValue();
                }
            }
        } catch (IOException e) { }
        return null;
    }

    /**
     * 判断是否为可播放的音视频文件
     */
    public static boolean isPlayableMedia(File file) {
        // Files shorter than 1024 bytes are rejected before any parsing.
        if (file == null || !file.exists() || file.length() < 1024) return false;
        String ext = getFileExtension(file.getName());
        if (null == ext) {
            return false;
        }
        if (!MEDIA_EXTENSIONS.contains(ext.toLowerCase())) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // The retriever is released here on success and again in the catch block, so it is
            // freed on both paths.
            retriever.release();
            // The file counts as playable if either metadata key reads "yes". A null result for a
            // key simply counts as no.
            return "yes".equalsIgnoreCase(hasVideo) || "yes".equalsIgnoreCase(hasAudio);
        } catch (Exception e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * 识别文件是否有已知魔数
     */
    public static boolean hasKnownMagic(File file) {
        try {
            byte[] headerBytes = readHeadBytes(file, 16);
            if (headerBytes == null) return false;
            String header = bytesToHex(headerBytes);
            // Uses the same byte-aligned search as detectFormatByMagic but only reports whether
            // any signature is present.
            for (String magic : MAGIC_SIGNATURES.keySet()) {
                if (header.matches("(..)*" + magic + ".*")) {
                    return true;
                }
            }
        } catch (IOException e) { }
        return false;
    }

    public static byte[] readHeadBytes(File file, int len) throws IOException {
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[len];
        // A single read may return fewer than len bytes, and the unread tail then stays zero and
        // shows up as "00" pairs. A count under 4, including -1 for an empty file, gives null.
        int read = in.read(buffer);
        in.close();
        if (read < 4) return null;
        return buffer;
    }

    public static String getFileExtension(String fileName) {
        // The text after the last dot is taken, so "a.tar.gz" gives "gz" and "movie." gives an
        // empty string. A name with no dot gives null.
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) return null;
        return fileName.substring(idx + 1);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte is formatted as its unsigned value, so (byte) 0xFF gives "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }


}
