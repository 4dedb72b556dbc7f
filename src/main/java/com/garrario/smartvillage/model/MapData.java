/*
 * Holds one mutable map entry: a header, details text and a latitude and longitude pair, set
 * through the constructor or setters and read back unchanged.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class MapData implements Serializable {
    private String Header;

    public String getHeader() {
        return Header;
    }

    public void setHeader(String header) {
        Header = header;
    }

    private String Details;

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    private double Latitude;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    private double Longitude;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Stores the four arguments as given, without range checks, so a latitude of 95.0 is kept; the
     * no-argument constructor leaves the coordinates at 0.0.
     */
    public MapData(String header, String details, double latitude, double longitude) {
        Header = header;
        Details = details;
        Latitude = latitude;
        Longitude = longitude;

    }

    public MapData() {
    }
}
