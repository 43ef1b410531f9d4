/*
 * Models the booking-history response from the server: a message, a success flag and a list of
 * bookings, with SingleBooking for a response that carries one booking. Booking, Hotel and Guest
 * implement Parcelable by writing their fields in a fixed order, using a flag byte before each
 * nullable number. Static helpers turn a booking's status string into a type code, a label string
 * resource, a message string resource or a colour resource. Any status they do not recognise falls
 * back to the pending or red values.
 */
package com.app.zorooms.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.zorooms.R;

import java.util.ArrayList;
import java.util.List;

public class BookingHistory
{
	public String message;
	public Boolean success;
	/**
	 * Starts as an empty list, so the no-argument constructor never leaves bookings null. The list
	 * constructor stores whatever list it is given, including null.
	 */
	public List<Booking> bookings = new ArrayList<Booking>();

	/**
	 * These codes run from 0 to 6 and are what getCheckInCode returns for each status string.
	 */
	public static final int BOOKING_TYPE_CANCELLED = 0, BOOKING_TYPE_NO_SHOW = 1, BOOKING_TYPE_PENDING = 2,
			BOOKING_TYPE_CONFIRMED = 3, BOOKING_TYPE_CHECK_IN_DUE = 4, BOOKING_TYPE_CHECKED_IN = 5,BOOKING_TYPE_CHECKED_OUT = 6;

	public static class SingleBooking
	{
		public String message;
		public Boolean success;
		public Booking booking;

		@Override
		public String toString()
		{
			return "{" + "booking=" + booking +
					", message='" + message + '\'' +
					", success=" + success +
					'}';
		}
	}

	public BookingHistory()
	{
	}

	public BookingHistory(List<Booking> bookings)
	{
		this.bookings = bookings;
	}

	/**
	 * Numbers use boxed types so a missing value can stay null. The parcel methods keep that null
	 * by writing a presence byte ahead of each one.
	 */
	public static class Booking implements Parcelable
	{
		public String status;
		public Integer nights;
		public Integer adults;
		public Integer extra;
		public String checkin;
		public Double paid;
		public Double discount;
		public Hotel hotel;
		public Double amount;
		public String code;
		public Integer rooms;
		public String create;
		public String checkout;
		public Integer id;
		public Guest guest;
		public Boolean feedback;

		public Booking()
		{
		}


		/**
		 * Reads fields in exactly the order writeToParcel writes them. If a field is added or
		 * moved in one method without the other, every later value is read from the wrong
		 * position.
		 */
		protected Booking(Parcel in)
		{
			status = in.readString();
			// A flag of 0 means writeToParcel wrote no int after it, so nothing more is read for
			// this field. For example, nights = 3 is stored as byte 1 then int 3, while a null
			// nights is stored as byte 0 alone.
			if(in.readByte() == 0)
			{
				nights = null;
			}
			else
			{
				nights = in.readInt();
			}
			if(in.readByte() == 0)
			{
				adults = null;
			}
			else
			{
				adults = in.readInt();
			}
			if(in.readByte() == 0)
			{
				extra = null;
			}
			else
			{
				extra = in.readInt();
			}
			checkin = in.readString();
			if(in.readByte() == 0)
			{
				paid = null;
			}
			else
			{
				paid = in.readDouble();
			}
			if(in.readByte() == 0)
			{
				discount = null;
			}
			else
			{
				discount = in.readDouble();
			}
			// readValue reads back the type tag that writeValue wrote, so a null hotel comes back
			// as null. The Hotel class loader lets the parcel find the Hotel CREATOR.
			hotel = (Hotel) in.readValue(Hotel.class.getClassLoader());
			if(in.readByte() == 0)
			{
				amount = null;
			}
			else
			{
				amount = in.readDouble();
			}
			code = in.readString();
			if(in.readByte() == 0)
			{
				rooms = null;
			}
			else
			{
				rooms = in.readInt();
			}
			create = in.readString();
			checkout = in.readString();
			if(in.readByte() == 0)
			{
				id = null;
			}
			else
			{
				id = in.readInt();
			}
			guest = (Guest) in.readValue(Guest.class.getClassLoader());
			// feedback has no separate null flag, so it always comes back as true or false.
			feedback = in.readByte() != 0;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(status);
			if(nights == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(nights);
			}
			if(adults == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(adults);
			}
			if(extra == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(extra);
			}
			dest.writeString(checkin);
			if(paid == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeDouble(paid);
			}
			if(discount == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeDouble(discount);
			}
			dest.writeValue(hotel);
			if(amount == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeDouble(amount);
			}
			dest.writeString(code);
			if(rooms == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(rooms);
			}
			dest.writeString(create);
			dest.writeString(checkout);
			if(id == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(id);
			}
			dest.writeValue(guest);
			// The ternary unboxes feedback, so feedback must be non-null when a Booking is
			// parcelled.
			dest.writeByte((byte) (feedback ? 1 : 0));
		}

