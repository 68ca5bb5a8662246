/*
 * Holds a compact weather reading that Gson maps from one-letter JSON keys, and picks the icon
 * number to show: the highest-priority warning icon when warnings exist, else the general icon.
 */
package rthk.news.model.weather;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This file represents the basic weather content.
 */

public class BasicWeather {
    /**
     * Sorts the stored warning list in place, so later getWarning_icons_number callers see the new
     * order; a null or empty list returns general_icon_no.
     */
    public String getDisplayIconNo() {
        List<String> warning = getWarning_icons_number();
        if (warning != null && warning.size() > 0) {
            Collections.sort(warning, new WeatherComparator());
            return warning.get(0); // Return the highest priority number.
        }

        return getGeneral_icon_no();
    }

    public String getGeneral_icon_no() {
        return general_icon_no;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getUltraviolet() {
        return ultraviolet;
    }

    public List<String> getWarning_icons_number() {
        return warning_icons_number;
    }

    @SerializedName("t")
    private String temperature;
    @SerializedName("h")
    private String humidity;
    @SerializedName("w")
    private List<String> warning_icons_number;
    @SerializedName("u")
    private String ultraviolet;
    @SerializedName("i")
    private String general_icon_no;

    public static class WeatherComparator implements Comparator<String> {
        /**
         * Entry n (counting from 1) is the rank of warning number n; lower ranks sort first, and
         * numbers outside 1 to 21 get 1999 so they sort last.
         */
        public static String Priority = "1,1,1,1,1,1,1,1,2,2,2,4,8,5,9,10,6,6,7,3,11";
        private int getWarningPriority(int warning) {
            String[] splitPriority = Priority.split(",");
            if (warning >= 1 && warning <= splitPriority.length) {
                return Integer.valueOf(splitPriority[warning - 1]);
            }

            return 1999;
        }
        @Override
        public int compare(String t1, String t2) {
            try {
                Integer o1 = Integer.valueOf(t1);
                Integer o2 = Integer.valueOf(t2);
                if (getWarningPriority(o1) < getWarningPriority(o2)) {
                    return -1;
                }
                else if (getWarningPriority(o1) > getWarningPriority(o2)) {
                    return 1;
                }

                // Equal ranks put the larger number first; for example "9" (rank 2) precedes "12"
                // (rank 4), while "1" and "3" both rank 1 so "3" comes first.
                return o2.compareTo(o1);
            } catch (Exception ex) {
                return 1;
            }
        }
    }
}
