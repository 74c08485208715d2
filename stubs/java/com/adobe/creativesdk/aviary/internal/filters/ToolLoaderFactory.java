// Stand-in for com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory (Adobe Creative
// SDK image editor, served only from its maker's repository, which is not reachable here).
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolLoaderFactory {

    /**
     * Tools the image editor can offer.
     */
    public enum Tools {
        ENHANCE, EFFECTS, COLOR, LIGHTING, SHARPNESS, FOCUS, VIGNETTE
    }
}
