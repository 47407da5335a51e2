/*
 * Provides the two device pieces the player needs under Robolectric. installDecoder() registers an
 * AVC decoder both in the codec list and behind it, and giveSurface() calls the view's surface
 * listener so the player gets a 640x360 surface. Phone.server() calls installDecoder() on every
 * use.
 */
package com.ty.lbsp;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.TextureView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Device stand-in for the start and the tests, never part of the app: Robolectric has no video
 * decoder and a TextureView never gets a surface there. This registers a pass-through H.264
 * decoder through Robolectric's own shadows and hands the player's TextureView a surface.
 */
public class DeviceStandIn {

    static final String DECODER = "standin.avc.decoder";

    public static void installDecoder() {
        // ExoPlayer caches what it found in the codec list, so the cache is cleared for the newly
        // added decoder to be seen.
        MediaCodecUtil.clearDecoderInfoCache();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // Input and output buffers hold 64 * 1024 = 65536 bytes each, and each input buffer is
        // copied to output unchanged.
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> out.put(in)));
    }

    /** Call after the player took the view (ExoPlayerUtil.setTextureView). */
    public static void giveSurface(TextureView textureView) {
        // The listener is the one the player set on the view, so the player receives the surface
        // as if the system had made it available.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }
}
