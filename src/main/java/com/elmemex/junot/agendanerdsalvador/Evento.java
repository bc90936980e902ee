package com.elmemex.junot.agendanerdsalvador;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An event from one page. Its identity is the id alone, both for equals and hashCode.
 */
public class Evento  {
    public String pageid;
    public String id;
    public String name;
    public String start_time;
    public String description;
    public String place;
    public String categoria;

    public Evento(String id, String name, String description, String start_time, String pageid,
                  String place) {
        this.id = id;
        this.name = name;
        this.start_time = start_time;
        this.description = description;
        this.pageid = pageid;
        this.place = place;
        this.categoria = "";
    }

    // Check if event already happened
    public boolean jaPassou() {
        // On a parse failure it returns false, so the event counts as not yet passed.
        boolean ret = false;
        try {


            Calendar rightNow = Calendar.getInstance();


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the first 10 characters, yyyy-MM-dd, are read, so the time and offset are
            // ignored. The date parses to midnight local time and is compared with today's
            // midnight, so an event of today has not passed yet.
            Date date = sdf.parse(start_time.substring(0, 10));

            // Check if date has passed.
            Date date1 = sdf.parse(sdf.format(rightNow.getTime()));
            System.out.println("date: "+date.toString() + "\n date1: "+date1.toString());
            if (date.before(date1)) {
                ret =  true;
            }
            else
                ret = false;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getStartTimeMilis(){
        long ret;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(start_time.substring(0, 10));
            ret = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // When the date can't be parsed, the current time is used instead.
            ret = Calendar.getInstance().getTime().getTime();
        }
        return ret;
    }
    public String getStartTimeFormated(){
        // For example, "yyyy-MM-ddThh:mm" becomes "yyyy/MM/dd".
        return start_time.substring(0,10).replaceAll("-","/");
    }

    // Check if name or place contains the text
    public boolean contem(String busca) {
        // The match is case-sensitive.
        return (name.contains(busca)|| place.contains(busca));
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean equals(Evento ac) {
        return this.id.equals(ac.id);
    }
    public boolean equals(String id) {
        return this.id.equals(id);
    }

    // Lets list lookups such as contains() match events by id
    @Override
    public boolean equals(Object o) {
        return o instanceof Evento && equals((Evento) o);
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

}
