/*
 * Shows the device's pictures in a four-column grid, with the picker's crop and folder views
 * hidden, and returns the ones the user picks. The adapter reports each selection change to
 * onSelectionChange, which keeps the send button in step with the selection. The send button
 * copies the adapter's selection into the result and closes the screen.
 */
package gs.kama.myfriends.app.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.photo.ChatImagePickAdapter;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;
import gs.kama.myfriends.app.util.PhotoUtils;

/**
 * Lists the device's pictures to send in a chat; the user picks one or more, and the result holds
 * their media store ids (EXTRA_KEY_IMAGES_LIST).
 */
public class ChatImagePickActivity extends BaseToolbarActivity implements ChatImagePickAdapter.OnSelectionChangeListener {

    private static final int SPAN_COUNT = 4;

    private ChatImagePickAdapter mAdapter;
    private View mSendButton;

    /**
     * Starts through AvatarPickActivity.startForResult. Without the camera permission that call
     * only requests it and starts nothing, so the caller has to start again once the permission is
     * granted.
     */
    public static void startActivityForResult(CameraPermissionActivity host, int requestCode) {
        AvatarPickActivity.startForResult(host, ChatImagePickActivity.class, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pick);
        // The picker's layout without its crop square and folder list.
        findViewById(R.id.image).setVisibility(View.GONE);
        findViewById(R.id.spinner).setVisibility(View.GONE);
        Toolbar toolbar = getToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("");

        mSendButton = findViewById(R.id.next_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection();
            }
        });

        mAdapter = new ChatImagePickAdapter(this);
        // The adapter gets the same column count as the grid layout manager below, so both work
        // with the same number of columns.
        mAdapter.setSpanCount(SPAN_COUNT);
        mAdapter.setListener(this);
        // The picture list is read once, here on create.
        mAdapter.setGallerySource(PhotoUtils.getCameraImages(this, null));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSelectionChange() {
        // Enabled while one or more photos are picked, and disabled again when the selection
        // becomes empty.
        mSendButton.setEnabled(!mAdapter.getSelectedPhotos().isEmpty());
    }

    private void sendSelection() {
        List<Long> selected = mAdapter.getSelectedPhotos();
        // Unboxes the ids into a long array, which putExtra stores directly. The order is the
        // adapter's selection order, and an empty selection gives an empty array.
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i);
        }
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_KEY_IMAGES_LIST", ids));
        finish();
    }
}
