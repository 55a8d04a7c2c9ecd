/*
 * Draws a column of index letters, maps touches to letters and scrolls an attached ListView or
 * RecyclerView to the position a SectionIndexer adapter returns for the letter's char code. onDraw
 * and letterIndexAt use the same row geometry: rows at most 20 dp tall, centred in the padded
 * height. That way a touch selects the letter drawn under it. touchedIndex holds the highlighted
 * row from touch until release. The optional popup TextView is added through WindowManager on
 * first use and removed by removeDialog, which setTextView and detachment both call. Attaching one
 * list clears the other.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A-Z index bar beside a contact list. Touching a letter scrolls the list to the row the list's
 * SectionIndexer adapter gives for that letter (getPositionForSection is called with the letter's
 * char code), and shows the letter in the popup text view set with setTextView.
 */
public class SideBar extends View {

    /**
     * Used when resetLetters gets null or an empty array. resetLetters clones caller arrays, so
     * nothing ever writes into this one.
     */
    private static final char[] DEFAULT_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    private char[] letters = DEFAULT_LETTERS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means nothing is touched; otherwise it indexes letters. It is reset whenever letters
     * change so it cannot point past a shorter array.
     */
    private int touchedIndex = -1;

    private ListView listView;
    /**
     * Used only on the ListView path; the RecyclerView path never adds header rows.
     */
    private boolean countHeaders;
    private RecyclerView recyclerView;

    private TextView dialogText;
    /**
     * True only after WindowManager.addView succeeded, so removeDialog removes only a view this
     * bar added itself.
     */
    private boolean dialogAdded;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Attaches a ListView; with countHeaders the list's header rows are added to the position.
     */
    public void setListView(ListView listView, boolean countHeaders) {
        this.listView = listView;
        this.countHeaders = countHeaders;
        // Clearing the other list makes onLetterTouched scroll only the list attached last.
        this.recyclerView = null;
    }

    public void setListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.listView = null;
    }

    /**
     * The view that shows the touched letter in the middle of the window. It is added to the
     * window on the first touch and removed when the bar leaves the window.
     */
    public void setTextView(TextView textView) {
        // The previous popup is taken out of the window first; otherwise it would stay there with
        // no reference left to remove it.
        removeDialog();
        this.dialogText = textView;
        if (dialogText != null) {
            dialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the letters shown; null or empty restores A-Z and #.
     */
    public void resetLetters(char[] newLetters) {
        // Cloning keeps later edits to the caller's array from changing what is drawn and
        // hit-tested.
        letters = (newLetters == null || newLetters.length == 0) ? DEFAULT_LETTERS : newLetters.clone();
        touchedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.length;
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Rows shrink to fit but never exceed 20 dp. Example: 600 px available, 27 letters,
        // density 2 gives 600/27 ≈ 22.2, which is under the 40 px cap, so each row is 22.2 px.
        float itemHeight = Math.min(available / count, 20 * density);
        // When the cap applies, the leftover height is split evenly above and below the letter
        // block.
        float top = getPaddingTop() + (available - itemHeight * count) / 2f;
        // Text is 80% of the row height, capped at 12 sp scaled by the user's font scale.
        paint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density * getResources().getConfiguration().fontScale));
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == touchedIndex ? 0xFF1E6FD9 : 0xFF666666);
            paint.setFakeBoldText(i == touchedIndex);
            // ascent is negative, so subtracting half of descent plus ascent puts the glyph's
            // visual centre on the row centre.
            float y = top + itemHeight * i + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(letters[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Release or cancel clears the highlight and hides the popup; the list stays where it
        // scrolled.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (dialogText != null) {
                dialogText.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int index = letterIndexAt(event.getY());
        // Only a change of letter scrolls the list, so sliding within one row does not query the
        // adapter again. A negative index occurs only with an empty letters array.
        if (index != touchedIndex && index >= 0) {
            touchedIndex = index;
            setBackgroundColor(0x22000000);
            onLetterTouched(letters[index]);
            invalidate();
        }
        return true;
    }

    private int letterIndexAt(float y) {
        int count = letters.length;
        if (count == 0) {
            return -1;
        }
        float density = getResources().getDisplayMetrics().density;
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        float itemHeight = Math.min(available / count, 20 * density);
        float top = getPaddingTop() + (available - itemHeight * count) / 2f;
        // Touches above or below the block clamp to the first or last letter. For example, y above
        // top gives a negative quotient, which becomes 0.
        int index = (int) ((y - top) / itemHeight);
        return Math.max(0, Math.min(count - 1, index));
    }

    private void onLetterTouched(char letter) {
        showDialog(letter);
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // Read before unwrapping, because the wrapped adapter's positions do not count
            // headers; countHeaders decides whether to add them back.
            int headers = listView.getHeaderViewsCount();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                // The char widens to int, so the section argument is the letter's code (65 for
                // 'A'). A negative result means no matching row and leaves the list where it is.
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                if (position >= 0) {
                    listView.setSelection(countHeaders ? position + headers : position);
                }
            }
        } else if (recyclerView != null) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                int position = ((SectionIndexer) adapter).getPositionForSection(letter);
                // Positions outside the adapter's range are ignored and never reach the layout
                // manager.
                if (position >= 0 && position < adapter.getItemCount()) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    // With offset 0 the section row lands at the top; plain scrollToPosition only
                    // brings it into view.
                    if (lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                    } else {
                        recyclerView.scrollToPosition(position);
                    }
                }
            }
        }
    }

    private void showDialog(char letter) {
        if (dialogText == null) {
            return;
        }
        // If the view already has a parent, it is shown where it sits and is not added to the
        // window.
        if (!dialogAdded && dialogText.getParent() == null) {
            // Not focusable and not touchable, so the popup neither takes focus nor blocks touches
            // to the list beneath it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.CENTER;
            // A failed add leaves dialogAdded false, so the next letter touch tries again.
            try {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.addView(dialogText, lp);
                dialogAdded = true;
            } catch (RuntimeException e) {
                // No window to show the popup in: the list still scrolls.
                return;
            }
        }
        dialogText.setText(String.valueOf(letter));
        dialogText.setVisibility(View.VISIBLE);
    }

    private void removeDialog() {
        if (dialogAdded && dialogText != null) {
            try {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                // Synchronous removal leaves the view without a parent on return, so a later
                // showDialog can add it again.
                wm.removeViewImmediate(dialogText);
            } catch (RuntimeException ignored) {
                // Already gone with its window.
            }
        }
        // Reset even when removal threw, so a later showDialog adds the view afresh.
        dialogAdded = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the popup from staying in the window after the bar has left it.
        removeDialog();
        super.onDetachedFromWindow();
    }
}
