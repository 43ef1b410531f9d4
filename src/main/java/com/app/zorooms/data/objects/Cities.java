/*
 * Holds a list-of-cities response: a success flag and the cities. Each city has an id, a name,
 * coordinates kept as strings, a state and a description. Both toString methods print their fields
 * inside braces.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;

public class Cities
{
	public boolean success;
	/**
	 * Stays null until it is assigned, since it has no initializer.
	 */
	public ArrayList<City> city;

	public static class City
	{
		public int id;
		public String name;
		public String latitude;
		public String longitude;
		public String state;
		public String description;

		@Override
		public String toString()
		{
			return "{" + "id=" + id +
					", name='" + name + '\'' +
					", latitude='" + latitude + '\'' +
					", longitude='" + longitude + '\'' +
					", state='" + state + '\'' +
					", description='" + description + '\'' +
					'}';
		}
	}

	@Override
	public String toString()
	{
		return "{" + "city=" + city +
				", success=" + success +
				'}';
	}
}