		/**
		 * Android uses this CREATOR to rebuild a Booking from a parcel through the protected
		 * constructor, and to create arrays of Booking.
		 */
		public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>()
		{
			@Override
			public Booking createFromParcel(Parcel in)
			{
				return new Booking(in);
			}

			@Override
			public Booking[] newArray(int size)
			{
				return new Booking[size];
			}
		};

		@Override
		public String toString()
		{
			return "{" + "status='" + status + '\'' +
					", nights=" + nights +
					", adults=" + adults +
					", extra=" + extra +
					", checkin='" + checkin + '\'' +
					", paid=" + paid +
					", discount=" + discount +
					", hotel=" + hotel +
					", amount=" + amount +
					", code='" + code + '\'' +
					", rooms=" + rooms +
					", create='" + create + '\'' +
					", checkout='" + checkout + '\'' +
					", id=" + id +
					", guest=" + guest +
					", feedback=" + feedback +
					'}';
		}
	}

	/**
	 * Hotel details nested in a booking. Only id is nullable with a flag byte; the eight string
	 * fields, including latitude and longitude, are written and read directly.
	 */
	public static class Hotel implements Parcelable
	{
		public Integer id;
		public String name;
		public String city;
		public String contact_cc;
		public String locality;
		public String address1;
		public String address2;
		public String latitude;
		public String longitude;

		public Hotel()
		{
		}


		/**
		 * Reads the id flag first, then the eight strings in the same order as writeToParcel.
		 */
		protected Hotel(Parcel in)
		{
			if(in.readByte() == 0)
			{
				id = null;
			}
			else
			{
				id = in.readInt();
			}
			name = in.readString();
			city = in.readString();
			contact_cc = in.readString();
			locality = in.readString();
			address1 = in.readString();
			address2 = in.readString();
			latitude = in.readString();
			longitude = in.readString();
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			if(id == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(id);
			}
			dest.writeString(name);
			dest.writeString(city);
			dest.writeString(contact_cc);
			dest.writeString(locality);
			dest.writeString(address1);
			dest.writeString(address2);
			dest.writeString(latitude);
			dest.writeString(longitude);
		}

		public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>()
		{
			@Override
			public Hotel createFromParcel(Parcel in)
			{
				return new Hotel(in);
			}

			@Override
			public Hotel[] newArray(int size)
			{
				return new Hotel[size];
			}
		};

		@Override
		public String toString()
		{
			return "{" + "id=" + id +
					", name='" + name + '\'' +
					", city='" + city + '\'' +
					", contact_cc='" + contact_cc + '\'' +
					", locality='" + locality + '\'' +
					", address1='" + address1 + '\'' +
					", address2='" + address2 + '\'' +
					", latitude='" + latitude + '\'' +
					", longitude='" + longitude + '\'' +
					'}';
		}
	}

	/**
	 * Uses the same id-flag layout as Hotel. Guest has no toString override, so Booking.toString
	 * prints the default Object form for guest.
	 */
	public static class Guest implements Parcelable
	{
		public Integer id;
		public String name;
		public String email;
		public String mobile;

		public Guest()
		{
		}

		protected Guest(Parcel in)
		{
			if(in.readByte() == 0)
			{
				id = null;
			}
			else
			{
				id = in.readInt();
			}
			name = in.readString();
			email = in.readString();
			mobile = in.readString();
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			if(id == null)
			{
				dest.writeByte((byte) 0);
			}
			else
			{
				dest.writeByte((byte) 1);
				dest.writeInt(id);
			}
			dest.writeString(name);
			dest.writeString(email);
			dest.writeString(mobile);
		}

		public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>()
		{
			@Override
			public Guest createFromParcel(Parcel in)
			{
				return new Guest(in);
			}

			@Override
			public Guest[] newArray(int size)
			{
				return new Guest[size];
			}
		};
	}
	
