// Stand-in for the device's media decoders (no codec runs under Robolectric), for the start console:
// MediaMetadataRetriever and MediaPlayer read a video's duration and frames from the file itself with
// JCodec. Session registers it.
package console;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class MediaDecoder {
    private File file;

    @Implementation
    protected void setDataSource(String path) {
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        file = new File(path);
    }

    /** The duration in ms, the one key the app and its libraries read; null for others or no video. */
    @Implementation
    protected String extractMetadata(int key) {
        if (key != MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return null;
        }
        try (SeekableByteChannel in = NIOUtils.readableChannel(file)) {
            DemuxerTrack video = MP4Demuxer.createMP4Demuxer(in).getVideoTracks().get(0);
            return String.valueOf(Math.round(video.getMeta().getTotalDuration() * 1000));
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The frame at that time (a negative time: the first), decoded and turned into RGB; null if none. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Picture frame;
        try (SeekableByteChannel in = NIOUtils.readableChannel(file)) {
            frame = FrameGrab.createFrameGrab(in).seekToSecondSloppy(Math.max(0, timeUs) / 1e6).getNativeFrame();
        } catch (Exception e) {
            return null;
        }
        if (frame == null) {
            return null;
        }
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        int w = frame.getCroppedWidth();
        int h = frame.getCroppedHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * rgb.getWidth() + x) * 3;
                pixels[y * w + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void release() {
    }

    /** MediaPlayer's view of a file: its duration, from the same decoder; null if it is no video. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        MediaDecoder decoder = new MediaDecoder();
        decoder.file = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
        String ms = decoder.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return ms == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0);
    }
}
