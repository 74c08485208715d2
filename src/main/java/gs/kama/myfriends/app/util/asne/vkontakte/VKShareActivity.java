/*
 * Runs a one-shot share of a post to VK. startActivity packs a share payload into the launching
 * intent, and onCreate reads it back and either posts at once when a VK session exists or starts
 * VK login. A successful login result only sets a flag in onActivityResult, and onPostResume
 * clears it and runs the post, so the share dialog is shown from a resumed activity. performVKPost
 * loads the post bitmap, builds the VK share dialog and finishes the activity on completion or
 * cancel. Login, bitmap and share failures go through onError, except a user-cancelled login,
 * which just finishes.
 */
package gs.kama.myfriends.app.util.asne.vkontakte;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.ui.fragment.feed.ISharePostSocialNetwork;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;

/**
 * Activity for sharing a post to VK using the share dialog from the VK SDK.
 * Logs in first if needed.
 * For start activity for sharing use {@link VKShareActivity#startActivity(android.content.Context, ISharePostSocialNetwork.SharePostHelper.SharePayload)}
 */
public class VKShareActivity extends AppCompatActivity
{

  /**
   * Fragment tag under which the VK share dialog is added to the support fragment manager.
   */
  private final static String VK_SHARE_DIALOG = "VK_SHARE_DIALOG";

  private final static String EXTRA_KEY_SHARE_PAYLOAD = "EXTRA_KEY_SHARE_PAYLOAD";

  public static void startActivity(Context ctx, ISharePostSocialNetwork.SharePostHelper.SharePayload payload)
  {
    final Intent intent = new Intent(ctx, VKShareActivity.class);
    intent.putExtra(EXTRA_KEY_SHARE_PAYLOAD, payload);
    ctx.startActivity(intent);
  }

  private ISharePostSocialNetwork.SharePostHelper.SharePayload mSharePayload;

  /**
   * Set by the login callback and consumed in onPostResume; it is cleared before posting so a
   * later resume does not share the same post again.
   */
  private boolean mAuthSuccess;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    final Bundle extras = getIntent().getExtras();
    // Without extras there is no payload to share, so a launch that bypasses startActivity fails
    // fast here.
    if (extras == null)
    {
      throw new IllegalArgumentException("Use " + getClass().getSimpleName() + ".startActivity method");
    }

    mSharePayload = extras.getParcelable(EXTRA_KEY_SHARE_PAYLOAD);

    // The SDK is set up with the app id from resources and an API version string before the login
    // check and login call below use it.
    VKSdk.customInitialize(this, getResources().getInteger(R.integer.vk_app_id), "5.21");

    if (VKSdk.isLoggedIn())
    {
      performVKPost(mSharePayload);
    }
    else
    {
      // Uses the same scopes as VkSocialNetwork; the outcome arrives in onActivityResult.
      VKSdk.login(this, VkSocialNetwork.PERMISSIONS);
    }
  }

  @Override
  protected void onPostResume()
  {
    super.onPostResume();
    if (mAuthSuccess)
    {
      mAuthSuccess = false;
      performVKPost(mSharePayload);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // VKSdk.onActivityResult returns false for results that are not VK login results, and only
    // those are handed to the superclass.
    if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>()
    {
      @Override
      public void onResult(VKAccessToken res)
      {
        // Only a flag is set here; the post itself is deferred to onPostResume.
        mAuthSuccess = true;
      }

      @Override
      public void onError(VKError error)
      {
        L.w("Share error: " + error);
        // -102: login was canceled by the user
        if (error.errorCode == -102)
        {
          finish();
        }
        else
        {
          // Any other login error shows the error message, and the activity finishes once it is
          // dismissed.
          VKShareActivity.this.onError();
        }
      }
    }))
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  private void performVKPost(final ISharePostSocialNetwork.SharePostHelper.SharePayload sharePayload)
  {
    ISharePostSocialNetwork.SharePostHelper.getPostBitmap(this, sharePayload, new ISharePostSocialNetwork.SharePostHelper.BitmapLoadListener()
    {
      @Override
      public void onBitmapLoaded(Bitmap postBitmap)
      {
        // The loaded bitmap becomes a JPEG upload attached to the share dialog alongside the link
        // and text.
        VKUploadImage vkUploadImage = new VKUploadImage(postBitmap, VKImageParameters.jpgImage(1));
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        // The link attachment is titled with the payload title and points at the post link.
        builder.setAttachmentLink(sharePayload.getTitle(), sharePayload.getPostLink().toString());
        builder.setText(sharePayload.getText());
        builder.setAttachmentImages(new VKUploadImage[]{vkUploadImage});
        builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener()
        {
          @Override
          public void onVkShareComplete(int i)
          {
            // Success is broadcast on the default EventBus before the activity closes, so
            // subscribers can react to the share.
            EventBus.getDefault().post(new SnackbarEvent.PostSharedEvent());
            finish();
          }

          @Override
          public void onVkShareCancel()
          {
            finish();
          }

          @Override
          public void onVkShareError(VKError vkError)
          {
            L.w("Share error: " + vkError);
            onError();
          }
        });
        builder.show(VKShareActivity.this.getSupportFragmentManager(), VK_SHARE_DIALOG);
      }

      @Override
      public void onBitmapError()
      {
        L.w("Bitmap loading error");
        onError();
      }
    });

  }

  private void onError()
  {
    // Shows the error message and ties finishing to its dismissal; when DialogUtils returns no
    // dialog, the activity finishes immediately instead of staying open with nothing shown.
    Dialog dialog = DialogUtils.showMessage(this, "$serviceError" + ".serviceUnavailable");
    if (dialog == null)
    {
      finish();
    }
    else
    {
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          VKShareActivity.this.finish();
        }
      });
    }
  }
}
