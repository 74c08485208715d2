/*
 * Builds a cursor that shows only the rows of another cursor that a selector accepts, picked in
 * one pass before wrapping. createUsingSelector records the wrapped cursor's positions of the
 * accepted rows. FilteredCursor keeps its own position and sends every move through
 * moveToPosition, which maps it onto that list. Like a plain cursor, it rests at -1 before the
 * first row or at the count after the last.
 */
package gs.kama.myfriends.app.api.provider.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds cursors that show only some rows of another cursor, picked in memory.
 */
public final class FilteredCursorFactory {

    /**
     * Decides whether the row the cursor is on stays in the filtered cursor.
     */
    public interface Selector {
        boolean select(Cursor cursor);
    }

    private FilteredCursorFactory() {
    }

    /**
     * Walks the whole cursor once and keeps the rows the selector accepts, in their order.
     */
    public static Cursor createUsingSelector(Cursor cursor, Selector selector) {
        List<Integer> positions = new ArrayList<>();
        // An empty cursor leaves the list empty, so the result has a count of zero.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (selector.select(cursor)) {
                    // This is the wrapped cursor's own position, read before any wrapping, so it
                    // can be passed straight to the wrapper's moveToPosition.
                    positions.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        return new FilteredCursor(cursor, positions);
    }

    /**
     * Maps its own positions to the kept positions of the wrapped cursor.
     */
    private static class FilteredCursor extends CursorWrapper {

        private final List<Integer> mPositions;
        /**
         * Holds -1 for before-first, count for after-last, else an index into mPositions.
         */
        private int mPosition = -1;

        FilteredCursor(Cursor cursor, List<Integer> positions) {
            super(cursor);
            mPositions = positions;
        }

        @Override
        public int getCount() {
            return mPositions.size();
        }

        @Override
        public int getPosition() {
            return mPosition;
        }

        @Override
        public boolean moveToPosition(int position) {
            int count = getCount();
            // With kept positions [2, 5, 9], moveToPosition(1) sets 1 and moves the wrapped cursor
            // to 5. moveToPosition(3) sets 3 and returns false without moving it.
            if (position >= count) {
                mPosition = count;
                return false;
            }
            if (position < 0) {
                mPosition = -1;
                return false;
            }
            mPosition = position;
            return super.moveToPosition(mPositions.get(position));
        }

        @Override
        public boolean move(int offset) {
            // The offset counts filtered rows, not rows of the wrapped cursor.
            return moveToPosition(mPosition + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(getCount() - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(mPosition + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(mPosition - 1);
        }

        @Override
        public boolean isFirst() {
            return getCount() != 0 && mPosition == 0;
        }

        @Override
        public boolean isLast() {
            int count = getCount();
            return count != 0 && mPosition == count - 1;
        }

        @Override
        public boolean isBeforeFirst() {
            // With no rows, this and isAfterLast are both true, whatever mPosition holds.
            return getCount() == 0 || mPosition == -1;
        }

        @Override
        public boolean isAfterLast() {
            return getCount() == 0 || mPosition == getCount();
        }
    }
}
