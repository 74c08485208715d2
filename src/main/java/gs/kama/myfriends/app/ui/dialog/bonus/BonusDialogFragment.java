/*
 * Shows a bonus award popup built from either a BonusMetadata or a BonusNotificationMessage, each
 * passed in through its own factory method. onCreate unpacks whichever argument is present into
 * the shared bonus field. onCreateView picks a layout from the bonus type, and onViewCreated fills
 * in the title and the HTML message. When the source is a notification that carries a like
 * message, the liked post's photo is downloaded into the header image.
 */
package gs.kama.myfriends.app.ui.dialog.bonus;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.bonus.Bonus;
import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionPayload;
import gs.kama.myfriends.app.api.model.metadata.BonusMetadata;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.view.locale.TextView;

import org.jetbrains.annotations.NotNull;

public class BonusDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys. Each factory stores exactly one of the two, and onCreate tells the sources
     * apart by which key holds a value.
     */
    private static final String EXTRA_KEY_BONUS = "EXTRA_KEY_BONUS";
    private static final String EXTRA_KEY_BONUS_MESSAGE = "EXTRA_KEY_BONUS_MESSAGE";
    public static final String TAG = BonusDialogFragment.class.getSimpleName();

    private BonusMetadata bonusMetadata;
    /**
     * Set in onCreate from whichever source was given. onCreateView and onViewCreated read it
     * without a null check, so onCreate must have run first.
     */
    private Bonus bonus;
    private TextView title;
    private TextView message;
    /**
     * Stays null when the dialog was built from BonusMetadata, and that is what onViewCreated
     * checks before it tries to load a photo.
     */
    private BonusNotificationMessage bonusMessage;
    private ImageView header;

    public static BonusDialogFragment newInstance(BonusMetadata bonus){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_BONUS, bonus);
        BonusDialogFragment fragment = new BonusDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BonusDialogFragment newInstance(BonusNotificationMessage message){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_BONUS_MESSAGE, message);
        BonusDialogFragment fragment = new BonusDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metadata key is checked first. Any other case is read as a notification message,
        // because each factory stores only one of the two keys.
        if(getArguments().get(EXTRA_KEY_BONUS) != null){
            bonusMetadata = (BonusMetadata) getArguments().getSerializable(EXTRA_KEY_BONUS);
            bonus = bonusMetadata.getBonusData();
        } else {
            bonusMessage = (BonusNotificationMessage) getArguments().getSerializable(EXTRA_KEY_BONUS_MESSAGE);
            bonus = bonusMessage.getBonusData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Bonus types LIKES_1 and LIKES_2 get the likes layout, and every other type uses the
        // general bonus layout. Both layouts must provide the title, message, header and
        // close-button ids looked up in onViewCreated.
        if(bonus.getType().equals("LIKES_1") || bonus.getType().equals("LIKES_2")){
            view = inflater.inflate(R.layout.dialog_bonus_likes, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_bonus, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView) view.findViewById(R.id.text_title);
        message = ((TextView) view.findViewById(R.id.text_message));
        header = (ImageView) view.findViewById(R.id.header);
        view.findViewById(R.id.button_close).setOnClickListener(this);
        title.setText(bonus.getDialogTitle());
        // The message is parsed as HTML, so markup in the bonus text shows up as styled text.
        message.setText(Html.fromHtml(bonus.getDialogMessage()));
        // Only the notification path can carry a like message. A photo id of 0 means the action or
        // its payload was missing, and then the header keeps whatever the layout defines.
        if((bonusMessage != null) && (bonusMessage.getLikeMessage() != null)){
            LikeNotificationMessage likeMessage = bonusMessage.getLikeMessage();
            Action action = likeMessage.getPostPayload();
            long photoId = getPhotoId(action);
            if(photoId != 0) {
                downloadPhoto(photoId);
            }
        }
    }

    /**
     * Walks from the action to its payload to the storage id, returning 0 when either step is
     * null. For example, an action without a payload yields 0, so no download starts.
     */
    private long getPhotoId(Action action){
        long storageId = 0;
        if(action != null) {
            ActionPayload payload = action.getPayload();
            if(payload != null){
                storageId = payload.getStorageId();
            }
        }
        return storageId;
    }

    private void downloadPhoto(long photoId) {
        // The contest dialog width in pixels is used both to request the image and to resize it.
        // For example, a width of 300 gives a 300×300 center-cropped header.
        int size = getResources().getDimensionPixelSize(R.dimen.dialog_contest_width);
        Uri photoUri = MetadataUtils.getImageUrl(size, photoId);
        App.getPicasso().load(photoUri).resize(size, size).centerCrop().into(header);
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature has to be requested before the dialog's content is set, so it is done
        // here, where the dialog is created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, and it simply dismisses the dialog.
        switch (v.getId()) {
            case R.id.button_close:
                dismiss();
                break;
        }
    }
}
