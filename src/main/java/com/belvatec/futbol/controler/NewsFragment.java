/*
 * Shows news items one at a time and turns between them with a touch-driven page-flip effect,
 * loading the items from a paged web service. Data arrives through callService and
 * networkHelperCallback, is appended to a sorted list, and LoadNews fills three holder layouts
 * (previous, current, next) around the shown index. A drag runs startDrag on down, movePage on
 * each move and finishMove on up; together they snapshot the holders into bitmap halves and rotate
 * one half around the centre line. onFling and onAnimationEnd can also finish a flip on their own.
 * The host must be a MainActivity implementing both delegate interfaces, and loadNews must follow
 * onStart so the holders are already found.
 */
package com.belvatec.futbol.controler;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
    Class: NewsFragment
    Extends: Fragment
    Implements: AnimatorListener, NetworkHelperListener
    Purpose: show news

 */
public class NewsFragment extends Fragment implements Animator.AnimatorListener, NetworkHelper.NetworkHelperListener {

    /**
     * Flip states: the first pair marks the first half of a flip, when a half of the current page
     * turns toward the centre line; the _1 pair marks the second half, after the travel passed
     * half the width and the neighbour's half turns down over the page. Left-to-right leads to the
     * previous item, right-to-left to the next.
     */
    private static final int LEFT_TO_RIGHT= 0;
    private static final int RIGHT_TO_LEFT = 1;
    private static final int LEFT_TO_RIGHT_1= 2;
    private static final int RIGHT_TO_LEFT_1 = 3;

    /**
     * Number of the last requested page of five items; callService sends mPage*5 as the offset,
     * and LoadNews raises it when the last loaded item becomes current.
     */
    private int mPage = 0;
    /**
     * Every item loaded so far; each page is appended and the whole list re-sorted, and indexes
     * into it decide what each holder shows.
     */
    private List<NewsItem> mDataList = new ArrayList<NewsItem>();
    /**
     * Index in mDataList of the item in the current holder; finishMove changes it by one only
     * after a completed flip.
     */
    private int mDataIndex = 0;
    /**
     * Sent after the app id in the service query; it is not reassigned in this class, so every
     * request uses 0.
     */
    private int mFilter = 0;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    /**
     * Raw response text of the last successful request, exposed through getmDataString.
     */
    private String mDataString;
    private RelativeLayout mListView;
    private INetworkErrorDelegate mNetworkErrorDelegate;
    /**
     * Receives the fields of the shown item when it is tapped.
     */
    private INewsDashboardFragmentDelegate mNewsDashboardFragmentDelegate;
    private LinearLayout mRootView;
    /**
     * Fed every touch first; its onFling can take over the end of a drag.
     */
    private GestureDetector mGestureDetector;
    /**
     * Counts MOVE events since the last DOWN; fewer than 5 at UP makes the gesture a tap.
     */
    private int mMoveCount = 0;
    /**
     * Raw screen x of the previous touch event, so each move adds only the difference from it.
     */
    private float mPreviousX = 0;
    /**
     * Half the pixel width of the current item's snapshot, e.g. 540 for a 1080 px item; it scales
     * both the rotation angle and the overlay shade.
     */
    private float mHalfWith;
    /**
     * Finger travel in the flip direction in pixels, clamped to mHalfWith when the flip crosses
     * the centre and counting back down during the second half; it is reset to 0 only in
     * onAnimationEnd.
     */
    private float mMovedCount;
    /**
     * One of the four flip-state constants, chosen in startDrag and switched by movePage and
     * onAnimationEnd.
     */
    private int mDirection;
    /**
     * Drawing-cache snapshots of the current item and of the neighbour being flipped to, cut into
     * halves for the four image views.
     */
    private Bitmap mFrontBitmap;
    private Bitmap mBackBitmap;
    /**
     * True while a fling's first-half animation runs, so onAnimationEnd goes on into the second
     * half instead of ending the flip.
     */
    boolean mFlig;
    /**
     * Set once the flip passes the centre line; finishMove then completes the page change instead
     * of springing back.
     */
    private boolean mShouldChangePage;
    /**
     * Each holder keeps the single view inflated for one item; LoadNews moves those views between
     * holders as the index changes.
     */
    private LinearLayout mNewsItem;
    private LinearLayout mNextNewsItem;
    private LinearLayout mPreviousNewsItem;
    /**
     * Front images rotate around the centre line during a flip; the left one pivots on its right
     * edge and the right one on its left edge.
     */
    private ImageView mFrontImageLeft;
    private ImageView mFrontImageRight;

    /**
     * Back images lie flat under the rotating halves, each with an overlay view that is shaded
     * darker the less of it is uncovered.
     */
    private ImageView mBackImageLeft;
    private ImageView mBackImageRight;

    private View mBackViewLeft;
    private View mBackViewRight;

