// Stand-in for com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels (Adobe Creative
// SDK image editor, served only from its maker's repository, which is not reachable here).
package com.adobe.creativesdk.aviary.internal.headless.utils;

/**
 * Output sizes of the image editor, in megapixels.
 */
public enum MegaPixels {
    Mp5
}
