package prayer;

/**
 * A place for which prayer times are computed: name, latitude and longitude in degrees (north and
 * east positive), standard time zone in hours east of UTC, and whether daylight saving is in use.
 */
public class LocationSettings
{
	private String name;
	private double latitude;
	private double longitude;
	private double timeZone;
	private boolean daylightSaving;

	public LocationSettings(String name, double latitude, double longitude, double timeZone, boolean daylightSaving) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeZone = timeZone;
		this.daylightSaving = daylightSaving;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getTimeZone() {
		return timeZone;
	}

	public boolean isDaylightSaving() {
		return daylightSaving;
	}
}
