/*
 * Builds one row per room straight into a given LinearLayout, each row with a guest-count spinner
 * and a round add or remove button. The shared list holds one guest count per room, equal to the
 * spinner index plus one. The spinner listener, addOneMoreRoom and removeRoomAtPosition all change
 * it in place, so the list passed in and the one getOccupancy returns are the same object. An add
 * or remove updates the list and the listener first, then runs a short grow or shrink animation on
 * a single row. When that ends, UpdateAnimatorListener rebuilds all rows through updateView, so
 * row labels, buttons and captured positions match the list again.
 */
package com.app.zorooms.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.zorooms.R;
import com.app.zorooms.utils.AnalyticsUtils;
import com.app.zorooms.utils.AppUtils;

import java.util.ArrayList;

public class OccupancyLayoutAdapter {
    /**
     * At most four rooms; the first row hides its add button once this many exist.
     */
    private static final int MAXIMUM_NO_ROOM = 4;
    private ArrayList<Integer> occupancyItems;

    private Context context;

    public interface onRoomCountUpdateListener{
        void onRoomAddOrRemove(int roomCount);
    }

    private onRoomCountUpdateListener mListener;
    private LinearLayout parentView;

    public OccupancyLayoutAdapter(Context context, LinearLayout parent, ArrayList<Integer> items) {
        occupancyItems = new ArrayList<>();
        // The list passed in is kept, not copied, and the empty list made on the line before is
        // discarded.
        occupancyItems = items;
        this.context = context;
        parentView = parent;
        updateView();
    }
    public void updateOccupancyList(ArrayList<Integer> items) {
        occupancyItems = items;
        updateView();
    }



    public void addOneMoreRoom() {
        AnalyticsUtils.sendHit("Search", "Click", "Room Plus", "Search Hotels");
        // The analytics hit is sent even when the limit blocks the add; below four rooms, a room
        // with one guest is appended and the listener gets the new count.
        if(occupancyItems.size()<MAXIMUM_NO_ROOM){
            occupancyItems.add(1);
            if(mListener!=null){
                mListener.onRoomAddOrRemove(occupancyItems.size());
            }

            addViewForNewRoom();
        }
    }

    public void removeRoomAtPosition(int position) {
        AnalyticsUtils.sendHit("Search", "Click", "Room Minus", "Search Hotels");
        // The last remaining room can't be removed; position is an int, so remove drops the entry
        // at that index rather than a matching value.
        if (occupancyItems.size()  > 1) {
            occupancyItems.remove(position);
            if(mListener!=null){
                mListener.onRoomAddOrRemove(occupancyItems.size());
            }
            removeViewAtPosition(position);
        }

    }

    private class OnRoomSelectedListener implements AdapterView.OnItemSelectedListener{
        /**
         * Fixed when the row is built, which is why all rows are rebuilt after each add or remove.
         */
        private int roomPosition;
        public OnRoomSelectedListener(int roomPosition){
            this.roomPosition=roomPosition;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner index 0 means one guest. The check skips the rewrite when the selection
            // already matches the list, as after the setSelection in setStateOfView, so no
            // analytics hit is sent for it.
            if (occupancyItems.get(roomPosition) != position + 1) {
                occupancyItems.remove(roomPosition);
                // Removing and inserting at the same index replaces the count without changing the
                // order of rooms.
                occupancyItems.add(roomPosition, new Integer(position + 1));
                AnalyticsUtils.sendHit("Search","Click","Guest Selected","Search Hotels");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public void setOnRoomCountUpdateListener(onRoomCountUpdateListener listener){
        mListener=listener;
    }

    public ArrayList<Integer> getOccupancy(){
        return occupancyItems;
    }

    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_room_travellers, parent, false);
        setStateOfView(convertView, position);
        return convertView;
    }

    private void updateView() {
        // Removing all children and adding freshly inflated rows replaces any row that was
        // disabled for an animation.
        parentView.setEnabled(true);
        parentView.removeAllViews();
        for (int i = 0; i < occupancyItems.size(); i++) {
            parentView.addView(getView(i, parentView));
        }
    }

