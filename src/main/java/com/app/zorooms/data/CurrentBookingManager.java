package com.app.zorooms.data;

import android.content.Context;

import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.data.objects.CurrentBooking;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.UberData;
import com.app.zorooms.utils.AppUtils;
import com.app.zorooms.utils.UberRideManager;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class manages the currently booking user details and current filter parameters.
 *
 * This singleton class saves the data in the shared pref when any of the field changes and reads it
 * when the instance is created.
 *
 */
public class CurrentBookingManager {
    /**
     * Both fields are static, so every instance shares one booking. Clearing mInstance does not
     * clear currentBooking; it is replaced only when getInstance next builds an instance.
     */
    private static CurrentBooking currentBooking; //Object for current data.
    private static CurrentBookingManager mInstance; //Instance of this class
    private Context context; //Application context to load shared preferences.

    /**
     * Static method to get instance of this class. This works as a getter for the private mInstance
     * member.
     *
     * It check for the current instance, if the instance is null then load the filter parameters
     * from the shared preferences. If there is no data for the filter parameters in shared pref,
     * a new current booking object is created.
     *
     * @param context the Application context.
     */
    public static CurrentBookingManager getInstance(Context context) {
        if (mInstance == null) {
            // Stored data is read only on the first call. After that the context argument is
            // ignored and the first context is kept.
            String data = AppPreferences.getBookingData(context);
            AppUtils.logMessage("Incoming : " + data);
            // An empty string means nothing is stored, and a new CurrentBooking is used. If the
            // stored string cannot be mapped, a new CurrentBooking is used as well.
            if (!data.equals("")) {
                try {
                    currentBooking = ZoMapper.getInstance().map(data, CurrentBooking.class);
                    mInstance = new CurrentBookingManager(context);
                } catch (MapperException e) {
                    e.printStackTrace();
                    currentBooking = new CurrentBooking();
                    mInstance = new CurrentBookingManager(context);
                }
            } else {
                currentBooking = new CurrentBooking();
                mInstance = new CurrentBookingManager(context);
            }
        }
        return mInstance;
    }

    /**
     * Package-private no-argument constructor.
     */
    CurrentBookingManager() {
    }

    /**
     * Private constructor that keeps the given context.
     * @param context the Application context.
     */
    private CurrentBookingManager(Context context) {
        this.context = context;
    }

    /**
     * Method to get the occupancy list.
     * @return the list of occupancies.
     */
    public ArrayList<Integer> getOccupancies() {
        return currentBooking.occupancies;
    }

    /**
     * Method to set the occupancies list.
     * @param occupancies List of occupancies.
     */
    public void setOccupancies(ArrayList<Integer> occupancies) {
        currentBooking.occupancies = occupancies;
        saveDataInPersistence();
    }

    /**
     * Method to get current checkIn date.
     * @return Current checkIn date.
     */
    public Date getCheckInDate() {
        // The check-in time is stored as epoch milliseconds and wrapped in a new Date on each
        // call. Changing the returned Date leaves the booking unchanged.
        return new Date(currentBooking.checkInDate);
    }

    /**
     * Method to set the checkIn date.
     */
    public void setCheckInDate(Date checkInDate) {
        // A null date throws here before anything is saved.
        currentBooking.checkInDate = checkInDate.getTime();
        saveDataInPersistence();
    }

    /**
     * Method to get current checkOut date.
     * @return Current checkOut date.
     */
    public Date getCheckOutDate() {
        return new Date(currentBooking.checkOutDate);
    }

    /**
     * Method to set the checkOut date.
     */
    public void setCheckOutDate(Date checkOutDate) {
        currentBooking.checkOutDate = checkOutDate.getTime();
        saveDataInPersistence();
    }

    /**
     * Method to get current hotel
     * @return Current selected hotel object.
     */
    public HotelSearchResult.HotelResult getHotel() {
        return currentBooking.hotel;
    }

    /**
     * Method to set selected hotel.
     */
    public void setHotel(HotelSearchResult.HotelResult hotel) {
        currentBooking.hotel = hotel;
        saveDataInPersistence();
    }

    /**
     * Method to get current city.
     * @return Current City object.
     */
    public Cities.City getCity() {
        return currentBooking.city;
    }

    /**
     * Method to set City object.
     */
    public void setCity(Cities.City city) {
        // The city must be assigned before the Uber checks, because they read its coordinates from
        // currentBooking.
        currentBooking.city = city;

        // Updating Uber availability in current city.
        checkUberInCity();
        // The flags change only when a listener is called back, and each result saves again.
        checkUberForMeInCity();
        saveDataInPersistence();
    }

