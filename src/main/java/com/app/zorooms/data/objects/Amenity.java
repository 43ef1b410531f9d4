/*
 * Describes one amenity shown with an icon, a name, a description and an id, built from a server
 * facility, from a route string, or from values given directly. Three static maps, filled once
 * when the class loads, turn a facility id into a drawable resource, one map per category. The
 * facility constructor picks the map by type and falls back to a default icon when nothing
 * matches. Route amenities use their own icon and the id -1.
 */
package com.app.zorooms.data.objects;

import com.app.zorooms.R;

import java.util.HashMap;

public class Amenity
{
	/**
	 * The type codes select a lookup map in the facility constructor. ROUTE has no map and no case
	 * there, so route entries come from the string constructor.
	 */
	public static final int AMENITY_TYPE_HOTEL = 0, AMENITY_TYPE_ROOM = 1, AMENITY_TYPE_FOOD = 2, AMENITY_TYPE_ROUTE = 3;

	private Integer imageId;
	private String name;
	private Integer id;
	private String description;
	/**
	 * Keys are server facility ids and values are drawable resource ids. The hotel map has no key
	 * 9 and the food map has no keys 12 or 14, so those ids get the default icon.
	 */
	public static HashMap<Integer, Integer> hotelFacilityImageMapping = new HashMap<Integer, Integer>();
	/**
	 * Unlike the hotel map, these two are created inside the static block. Each is assigned just
	 * before its own put calls, so both are non-null once class loading finishes.
	 */
	public static HashMap<Integer, Integer> roomFacilityImageMapping, foodFacilityImageMapping;
	static
	{
		//hotel amenities
		hotelFacilityImageMapping.put(1, R.drawable.ic_am_wifi);
		hotelFacilityImageMapping.put(2, R.drawable.ic_am_24_hour_check_in);
		hotelFacilityImageMapping.put(3, R.drawable.ic_am_24_hour_front_desk);
		hotelFacilityImageMapping.put(4, R.drawable.ic_am_cctv);
		hotelFacilityImageMapping.put(5, R.drawable.ic_am_drinks_available);
		hotelFacilityImageMapping.put(6, R.drawable.ic_am_serves_food);
		hotelFacilityImageMapping.put(7, R.drawable.ic_am_lounge);
		hotelFacilityImageMapping.put(8, R.drawable.ic_am_store);
		hotelFacilityImageMapping.put(10, R.drawable.ic_am_calling_facilities);
		hotelFacilityImageMapping.put(11, R.drawable.ic_am_conference_2);
		hotelFacilityImageMapping.put(12, R.drawable.ic_am_swimming_pool);
		hotelFacilityImageMapping.put(13, R.drawable.ic_am_spa);
		hotelFacilityImageMapping.put(14, R.drawable.ic_am_gym);
		hotelFacilityImageMapping.put(15, R.drawable.ic_am_beauty_parlor);
		hotelFacilityImageMapping.put(16, R.drawable.ic_am_laundary);
		hotelFacilityImageMapping.put(17, R.drawable.ic_am_travel_desk);
		hotelFacilityImageMapping.put(18, R.drawable.ic_am_taxi);
		hotelFacilityImageMapping.put(19, R.drawable.ic_am_smoking_allowed);
		hotelFacilityImageMapping.put(20, R.drawable.ic_am_money_exchange);
		hotelFacilityImageMapping.put(21, R.drawable.ic_am_no_smoking_hotel);
		hotelFacilityImageMapping.put(22, R.drawable.ic_am_wake_up_call);
		hotelFacilityImageMapping.put(23, R.drawable.ic_am_elevator_available);
		hotelFacilityImageMapping.put(24, R.drawable.ic_am_doctor_on_call);
		hotelFacilityImageMapping.put(25, R.drawable.ic_am_parking);
		hotelFacilityImageMapping.put(26, R.drawable.ic_am_smart_keys);
		hotelFacilityImageMapping.put(27, R.drawable.ic_am_room_service);

		//room amenities
		roomFacilityImageMapping = new HashMap<Integer, Integer>();
		roomFacilityImageMapping.put(1, R.drawable.ic_am_wifi);
		roomFacilityImageMapping.put(2, R.drawable.ic_am_air_conditioning);
		roomFacilityImageMapping.put(3, R.drawable.ic_am_nightlamp);
		roomFacilityImageMapping.put(4, R.drawable.ic_am_flat_screen_tv);
		roomFacilityImageMapping.put(5, R.drawable.ic_am_comfy_4_inch_bed);
		// Ids 5, 6 and 7 share one bed icon, and room ids 15 and 23 share the room-service icon.
		// Only the name and description tell such entries apart.
		roomFacilityImageMapping.put(6, R.drawable.ic_am_comfy_4_inch_bed);
		roomFacilityImageMapping.put(7, R.drawable.ic_am_comfy_4_inch_bed);
		roomFacilityImageMapping.put(8, R.drawable.ic_am_dvd_player_available);
		roomFacilityImageMapping.put(9, R.drawable.ic_am_bath_kit);
		roomFacilityImageMapping.put(10, R.drawable.ic_am_24_hour_water_supply);
		roomFacilityImageMapping.put(11, R.drawable.ic_am_tea_maker);
		roomFacilityImageMapping.put(12, R.drawable.ic_am_minibar);
		roomFacilityImageMapping.put(13, R.drawable.ic_am_shower);
		roomFacilityImageMapping.put(14, R.drawable.ic_am_bathtub);
		roomFacilityImageMapping.put(15, R.drawable.ic_am_room_service);
		roomFacilityImageMapping.put(16, R.drawable.ic_am_24_hour_housekeeping);
		roomFacilityImageMapping.put(17, R.drawable.ic_am_in_room_safe);
		roomFacilityImageMapping.put(18, R.drawable.ic_am_wardrobe);
		roomFacilityImageMapping.put(19, R.drawable.ic_am_working_table);
		roomFacilityImageMapping.put(20, R.drawable.ic_am_hair_dryer);
		roomFacilityImageMapping.put(21, R.drawable.ic_am_ironing_board);
		roomFacilityImageMapping.put(22, R.drawable.ic_am_newspaper);
		roomFacilityImageMapping.put(23, R.drawable.ic_am_room_service);

		//food amenities
		foodFacilityImageMapping = new HashMap<Integer, Integer>();
		foodFacilityImageMapping.put(1, R.drawable.ic_am_breakfast);
		foodFacilityImageMapping.put(2, R.drawable.ic_am_cafe);
		foodFacilityImageMapping.put(3, R.drawable.ic_am_outside_food);
		foodFacilityImageMapping.put(4, R.drawable.ic_am_serves_drinks);
		foodFacilityImageMapping.put(5, R.drawable.ic_am_serves_non_veg);
		foodFacilityImageMapping.put(6, R.drawable.ic_am_north_indian);
		foodFacilityImageMapping.put(7, R.drawable.ic_am_mediterranean);
		foodFacilityImageMapping.put(8, R.drawable.ic_am_asian_food);
		foodFacilityImageMapping.put(9, R.drawable.ic_am_continental);
		foodFacilityImageMapping.put(10, R.drawable.ic_am_chinese);
		foodFacilityImageMapping.put(11, R.drawable.ic_am_pizza);
		foodFacilityImageMapping.put(13, R.drawable.ic_am_south_indian);
		foodFacilityImageMapping.put(15, R.drawable.ic_am_room_service);
	}