    /**
     * Set in startDrag when the touched half points past an end of the list (last index for
     * right-to-left, index 0 for left-to-right); the touch listener then skips moving and
     * finishing.
     */
    private boolean mBlockRightLeft=false;
    private boolean mBlockLeftRight=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);

    }

    /**
     * Casts the activity to both delegate interfaces, so attaching to an activity that lacks
     * either throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mNetworkErrorDelegate = (INetworkErrorDelegate) activity;
        mNewsDashboardFragmentDelegate =(INewsDashboardFragmentDelegate) activity;
    }

    /**
     * Inflates the layout without attaching it to the container and wires the gesture detector and
     * touch listener to the news area; the holders and images are looked up later, in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;

        mRootView = (LinearLayout)mInflater.inflate(R.layout.news_list, mContainer, false);

        mListView = (RelativeLayout) mRootView.findViewById(R.id.news_list);

        // gesture detection
        mGestureDetector = new GestureDetector( new NewsGestureDetector(mListView,this));

        setOnTouchListener();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lookups are skipped while MainActivity reports a restart, leaving the fields as they
        // were; the cast requires the host to be a MainActivity.
        if(!((MainActivity) getActivity()).ismRestarting() ){
            mNewsItem=(LinearLayout) mRootView.findViewById(R.id.news_fragment_current);
            mNextNewsItem=(LinearLayout) mRootView.findViewById(R.id.news_fragment_next);
            mPreviousNewsItem=(LinearLayout) mRootView.findViewById(R.id.news_fragment_previous);
            mFrontImageLeft=(ImageView) mRootView.findViewById(R.id.news_image_front_left);
            mFrontImageRight=(ImageView) mRootView.findViewById(R.id.news_image_front_right);
            mBackImageLeft=(ImageView) mRootView.findViewById(R.id.news_image_back_left);
            mBackImageRight=(ImageView) mRootView.findViewById(R.id.news_image_back_right);
            mBackViewLeft=(View) mRootView.findViewById(R.id.news_image_back_left_overlay);
            mBackViewRight=(View) mRootView.findViewById(R.id.news_image_back_right_overlay);
        }
    }

    /**
     * Starts fetching the current page; the first reply inflates into the holders, so this has to
     * run after onStart has found them.
     */
    public void loadNews(){
        callService();
    }


	
	/*
	 * Method: setOnTouchListener()
	 * Purpose: handles touch events of news and opens news item
	 * Parameters:
	 * Returns: void
	 */
    private void setOnTouchListener() {
        // The gesture detector sees each event first; when its onFling returns true for an UP, the
        // branches below are skipped for that event because onFling ends the flip itself.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledHere = false;

                // Analyse all movements and gestures
                if (mGestureDetector.onTouchEvent(event)) {
                    handledHere = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // position of touch point
                    mMoveCount=0;
                    // Climbs ancestors until one whose class is exactly ScrollView, so a
                    // horizontal drag is not taken over as a vertical scroll; a ScrollView
                    // subclass does not match, and the loop needs such an ancestor to exist.
                    ViewParent mv=mRootView.getParent();
                    while (mv.getClass() != ScrollView.class) {
                        mv=mv.getParent();
                    }
                    mv.requestDisallowInterceptTouchEvent(true);
                    startDrag(event);
                    handledHere = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // make a movement of the HotSpot
                    mMoveCount++;
                    // Moves are applied only if startDrag did not block this direction, so nothing
                    // turns past either end of the list.
                    if (!(mDirection == RIGHT_TO_LEFT && mBlockRightLeft) && !(mDirection == LEFT_TO_RIGHT && mBlockLeftRight)){
                        movePage(event);
                    }
                    handledHere = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A tap opens the shown item on either half, even toward a missing neighbour. It
                    // is read before finishMove resets the move count, and needs a loaded item.
                    if(mMoveCount<5 && mDataIndex < mDataList.size()){
                        // The item's fields go out as a string array in the order id, title, date,
                        // body, image URL, item URL, short URL, news type as text and Twitter
                        // handle.
                        mNewsDashboardFragmentDelegate.newsItemTapped(new String[]{mDataList.get(mDataIndex).getmId()
                                ,mDataList.get(mDataIndex).getmTitle()
                                ,mDataList.get(mDataIndex).getmDate()
                                ,mDataList.get(mDataIndex).getmBody()
                                ,mDataList.get(mDataIndex).getmImageUrl()
                                ,mDataList.get(mDataIndex).getmItemUrl()
                                ,mDataList.get(mDataIndex).getmItemShortUrl()
                                ,""+mDataList.get(mDataIndex).getmNewsType()
                                ,mDataList.get(mDataIndex).getmNewsItemTwitterUserHandle()});
                    }
                    // Same block test as for moves; a blocked drag neither finishes a flip nor
                    // releases the scroll parent.
                    if (!(mDirection == RIGHT_TO_LEFT && mBlockRightLeft) && !(mDirection == LEFT_TO_RIGHT && mBlockLeftRight)){
                        mFlig=false;
                        finishMove();
                        // Releasing on the direct parent is enough because a ViewGroup passes this
                        // request on to its own parents, reaching the ScrollView held on DOWN.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    handledHere = true;
                }

                return handledHere;
            }
        });
    }


    /*
	 * Method: startDrag(MotionEvent event)
	 * Purpose: When a Down motion starts it will instantiate both images
	 * Parameters: MotionEvent
	 * Returns: void
	 */
    private void startDrag(MotionEvent event) {
        // Clears the page-change flag, snapshots the current holder and picks the direction from
        // the touched half; if that direction is open, it hides the live holders and loads the
        // four half images, so the flip is drawn from bitmaps only.
        mShouldChangePage=false;
        Log.d("newsswipe","data index:"+mDataIndex);

        // The cache is destroyed and rebuilt so the snapshot shows the holder's present content,
        // not a bitmap left from an earlier drag.
        mNewsItem.destroyDrawingCache();
        mNewsItem.setDrawingCacheEnabled(true);
        mNewsItem.buildDrawingCache();
        mFrontBitmap=mNewsItem.getDrawingCache();

        // Integer division happens before the float store: a 1081 px snapshot gives 540.
        mHalfWith= mFrontBitmap.getWidth() /2 ;

        // Compares the raw screen x with half the snapshot width, e.g. a touch at 700 on a 1080 px
        // item picks right-to-left, toward the next item; while the last loaded item is shown,
        // that half is blocked.
        if (event.getRawX()>= mFrontBitmap.getWidth() /2) { //right to left || index++

            mDirection=RIGHT_TO_LEFT;
            if (mDataIndex==mDataList.size()-1){
                mBlockRightLeft=true;
            }else{
                mBlockRightLeft=false;
            }

        }
        else{// left to right

            mDirection=LEFT_TO_RIGHT;
            if (mDataIndex==0){
                mBlockLeftRight=true;
            }else{
                mBlockLeftRight=false;
            }

        }
        if (!(mDirection == RIGHT_TO_LEFT && mBlockRightLeft) && !(mDirection == LEFT_TO_RIGHT && mBlockLeftRight)){

            // The live holders are hidden so only the half images show while turning;
            // onAnimationEnd makes them visible again.
            mNewsItem.setVisibility(View.INVISIBLE);
            mNextNewsItem.setVisibility(View.INVISIBLE);
            mPreviousNewsItem.setVisibility(View.INVISIBLE);

            mPreviousX=event.getRawX();

            // Going back: the previous item's left half lies darkened under the current left half,
            // which starts flat and turns on its right edge, while the previous item's right half
            // waits edge-on at -90 degrees over the current right half.
            if (mDirection==LEFT_TO_RIGHT) {
                mPreviousNewsItem.destroyDrawingCache();
                mPreviousNewsItem.setDrawingCacheEnabled(true);
                mPreviousNewsItem.buildDrawingCache();
                mBackBitmap=mPreviousNewsItem.getDrawingCache();

                mBackImageLeft.setImageBitmap(Bitmap.createBitmap(mBackBitmap,0,0, (int)mHalfWith, mBackBitmap.getHeight()));
                mBackViewLeft.setBackgroundColor(getBackImageOverlay(0));
                mBackViewLeft.setAlpha(100);
                mFrontImageLeft.setImageBitmap(Bitmap.createBitmap(mFrontBitmap,0,0, (int)mHalfWith, mFrontBitmap.getHeight()));
                mFrontImageLeft.setPivotX(mFrontImageLeft.getWidth());
                mFrontImageLeft.setPivotY(mFrontImageLeft.getHeight() / 2);
                // A large camera distance, scaled by screen density, keeps the rotation's
                // perspective from stretching the half image toward the viewer.
                mFrontImageLeft.setCameraDistance(5000f*mInflater.getContext().getResources().getDisplayMetrics().density);
                mFrontImageLeft.setRotationY(0);

                mBackImageRight.setImageBitmap(Bitmap.createBitmap(mFrontBitmap, (int)mHalfWith,0, (int)mHalfWith, mFrontBitmap.getHeight()));
                mBackViewRight.setBackgroundColor(Color.TRANSPARENT);
                mBackViewRight.setAlpha(100);
                mFrontImageRight.setImageBitmap(Bitmap.createBitmap(mBackBitmap, (int)mHalfWith,0, (int)mHalfWith, mBackBitmap.getHeight()));
                mFrontImageRight.setPivotX(0);
                mFrontImageRight.setPivotY(mFrontImageRight.getHeight() / 2);
                mFrontImageRight.setCameraDistance(5000f*mInflater.getContext().getResources().getDisplayMetrics().density);
                mFrontImageRight.setRotationY(-90);
            }
            else { // swiping from right to left (next news item)

                // Going forward mirrors the branch above: the current right half starts flat over
                // the darkened right half of the next item, and the next item's left half waits
                // edge-on at 90 degrees over the current left half.
                mNextNewsItem.destroyDrawingCache();
                mNextNewsItem.setDrawingCacheEnabled(true);
                mNextNewsItem.buildDrawingCache();
                mBackBitmap=mNextNewsItem.getDrawingCache();

                mBackImageLeft.setImageBitmap(Bitmap.createBitmap(mFrontBitmap,0,0, (int)mHalfWith, mFrontBitmap.getHeight()));
                mBackViewLeft.setBackgroundColor(Color.TRANSPARENT);
                mBackViewLeft.setAlpha(100);
                mFrontImageLeft.setImageBitmap(Bitmap.createBitmap(mBackBitmap,0,0, (int)mHalfWith, mBackBitmap.getHeight()));

                mFrontImageLeft.setPivotX(mFrontImageLeft.getWidth());
                mFrontImageLeft.setPivotY(mFrontImageLeft.getHeight() / 2);
                mFrontImageLeft.setCameraDistance(5000f*mInflater.getContext().getResources().getDisplayMetrics().density);
                mFrontImageLeft.setRotationY(90);

                mBackImageRight.setImageBitmap(Bitmap.createBitmap(mBackBitmap, (int)mHalfWith, 0, (int)mHalfWith, mBackBitmap.getHeight()));
                mBackViewRight.setBackgroundColor(getBackImageOverlay(0));
                mBackViewRight.setAlpha(100);
                mFrontImageRight.setImageBitmap(Bitmap.createBitmap(mFrontBitmap, (int) mHalfWith, 0, (int) mHalfWith, mFrontBitmap.getHeight()));

                mFrontImageRight.setPivotX(0);
                mFrontImageRight.setPivotY(mFrontImageRight.getHeight() / 2);
                mFrontImageRight.setCameraDistance(5000f * mInflater.getContext().getResources().getDisplayMetrics().density);
                mFrontImageRight.setRotationY(0);
            }
        }
    }

	/*
	 * Method: movePage(MotionEvent event)
	 * Purpose: will move a portion of the Bitmap of each ViewGroup
	 * depending on the location of the Event Motion
	 * Parameters: MotionEvent
	 * Returns: void
	 */
    private void movePage(MotionEvent event) {

        // Adds the finger's horizontal travel to mMovedCount with the sign of the flip phase and
        // picks the front half and overlay of that phase. It then either switches phase at the
        // centre line or turns the half and shades the overlay in proportion to the travel.
        ImageView mFront=null;
        View mBackView=null;

        if (mDirection==LEFT_TO_RIGHT) {
            // In the first phases, travel in the flip direction counts up; in the _1 phases the
            // same travel counts down, so continuing the swipe takes the second half from edge-on
            // back to flat.
            mMovedCount += event.getRawX()-mPreviousX;
            mFront=mFrontImageLeft;
            mBackView=mBackViewLeft;
        } else if (mDirection==RIGHT_TO_LEFT) {
            mMovedCount += mPreviousX-event.getRawX();

            mFront=mFrontImageRight;
            mBackView=mBackViewRight;

        }
        else if (mDirection==LEFT_TO_RIGHT_1) {
            mMovedCount -= event.getRawX()-mPreviousX;

            mFront=mFrontImageRight;
            mBackView=mBackViewRight;
        }
        else if (mDirection==RIGHT_TO_LEFT_1) {
            mMovedCount -= mPreviousX-event.getRawX();

            mFront=mFrontImageLeft;
            mBackView=mBackViewLeft;
        }
        // Crossing half the width switches phase: the turned half is set edge-on, the count is
        // clamped to exactly mHalfWith and the page change is armed. Going back past the same
        // point in a _1 phase returns to the first phase and disarms it.
        if (mDirection==LEFT_TO_RIGHT && mMovedCount>(int)mHalfWith)
        {
            mDirection=LEFT_TO_RIGHT_1;
            mBackImageLeft.setBackgroundColor(getBackImageOverlay(25));
            mFrontImageLeft.setRotationY(-90);
            mMovedCount=(int)mHalfWith;
            mShouldChangePage=true;
        }
        else if (mDirection==RIGHT_TO_LEFT && mMovedCount>(int)mHalfWith)
        {
            mDirection=RIGHT_TO_LEFT_1;
            mBackImageRight.setBackgroundColor(getBackImageOverlay(25));
            mFrontImageRight.setRotationY(90);
            mMovedCount=(int)mHalfWith;
            mShouldChangePage=true;
        }
        else if (mDirection==LEFT_TO_RIGHT_1 && mMovedCount>(int)mHalfWith)
        {
            mDirection=LEFT_TO_RIGHT;
            mBackImageRight.setBackgroundColor(getBackImageOverlay(25));
            mFrontImageRight.setRotationY(90);
            mMovedCount=(int)mHalfWith;
            mShouldChangePage=false;
        }
        else if (mDirection==RIGHT_TO_LEFT_1 && mMovedCount>(int)mHalfWith)
        {
            mDirection=RIGHT_TO_LEFT;
            mBackImageLeft.setBackgroundColor(getBackImageOverlay(25));
            mFrontImageLeft.setRotationY(-90);
            mMovedCount=(int)mHalfWith;
            mShouldChangePage=false;
        }
        else{
            // The shade index is travel divided by a 25th of the half width, e.g. 270 px of 540
            // gives 12; at 0 the back half is darkest and from 22 steps on it is clear, while
            // negative travel also maps to clear.
            mBackView.setBackgroundColor(getBackImageOverlay((int)(mMovedCount/(mHalfWith/25))));
            if (mDirection==LEFT_TO_RIGHT || mDirection==RIGHT_TO_LEFT_1) {
                // The angle grows linearly to 90 degrees at the centre line, e.g. 270 of 540 px
                // gives 45; a negative angle from opposite travel is not applied, so the half
                // stays put.
                float rotated=mMovedCount*90/mHalfWith;
                if(rotated>0){
                    mFront.setRotationY(rotated);
                }
            }
            if (mDirection==RIGHT_TO_LEFT || mDirection==LEFT_TO_RIGHT_1) {
                // Same scale with the opposite sign for these halves; only negative angles are
                // applied.
                float rotated=(mMovedCount*90/mHalfWith)*(-1);
                if(rotated<0){
                    mFront.setRotationY(rotated);
                }

            }
        }

        // Stored after every move so each call adds only the new travel.
        mPreviousX=event.getRawX();
    }

	/*
	 * Method: finishMove()
	 * Purpose: when the user lifts their finger from the screen
	 * it either lets the page continue or goes back to it's original position
	 * Parameters:
	 * Returns: void
	 */
    private void finishMove() {
        // When the change is armed and a neighbour exists, it animates the incoming half to flat,
        // changes mDataIndex by one and calls LoadNews at once, while the live holders are still
        // hidden. Otherwise it animates the first-phase half back to flat. The animation's end
        // reaches onAnimationEnd, which shows the holders again.
        mFlig=false;
        if(mShouldChangePage){
            if ( mDirection==LEFT_TO_RIGHT || mDirection==LEFT_TO_RIGHT_1 ) {
                if (mDataIndex>0) {
                    // Reduces to mMovedCount*300/mHalfWith milliseconds, e.g. 270 px of 540 gives
                    // 150 ms and a full half width gives 300 ms; negative travel is clamped to 0.
                    int d=(int)(mMovedCount*90/mHalfWith*300/90);
                    if (d<0) d=0;
                    mFrontImageRight.animate().rotationY(0).setDuration(d).setListener(this).start();

                    mDataIndex--;
                    LoadNews();
                }
            }
            else {
                if (mDataIndex<mDataList.size()-1) {
                    int d=(int)(mMovedCount*90/mHalfWith*300/90);
                    if (d<0) d=0;
                    mFrontImageLeft.animate().rotationY(0).setDuration(d).setListener(this).start();

                    mDataIndex++;
                    LoadNews();
                }
            }
        }
        else {
            // Only first-phase states are animated back; the _1 states are set together with an
            // armed page change and take the branch above.
            if (mDirection==LEFT_TO_RIGHT) {
                int d=(int)(mMovedCount*90/mHalfWith*300/90);
                if (d<0) d=0;
                mFrontImageLeft.animate().rotationY(0).setDuration(d).setListener(this).start();
            }
            else if (mDirection==RIGHT_TO_LEFT) {
                int d=(int)(mMovedCount*90/mHalfWith*300/90);
                if (d<0) d=0;
                mFrontImageRight.animate().rotationY(0).setDuration(d).setListener(this).start();
            }
        }
        mMoveCount=0;
    }

	/*
	 * Method: getBackImageOverlay(int gray_range)
	 * Purpose: returns the dark overlay color for a gray level,
	 * from darkest (0) to transparent (22 and above)
	 * Parameters: int gray_range
	 * Returns: Overlay Color (int)
	 */
    private int getBackImageOverlay(int gray_range) {
        // Maps a shade index to a black overlay colour whose alpha falls in steps as the index
        // rises; any index outside 0 to 21, including the negative ones movePage can produce,
        // falls through to the final return.
        switch(gray_range)
        {
            case 0:
                return 0xaf000000;
            case 1:
                return 0xa8000000;
            case 2:
                return 0x9f000000;
            case 3:
                return 0x98000000;
            case 4:
                return 0x8f000000;
            case 5:
                return 0x88000000;
            case 6:
                return 0x7f000000;
            case 7:
                return 0x78000000;
            case 8:
                return 0x6f000000;
            case 9:
                return 0x68000000;
            case 10:
                return 0x5f000000;
            case 11:
                return 0x58000000;
            case 12:
                return 0x4f000000;
            case 13:
                return 0x48000000;
            case 14:
                return 0x3f000000;
            case 15:
                return 0x38000000;
            case 16:
                return 0x2f000000;
            case 17:
                return 0x28000000;
            case 18:
                return 0x1f000000;
            case 19:
                return 0x18000000;
            case 20:
                return 0x0f000000;
            case 21:
                return 0x08000000;
        }

        return 0x00000000;
    }

	/*
	 * Class: NewsGestureDetector
	 * Purpose: to move either to the left/next news item or right/previous news item
	 */
    private class NewsGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Gesture listener whose only override is onFling: a fast horizontal fling in the drag's
         * own direction finishes the flip by animation, and any other fling ends the drag through
         * finishMove.
         */
        View mParent;
        NewsFragment mFragment;

        public NewsGestureDetector(View parent,NewsFragment fragment) {
            this.mParent = parent;
            this.mFragment=fragment;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            // A fling counts as horizontal when its x speed beats its y speed; d becomes the
            // absolute x distance between the DOWN and the last event, and the direction follows
            // its sign.
            if (Math.abs(velocityX) > Math.abs(velocityY)) { // estimate whether it was a horizontal movement,
                int movementDirection = LEFT_TO_RIGHT;
                float d = event2.getX() - event1.getX();
                if (event1.getX() > event2.getX()) {
                    movementDirection = RIGHT_TO_LEFT;
                    d = event1.getX() - event2.getX();
                }
                // minimal length and speed of movement
                if (d > 80 && Math.abs(velocityX) > 3000) {
                    // Past 80 px and 3000 px per second, the fling must also match the first-phase
                    // direction chosen in startDrag; in a _1 phase it falls through to finishMove.
                    if (mDirection==LEFT_TO_RIGHT && movementDirection==LEFT_TO_RIGHT) {
                        mFlig=true;
                        if (mDataIndex>0) {
                            mBackViewLeft.setAlpha(1f);
                            mBackViewLeft.animate().alpha(0f).setDuration(200).start();
                            // Turns the current half edge-on in what is left of a 300 ms full
                            // turn, e.g. 108 of 540 px already turned gives 300*(90-18)/90 = 240
                            // ms; the fragment listens, so onAnimationEnd starts the second half.
                            mFrontImageLeft.animate().rotationY(90).setDuration((int)(300*(90 - mMovedCount*90/mHalfWith)/90)).setListener(mFragment).start();
                        }
                    }
                    else if (mDirection==RIGHT_TO_LEFT && movementDirection==RIGHT_TO_LEFT) {
                        mFlig=true;
                        // Mirror of the branch above toward the next item, guarded by the last
                        // loaded index.
                        if (mDataIndex<mDataList.size()-1) {
                            mBackViewRight.setAlpha(1f);
                            mBackViewRight.animate().alpha(0f).setDuration(200).start();

                            mFrontImageRight.animate().rotationY(-90).setDuration((int)(300*(90 - mMovedCount*90/mHalfWith)/90)).setListener(mFragment).start();
                        }
                    }
                    else {
                        // A fling against the drag's direction ends like a lift: finishMove either
                        // springs back or completes the change.
                        mFlig=false;
                        finishMove();
                    }
                }
                else {
                    mFlig=false;
                    finishMove();
                }

                return true;
            }
            else {
                mFlig=false;
                finishMove();
            }
            return true;
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // With mFlig set, a fling's first half has just ended: the state moves to its _1 phase
        // with travel set to the full half width, the new back overlay fades in from darkest over
        // 200 ms, and finishMove turns the incoming half down in 300 ms and changes the item.
        // finishMove clears mFlig, so the end of that second animation takes the other branch.
        if (mFlig) {
            mMovedCount = mHalfWith;
            mShouldChangePage = true;
            if (mDirection == LEFT_TO_RIGHT ) {
                mDirection = LEFT_TO_RIGHT_1;
                mBackViewRight.setBackgroundColor(getBackImageOverlay(0));
                mBackViewRight.setAlpha(0f);
                mBackViewRight.animate().alpha(1f).setDuration(200).start();

            }
            else if (mDirection == RIGHT_TO_LEFT) {
                mDirection = RIGHT_TO_LEFT_1;
                mBackViewLeft.setBackgroundColor(getBackImageOverlay(0));
                mBackViewLeft.setAlpha(0f);
                mBackViewLeft.animate().alpha(1f).setDuration(200).start();
            }
            finishMove();
        }
        else{
            // Ends a flip or spring-back: drops the snapshots, clears the travel and the armed
            // change, and shows the live holders that LoadNews may already have refilled.
            mFrontBitmap=null;
            mBackBitmap=null;
            mMovedCount=0;
            // Enabling the hidden Images in each ViewGroup
            mNewsItem.setVisibility(View.VISIBLE);
            mNextNewsItem.setVisibility(View.VISIBLE);
            mPreviousNewsItem.setVisibility(View.VISIBLE);
            mShouldChangePage=false;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

	
	/*
	 * Method: callService()
	 * Purpose: will call Service to data (5 news items per page)
	 * Parameters:
	 * Returns: void
	 */
    private void callService(){

        // Builds the request from string resources and the application's app id and passes this
        // fragment to NetworkHelper as the listener, so the reply arrives in
        // networkHelperCallback; getActivity is dereferenced, so the fragment must be attached.
        Resources res = getActivity().getBaseContext().getResources();
        NetworkHelper network = new NetworkHelper(getActivity().getBaseContext(), NewsFragment.this) ;

        // The query is the app id and mFilter joined by a comma after a question mark.
        String url = res.getString(R.string.service_news_url)+"?"+((SoccerAppApplication)getActivity().getApplication()).getmAppId()+","+mFilter;

        // Asks for five items starting at mPage*5, e.g. page 2 requests offset 10 and count 5,
        // with a NewsFragmentNetworkAdapter passed along for the reply.
        network.getServiceData(
                res.getString(R.string.service_news_id)
                , url
                , new NewsFragmentNetworkAdapter()
                ,mPage*5
                ,5
        );

    }

    /*
	 * Method: networkHelperCallback(NetworkHelperResult result)
	 * Purpose: when the data has been retrieved, the data will be used to be displayed
	 * to the ViewGroups
	 * Parameters: NetworkHelperResult
	 * Returns: void
	 */
    @Override
    public void networkHelperCallback(
            NetworkHelper.NetworkHelperResult result) {

        // Only a successful result is used; otherwise the method does nothing.
        if (result.getmResult()) {
            mDataString = result.getmResultString();

            @SuppressWarnings("unchecked")
            List<NewsItem> list = (List<NewsItem>) result.getmResultObject();
            // An empty page changes nothing here.
            if (list.size() > 0) {
                for (NewsItem i : list) {
                    mDataList.add(i);
                }
                // Sorting uses NewsItem's natural order over the whole list, so new items can land
                // before ones already loaded.
                Collections.sort(mDataList);

                // The first page fills the holders from scratch. A later page was requested when
                // the last loaded item became current and the next holder was left empty, so only
                // that holder is filled, with the item after the current one.
                if (mPage == 0) {
                    LoadNews();
                }
                else {
                    inflate(mNextNewsItem, mDataList.get(mDataIndex + 1));
                }
            }

        }

    }

    /*
	 * Method: LoadNews()
	 * Purpose: to update the current, next and previous ViewGroups
	 * after the current news index has changed
	 * Parameters:
	 * Returns: void
	 */
    private void LoadNews(){
        // Rebuilds the holders around mDataIndex by moving existing item views with reassing and
        // inflating only the holder that needs a new item. It reads mDirection to tell a backward
        // change from a forward one, so it must run before the next startDrag replaces the
        // direction.
        if (mDataIndex == 0) {
            // An empty current holder means the first load; otherwise index 0 was reached by going
            // back, so the old current moves to next and the old previous becomes current, leaving
            // previous empty.
            if (mNewsItem.getChildCount()==0) {
                inflate(mNewsItem, mDataList.get(mDataIndex));
                // A one-item first page has no next item.
                if (mDataList.size() > 1)
                    inflate(mNextNewsItem, mDataList.get(mDataIndex + 1));
            }
            else {
                // Order matters: reassing clears its target first, so the current view is moved
                // out before the previous view is moved in.
                reassing(mNewsItem,mNextNewsItem);
                reassing(mPreviousNewsItem,mNewsItem);
            }
        }
        else {
            // On the last loaded item the views shift forward, leaving the next holder empty, and
            // the following page is requested; its callback fills that holder.
            if (mDataIndex == mDataList.size() - 1) {
                reassing(mNewsItem,mPreviousNewsItem);
                reassing(mNextNewsItem,mNewsItem);
                mPage++;
                callService();

            }
            else {
                // A completed backward flip ends in LEFT_TO_RIGHT_1.
                if (mDirection==LEFT_TO_RIGHT || mDirection==LEFT_TO_RIGHT_1) {
                    // Going back: the old current becomes next, the old previous becomes current,
                    // and the item before the new index is inflated into previous.
                    reassing(mNewsItem,mNextNewsItem);
                    reassing(mPreviousNewsItem,mNewsItem);
                    inflate(mPreviousNewsItem,mDataList.get(mDataIndex-1));
                }
                else {
                    // Going forward: the old current becomes previous, the old next becomes
                    // current, and the item after the new index is inflated into next.
                    reassing(mNewsItem,mPreviousNewsItem);
                    reassing(mNextNewsItem,mNewsItem);
                    inflate(mNextNewsItem,mDataList.get(mDataIndex+1));
                }
            }
        }
    }

    /*
	 * Method: inflate(ViewGroup v, NewsItem item)
	 * Purpose: to inflate the layout of a news item into the ViewGroup and fill it with the item's data
	 * Parameters: ViewGroup v
	 * NewsItem item
	 * Returns: void
	 */
    private void inflate(ViewGroup v, NewsItem item){
        // Replaces the holder's content with one inflated view chosen by news type: type 2 uses a
        // tweet layout, with or without an image depending on whether the image URL is empty, and
        // every other type uses the article layout. The image URL is read with isEmpty, so it must
        // not be null.
        v.removeAllViews();
        if(item.getmNewsType() != 2){
            v.addView(mInflater.inflate(R.layout.news_list_item_a, null));
            ((TextView)v.findViewById(R.id.news_item_title)).setText(item.getmTitle());
            ((TextView)v.findViewById(R.id.news_item_date)).setText(item.getmDate());
            ((TextView)v.findViewById(R.id.news_item_body)).setText(item.getmBody());

            gxuImageView image = (gxuImageView)v.findViewById(R.id.news_item_image);

            image.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
            image.setEmptyStateId(R.drawable.no_photo_news);

            // An empty URL shows the placeholder drawable instead of loading an image.
            if (!item.getmImageUrl().isEmpty()) {
                image.setImage(item.getmImageUrl(), true);
            }
            else {
                image.setImage(R.drawable.no_photo_news);
            }

        }
        else{
            if(item.getmImageUrl().isEmpty()) {
                v.addView(mInflater.inflate(R.layout.news_list_item_tweet_no_image, null));
            }else{
                v.addView(mInflater.inflate(R.layout.news_list_item_tweet, null));
                gxuImageView image = (gxuImageView)v.findViewById(R.id.news_item_twitter_image);
                image.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
                image.setEmptyStateId(R.drawable.no_photo_news);
                image.setImage(item.getmImageUrl(), true);
            }
            TextView txtAuthor = (TextView)v.findViewById(R.id.news_item_twitter_user_name);
            txtAuthor.setText(item.getmNewsItemTwitterUserName());
            TextView txtAuthorHandle = (TextView)v.findViewById(R.id.news_item_twitter_user_handle);
            txtAuthorHandle.setText(item.getmNewsItemTwitterUserHandle());
            TextView txtDate = (TextView)v.findViewById(R.id.news_item_twitter_date);
            // Tweets show a time that UtilHelper derives from the item's date value, while
            // articles show the date text as given.
            txtDate.setText(UtilHelper.getUsingTime(item.getmDateD()));

            TextView txtBody = (TextView)v.findViewById(R.id.news_item_twitter_body);
            txtBody.setText(item.getmBody());


            gxuImageView imageUser = (gxuImageView)v.findViewById(R.id.news_item_twitter_user_image);
            imageUser.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
            imageUser.setEmptyStateId(R.drawable.no_photo_news);
            imageUser.setImage(item.getmNewsItemTwitterUserImageUrl(), true);

        }
    }

    /*
	 * Method: reassing(ViewGroup source,ViewGroup target)
	 * Purpose: used to setup the next page, to have the content of the actual page
	 * into the viewgroup of the target if the swipe is to the next news item
	 * Parameters: ViewGroup source
	 * ViewGroup target
	 * Returns: void
	 */
    private void reassing(ViewGroup source,ViewGroup target){
        // Clears target and moves source's child views into it; with the single child that inflate
        // puts in each holder, the loop runs once and source ends empty.
        target.removeAllViews();
        for(int i = 0; i < source.getChildCount(); i++){
            View v = source.getChildAt(i);
            source.removeView(v);
            target.addView(v);
        }
    }

    /*
	 * Method: getmDataList()
	 * Purpose: to retrieve NewsItem List
	 * Parameters:
	 * Returns: List<NewsItem> 
	 */
    public List<NewsItem> getmDataList() {
        // Returns the live list, not a copy, so a caller's changes affect the indexes used here.
        return mDataList;
    }

    /*
	 * Method: getmDataString()
	 * Purpose: to retrieve datastring from the news response
	 * Parameters:
	 * Returns: string 
	 */
    public String getmDataString() {
        // Null until the first successful response arrives.
        return mDataString;
    }
}
