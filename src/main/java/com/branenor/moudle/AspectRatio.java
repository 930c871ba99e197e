/*
 * Lists the aspect-ratio modes a VideoSink can keep in its aspectRatio field.
 */
package com.branenor.moudle;

public enum AspectRatio {
    VKPlayer_4_3, VKPlayer_16_9, VKPlayer_ORIGINAL, VKPlayer_DEFAULT
}
