/*
 * Parses a sample Spanish-style 12-hour timestamp into an XMLGregorianCalendar that carries no
 * time zone and a zero fraction.
 */
package mx.com.telnomex;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewMain {
 private static Logger log = LogManager.getLogger();
 
    public static void main(String[] args){
        
        
         String fecha = "23/08/2023 05:40:59 p. m."; 
         
         System.out.println(getDateAtio(fecha));
    }
    
    /**
     * Parses "dd/MM/yyyy hh:mm:ss" after turning "a. m." or "p. m." into AM or PM; e.g.
     * "23/08/2023 05:40:59 p. m." becomes 17:40:59.
     */
    public static XMLGregorianCalendar getDateAtio (String date) {
        // "p." is tested first; the text "05:40:59 p. m." becomes "05:40:59  " after the three
        // replaces, and then "05:40:59 PM" after the trim and the added marker.
        String marca = date.contains("p.") ? " PM" : date.contains("a.") ? " AM" : "";
        date = date.replace("p.","");    
        date = date.replace("a.","");
        date = date.replace("m.","");   
        date=date.trim() + marca;
        try {
            // Without a marker, kk is the 1-24 hour field, so 24 means midnight.
            DateFormat df = new SimpleDateFormat(marca.isEmpty() ? "dd/MM/yyyy kk:mm:ss" : "dd/MM/yyyy hh:mm:ss a", Locale.US);
            java.util.Date dob = df.parse(date);

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dob);

            XMLGregorianCalendar xmlDate2
                    = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            // With the zone left undefined, the value prints with no offset, and the fraction is
            // forced to zero.
            xmlDate2.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            xmlDate2.setFractionalSecond(BigDecimal.ZERO);

            return xmlDate2;

        } catch (Exception ex) {
            // Any parse failure is printed, and the method returns null.
            System.out.println("Error parseo fecha:" + ex);
        }
        return null;
        
        
    }
}
