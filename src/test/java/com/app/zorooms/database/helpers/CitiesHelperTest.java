package com.app.zorooms.database.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.app.zorooms.AccountJobs;
import com.app.zorooms.data.objects.Cities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The nearest-city rule of the launch, over the seed data copied as on a first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class CitiesHelperTest {

    private Application app;
    private CitiesHelper helper;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        app = RuntimeEnvironment.getApplication();
        AccountJobs.copySeedData(app);
        helper = CitiesHelper.getInstance(app);
    }

    @Test
    public void noCityWithin50KilometresGivesNone() {
        // Chennai.
        assertNull(helper.getNearestCity(app, 13.0827, 80.2707));
    }

    @Test
    public void ofSeveralCitiesInRangeTheOneOwningTheClosestHotelWins() {
        Cities.City hosur = new Cities.City();
        hosur.id = 9;
        hosur.name = "Hosur";
        hosur.state = "Tamil Nadu";
        hosur.latitude = "12.7409";
        hosur.longitude = "77.8253";
        helper.updateCityInDatabase(hosur);
        // 6 km from Hosur's centre and 30 km from Bengaluru's, but Hosur has no hotel.
        assertEquals("Bengaluru", helper.getNearestCity(app, 12.78, 77.78).name);
    }
}