	/**
	 * The int imageId is boxed on assignment, so getImageId can never unbox a null for objects
	 * built here.
	 */
	public Amenity(int imageId, String name, String description, Integer id)
	{
		super();
		this.imageId = imageId;
		this.name = name;
		this.id = id;
		this.description = description;
	}

	/**
	 * Builds from a server facility. A type other than HOTEL, ROOM or FOOD matches no case and
	 * leaves imageId null, so it gets the default icon. facility must be non-null.
	 */
	public Amenity(final int type, Hotels.Facility facility)
	{
		// The lookup runs before the facility fields are copied. A type with no case leaves
		// imageId null, and the check below handles that.
		switch (type)
		{
			case AMENITY_TYPE_HOTEL:
			{
				imageId = hotelFacilityImageMapping.get(facility.id);
				break;
			}
			case AMENITY_TYPE_ROOM:
			{
				imageId = roomFacilityImageMapping.get(facility.id);
				break;
			}
			case AMENITY_TYPE_FOOD:
			{
				imageId = foodFacilityImageMapping.get(facility.id);
				break;
			}
		}

		// Both a missing key and a stored 0 fall back to the default icon. For example, type HOTEL
		// with facility id 9 finds no entry, gets null, and ends up with ic_am_default.
		if(imageId==null||imageId==0)
			imageId = R.drawable.ic_am_default;

		this.id = facility.id;
		this.description = facility.description;
		this.name = facility.name;
	}

	public Amenity(String route)
	{
		super();
		this.imageId = R.drawable.ic_am_route;
		// The id -1 sets route entries apart from server facilities. This constructor leaves the
		// description null.
		this.id = -1;
		this.description = null;
		this.name = route;
	}

	/**
	 * Unboxes imageId. Every constructor sets it to a non-null value, so this returns a drawable
	 * id.
	 */
	public int getImageId()
	{
		return imageId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Integer getId()
	{
		return id;
	}

}
