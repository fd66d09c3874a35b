/*
 * Produces and renders yyyy-MM-dd date strings: today, tomorrow and yesterday come from the device
 * clock. The two formatting methods split such a string into year, month and day and spell the
 * month in French. formatDateWithWeekday also compares its input with the strings from
 * AppHelpers.dates to return Aujourd'hui, Hier or Demain, so those labels only appear when callers
 * pass the same zero-padded pattern.
 */
package app.format;

import app.helpers.AppHelpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    public String today(){
        // Uses the device time zone and default locale, giving zero-padded year-month-day text
        // that the relative-day checks compare against.
        return  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public String formatDate(String date) {
        // The input needs at least three dash-separated parts; fewer throws
        // ArrayIndexOutOfBoundsException, and a non-numeric month throws NumberFormatException.
        String [] dateSplit = date.split("-");
        String year, month, day;
        year = dateSplit[0];
        month = dateSplit[1];
        day = dateSplit[2];
        String moisAnnee = "";
        // The month is parsed as a number, so 04 and 4 both select Avril. A value outside 1 to 12
        // leaves the name empty, and the result then has two spaces between day and year.
        switch (Integer.parseInt(month)) {
            case 1:
                moisAnnee = "Janvier";
                break;
            case 2:
                moisAnnee = "Février";
                break;
            case 3:
                moisAnnee = "Mars";
                break;
            case 4:
                moisAnnee = "Avril";
                break;
            case 5:
                moisAnnee = "Mai";
                break;
            case 6:
                moisAnnee = "Juin";
                break;
            case 7:
                moisAnnee = "Juillet";
                break;
            case 8:
                moisAnnee = "Août";
                break;
            case 9:
                moisAnnee = "Septembre";
                break;
            case 10:
                moisAnnee = "Octobre";
                break;
            case 11:
                moisAnnee = "Novembre";
                break;
            case 12:
                moisAnnee = "Decembre";
                break;
        }
        return day + " "+ moisAnnee+ " "+ year ;
    }
    public String formatDateWithWeekday(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj;
        String dayWeek = "";
        String dayWeekUpp = "";
        try {
            dateObj = fmt.parse(date);
            // EEEE names the weekday in the device's default locale, so the weekday language can
            // differ from the French month names.
            SimpleDateFormat fmtOut = new SimpleDateFormat("EEEE");
            dayWeek = fmtOut.format(dateObj);
            dayWeekUpp = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);
        } catch (ParseException e) {
            // A parse failure is only logged; dayWeek stays empty, which selects the branch
            // without a weekday below.
            e.printStackTrace();
        }
        String[] dateSplit = date.split("-");
        String year, month, day;
        year = dateSplit[0];
        month = dateSplit[1];
        day = dateSplit[2];
        String moisAnnee = "";
        switch (Integer.parseInt(month)) {
            case 1:
                moisAnnee = "Janvier";
                break;
            case 2:
                moisAnnee = "Février";
                break;
            case 3:
                moisAnnee = "Mars";
                break;
            case 4:
                moisAnnee = "Avril";
                break;
            case 5:
                moisAnnee = "Mai";
                break;
            case 6:
                moisAnnee = "Juin";
                break;
            case 7:
                moisAnnee = "Juillet";
                break;
            case 8:
                moisAnnee = "Août";
                break;
            case 9:
                moisAnnee = "Septembre";
                break;
            case 10:
                moisAnnee = "Octobre";
                break;
            case 11:
                moisAnnee = "Novembre";
                break;
            case 12:
                moisAnnee = "Decembre";
                break;
        }
        // Without a weekday (unparsable date) "Demain" is never returned
        if (dayWeek.equals("")) {
            if (date.equals(AppHelpers.dates.today()))
                return "Aujourd'hui";
            if (date.equals(AppHelpers.dates.yesterday()))
                return "Hier";
            return day + " " + moisAnnee + " " + year;
        } else {
            // Today is tested before yesterday and tomorrow, and any of these labels takes
            // precedence over the spelled-out date.
            if (date.equals(AppHelpers.dates.today()))
                return "Aujourd'hui";
            if (date.equals(AppHelpers.dates.yesterday()))
                return "Hier";
            if (date.equals(AppHelpers.dates.tomorrow()))
                return "Demain";
            // With a month part 04, this gives the capitalised weekday, then the day part exactly
            // as given, then Avril and the year.
            return dayWeekUpp + " " + day + " " + moisAnnee + " " + year;
        }

    }

    public String tomorrow() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the last day of a month yields the first
        // day of the next.
        cal.add(Calendar.DATE, 1);
        return dateFormat.format(cal.getTime());
    }

    public String yesterday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Subtracting one day likewise rolls back across month and year boundaries in the device
        // time zone.
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }
}
