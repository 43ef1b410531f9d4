package com.app.zorooms.utils;

import com.app.zorooms.data.objects.HotelSearchResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * Orders hotel results by straight-line distance from pinLatLng, using
 * AppUtils.distanceBetweenTwoLocation.
 */
public class DistanceComparator implements Comparator<HotelSearchResult.HotelResult> {

  private boolean nearestFirst;
  private LatLng pinLatLng;

  public DistanceComparator(LatLng pinLatLng, boolean nearestFirst) {
    this.pinLatLng = pinLatLng;
    this.nearestFirst = nearestFirst;
  }

  @Override public int compare(HotelSearchResult.HotelResult lhs, HotelSearchResult.HotelResult rhs) {

    // Coordinates are parsed from strings on every comparison. A non-numeric value throws
    // NumberFormatException and a null one throws NullPointerException.
    LatLng lhsLatLong = new LatLng(Double.parseDouble(lhs.hotel.latitude), Double.parseDouble(
        lhs.hotel.longitude));
    LatLng rhsLatLong = new LatLng(Double.parseDouble(rhs.hotel.latitude), Double.parseDouble(
        rhs.hotel.longitude));

    // With nearestFirst set, the hotel nearer to pinLatLng sorts first; otherwise the farther one
    // does. Hotels equally far compare as 0, so they keep their order.
    if (nearestFirst) {
      return Double.compare(AppUtils.distanceBetweenTwoLocation(pinLatLng, lhsLatLong), AppUtils.distanceBetweenTwoLocation(pinLatLng, rhsLatLong));
    }
    else
    {
      return Double.compare(AppUtils.distanceBetweenTwoLocation(pinLatLng, rhsLatLong), AppUtils.distanceBetweenTwoLocation(pinLatLng, lhsLatLong));
    }
  }
}