    /**
     * Method to check whether uber is available in current city.
     * @return True if available, otherwise false.
     */
    public boolean isUberAvailableInCity() {
        return currentBooking.isUberAvailableInCity;
    }

    /**
     * Method to check whether UberForMe is available in current city.
     * @return True if available, otherwise false.
     */
    public boolean isUberAvailableForMeInCity() {
        return currentBooking.isUberAvailableForMeInCity;
    }

    /**
     * Method to get filtered hotel list.
     * @return List of filtered hotels.
     */
    public List<HotelSearchResult.HotelResult> getFilteredHotel() {
        return currentBooking.filteredHotel;
    }

    /**
     * Method to set the filtered list of hotel.
     */
    public void setFilteredHotel(List<HotelSearchResult.HotelResult> filteredHotel) {
        currentBooking.filteredHotel = filteredHotel;
        saveDataInPersistence();
    }

    /**
     * Method to set the data after user has selected it.
     * @param checkInDate Selected checkIn date.
     * @param checkOutDate Selected checkOut date.
     * @param occupancies Selected occupancies.
     * @param city Current city.
     */
    public void setData(Date checkInDate, Date checkOutDate,
            ArrayList<Integer> occupancies, Cities.City city) {
        // All four fields are set first and then saved once, rather than once per setter call.
        currentBooking.checkInDate = checkInDate.getTime();
        currentBooking.checkOutDate = checkOutDate.getTime();
        currentBooking.occupancies = occupancies;
        currentBooking.city = city;

        // Updating Uber availability in current city.
        checkUberInCity();
        checkUberForMeInCity();
        saveDataInPersistence();
    }
    /**
     * Method to return the occupancy in required format.
     * @return Formatted string - [<No of extra bed>, <No of single room>, <No of double room>]
     */
    public String getOccupancyArray() {
        // Occupancy 1 is a single room, 2 is a double room, and 3 is a double room plus an extra
        // bed. Other values are ignored. Example: [1, 3, 2] gives "[1,1,2]".
        int numberOfSingleRooms = 0;
        int numberOfDoubleRooms = 0;
        int numberOfExtraBed = 0;
        for (int x : getOccupancies()) {

            if (x == 1) {
                numberOfSingleRooms = numberOfSingleRooms + 1;
            } else if (x == 2) {
                numberOfDoubleRooms = numberOfDoubleRooms + 1;
            } else if (x == 3) {
                numberOfDoubleRooms = numberOfDoubleRooms + 1;
                numberOfExtraBed = numberOfExtraBed + 1;
            }
        }
        return "[" + numberOfExtraBed + "," +
                numberOfSingleRooms + "," +
                numberOfDoubleRooms + "]";
    }

    /**
     * Method to get the total number of guests.
     * @return Total Number of guests for the current occupancies.
     */
    public int getNumberOfGuests() {
        // Index 0 counts singles, index 1 counts doubles (including type 3), and index 2 counts
        // extra beds. Example: [1, 3, 2] gives 1 + 1 + 2 * 2 = 6 guests.
        int[] numberOfGuests = new int[3];
        for (int x : getOccupancies()) {

            if (x == 1) {
                numberOfGuests[0] = numberOfGuests[0] + 1;
            } else if (x == 2) {
                numberOfGuests[1] = numberOfGuests[1] + 1;

            } else if (x == 3) {
                numberOfGuests[1] = numberOfGuests[1] + 1;
                numberOfGuests[2] = numberOfGuests[2] + 1;
            }
        }

        return numberOfGuests[0] + numberOfGuests[2] + (numberOfGuests[1] * 2);
    }

    /**
     * Method to get the price of hotel based on days and no of rooms.
     *
     * <i> price = no of days * price for single room * no of single room
     *           + no of days * price for double room * no of double room
     *           + no of days * price for extra bed * no of extra bed
     * </i>
     *
     * @param singleRoomCost Price of single room.
     * @param doubleRoomCost Price of double room.
     * @param extraBed Price of extra bed.
     * @return Total cost of the hotel for selected booking.
     */
    public int getPrice(int singleRoomCost, int doubleRoomCost, int extraBed) {

        long numberOfDays = AppUtils.numberOfDays(new Date(currentBooking.checkInDate),
                new Date(currentBooking.checkOutDate));
        // A same-day or reversed date range is charged as one day.
        if (numberOfDays <= 0)
            numberOfDays = 1;
        int price = 0;

        // This uses the same occupancy codes as getOccupancyArray. Example: single 1000, double
        // 1500, extra bed 300, occupancies [1, 3] over 2 days gives (1000 + 1800) * 2 = 5600.
        for (int a : currentBooking.occupancies) {
            switch (a) {
                case 1:
                    price = price + singleRoomCost;
                    break;
                case 2:
                    price = price + doubleRoomCost;
                    break;
                case 3:
                    price = price + (doubleRoomCost + extraBed);
                    break;
                default:
            }
        }
        // The product is computed as a long and then narrowed to int.
        return (int) (price * numberOfDays);
    }

