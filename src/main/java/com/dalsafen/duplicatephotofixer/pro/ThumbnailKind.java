/*
 * Selects one of three size presets read by ThumbnailExtractor.extractThumbnail.
 */
package com.dalsafen.duplicatephotofixer.pro;

public enum ThumbnailKind {
    MINI_KIND,
    MICRO_KIND,
    NANO_KIND
}
