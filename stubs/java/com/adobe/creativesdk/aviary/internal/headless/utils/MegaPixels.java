package com.adobe.creativesdk.aviary.internal.headless.utils;

/**
 * Stand-in for the Adobe image editor's MegaPixels (output size limits).
 */
public enum MegaPixels {
    Mp5
}