    private void setStateOfView(View convertView, final int position) {
        final Spinner noOfGuestView = (Spinner) convertView.findViewById(R.id.no_of_people);
        final TextView noOfRoomView = (TextView) convertView.findViewById(R.id.no_of_rooms);
        final ImageView actionView = (ImageButton) convertView.findViewById(R.id.action_button);
        // Rooms are numbered from one on screen, so index 0 shows as room 1.
        noOfRoomView.setText(String.format(context.getString(R.string.room_no), "" + (position + 1)));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.item_spinner, context.getResources().getStringArray(R.array.occupancy_type));
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        noOfGuestView.setAdapter(dataAdapter);
        // Guest counts start at 1, so a count of 2 selects spinner index 1.
        noOfGuestView.setSelection(occupancyItems.get(position) - 1);
        noOfGuestView.setOnItemSelectedListener(new OnRoomSelectedListener(position));
        // Stays 0 only when the button is hidden.
        int btnSize=0;
        // Only the first row gets an add button, hidden at the room limit; every other row gets a
        // remove button bound to its own index.
        if (position == 0) {
            if (occupancyItems.size() == MAXIMUM_NO_ROOM) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setImageResource(R.drawable.ic_content_add);
                actionView.setBackgroundResource(R.drawable.btn_fab);
                btnSize=context.getResources().getDimensionPixelSize(R.dimen.button_size_add);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOneMoreRoom();
                    }
                });

            }

        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setImageResource(R.drawable.ic_remove);
            actionView.setBackgroundResource(R.drawable.btn_fab_gray);
            btnSize=context.getResources().getDimensionPixelSize(R.dimen.button_size_delete);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRoomAtPosition(position);
                }
            });
        }
        // The button is sized as a square from the dimension for its kind and centred in its
        // frame.
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(btnSize,btnSize);
        lp.gravity= Gravity.CENTER;
        actionView.setLayoutParams(lp);

    }



    private void addViewForNewRoom() {
        AppUtils.disableAllChildren(parentView);
        // The new row takes the last index because addOneMoreRoom has already appended its count.
        final View newView = getView(occupancyItems.size()-1,parentView);
        newView.setAlpha(0.0f);
        // The row starts invisible at zero height and grows to the first row's current height over
        // 300 ms.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        newView.setLayoutParams(lp);
        parentView.addView(newView);

        View firstChild = parentView.getChildAt(0);
        final int heightOfChild = firstChild.getHeight();

        View oldActionButton = firstChild.findViewById(R.id.button_container);
        View newActionButton = newView.findViewById(R.id.button_container);
        newActionButton.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, heightOfChild);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height=(int)animation.getAnimatedValue();
                newView.setLayoutParams(lp);
            }
        });
        animator.start();
        // When this add reaches four rooms, the first row's button container fades out at once,
        // matching the rebuild that will hide the add button.
        if(occupancyItems.size()==MAXIMUM_NO_ROOM){
            oldActionButton.animate().alpha(0.0f).setDuration(300);
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the height animation, the row fades in over 300 ms, and the end of that
                // fade triggers the full rebuild.
                newView.animate().alpha(1.0f).setDuration(300).setListener(new UpdateAnimatorListener());
                lp.height=heightOfChild;
                newView.setLayoutParams(lp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void removeViewAtPosition(final int position) {
        // removeRoomAtPosition has already removed the data, so this only animates the old row
        // away: a 300 ms fade, then a 300 ms collapse to zero height, then a rebuild.
        AppUtils.disableAllChildren(parentView);
        final View viewToBeRemoved = parentView.getChildAt(position);
        final int heightOfView = viewToBeRemoved.getHeight();
        viewToBeRemoved.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // heightOfView was read before the fade, so the collapse starts from the row's
                // full height.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightOfView);
                ValueAnimator animator = ValueAnimator.ofInt(heightOfView, 0);
                animator.setDuration(300);
                animator.addListener(new UpdateAnimatorListener());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lp.height=(int)animation.getAnimatedValue();
                        viewToBeRemoved.setLayoutParams(lp);
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private class UpdateAnimatorListener implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Rebuilding from the list restores row numbers, buttons and listener positions after
            // any add or remove.
            updateView();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
