/*
 * Pages through a list of API photos with one PhotoDetailsFragment per page, and
 * FragmentStatePagerAdapter saves and restores each fragment's state. Only the photo whose id
 * equals the preview id gets the preview bitmap passed into its fragment; every other page gets
 * null. setItems and removeItemByActionId change the list, and returning POSITION_NONE makes the
 * pager recreate its pages on each notifyDataSetChanged. The fragment currently shown is tracked
 * through setPrimaryItem.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Photo> mPhotos = new ArrayList<>();

    private final long mPreviewPhotoId;
    private final Bitmap mPreviewBitmap;

    private PhotoDetailsFragment mCurrentFragment;

    public PhotoPagerAdapter(final FragmentManager fm, long previewPhotoId, Bitmap previewBitmap) {
        super(fm);
        mPreviewPhotoId = previewPhotoId;
        mPreviewBitmap = previewBitmap;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoDetailsFragment photoDetailsFragment = null;
        // With an empty list null is returned instead of a fragment.
        if (!mPhotos.isEmpty()) {
            Photo photo = mPhotos.get(position);

            long storageId = photo.getStorageId();
            long photoId = photo.getPhotoId();
            Bitmap bitmap = photoId == mPreviewPhotoId
                    ? mPreviewBitmap
                    : null;

            photoDetailsFragment = PhotoDetailsFragment.newInstance(photoId, storageId, bitmap);
        }

        return photoDetailsFragment;
    }

    public Photo getPhoto(int position) {
        return mPhotos.get(position);
    }

    public boolean isStartOpenPhoto(int position) {
        boolean isStartOpenPhoto = false;

        // Positions past the end return false instead of throwing.
        if (!mPhotos.isEmpty() && mPhotos.size() > position) {
            Photo photo = mPhotos.get(position);
            if (photo.getPhotoId() == mPreviewPhotoId) {
                isStartOpenPhoto = true;
            }
        }

        return isStartOpenPhoto;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes the pager drop its existing fragments and rebuild
        // them from getItem after a data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only creates PhotoDetailsFragment pages.
        mCurrentFragment = (PhotoDetailsFragment) object;
    }

    public PhotoDetailsFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setItems(List<Photo> photos) {
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        notifyDataSetChanged();
    }

    public void removeItemByActionId(long actionId) {
        // Only the first photo with a matching action id is removed. Without a match the list is
        // unchanged but the pages are still rebuilt.
        for (int i = 0; i < mPhotos.size(); i++) {
            Photo photo = mPhotos.get(i);
            if (photo != null && photo.getActionId() == actionId) {
                mPhotos.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return mPhotos.isEmpty();
    }
}
