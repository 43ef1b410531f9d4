/*
 * Works out how many travellers the current booking holds from the per-room occupancy list that
 * CurrentBookingManager keeps for the activity.
 */
package com.app.zorooms.utils;

import android.app.Activity;

import com.app.zorooms.data.CurrentBookingManager;

import java.util.List;

public class DraraNixUtils {
  public static int getTotalTravellers(Activity activity) {
    List<Integer> occupancies = CurrentBookingManager.getInstance(activity).getOccupancies();
    int singleRoom = 0;
    int doubleRoom = 0;
    int extraBed = 0;

    // An occupancy of 3 is a double room with an extra bed
    for (int occupancy : occupancies) {
      if (occupancy == 1) {
        singleRoom++;
      } else if (occupancy == 2) {
        doubleRoom++;
      } else if (occupancy == 3) {
        doubleRoom++;
        extraBed++;
      }
    }
    // Example: occupancies [1, 2, 3] give 1 + 2*2 + 1 = 6. Any occupancy other than 1, 2 or 3 adds
    // nothing, and an empty list gives 0.
    return singleRoom + doubleRoom * 2 + extraBed;
  }
}