	/**
	 * Compares the status with a chain of equals calls, so status must be non-null. Any unknown
	 * string becomes PENDING; for example, "CHECKINDUE" returns 4.
	 */
	public static int getCheckInCode(Booking bookingHistoryItem)
	{
		int checkInCode;
		if (bookingHistoryItem.status.equals("PENDING"))
		{
			checkInCode = BOOKING_TYPE_PENDING;
		}
		else if (bookingHistoryItem.status.equals("NOSHOW"))
		{
			checkInCode = BOOKING_TYPE_NO_SHOW;
		}
		else if (bookingHistoryItem.status.equals("CANCELLED"))
		{
			checkInCode = BOOKING_TYPE_CANCELLED;
		}
		else if (bookingHistoryItem.status.equals("CONFIRMED"))
		{
			checkInCode = BOOKING_TYPE_CONFIRMED;
		}
		else if (bookingHistoryItem.status.equals("CHECKINDUE"))
		{
			checkInCode = BOOKING_TYPE_CHECK_IN_DUE;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDIN"))
		{
			checkInCode = BOOKING_TYPE_CHECKED_IN;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDOUT"))
		{
			checkInCode = BOOKING_TYPE_CHECKED_OUT;
		}
		else
			checkInCode = BOOKING_TYPE_PENDING;
		return checkInCode;
	}

	/**
	 * Returns a string resource id. CHECKINDUE reuses the confirmed label, and an unknown status
	 * keeps the pending label it starts with.
	 */
	public static int getBookingStatus(Booking bookingHistoryItem)
	{
		int statusId = R.string.booking_pending;
		if (bookingHistoryItem.status.equals("PENDING"))
		{
			statusId = R.string.booking_pending;
		}
		else if (bookingHistoryItem.status.equals("NOSHOW"))
		{
			statusId = R.string.booking_no_show;
		}
		else if (bookingHistoryItem.status.equals("CANCELLED"))
		{
			statusId = R.string.booking_cancelled;
		}
		else if (bookingHistoryItem.status.equals("CONFIRMED"))
		{
			statusId = R.string.booking_confirmed;
		}
		else if (bookingHistoryItem.status.equals("CHECKINDUE"))
		{
			statusId = R.string.booking_confirmed;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDIN"))
		{
			statusId = R.string.booking_checked_in;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDOUT"))
		{
			statusId = R.string.booking_checked_out;
		}
		return statusId;
	}

	/**
	 * Works the same way as getBookingStatus but returns the longer message resource. CHECKINDUE
	 * also shares the confirmed message.
	 */
	public static int getBookingMessage(Booking bookingHistoryItem)
	{
		int statusId = R.string.booking_pending_message;
		if (bookingHistoryItem.status.equals("PENDING"))
		{
			statusId = R.string.booking_pending_message;
		}
		else if (bookingHistoryItem.status.equals("NOSHOW"))
		{
			statusId = R.string.booking_no_show_message;
		}
		else if (bookingHistoryItem.status.equals("CANCELLED"))
		{
			statusId = R.string.booking_cancelled_message;
		}
		else if (bookingHistoryItem.status.equals("CONFIRMED"))
		{
			statusId = R.string.booking_confirmed_message;
		}
		else if (bookingHistoryItem.status.equals("CHECKINDUE"))
		{
			statusId = R.string.booking_confirmed_message;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDIN"))
		{
			statusId = R.string.booking_checked_in_message;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDOUT"))
		{
			statusId = R.string.booking_checked_out_message;
		}
		return statusId;
	}

	/**
	 * PENDING, CANCELLED and unknown statuses give red, NOSHOW gives orange, CONFIRMED, CHECKINDUE
	 * and CHECKEDIN give green, and CHECKEDOUT gives blue.
	 */
	public static int getBookingColor(Booking bookingHistoryItem)
	{
		int colorId = R.color.booking_red;
		if (bookingHistoryItem.status.equals("PENDING"))
		{
			colorId = R.color.booking_red;
		}
		else if (bookingHistoryItem.status.equals("NOSHOW"))
		{
			colorId = R.color.booking_orange;
		}
		else if (bookingHistoryItem.status.equals("CANCELLED"))
		{
			colorId = R.color.booking_red;
		}
		else if (bookingHistoryItem.status.equals("CONFIRMED"))
		{
			colorId = R.color.booking_green;
		}
		else if (bookingHistoryItem.status.equals("CHECKINDUE"))
		{
			colorId = R.color.booking_green;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDIN"))
		{
			colorId = R.color.booking_green;
		}
		else if (bookingHistoryItem.status.equals("CHECKEDOUT"))
		{
			colorId = R.color.booking_blue;
		}
		return colorId;
	}

	@Override
	public String toString()
	{
		return "{" + "bookings=" + bookings +
				", message='" + message + '\'' +
				", success=" + success +
				'}';
	}
}
