// Stand-in for com.adobe.creativesdk.aviary.AdobeImageIntent (Adobe Creative SDK image editor,
// served only from its maker's repository, which is not reachable here). The editor itself is
// not part of the build: the Intent built here names an editor activity that is not installed.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolLoaderFactory;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

/**
 * Builds the Intent that opens the image editor on a picture.
 */
public class AdobeImageIntent {

    /** Action of the image editor activity. */
    public static final String ACTION_EDIT = "aviary.intent.action.EDIT";

    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_OUTPUT_SIZE = "output-size";
    public static final String EXTRA_OUTPUT_FORMAT = "output-format";
    public static final String EXTRA_OUTPUT_QUALITY = "output-quality";
    public static final String EXTRA_TOOLS_LIST = "tools-list";
    public static final String EXTRA_NO_EXIT_CONFIRMATION = "no-exit-confirmation";
    public static final String EXTRA_SAVE_WITH_NO_CHANGES = "save-with-no-changes";
    public static final String EXTRA_PREVIEW_SIZE = "preview-size";

    public static class Builder {

        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(ACTION_EDIT).setPackage(context.getPackageName());
        }

        /** The picture to edit. */
        public Builder setData(Uri data) {
            mIntent.setDataAndType(data, "image/*");
            return this;
        }

        /** Where the edited picture is written. */
        public Builder withOutput(Uri output) {
            mIntent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            mIntent.putExtra(EXTRA_OUTPUT_SIZE, size.name());
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            mIntent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            mIntent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            mIntent.putExtra(EXTRA_TOOLS_LIST, names);
            return this;
        }

        public Builder withNoExitConfirmation(boolean noExitConfirmation) {
            mIntent.putExtra(EXTRA_NO_EXIT_CONFIRMATION, noExitConfirmation);
            return this;
        }

        public Builder saveWithNoChanges(boolean saveWithNoChanges) {
            mIntent.putExtra(EXTRA_SAVE_WITH_NO_CHANGES, saveWithNoChanges);
            return this;
        }

        public Builder withPreviewSize(int previewSize) {
            mIntent.putExtra(EXTRA_PREVIEW_SIZE, previewSize);
            return this;
        }

        public Intent build() {
            return new Intent(mIntent);
        }
    }
}
