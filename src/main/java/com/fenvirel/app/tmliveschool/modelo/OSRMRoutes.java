package com.fenvirel.app.tmliveschool.modelo;

import com.fenvirel.app.tmliveschool.utils.Utils;

/**
 * Route summary with duration in seconds and distance in meters, matching the unit constants
 * below.
 */
public class OSRMRoutes {
    public static final String TAG = OSRMRoutes.class.getSimpleName();
    private float duration;
    private String weight_name;
    private float weight;
    private float distance;

    private final int SEGUNDO = 1;
    private final int MINUTO = 60 * SEGUNDO;
    private final int HORA = 60 * MINUTO;
    private final int METRO = 1;
    private final int KILOMETRO = 1000 * METRO;

    public OSRMRoutes() {

    }

    public String getWeight_name() {
        return weight_name;
    }

    public void setWeight_name(String weight_name) {
        this.weight_name = weight_name;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * Above 3600 s the value is shown in hours, and above 60 s in minutes. For example, 5400 gives
     * 1.5 h and exactly 3600 gives 60 min; 45 gives 45 seg.
     */
    public String getTiempo() {
        if (duration > HORA) {
            return Utils.formatDoubleTo2(duration / HORA) + " h";
        } else if (duration > MINUTO) {
            return Utils.formatDoubleTo2(duration / MINUTO) + " min";
        } else {
            return Utils.formatDoubleTo2(duration) + " seg";
        }
    }

    /**
     * Float division, so 2500 m gives 2.5 Km; 1000 m or less shows in metres, 500 gives 500 m.
     */
    public String getDistancia() {
        if (distance > KILOMETRO) {
            return Utils.formatDoubleTo2(distance / KILOMETRO) + " Km";
        } else {
            return Utils.formatDoubleTo2(distance) + " m";
        }
    }
}
