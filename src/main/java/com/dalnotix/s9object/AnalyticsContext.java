package com.dalnotix.s9object;

/** The app and device that send API requests and events (the X-AnalyticsContext header). */
public class AnalyticsContext {
    public String agent;
    public String appIdentifier;
    public String appVersion;
    public String deviceType;
    public String deviceId;
    public String sourceRevision;
    public String systemVersion;
    public String manufacturer;
    public String hardwareCodename;
    public String brand;
    public String model;
    public String device;
    public String displayMetrics;
}