    /**
     * This method update/create the JSON string for filter parameters and save it in shared prefs.
     * @return JSON string for filter parameters.
     */
    public String saveDataInPersistence() {
        String data = null;
        try {
            // The current booking is serialized. If mapping fails, data stays null and that
            // null is still passed to saveBookingData.
            data = ZoMapper.getInstance().convertToJsonString(currentBooking);
        } catch (MapperException e) {
            e.printStackTrace();
        }
        AppUtils.logMessage("Outgoing : " + data);
        AppPreferences.saveBookingData(context, data);
        return data;
    }

    /**
     * Method to update the uber availability in city object.
     */
    private void checkUberInCity() {
        // With no city no lookup is made, and both flags keep their previous values. The latitude
        // and longitude strings must parse as doubles or this throws.
        if(currentBooking.city != null) {
            UberRideManager.checkUberAvailabilityInCity(context,
                    Double.parseDouble(currentBooking.city.latitude),
                    Double.parseDouble(currentBooking.city.longitude),
                    new UberRideManager.UberAvailabilityListener() {
                        @Override
                        public void uberAvailable(UberData.EstimatesTime estimatesTime) {
                            currentBooking.isUberAvailableInCity = true;
                            saveDataInPersistence();
                        }

                        @Override
                        public void uberNotAvailableForLocation() {
                            currentBooking.isUberAvailableInCity = false;
                            saveDataInPersistence();
                        }

                        @Override
                        public void uberNotAvailableForDestination() {
                            currentBooking.isUberAvailableInCity = false;
                            saveDataInPersistence();
                        }

                        @Override
                        public void onError() {
                            currentBooking.isUberAvailableInCity = false;
                            saveDataInPersistence();
                        }
                    });
        }
    }

    /**
     * Method to update the uberForMe availability in city object.
     */
    private void checkUberForMeInCity() {
        if(currentBooking.city != null) {
            UberRideManager.checkUberAvailabilityForMeInCity(context,
                    Double.parseDouble(currentBooking.city.latitude),
                    Double.parseDouble(currentBooking.city.longitude),
                    new UberRideManager.UberAvailabilityListener() {
                        @Override
                        public void uberAvailable(UberData.EstimatesTime estimatesTime) {
                            currentBooking.isUberAvailableForMeInCity = true;
                            saveDataInPersistence();
                        }

                        @Override
                        public void uberNotAvailableForLocation() {
                            currentBooking.isUberAvailableForMeInCity = false;
                            saveDataInPersistence();
                        }

                        @Override
                        public void uberNotAvailableForDestination() {
                            currentBooking.isUberAvailableForMeInCity = false;
                            saveDataInPersistence();
                        }

                        @Override
                        public void onError() {
                            currentBooking.isUberAvailableForMeInCity = false;
                            saveDataInPersistence();
                        }
                    });
        }
    }

    /**
     * Overriding the toString method.
     */
    @Override
    public String toString() {
        return "{"
                + "context=" + context
                + ", occupancies=" + currentBooking.occupancies
                + ", checkInDate=" + currentBooking.checkInDate
                + ", checkOutDate=" + currentBooking.checkOutDate
                + ", hotel=" + currentBooking.hotel
                + ", city=" + currentBooking.city
                + ", filteredHotel=" + currentBooking.filteredHotel
                + ", isUberAvailableInCity=" + currentBooking.isUberAvailableInCity
                + ", isUberAvailableForMeInCity=" + currentBooking.isUberAvailableForMeInCity
                + "}";
    }

    /**
     * This method clears the saved booking data and destroys the singleton object of this class.
     */
    public void destroyInstance() {
        // This empties the stored data, so the next getInstance starts from a new CurrentBooking.
        AppPreferences.saveBookingData(context, "");
        mInstance = null;
    }
}
