/*
 * Holds one transport entry as six mutable fields, each with a getter and setter that store or
 * return the value unchanged. An instance is filled either through the full constructor or field
 * by field after the empty one. Unlike SvPlaces and Workers, it does not implement Serializable.
 */
package com.garrario.smartvillage.model;

public class Transport
{
    private String UniqId;
    private String VehicleType;
    private String SeriviceName;
    private String RouteDetails;
    /**
     * ArrivalTime is a bare int whose unit the class does not fix, and a fresh instance holds 0.
     */
    private int ArrivalTime;
    private String EditorEmail;

    public Transport()
    {

    }

    public Transport(String uniqId, String vechicleType, String serviceName, String routeDetails, int arivalTime, String editorEmail)
    {
        UniqId = uniqId;
        VehicleType = vechicleType;
        SeriviceName = serviceName;
        RouteDetails = routeDetails;
        ArrivalTime = arivalTime;
        EditorEmail = editorEmail;
    }

    public String getUniqId()
    {
        return UniqId;
    }

    public void setUniqId(String uniqId)
    {
        UniqId = uniqId;
    }

    public String getVehicleType()
    {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType)
    {
        VehicleType = vehicleType;
    }

    /**
     * Bean-style naming derives the property name seriviceName from this getter and its setter, so
     * renaming either changes that property name.
     */
    public String getSeriviceName()
    {
        return SeriviceName;
    }

    public void setSeriviceName(String serviceName)
    {
        SeriviceName = serviceName;
    }

    public String getRouteDetails()
    {
        return RouteDetails;
    }

    public void setRouteDetails(String routeDetails)
    {
        RouteDetails = routeDetails;
    }

    public int getArrivalTime()
    {
        return ArrivalTime;
    }

    public void setArrivalTime(int arrivalTime)
    {
        ArrivalTime = arrivalTime;
    }

    public String getEditorEmail()
    {
        return EditorEmail;
    }

    public void setEditorEmail(String editorEmail)
    {
        EditorEmail = editorEmail;
    }
}
